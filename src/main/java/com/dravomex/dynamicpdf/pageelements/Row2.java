/*
 * Models one table row: it holds the row's cells, a fixed height and two derived heights, and
 * draws the cells onto a page. placeCells gives each cell a slot in a column-by-row grid shared
 * with the table, and fills every slot a spanning cell covers. resetHeights, expandSpanHeights and
 * adjustSpanHeights then raise row heights from measured cell content, and spread the extra height
 * of row-spanning cells over the rows they span. The draw methods walk a grid row from the
 * DrawContext table's start column to its end column, handle cells that start in this row, and
 * move X past cells covered from other rows. They then move Y down by a row height plus cell
 * spacing and reset X. The tagged variants draw inside a table-row structure element or marked
 * section, and afterwards restore the document tag they captured. Many loops test
 * TaggablePageElement.strictTagging before their bound, so with that flag set each loop body runs
 * at least once and several early exits are skipped.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Artifact;
import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.DateState;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.TagOptions;
import com.dravomex.dynamicpdf.TagType;
import com.dravomex.dynamicpdf.io.PageWriter;

public class Row2 {
    /**
     * Cells of this row. The list is sized from the table's column count when the row is built;
     * placeCells and the height passes walk it by index and skip null entries.
     */
    private Cell2List cells;
    /**
     * Height given by the caller. The constructors store 0 for any value of zero or less, and
     * resetHeights restarts renderedHeightIn and contentHeight from this value.
     */
    private float height;
    /**
     * Height the draw methods add to Y in the usual case. It starts at height, grows to the
     * tallest measured cell in resetHeights and the span passes, and can be overwritten through
     * setActualRowHeight.
     */
    private float renderedHeightIn;
    /**
     * Height used only when a nested row is drawn (drawRowWithNested or drawRowNested with a
     * non-null row). The public constructor leaves it 0 until resetHeights or a span pass sets it.
     */
    private float contentHeight;
    /**
     * False when the row was built with a non-positive height. isSpanSettled counts such rows as
     * hidden, and when a span mixes hidden and visible rows the span passes give extra height only
     * to these rows.
     */
    private boolean visible;
    private boolean locked;
    private TableLayout2 table;
    /**
     * Per-row defaults for cell font, size and colours. The package constructor may share one
     * passed in; otherwise getCellDefault creates it on first use.
     */
    private CellDefault cellDefault;

    /**
     * Starts at 1 and changes only through setRowSpan; the drawing and height code in this class
     * reads each cell's own row span instead.
     */
    private int rowSpan;
    /**
     * Optional accessibility tag. writeRowTag uses an inline tag as the row's structure element,
     * and writes any other tag as a marked section that applyTagOptions later closes.
     */
    private Tag tag;
    /**
     * Order given to the TableRow structure element that writeRowTag creates when no tag is set.
     */
    private int tagOrder;
    /**
     * Border lines collected from each cell laid out by drawRow or drawRowTagged. It is null until
     * the first such draw or a setCellBorders call.
     */
    private CellBorder[] cellBorders;

    /**
     * Builds a row for the given table; a height of zero or less marks the row invisible and is
     * stored as 0. A null font or colour, or a font size of Float.MIN_VALUE, leaves that default
     * untouched, so the defaults object is created only when at least one of them is given.
     */
    public Row2(TableLayout2 table, float height, Font font, float fontSize, Color textColor, Color backgroundColor, int index) {
        this.visible = true;
        this.rowSpan = 1;
        this.tagOrder = 0;
        this.cellBorders = null;
        this.locked = false;
        if (height <= 0.0f) {
            this.visible = false;
            height = 0.0f;
        }
        this.height = height;
        this.renderedHeightIn = height;
        // The table must be assigned before the getCellDefault calls below, which pass it to a new
        // CellDefault.
        this.table = table;
        if (font != null) {
            getCellDefault().setFont(font);
        }
        // Float.MIN_VALUE marks a size that was not given, so zero and negative sizes are still
        // passed on to the defaults.
        if (fontSize != Float.MIN_VALUE) {
            getCellDefault().setFontSize(fontSize);
        }
        if (textColor != null) {
            getCellDefault().setTextColor(textColor);
        }
        if (backgroundColor != null) {
            getCellDefault().setBackgroundColor(backgroundColor);
        }
        // The list size is the number of table columns at construction time.
        this.cells = new Cell2List(this, table.getColumns().size(), index);
    }

    /**
     * Package-level variant that takes an existing CellDefault instead of building one from font
     * and colour values. Unlike the public constructor it also starts contentHeight at the clamped
     * height. A null cellDefault leaves the field empty for getCellDefault to create later.
     */
    Row2(TableLayout2 table, float height, CellDefault cellDefault, int index) {
        this.visible = true;
        this.rowSpan = 1;
        this.tagOrder = 0;
        this.cellBorders = null;
        this.locked = false;
        if (height <= 0.0f) {
            this.visible = false;
            height = 0.0f;
        }
        this.height = height;
        this.renderedHeightIn = height;
        // The public constructor skips this assignment, so only rows built here start with a
        // non-zero content height.
        this.contentHeight = height;
        this.table = table;
        if (cellDefault != null) {
            this.cellDefault = cellDefault;
        }
        this.cells = new Cell2List(this, table.getColumns().size(), index);
    }

    /**
     * Returns the largest row index held by the cells of the given row, or -1 when the list is
     * empty and strict tagging is off. For cells at rows 3, 3 and -1 it returns 3. The draw loops
     * pass this value on as maxRow to the cell border methods.
     */
    private int findMaxColumn(Row2 row) {
        int max = -1;
        int index = 0;
        // With strict tagging on, the body runs once even when the list is empty.
        if (TaggablePageElement.strictTagging || index < row.getCells().size()) {
            do {
                if (row.getCells().getCell2(index).getRowIndex() > max) {
                    max = row.getCells().getCell2(index).getRowIndex();
                }
                index++;
            } while (index < row.getCells().size());
        }
        return max;
    }

    /**
     * Works out the structure element the row's cells are tagged under, and returns it. When
     * tagged is false or the document has no current tag, it returns rowElement, which every
     * caller here passes as null. With no row tag, it creates and registers a new TableRow element
     * under parent. An inline tag is used as the element itself, and any other tag is written as a
     * marked section. The tagOptions argument is not read.
     */
    private StructureElement writeRowTag(DrawContext drawContext, boolean tagged, StructureElement parent, StructureElement rowElement, TagOptions tagOptions) {
        boolean strict = TaggablePageElement.strictTagging;
        StructureElement result;
        if (tagged) {
            PageWriter writer = drawContext.getWriter();
            if (writer.getDocument().getTag() != null) {
                resolve:
                {
                    // No tag set: create a TableRow element ordered by tagOrder and register it
                    // with the document's accessibility tree before any cell content refers to it.
                    if (this.tag == null) {
                        rowElement = new StructureElement(TagType.getTableRow());
                        rowElement.setParent(parent);
                        rowElement.setOrder(this.tagOrder);
                        writer.getDocument().getAccessibility().addElement(rowElement);
                        if (!strict) {
                            result = rowElement;
                            break resolve;
                        }
                    }
                    // An inline tag is handled as a StructureElement through a cast.
                    if (this.tag.isInlineTag()) {
                        result = (StructureElement) this.tag;
                        // First use of the inline tag: give it parent only if it has no parent
                        // yet, and let the drawing table adopt parent as its tag if it has none.
                        // Then register the tag and attach it to this row.
                        if (!result.isAttached()) {
                            if (result.getParent() == null) {
                                result.setParent(parent);
                            }
                            if (drawContext.getTable().getTag() == null) {
                                drawContext.getTable().setTag(parent);
                            }
                            writer.getDocument().getAccessibility().addElement(result);
                            result.attachTo(writer, this, writer.getDocument().getAccessibility());
                            if (!strict) {
                                break resolve;
                            }
                        }
                        // An element that is already attached and has no kids is returned as it
                        // is; one that has kids is attached to this row again.
                        if (((StructureElement) this.tag).getKids() == null || ((StructureElement) this.tag).getKids().size() <= 0) {
                            break resolve;
                        }
                        result.attachTo(writer, this, writer.getDocument().getAccessibility());
                        if (!strict) {
                            break resolve;
                        }
                        rowElement = result;
                    }
                    // the row's tag is an artifact: it is drawn outside the structure tree
                    writer.setTextMode();
                    // Opens the marked section for a non-inline tag. The result stays rowElement,
                    // so with the callers here the cells get no row structure element.
                    getTag().writeBegin(writer, null);
                    writer.getDocument().getTag();
                    // The document tag is cleared while the section is open. drawRowTagged and
                    // drawRowWithNested capture the tag before calling here, and applyTagOptions
                    // ends the section and puts the tag back.
                    writer.getDocument().setTag(null);
                    result = rowElement;
                }
                // Border drawing is switched off for tagged rows of a table that has columns. The
                // draw loops switch it back on once they reach a column index at or past the
                // table's column count.
                if (this.table.getColumnCount() > 0) {
                    this.table.setDrawBorders(false);
                }
                return result;
            }
        }
        result = rowElement;
        return result;
    }

    /**
     * Draws the cells listed in another row (the row argument) at grid row rowIndex over the
     * table's current column range. When tagged is false only borders are drawn, except under
     * strict tagging. When tagged is true only content is drawn, through drawTaggedContent under
     * rowElement. The parentTable argument is not read.
     */
    private void drawCellsInRow(DrawContext drawContext, boolean tagged, int rowIndex, Table2 parentTable, Row2 row, StructureElement rowElement) {
        boolean strict = TaggablePageElement.strictTagging;
        PageWriter writer = drawContext.getWriter();
        // For tagged output, the table's structure element, or a new Table element when the table
        // has none, is parented under the writer's current structure element. Padding is turned
        // off for tables that have rows.
        if (tagged && writer.getDocument().getTag() != null) {
            StructureElement tableElement = drawContext.getTable().getTag() == null ? new StructureElement(TagType.getTable())
                    : (StructureElement) drawContext.getTable().getTag();
            if (writer.getStructureElement() != null) {
                tableElement.setParent(writer.getStructureElement());
            }
            if (this.table.getRowCount() > 0) {
                this.table.setDrawPadding(false);
            }
        }
        // Computed once per call from the given row and passed to every border call below.
        int maxRow = findMaxColumn(row);
        // Left border width, added to the X step of each covered column passed before the first
        // drawn cell; it becomes 0 once a cell is drawn.
        float width = this.table.getBorder2().getLeft().getWidth();
        int column = drawContext.getTable().getStartColumn();
        if (strict || column <= drawContext.getTable().getEndColumn()) {
            do {
                if (drawContext.getWriter().getDocument().getTag() != null && !this.table.isDrawBorders() && tagged
                        && this.table.getColumnCount() - column <= 0) {
                    this.table.setDrawBorders(true);
                }
                // look for a cell of the given row placed in this column
                Cell2 cell = null;
                // The search runs the list index over the start-to-end column range, not the whole
                // list, so a cell stored at a list index outside that range is not matched. The
                // first cell whose column equals the current column wins.
                int cellIndex = drawContext.getTable().getStartColumn();
                if (strict || cellIndex <= drawContext.getTable().getEndColumn()) {
                    do {
                        if (row.getCells().getCell2(cellIndex) != null && row.getCells().getCell2(cellIndex).getColumn() == column) {
                            cell = row.getCells().getCell2(cellIndex);
                            break;
                        }
                        cellIndex++;
                    } while (cellIndex <= drawContext.getTable().getEndColumn());
                }
                // fromRow marks a cell taken from the given row, which may be drawn even when its
                // stored row index differs from rowIndex. A cell taken from the layout grid must
                // start on rowIndex.
                boolean fromRow;
                if (cell == null) {
                    fromRow = false;
                    cell = drawContext.getTable().getLayout().getCellGrid()[column][rowIndex];
                } else {
                    fromRow = true;
                }
                int drawColumn;
                // The start column is drawn as column 0 when no leading columns are in play (no
                // layout column count, or start column 0). For example, with start column 3 and no
                // layout column count, column 3 is drawn at position 0 and column 4 at 4. Strict
                // tagging keeps the real index.
                if (column == drawContext.getTable().getStartColumn() && (drawContext.getTable().getLayout().getColumnCount() <= 0 || drawContext.getTable().getStartColumn() <= 0)) {
                    drawColumn = 0;
                    if (strict) {
                        drawColumn = column;
                    }
                } else {
                    drawColumn = column;
                }
                advance:
                {
                    // Draw only where this column is the cell's own origin. A cell reached through
                    // a column span, or an unplaced cell with column -1, goes on to the X check
                    // below instead.
                    if (cell != null && cell.getColumn() != -1 && cell.getColumn() == column && (cell.getRowIndex() == rowIndex || fromRow)) {
                        draw:
                        {
                            // Untagged: a border that reports uniform colour, line style and width
                            // is drawn in one drawBorders call, otherwise side by side with
                            // drawBorderLines; content follows only under strict tagging.
                            if (!tagged) {
                                if (getTable().getCellStyles()[column][rowIndex].getBorder().hasUniformColor()
                                        && getTable().getCellStyles()[column][rowIndex].getBorder().hasUniformLineStyle()
                                        && getTable().getCellStyles()[column][rowIndex].getBorder().hasUniformWidth()) {
                                    cell.drawBorders(drawContext, drawColumn, maxRow);
                                    if (!strict) {
                                        break draw;
                                    }
                                }
                                cell.drawBorderLines(drawContext, drawColumn, maxRow);
                                if (strict) {
                                    cell.drawTaggedContent(drawContext, drawColumn, rowElement);
                                }
                            } else {
                                cell.drawTaggedContent(drawContext, drawColumn, rowElement);
                            }
                        }
                        // After the first drawn cell, skipped columns no longer add the left
                        // border width.
                        width = 0.0f;
                        if (!strict) {
                            break advance;
                        }
                    }
                    // A cell that starts on another row, covered by a row span, is not drawn here.
                    // X moves past its column width plus cell spacing, plus the left border width
                    // while no cell has been drawn. For example, width 50, spacing 2 and border 1
                    // move X by 53.
                    if (cell != null && cell.getColumn() != -1 && cell.getRowIndex() != rowIndex) {
                        drawContext.setX(drawContext.getX() + this.table.getColumns().getColumn2(column).getWidth() + this.table.getCellSpacing() + width);
                    }
                }
                column++;
            } while (column <= drawContext.getTable().getEndColumn());
        }
    }

    /**
     * A non-inline row tag opens a marked section and makes tagOptions the document's current tag.
     * It does nothing when tagOptions is null, which is the case when the document had no tag.
     */
    private void applyTagOptions(DrawContext drawContext, boolean tagged, TagOptions tagOptions) {
        if (tagged && tagOptions != null) {
            if (this.tag != null) {
                if (!this.tag.isInlineTag()) {
                    // Ends the marked section that writeRowTag opened for a non-inline tag, then
                    // restores the document tag that writeRowTag cleared.
                    Tag.endTag(drawContext.getWriter());
                    drawContext.getWriter().getDocument().setTag(tagOptions);
                    return;
                }
                return;
            }
            return;
        }
    }

    /**
     * Sums the rendered heights of the rows a cell spans into total, and the heights plus cell
     * spacing of the invisible spanned rows into hiddenTotal. Spanned indexes past the table's
     * last row are skipped. Both DateState arguments are read and written through their value
     * field, so the caller sees the sums after the call. Example: a span over visible rows of 20
     * and 30 gives total 50 and hiddenTotal 0, and returns true.
     */
    private boolean isSpanSettled(Cell2 cell, int rowIndex, DateState total, DateState hiddenTotal) {
        int index = rowIndex;
        if (TaggablePageElement.strictTagging || index < cell.getRowSpan() + rowIndex) {
            do {
                if (index < this.table.getRows().size()) {
                    total.value += this.table.getRows().getRow2(index).getRawHeight();
                    if (!this.table.getRows().getRow2(index).isVisible()) {
                        hiddenTotal.value += this.table.getRows().getRow2(index).getRawHeight() + this.table.getCellSpacing();
                    }
                }
                index++;
            } while (index < cell.getRowSpan() + rowIndex);
        }
        // no rows without a fixed height, or only such rows, in the span
        return hiddenTotal.value == 0.0f || hiddenTotal.value == total.value;
    }

    /**
     * Returns the first column whose grid slot at rowIndex is still empty, or -1 when every column
     * of the table is taken. In a 3-column table with slots 0 and 1 filled it returns 2; with all
     * 3 filled it returns -1.
     */
    private int findFreeColumn(int rowIndex, Cell2[][] grid) {
        int column = 0;
        if (TaggablePageElement.strictTagging || grid[column][rowIndex] != null) {
            do {
                column++;
                // The size check comes before the next grid read, so the loop stops before reading
                // a slot past the last column.
                if (column == this.table.getColumns().size()) {
                    return -1;
                }
            } while (grid[column][rowIndex] != null);
        }
        return column;
    }

    /**
     * Counterpart of drawCellsInRow without structure elements: it draws the cells of the given
     * row at grid row rowIndex and uses plain drawContent. The border and content choice follows
     * the same tagged and strict rules.
     */
    private void drawRowCells(DrawContext drawContext, boolean tagged, int rowIndex, Row2 row) {
        boolean strict = TaggablePageElement.strictTagging;
        int maxRow = findMaxColumn(row);
        float width = this.table.getBorder2().getLeft().getWidth();
        int column = drawContext.getTable().getStartColumn();
        if (strict || column <= drawContext.getTable().getEndColumn()) {
            do {
                // look for a cell of the given row placed in this column
                Cell2 cell = null;
                int cellIndex = drawContext.getTable().getStartColumn();
                if (strict || cellIndex <= drawContext.getTable().getEndColumn()) {
                    do {
                        if (row.getCells().getCell2(cellIndex) != null && row.getCells().getCell2(cellIndex).getColumn() == column) {
                            cell = row.getCells().getCell2(cellIndex);
                            break;
                        }
                        cellIndex++;
                    } while (cellIndex <= drawContext.getTable().getEndColumn());
                }
                boolean fromRow;
                if (cell == null) {
                    fromRow = false;
                    cell = drawContext.getTable().getLayout().getCellGrid()[column][rowIndex];
                } else {
                    fromRow = true;
                }
                int drawColumn;
                if (column == drawContext.getTable().getStartColumn() && (drawContext.getTable().getLayout().getColumnCount() <= 0 || drawContext.getTable().getStartColumn() <= 0)) {
                    drawColumn = 0;
                    if (strict) {
                        drawColumn = column;
                    }
                } else {
                    drawColumn = column;
                }
                advance:
                {
                    if (cell != null && cell.getColumn() != -1 && cell.getColumn() == column && (cell.getRowIndex() == rowIndex || fromRow)) {
                        draw:
                        {
                            if (!tagged) {
                                if (getTable().getCellStyles()[column][rowIndex].getBorder().hasUniformColor()
                                        && getTable().getCellStyles()[column][rowIndex].getBorder().hasUniformLineStyle()
                                        && getTable().getCellStyles()[column][rowIndex].getBorder().hasUniformWidth()) {
                                    cell.drawBorders(drawContext, drawColumn, maxRow);
                                    if (!strict) {
                                        break draw;
                                    }
                                }
                                cell.drawBorderLines(drawContext, drawColumn, maxRow);
                                if (strict) {
                                    cell.drawContent(drawContext, drawColumn);
                                }
                            } else {
                                cell.drawContent(drawContext, drawColumn);
                            }
                        }
                        width = 0.0f;
                        if (!strict) {
                            break advance;
                        }
                    }
                    if (cell != null && cell.getColumn() != -1 && cell.getRowIndex() != rowIndex) {
                        drawContext.setX(width + (drawContext.getX() + this.table.getColumns().getColumn2(column).getWidth() + this.table.getCellSpacing()));
                        // Unlike drawCellsInRow, this loop adds the left border width to at most
                        // one skipped column.
                        width = 0.0f;
                    }
                }
                column++;
            } while (column <= drawContext.getTable().getEndColumn());
        }
    }

    /**
     * Returns a copy one slot longer whose new last slot is null. The draw methods call it
     * whenever the border count reaches the array length, so the array grows by one per laid-out
     * cell and ends with its length equal to that count.
     */
    private CellBorder[] growBorderArray(CellBorder[] borders) {
        CellBorder[] grown = new CellBorder[borders.length + 1];
        System.arraycopy(borders, 0, grown, 0, borders.length);
        return grown;
    }

    int getRowSpan() {
        return this.rowSpan;
    }

    /**
     * Overrides the rendered height directly. The span passes use it on the rows of a span, and
     * the next resetHeights replaces the value.
     */
    void setActualRowHeight(float height) {
        this.renderedHeightIn = height;
    }

    void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    /**
     * Assigns each non-null cell of this row a slot in the shared column-by-row grid at row
     * rowIndex, taking the first free column each time. Slots already filled by spanning cells of
     * earlier rows are skipped. For example, if a cell in row 0 with row span 2 sits at column 0,
     * it fills grid[0][1], so the first cell of row 1 lands in column 1.
     */
    void placeCells(int rowIndex, Cell2[][] grid) {
        boolean strict = TaggablePageElement.strictTagging;
        int index = 0;
        if (strict || index < this.cells.size()) {
            do {
                Cell2 cell = this.cells.getCell2(index);
                place:
                {
                    if (cell != null) {
                        int column = findFreeColumn(rowIndex, grid);
                        // No free column: the cell is marked unplaced with -1 indexes, which the
                        // draw and height loops here skip, and its width is not updated.
                        if (column == -1) {
                            cell.setColumnIndex(-1);
                            cell.setRowIndex(-1);
                            if (!strict) {
                                break place;
                            }
                        }
                        span:
                        {
                            // A 1x1 cell fills only its own slot.
                            if (cell.getRowSpan() == 1 && cell.getColumnSpan() == 1) {
                                cell.setColumnIndex(column);
                                cell.setRowIndex(rowIndex);
                                grid[column][rowIndex] = cell;
                                if (!strict) {
                                    break span;
                                }
                            }
                            // A spanning cell fills the rectangle from its origin across
                            // columnSpan columns and rowSpan rows, clipped to the table's column
                            // and row counts. Origin (1,0) with span 2x2 fills (1,0), (2,0), (1,1)
                            // and (2,1). A cell with a span below 1 matches neither branch and
                            // gets no indexes.
                            if (cell.getRowSpan() > 1 || cell.getColumnSpan() > 1) {
                                cell.setColumnIndex(column);
                                cell.setRowIndex(rowIndex);
                                // mark every grid slot covered by the spanning cell
                                int spanColumn = column;
                                if (strict || spanColumn < cell.getColumnSpan() + column) {
                                    do {
                                        if (spanColumn < this.table.getColumns().size()) {
                                            int spanRow = rowIndex;
                                            if (strict || spanRow < cell.getRowSpan() + rowIndex) {
                                                do {
                                                    if (spanRow < this.table.getRows().size()) {
                                                        grid[spanColumn][spanRow] = cell;
                                                    }
                                                    spanRow++;
                                                } while (spanRow < cell.getRowSpan() + rowIndex);
                                            }
                                        }
                                        spanColumn++;
                                    } while (spanColumn < cell.getColumnSpan() + column);
                                }
                            }
                        }
                        // Runs for every cell that found a free column, after its indexes have
                        // been set.
                        cell.updateWidth();
                    }
                }
                index++;
            } while (index < this.cells.size());
        }
    }

    /**
     * Replaces the collected borders; the next drawRow or drawRowTagged call replaces them again.
     */
    void setCellBorders(CellBorder[] cellBorders) {
        this.cellBorders = cellBorders;
    }

    /**
     * Draws grid row rowIndex without structure elements, then moves the draw position to the
     * start of the next row. When tagged is false, each cell is laid out and its four border lines
     * are recorded in cellBorders. When tagged is true, cell content is drawn with drawContent and
     * nothing is recorded.
     */
    void drawRow(DrawContext drawContext, boolean tagged, int rowIndex) {
        boolean strict = TaggablePageElement.strictTagging;
        // A fresh border list on every call keeps borders from the previous draw from carrying
        // over.
        this.cellBorders = new CellBorder[0];
        int borderCount = 0;
        this.table.getBorder2().getTop().getWidth();
        float width = this.table.getBorder2().getLeft().getWidth();
        // leading columns drawn before the start column
        if (drawContext.getTable().getLayout().getColumnCount() > 0 && drawContext.getTable().getStartColumn() > 0) {
            int lastColumn = drawContext.getTable().getLayout().getColumnCount() - 1;
            int column = 0;
            if (strict || column <= lastColumn) {
                do {
                    // Stops at the layout's real column count even when a span has pushed
                    // lastColumn further.
                    if (column >= drawContext.getTable().getLayout().getColumns().size()) {
                        break;
                    }
                    drawContext.getTable().getLayout().getColumnSpanWidth(column);
                    // A column whose span reaches past the last leading column widens the range:
                    // column 1 with span 3 and lastColumn 1 gives spanEnd 3, so columns 2 and 3
                    // are visited too.
                    int spanEnd = drawContext.getTable().getLayout().getColumns().getColumn2(column).getColumnSpan() - 1 + column;
                    if (spanEnd > lastColumn) {
                        lastColumn = spanEnd;
                    }
                    Cell2 cell = drawContext.getTable().getLayout().getCellGrid()[column][rowIndex];
                    if (cell != null && cell.getColumn() != -1 && cell.getColumn() == column && cell.getRowIndex() == rowIndex) {
                        if (!tagged) {
                            cell.layoutCell(drawContext, column, Integer.MIN_VALUE);
                            if (borderCount >= this.cellBorders.length) {
                                this.cellBorders = growBorderArray(this.cellBorders);
                            }
                            this.cellBorders[borderCount] = new CellBorder(cell.getLeftLine(), cell.getRightLine(), cell.getTopLine(), cell.getBottomLine());
                            borderCount++;
                            if (!strict) {
                                // continue inside this do-while jumps to the ++column test, so the
                                // column still advances.
                                continue;
                            }
                        }
                        // Leading cells are drawn at their own column index, not remapped like the
                        // start column below.
                        cell.drawContent(drawContext, column);
                        if (!strict) {
                            continue;
                        }
                    }
                    // X advance for a leading column covered by a cell from another row; in this
                    // loop the left border width is added each time.
                    if (cell != null && cell.getColumn() != -1 && cell.getRowIndex() != rowIndex) {
                        drawContext.setX(drawContext.getX() + this.table.getColumns().getColumn2(column).getWidth() + this.table.getCellSpacing() + width);
                    }
                } while (++column <= lastColumn);
            }
        }
        int column = drawContext.getTable().getStartColumn();
        if (strict || column <= drawContext.getTable().getEndColumn()) {
            do {
                // This main loop reads only the layout grid, so a cell is handled only at the slot
                // where it starts.
                Cell2 cell = drawContext.getTable().getLayout().getCellGrid()[column][rowIndex];
                int drawColumn;
                if (column == drawContext.getTable().getStartColumn() && (drawContext.getTable().getLayout().getColumnCount() <= 0 || drawContext.getTable().getStartColumn() <= 0)) {
                    drawColumn = 0;
                    if (strict) {
                        drawColumn = column;
                    }
                } else {
                    drawColumn = column;
                }
                advance:
                {
                    if (cell != null && cell.getColumn() != -1 && cell.getColumn() == column && cell.getRowIndex() == rowIndex) {
                        // The cell is laid out and its border lines are stored for getCellBorders;
                        // content is drawn here only under strict tagging.
                        if (!tagged) {
                            cell.layoutCell(drawContext, drawColumn, Integer.MIN_VALUE);
                            if (borderCount >= this.cellBorders.length) {
                                this.cellBorders = growBorderArray(this.cellBorders);
                            }
                            this.cellBorders[borderCount] = new CellBorder(cell.getLeftLine(), cell.getRightLine(), cell.getTopLine(), cell.getBottomLine());
                            borderCount++;
                            if (strict) {
                                cell.drawContent(drawContext, drawColumn);
                            }
                        } else {
                            cell.drawContent(drawContext, drawColumn);
                        }
                        width = 0.0f;
                        if (!strict) {
                            break advance;
                        }
                    }
                    if (cell != null && cell.getColumn() != -1 && cell.getRowIndex() != rowIndex) {
                        drawContext.setX(width + (drawContext.getX() + this.table.getColumns().getColumn2(column).getWidth() + this.table.getCellSpacing()));
                        width = 0.0f;
                    }
                }
                column++;
            } while (column <= drawContext.getTable().getEndColumn());
        }
        // Moves down by the rendered row height plus cell spacing and back to the table's left
        // edge. For example, Y 100, height 20 and spacing 2 give 122.
        drawContext.setY(drawContext.getY() + this.renderedHeightIn + drawContext.getTable().getCellSpacing());
        drawContext.setX(drawContext.getTable().getX());
    }

    /**
     * Tagged form of drawRow: every drawn cell gets its content through drawTaggedContent under
     * the element from writeRowTag. When tagged is false, border lines are collected as in
     * drawRow. At the end the captured document tag is handed to applyTagOptions.
     */
    void drawRowTagged(DrawContext drawContext, boolean tagged, int rowIndex, StructureElement parent) {
        boolean strict = TaggablePageElement.strictTagging;
        // Captured before writeRowTag, which may clear the document tag, so applyTagOptions can
        // restore it afterwards.
        TagOptions documentTag = drawContext.getWriter().getDocument().getTag();
        StructureElement rowElement = writeRowTag(drawContext, tagged, parent, null, null);
        this.cellBorders = new CellBorder[0];
        int borderCount = 0;
        this.table.getBorder2().getTop().getWidth();
        float width = this.table.getBorder2().getLeft().getWidth();
        // leading columns drawn before the start column
        if (drawContext.getTable().getLayout().getColumnCount() > 0 && drawContext.getTable().getStartColumn() > 0) {
            int lastColumn = drawContext.getTable().getLayout().getColumnCount() - 1;
            int column = 0;
            if (strict || column <= lastColumn) {
                do {
                    if (column >= drawContext.getTable().getLayout().getColumns().size()) {
                        break;
                    }
                    drawContext.getTable().getLayout().getColumnSpanWidth(column);
                    int spanEnd = drawContext.getTable().getLayout().getColumns().getColumn2(column).getColumnSpan() - 1 + column;
                    if (spanEnd > lastColumn) {
                        lastColumn = spanEnd;
                    }
                    Cell2 cell = drawContext.getTable().getLayout().getCellGrid()[column][rowIndex];
                    if (cell != null && cell.getColumn() != -1 && cell.getColumn() == column && cell.getRowIndex() == rowIndex) {
                        if (!tagged) {
                            cell.layoutCell(drawContext, column, Integer.MIN_VALUE);
                            if (borderCount >= this.cellBorders.length) {
                                this.cellBorders = growBorderArray(this.cellBorders);
                            }
                            this.cellBorders[borderCount] = new CellBorder(cell.getLeftLine(), cell.getRightLine(), cell.getTopLine(), cell.getBottomLine());
                            borderCount++;
                            if (!strict) {
                                continue;
                            }
                        }
                        cell.drawTaggedContent(drawContext, column, rowElement);
                        if (!strict) {
                            continue;
                        }
                    }
                    if (cell != null && cell.getColumn() != -1 && cell.getRowIndex() != rowIndex) {
                        drawContext.setX(drawContext.getX() + this.table.getColumns().getColumn2(column).getWidth() + this.table.getCellSpacing() + width);
                    }
                } while (++column <= lastColumn);
            }
        }
        int column = drawContext.getTable().getStartColumn();
        if (strict || column <= drawContext.getTable().getEndColumn()) {
            do {
                // Switches border drawing back on, after writeRowTag switched it off, once the
                // loop reaches a column at or past the table's column count.
                if (drawContext.getWriter().getDocument().getTag() != null && !this.table.isDrawBorders() && tagged
                        && this.table.getColumnCount() - column <= 0) {
                    this.table.setDrawBorders(true);
                }
                Cell2 cell = drawContext.getTable().getLayout().getCellGrid()[column][rowIndex];
                int drawColumn;
                if (column == drawContext.getTable().getStartColumn() && (drawContext.getTable().getLayout().getColumnCount() <= 0 || drawContext.getTable().getStartColumn() <= 0)) {
                    drawColumn = 0;
                    if (strict) {
                        drawColumn = column;
                    }
                } else {
                    drawColumn = column;
                }
                advance:
                {
                    if (cell != null && cell.getColumn() != -1 && cell.getColumn() == column && cell.getRowIndex() == rowIndex) {
                        if (!tagged) {
                            cell.layoutCell(drawContext, drawColumn, Integer.MIN_VALUE);
                            if (borderCount >= this.cellBorders.length) {
                                this.cellBorders = growBorderArray(this.cellBorders);
                            }
                            this.cellBorders[borderCount] = new CellBorder(cell.getLeftLine(), cell.getRightLine(), cell.getTopLine(), cell.getBottomLine());
                            borderCount++;
                            if (strict) {
                                cell.drawTaggedContent(drawContext, drawColumn, rowElement);
                            }
                        } else {
                            cell.drawTaggedContent(drawContext, drawColumn, rowElement);
                        }
                        width = 0.0f;
                        if (!strict) {
                            break advance;
                        }
                    }
                    if (cell != null && cell.getColumn() != -1 && cell.getRowIndex() != rowIndex) {
                        drawContext.setX(width + (drawContext.getX() + this.table.getColumns().getColumn2(column).getWidth() + this.table.getCellSpacing()));
                        width = 0.0f;
                    }
                }
                column++;
            } while (column <= drawContext.getTable().getEndColumn());
        }
        drawContext.setY(drawContext.getY() + this.renderedHeightIn + drawContext.getTable().getCellSpacing());
        drawContext.setX(drawContext.getTable().getX());
        // Runs after the position update, so the marked section closes only after all cells are
        // drawn.
        applyTagOptions(drawContext, tagged, documentTag);
    }

    /**
     * Tagged drawing of grid row rowIndex. With a null row it walks the layout grid; otherwise it
     * draws the cells of the given row through drawCellsInRow. It records no cellBorders: when
     * tagged is false, cell borders are drawn directly instead of being laid out. parentTable is
     * only passed on.
     */
    void drawRowWithNested(DrawContext drawContext, boolean tagged, int rowIndex, StructureElement parent, Table2 parentTable, Row2 row) {
        boolean strict = TaggablePageElement.strictTagging;
        TagOptions documentTag = drawContext.getWriter().getDocument().getTag();
        StructureElement rowElement = writeRowTag(drawContext, tagged, parent, null, null);
        this.table.getBorder2().getTop().getWidth();
        float width = this.table.getBorder2().getLeft().getWidth();
        // leading columns drawn before the start column
        if (drawContext.getTable().getLayout().getColumnCount() > 0 && drawContext.getTable().getStartColumn() > 0) {
            int lastColumn = drawContext.getTable().getLayout().getColumnCount() - 1;
            int column = 0;
            if (strict || column <= lastColumn) {
                do {
                    if (column >= drawContext.getTable().getLayout().getColumns().size()) {
                        break;
                    }
                    drawContext.getTable().getLayout().getColumnSpanWidth(column);
                    int spanEnd = drawContext.getTable().getLayout().getColumns().getColumn2(column).getColumnSpan() - 1 + column;
                    if (spanEnd > lastColumn) {
                        lastColumn = spanEnd;
                    }
                    Cell2 cell = drawContext.getTable().getLayout().getCellGrid()[column][rowIndex];
                    if (cell != null && cell.getColumn() != -1 && cell.getColumn() == column && cell.getRowIndex() == rowIndex) {
                        // Leading cells get their borders when tagged is false and their tagged
                        // content under rowElement otherwise. maxRow is Integer.MIN_VALUE here
                        // rather than a findMaxColumn result.
                        if (!tagged) {
                            if (getTable().getCellStyles()[column][rowIndex].getBorder().hasUniformColor()
                                    && getTable().getCellStyles()[column][rowIndex].getBorder().hasUniformLineStyle()
                                    && getTable().getCellStyles()[column][rowIndex].getBorder().hasUniformWidth()) {
                                cell.drawBorders(drawContext, column, Integer.MIN_VALUE);
                                if (!strict) {
                                    continue;
                                }
                            }
                            cell.drawBorderLines(drawContext, column, Integer.MIN_VALUE);
                            if (!strict) {
                                continue;
                            }
                        }
                        cell.drawTaggedContent(drawContext, column, rowElement);
                        if (!strict) {
                            continue;
                        }
                    }
                    if (cell != null && cell.getColumn() != -1 && cell.getRowIndex() != rowIndex) {
                        drawContext.setX(drawContext.getX() + this.table.getColumns().getColumn2(column).getWidth() + this.table.getCellSpacing() + width);
                    }
                } while (++column <= lastColumn);
            }
        }
        // Without a row to copy from, the main range is drawn from the layout grid as in
        // drawRowTagged, but with borders drawn directly.
        if (row == null) {
            int column = drawContext.getTable().getStartColumn();
            if (strict || column <= drawContext.getTable().getEndColumn()) {
                do {
                    if (drawContext.getWriter().getDocument().getTag() != null && !this.table.isDrawBorders() && tagged
                            && this.table.getColumnCount() - column <= 0) {
                        this.table.setDrawBorders(true);
                    }
                    Cell2 cell = drawContext.getTable().getLayout().getCellGrid()[column][rowIndex];
                    int drawColumn;
                    if (column == drawContext.getTable().getStartColumn() && (drawContext.getTable().getLayout().getColumnCount() <= 0 || drawContext.getTable().getStartColumn() <= 0)) {
                        drawColumn = 0;
                        if (strict) {
                            drawColumn = column;
                        }
                    } else {
                        drawColumn = column;
                    }
                    advance:
                    {
                        if (cell != null && cell.getColumn() != -1 && cell.getColumn() == column && cell.getRowIndex() == rowIndex) {
                            draw:
                            {
                                if (!tagged) {
                                    if (getTable().getCellStyles()[column][rowIndex].getBorder().hasUniformColor()
                                            && getTable().getCellStyles()[column][rowIndex].getBorder().hasUniformLineStyle()
                                            && getTable().getCellStyles()[column][rowIndex].getBorder().hasUniformWidth()) {
                                        cell.drawBorders(drawContext, drawColumn, Integer.MIN_VALUE);
                                        if (!strict) {
                                            break draw;
                                        }
                                    }
                                    cell.drawBorderLines(drawContext, drawColumn, Integer.MIN_VALUE);
                                    if (strict) {
                                        cell.drawTaggedContent(drawContext, drawColumn, rowElement);
                                    }
                                } else {
                                    cell.drawTaggedContent(drawContext, drawColumn, rowElement);
                                }
                            }
                            width = 0.0f;
                            if (!strict) {
                                break advance;
                            }
                        }
                        if (cell != null && cell.getColumn() != -1 && cell.getRowIndex() != rowIndex) {
                            drawContext.setX(width + (drawContext.getX() + this.table.getColumns().getColumn2(column).getWidth() + this.table.getCellSpacing()));
                            width = 0.0f;
                        }
                    }
                    column++;
                } while (column <= drawContext.getTable().getEndColumn());
            }
        } else {
            // The given row's cells are matched column by column, so cells listed in another row
            // can be drawn at this grid row.
            drawCellsInRow(drawContext, tagged, rowIndex, parentTable, row, rowElement);
        }
        if (row != null) {
            // A nested row advances by contentHeight instead of the rendered height; under strict
            // tagging the rendered height is added as well.
            drawContext.setY(drawContext.getY() + this.contentHeight + drawContext.getTable().getCellSpacing());
            if (strict) {
                drawContext.setY(drawContext.getY() + this.renderedHeightIn + drawContext.getTable().getCellSpacing());
            }
        } else {
            drawContext.setY(drawContext.getY() + this.renderedHeightIn + drawContext.getTable().getCellSpacing());
        }
        drawContext.setX(drawContext.getTable().getX());
        applyTagOptions(drawContext, tagged, documentTag);
    }

    /**
     * Counterpart of drawRowWithNested without structure elements or tag handling. It draws
     * borders or plain content from the layout grid, or passes to drawRowCells when a row is
     * given, and then moves Y by the same rules.
     */
    void drawRowNested(DrawContext drawContext, boolean tagged, int rowIndex, Row2 row) {
        boolean strict = TaggablePageElement.strictTagging;
        this.table.getBorder2().getTop().getWidth();
        float width = this.table.getBorder2().getLeft().getWidth();
        // leading columns drawn before the start column
        if (drawContext.getTable().getLayout().getColumnCount() > 0 && drawContext.getTable().getStartColumn() > 0) {
            int lastColumn = drawContext.getTable().getLayout().getColumnCount() - 1;
            int column = 0;
            if (strict || column <= lastColumn) {
                do {
                    if (column >= drawContext.getTable().getLayout().getColumns().size()) {
                        break;
                    }
                    drawContext.getTable().getLayout().getColumnSpanWidth(column);
                    int spanEnd = drawContext.getTable().getLayout().getColumns().getColumn2(column).getColumnSpan() - 1 + column;
                    if (spanEnd > lastColumn) {
                        lastColumn = spanEnd;
                    }
                    Cell2 cell = drawContext.getTable().getLayout().getCellGrid()[column][rowIndex];
                    if (cell != null && cell.getColumn() != -1 && cell.getColumn() == column && cell.getRowIndex() == rowIndex) {
                        if (!tagged) {
                            if (getTable().getCellStyles()[column][rowIndex].getBorder().hasUniformColor()
                                    && getTable().getCellStyles()[column][rowIndex].getBorder().hasUniformLineStyle()
                                    && getTable().getCellStyles()[column][rowIndex].getBorder().hasUniformWidth()) {
                                cell.drawBorders(drawContext, column, Integer.MIN_VALUE);
                                if (!strict) {
                                    continue;
                                }
                            }
                            cell.drawBorderLines(drawContext, column, Integer.MIN_VALUE);
                            if (!strict) {
                                continue;
                            }
                        }
                        cell.drawContent(drawContext, column);
                        if (!strict) {
                            continue;
                        }
                    }
                    if (cell != null && cell.getColumn() != -1 && cell.getRowIndex() != rowIndex) {
                        // In this leading loop the left border width is added to the first covered
                        // column only.
                        drawContext.setX(width + (drawContext.getX() + this.table.getColumns().getColumn2(column).getWidth() + this.table.getCellSpacing()));
                        width = 0.0f;
                    }
                } while (++column <= lastColumn);
            }
        }
        if (row == null) {
            int column = drawContext.getTable().getStartColumn();
            if (strict || column <= drawContext.getTable().getEndColumn()) {
                do {
                    Cell2 cell = drawContext.getTable().getLayout().getCellGrid()[column][rowIndex];
                    int drawColumn;
                    // Same start-column rule as the other loops, with the strict check folded into
                    // the condition.
                    if (column == drawContext.getTable().getStartColumn() && (drawContext.getTable().getLayout().getColumnCount() <= 0 || drawContext.getTable().getStartColumn() <= 0) && !strict) {
                        drawColumn = 0;
                    } else {
                        drawColumn = column;
                    }
                    advance:
                    {
                        if (cell != null && cell.getColumn() != -1 && cell.getColumn() == column && cell.getRowIndex() == rowIndex) {
                            draw:
                            {
                                if (!tagged) {
                                    if (getTable().getCellStyles()[column][rowIndex].getBorder().hasUniformColor()
                                            && getTable().getCellStyles()[column][rowIndex].getBorder().hasUniformLineStyle()
                                            && getTable().getCellStyles()[column][rowIndex].getBorder().hasUniformWidth()) {
                                        cell.drawBorders(drawContext, drawColumn, Integer.MIN_VALUE);
                                        if (!strict) {
                                            break draw;
                                        }
                                    }
                                    cell.drawBorderLines(drawContext, drawColumn, Integer.MIN_VALUE);
                                    if (strict) {
                                        cell.drawContent(drawContext, drawColumn);
                                    }
                                } else {
                                    cell.drawContent(drawContext, drawColumn);
                                }
                            }
                            width = 0.0f;
                            if (!strict) {
                                break advance;
                            }
                        }
                        if (cell != null && cell.getColumn() != -1 && cell.getRowIndex() != rowIndex) {
                            drawContext.setX(width + (drawContext.getX() + this.table.getColumns().getColumn2(column).getWidth() + this.table.getCellSpacing()));
                            width = 0.0f;
                        }
                    }
                    column++;
                } while (column <= drawContext.getTable().getEndColumn());
            }
        } else {
            drawRowCells(drawContext, tagged, rowIndex, row);
        }
        if (row != null) {
            drawContext.setY(drawContext.getY() + this.contentHeight + drawContext.getTable().getCellSpacing());
            if (strict) {
                drawContext.setY(drawContext.getY() + this.renderedHeightIn + drawContext.getTable().getCellSpacing());
            }
        } else {
            drawContext.setY(drawContext.getY() + this.renderedHeightIn + drawContext.getTable().getCellSpacing());
        }
        drawContext.setX(drawContext.getTable().getX());
    }

    void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * The span passes set this on every spanned row they grow.
     */
    void setContentHeight(float contentHeight) {
        this.contentHeight = contentHeight;
    }

    /**
     * Grows heights from measured cell content at grid row rowIndex. A single-row cell raises this
     * row's rendered and content height to its measureHeight(false) result when that is taller.
     * Any other placed cell is measured with measureHeight(true), and if it is taller than the
     * rows it spans, the shortfall is spread over those rows.
     */
    void expandSpanHeights(int rowIndex) {
        boolean strict = TaggablePageElement.strictTagging;
        int index = 0;
        if (strict || index < this.cells.size()) {
            do {
                Cell2 cell = this.cells.getCell2(index);
                measure:
                {
                    if (cell != null && cell.getColumn() != -1) {
                        // Only a row span of exactly 1 takes this path; every other span,
                        // including one below 1, goes to the span code.
                        if (cell.getRowSpan() == 1) {
                            float measured = cell.measureHeight(false);
                            if (!(measured > this.renderedHeightIn)) {
                                break measure;
                            }
                            this.renderedHeightIn = measured;
                            this.contentHeight = measured;
                            if (!strict) {
                                break measure;
                            }
                        }
                        float measured = cell.measureHeight(true);
                        DateState total = new DateState(0.0f);
                        DateState hiddenTotal = new DateState(0.0f);
                        // Both sums start at 0 for each cell, so one cell's span does not affect
                        // another's.
                        boolean settled = isSpanSettled(cell, rowIndex, total, hiddenTotal);
                        if (measured > total.value) {
                            // spread the missing height over the spanned rows
                            float extra = measured - total.value;
                            // Settled span: every spanned row grows in proportion to its share of
                            // total. With rows of 20 and 30, total 50 and measured 70, extra is
                            // 20, and the rows become 20 + 20/50*20 = 28 and 30 + 30/50*20 = 42,
                            // which sum to 70.
                            if (settled) {
                                int spanRow = rowIndex;
                                if (strict || spanRow < cell.getRowSpan() + rowIndex) {
                                    do {
                                        if (spanRow < this.table.getRows().size()) {
                                            this.table.getRows().getRow2(spanRow).setActualRowHeight(this.table.getRows().getRow2(spanRow).getRawHeight() + this.table.getRows().getRow2(spanRow).getRawHeight() / total.value * extra);
                                            // Reads the height just set on the line above, so each
                                            // spanned row's content height equals its new rendered
                                            // height; swapping the two calls would keep the old
                                            // value.
                                            this.table.getRows().getRow2(spanRow).setContentHeight(this.table.getRows().getRow2(spanRow).getRawHeight());
                                        }
                                        spanRow++;
                                    } while (spanRow < cell.getRowSpan() + rowIndex);
                                }
                                break measure;
                            }
                            // Mixed span: only invisible rows grow, in proportion to their share
                            // of hiddenTotal. With a visible row of 30, a hidden row of 10 and
                            // spacing 2, total is 40 and hiddenTotal 12; a measured 52 gives extra
                            // 12, and the hidden row becomes 10 + 10/12*12 = 20.
                            int spanRow = rowIndex;
                            if (strict || spanRow < cell.getRowSpan() + rowIndex) {
                                do {
                                    if (spanRow < this.table.getRows().size() && !this.table.getRows().getRow2(spanRow).isVisible()) {
                                        this.table.getRows().getRow2(spanRow).setActualRowHeight(this.table.getRows().getRow2(spanRow).getRawHeight() + this.table.getRows().getRow2(spanRow).getRawHeight() / hiddenTotal.value * extra);
                                        this.table.getRows().getRow2(spanRow).setContentHeight(this.table.getRows().getRow2(spanRow).getRawHeight());
                                    }
                                    spanRow++;
                                } while (spanRow < cell.getRowSpan() + rowIndex);
                            }
                        }
                    }
                }
                index++;
            } while (index < this.cells.size());
        }
    }

    CellBorder[] getCellBorders() {
        return this.cellBorders;
    }

    /**
     * Restores both heights to the fixed height, then raises them to the tallest
     * measureHeight(true) result among the placed single-row cells. Spanning cells are left to
     * expandSpanHeights and adjustSpanHeights. Height 15 with cells measuring 12 and 18 gives 18.
     */
    void resetHeights() {
        this.renderedHeightIn = this.height;
        this.contentHeight = this.height;
        int index = 0;
        if (TaggablePageElement.strictTagging || index < this.cells.size()) {
            do {
                Cell2 cell = this.cells.getCell2(index);
                if (cell != null && cell.getColumn() != -1 && cell.getRowSpan() == 1) {
                    float measured = cell.measureHeight(true);
                    if (measured > this.renderedHeightIn) {
                        this.renderedHeightIn = measured;
                        this.contentHeight = measured;
                    }
                }
                index++;
            } while (index < this.cells.size());
        }
    }

    /**
     * Variant of expandSpanHeights that acts only on cells whose getSplittable is false, and that
     * measures spanning cells with measureHeight(false) as well. A splittable cell is measured but
     * changes no row height.
     */
    void adjustSpanHeights(int rowIndex) {
        boolean strict = TaggablePageElement.strictTagging;
        int index = 0;
        if (strict || index < this.cells.size()) {
            do {
                Cell2 cell = this.cells.getCell2(index);
                measure:
                {
                    if (cell != null && cell.getColumn() != -1) {
                        if (!cell.getSplittable()) {
                            if (cell.getRowSpan() == 1) {
                                float measured = cell.measureHeight(false);
                                if (!(measured > this.renderedHeightIn)) {
                                    break measure;
                                }
                                this.renderedHeightIn = measured;
                                this.contentHeight = this.renderedHeightIn;
                                if (!strict) {
                                    break measure;
                                }
                            }
                            // Non-splittable spanning cell: rows grow as in expandSpanHeights, in
                            // proportion to total when the span is settled and to hiddenTotal
                            // otherwise.
                            float measured = cell.measureHeight(false);
                            DateState total = new DateState(0.0f);
                            DateState hiddenTotal = new DateState(0.0f);
                            boolean settled = isSpanSettled(cell, rowIndex, total, hiddenTotal);
                            if (measured > total.value) {
                                // As in expandSpanHeights, the extra height is measured minus
                                // total.
                                float extra = measured - total.value;
                                if (settled) {
                                    int spanRow = rowIndex;
                                    if (strict || spanRow < cell.getRowSpan() + rowIndex) {
                                        do {
                                            if (spanRow < this.table.getRows().size()) {
                                                this.table.getRows().getRow2(spanRow).setActualRowHeight(this.table.getRows().getRow2(spanRow).getRawHeight() + this.table.getRows().getRow2(spanRow).getRawHeight() / total.value * extra);
                                                this.table.getRows().getRow2(spanRow).setContentHeight(this.table.getRows().getRow2(spanRow).getRawHeight());
                                            }
                                            spanRow++;
                                        } while (spanRow < cell.getRowSpan() + rowIndex);
                                    }
                                    break measure;
                                }
                                int spanRow = rowIndex;
                                if (strict || spanRow < cell.getRowSpan() + rowIndex) {
                                    do {
                                        if (spanRow < this.table.getRows().size() && !this.table.getRows().getRow2(spanRow).isVisible()) {
                                            this.table.getRows().getRow2(spanRow).setActualRowHeight(this.table.getRows().getRow2(spanRow).getRawHeight() + this.table.getRows().getRow2(spanRow).getRawHeight() / hiddenTotal.value * extra);
                                            this.table.getRows().getRow2(spanRow).setContentHeight(this.table.getRows().getRow2(spanRow).getRawHeight());
                                        }
                                        spanRow++;
                                    } while (spanRow < cell.getRowSpan() + rowIndex);
                                }
                            }
                        } else {
                            // The measurement result is discarded.
                            cell.measureHeight(false);
                        }
                    }
                }
                index++;
            } while (index < this.cells.size());
        }
    }

    CellDefault getDefault() {
        return this.cellDefault;
    }

    TableLayout2 getTable() {
        return this.table;
    }

    /**
     * Returns the rendered height as it stands, without the rebuild getActualRowHeight may start;
     * isSpanSettled and the span passes read it while heights are still being worked out.
     */
    float getRawHeight() {
        return this.renderedHeightIn;
    }

    boolean isVisible() {
        return this.visible;
    }

    /**
     * Rebuilds lazily before answering: the cell grid first when it is dirty, then all row heights
     * when the rows are dirty, so heights are measured from the current cell placement.
     */
    public float getActualRowHeight() {
        if (this.table.isRowsDirty()) {
            if (this.table.isGridDirty()) {
                this.table.buildCellGrid();
            }
            this.table.resetRowHeights();
        }
        return this.renderedHeightIn;
    }

    /**
     * Creates the defaults on first use, tied to this row's table; the public constructor relies
     * on this to allocate one only when a font, size or colour was given.
     */
    public CellDefault getCellDefault() {
        if (this.cellDefault == null) {
            this.cellDefault = new CellDefault(this.table);
        }
        return this.cellDefault;
    }

    public Cell2List getCells() {
        return this.cells;
    }

    public float getHeight() {
        return this.height;
    }

    public Tag getTag() {
        return this.tag;
    }

    public int getTagOrder() {
        return this.tagOrder;
    }

    boolean isLocked() {
        return this.locked;
    }

    float getContentHeight() {
        return this.contentHeight;
    }

    /**
     * Stores the height as given, without the constructors' clamp to 0, and marks the row visible
     * even for zero. It flags the table's rows dirty so the next getActualRowHeight recomputes
     * heights.
     */
    public void setHeight(float height) {
        this.height = height;
        this.table.setHeightsValid(true);
        this.table.setRowsDirty(true);
        this.visible = true;
    }

    /**
     * writeRowTag reads the tag at draw time, so a change takes effect on the next tagged draw.
     */
    public void setTag(Tag tag) {
        this.tag = tag;
    }

    /**
     * Only used when writeRowTag has to create a new TableRow element because no tag is set.
     */
    public void setTagOrder(int tagOrder) {
        this.tagOrder = tagOrder;
    }
}
