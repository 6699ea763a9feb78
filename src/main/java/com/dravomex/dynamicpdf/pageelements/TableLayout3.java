/*
 * Holds a table's default cell styling together with its rows, columns and a cell grid, and
 * derives spans, sizes and break indices from them on demand. Each derived result has a dirty
 * flag, all set by the constructor, that is tested before recomputing, so the first query computes
 * what it needs. buildGrid places cells, calculateRowSpans and calculateColumnSpans group rows and
 * columns joined by spanning cells, and calculateRowHeights and calculateColumnWidths total the
 * leading rowLimit rows and columnLimit columns. getRowIndexAtHeight and getColumnIndexAtWidth use
 * those totals to find the last whole row or column group that fits.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.VAlign;

class TableLayout3
{

    Color background;
    Color textColor;
    VAlign verticalAlign;
    Color borderColor;
    /**
     * Count of leading columns totalled by calculateColumnWidths; endColumn is the first column
     * after them, rounded up to a whole span group.
     */
    int columnLimit;
    int endColumn;
    private float totalWidth;
    /**
     * Count of leading rows totalled by calculateRowHeights; endRow is the first row after them,
     * rounded up to a whole span group.
     */
    int rowLimit;
    int endRow;
    private float totalHeight;
    float lineSpacing;
    TextAlign textAlign;
    Font font;
    float fontSize;
    ColumnList columns;
    float cellPadding;
    RowList rows;
    /**
     * Indexed [column][row]; null until buildGrid runs, and calculateColumnSpans reads it, so the
     * grid must be built first.
     */
    Cell grid[][];
    boolean rowPositionsDirty;
    boolean columnPositionsDirty;
    boolean rowIndicesDirty;
    boolean gridDirty;
    boolean columnSpansDirty;
    boolean rowSpansDirty;
    boolean rowHeightsDirty;
    boolean columnWidthsDirty;
    boolean rowsResizable;
    boolean columnsResizable;

    /**
     * Defaults are 12-point Helvetica, black text and borders, no background, left and top
     * alignment, padding 2 and line spacing 1.
     */
    TableLayout3()
    {
        columns = new ColumnList();
        rows = new RowList();
        grid = null;
        textAlign = TextAlign.LEFT;
        background = null;
        font = Font.getHelvetica();
        fontSize = 12F;
        cellPadding = 2.0F;
        textColor = Grayscale.getBlack();
        verticalAlign = VAlign.TOP;
        columnLimit = 0;
        endColumn = 0;
        totalWidth = 0.0F;
        rowLimit = 0;
        endRow = 0;
        totalHeight = 0.0F;
        lineSpacing = 1.0F;
        borderColor = Grayscale.getBlack();
        rowPositionsDirty = true;
        columnPositionsDirty = true;
        rowIndicesDirty = true;
        gridDirty = true;
        columnSpansDirty = true;
        rowSpansDirty = true;
        rowHeightsDirty = true;
        columnWidthsDirty = true;
        rowsResizable = true;
        columnsResizable = true;
        // Gives the row and column lists a back-reference to this state.
        rows.setTableState(this);
        columns.setTableState(this);
    }

    /**
     * Column spans are brought up to date before the row heights are summed.
     */
    float getTotalHeight()
    {
        if (rowHeightsDirty)
        {
            if (columnSpansDirty)
            {
                calculateColumnSpans();
            }
            calculateRowHeights();
        }
        return totalHeight;
    }

    /**
     * Sums the actual heights of row i and the rows its span covers. A row inside a group holds
     * the count of rows left to the group's end, so the sum stops at that end.
     */
    float getRowGroupHeight(int i)
    {
        float f = 0.0F;
        if (rowSpansDirty)
        {
            calculateRowSpans();
        }
        int span = rows.getRow(i).getRowSpan();
        int k = i;
        // With TaggablePageElement.strictTagging clear, each if-guarded do-while here acts as a
        // plain while loop.
        if (TaggablePageElement.strictTagging || k < i + span)
        {
            do
            {
                f += rows.getRow(k).getActualRowHeight();
                k++;
            } while (k < i + span);
        }
        return f;
    }

    /**
     * Returns the last row that fits within y, counting the leading rows first. Example: rowLimit
     * 1, row heights 20, 30 and 30, no spans: totalHeight is 20 and endRow is 1. For startRow 0
     * and y 60, f reaches 50 at row 1 and 80 at row 2, so 1 is returned.
     */
    int getRowIndexAtHeight(int startRow, float y)
    {
        boolean strict = TaggablePageElement.strictTagging;
        int i;
        if (gridDirty)
        {
            buildGrid();
        }
        if (rowIndicesDirty)
        {
            assignRowIndices();
        }
        rowPositionsDirty = false;
        if (rowHeightsDirty)
        {
            if (columnSpansDirty)
            {
                calculateColumnSpans();
            }
            calculateRowHeights();
        }
        float f = 0.0F;
        f += totalHeight;
        // Starting from the top, the leading rows are already in f, so scanning resumes at endRow;
        // in both branches their height counts against y.
        if (rowLimit > 0 && startRow == 0)
        {
            i = endRow;
            if (strict || i < rows.size())
            {
                do
                {
                    f += getRowGroupHeight(i);
                    // The 0.001 margin absorbs float rounding. The first group scanned is returned
                    // whole even if it alone exceeds y; a later overflow returns the row before
                    // that group.
                    if (f > y + 0.001F)
                    {
                        if (i == endRow)
                        {
                            return (i - 1) + rows.getRow(i).getRowSpan();
                        }
                        else
                        {
                            return i - 1;
                        }
                    }
                    // An exact fit includes the whole group.
                    if (f == y)
                    {
                        return (i - 1) + rows.getRow(i).getRowSpan();
                    }
                    i += rows.getRow(i).getRowSpan() - 1;
                    i++;
                } while (i < rows.size());
            }
            // Every group fit, so i has reached rows.size() and the last row index is returned;
            // with no rows and the flag clear this gives -1.
            i--;
        }
        else
        {
            i = startRow;
            if (strict || i < rows.size())
            {
                do
                {
                    f += getRowGroupHeight(i);
                    if (f > y + 0.001F)
                    {
                        if (i == startRow)
                        {
                            return (i - 1) + rows.getRow(i).getRowSpan();
                        }
                        else
                        {
                            return i - 1;
                        }
                    }
                    if (f == y)
                    {
                        return (i - 1) + rows.getRow(i).getRowSpan();
                    }
                    i += rows.getRow(i).getRowSpan() - 1;
                    i++;
                } while (i < rows.size());
            }
            i--;
        }
        return i;
    }

    /**
     * Row spans are refreshed before the column widths are summed.
     */
    float getTotalWidth()
    {
        if (columnWidthsDirty)
        {
            if (rowSpansDirty)
            {
                calculateRowSpans();
            }
            calculateColumnWidths();
        }
        return totalWidth;
    }

    /**
     * Column counterpart of getRowGroupHeight, summing widths across the group that starts at
     * column i.
     */
    float getColumnGroupWidth(int i)
    {
        float f = 0.0F;
        if (columnSpansDirty)
        {
            calculateColumnSpans();
        }
        int span = columns.getColumn(i).getColumnSpan();
        int k = i;
        if (TaggablePageElement.strictTagging || k < i + span)
        {
            do
            {
                f += columns.getColumn(k).getWidth();
                k++;
            } while (k < i + span);
        }
        return f;
    }

    int getColumnIndexAtWidth(int startColumn, float x)
    {
        boolean strict = TaggablePageElement.strictTagging;
        int i;
        if (gridDirty)
        {
            buildGrid();
        }
        if (rowIndicesDirty)
        {
            assignRowIndices();
        }
        columnPositionsDirty = false;
        if (columnWidthsDirty)
        {
            if (rowSpansDirty)
            {
                calculateRowSpans();
            }
            calculateColumnWidths();
        }
        float f = 0.0F;
        f += totalWidth;
        // Unlike the row scan, this branch starts at columnLimit rather than endColumn.
        if (columnLimit > 0 && startColumn == 0)
        {
            i = columnLimit;
            if (strict || i < columns.size())
            {
                do
                {
                    f += getColumnGroupWidth(i);
                    if (f > x + 0.001F)
                    {
                        if (i == columnLimit)
                        {
                            return i + (columns.getColumn(i).getColumnSpan() - 1);
                        }
                        else
                        {
                            return i - 1;
                        }
                    }
                    if (f == x)
                    {
                        return (i - 1) + columns.getColumn(i).getColumnSpan();
                    }
                    i += columns.getColumn(i).getColumnSpan() - 1;
                    i++;
                } while (i < columns.size());
            }
            i--;
        }
        else
        {
            i = startColumn;
            if (strict || i < columns.size())
            {
                do
                {
                    f += getColumnGroupWidth(i);
                    if (f > x + 0.001F)
                    {
                        if (i == startColumn)
                        {
                            return i + (columns.getColumn(i).getColumnSpan() - 1);
                        }
                        else
                        {
                            return i - 1;
                        }
                    }
                    if (f == x)
                    {
                        return (i - 1) + columns.getColumn(i).getColumnSpan();
                    }
                    i += columns.getColumn(i).getColumnSpan() - 1;
                    i++;
                } while (i < columns.size());
            }
            i--;
        }
        return i;
    }

    /**
     * Adds whole span groups from row 0 until at least rowLimit rows are covered, so a group that
     * crosses the limit counts in full. Example: rowLimit 2 with rows 1 and 2 joined gives heights
     * of rows 0 to 2 and endRow 3. With rowLimit 0 and the flag clear, both results are 0.
     */
    void calculateRowHeights()
    {
        float f = 0.0F;
        int j = 0;
        if (TaggablePageElement.strictTagging || j < rowLimit)
        {
            while (j < rows.size())
            {
                f += getRowGroupHeight(j);
                j = j + (rows.getRow(j).getRowSpan() - 1) + 1;
                if (j >= rowLimit)
                {
                    break;
                }
            }
        }
        totalHeight = f;
        endRow = j;
        rowHeightsDirty = false;
    }

    /**
     * Same as calculateRowHeights, over columnLimit columns, setting endColumn.
     */
    void calculateColumnWidths()
    {
        float f = 0.0F;
        int j = 0;
        if (TaggablePageElement.strictTagging || j < columnLimit)
        {
            while (j < columns.size())
            {
                f += getColumnGroupWidth(j);
                j = j + (columns.getColumn(j).getColumnSpan() - 1) + 1;
                if (j >= columnLimit)
                {
                    break;
                }
            }
        }
        totalWidth = f;
        endColumn = j;
        columnWidthsDirty = false;
    }

    /**
     * Forms groups of rows joined by row-spanning cells. Example: four rows where row 0 and row 1
     * each hold a cell spanning 2 rows; row 0's group grows to 2, then row 1's cell extends it to
     * 3, so rows 0 to 2 get spans 3, 2 and 1 and row 3 starts a new group.
     */
    void calculateRowSpans()
    {
        boolean strict = TaggablePageElement.strictTagging;
        int j = 0;
        if (strict || j < rows.size())
        {
            do
            {
                Row row = rows.getRow(j);
                row.setRowSpan(1);
                int last = j;
                // Grow the group while a cell inside it reaches further down.
                for (int current = j; current <= last; current++)
                {
                    int k = 0;
                    if (strict || k < rows.getRow(current).getCellList().size())
                    {
                        do
                        {
                            Cell cell = rows.getRow(current).getCellList().getCell(k);
                            // Cells whose stored column index is -1 are skipped.
                            if (cell != null && cell.getStoredColumnIndex() != -1)
                            {
                                int rowSpan = cell.getRowSpan();
                                // Clamps the span to the last row; e.g. with 4 rows, a span of 3
                                // at row 3 drops to 1.
                                if (current - 1 + rowSpan > rows.size() - 1)
                                {
                                    for (; current - 1 + rowSpan > rows.size() - 1; rowSpan--) { }
                                }
                                // current - j + rowSpan is the group length this cell needs,
                                // measured from j.
                                if (current - j + rowSpan > row.getRowSpan())
                                {
                                    row.setRowSpan(rowSpan + (current - j));
                                    if ((row.getRowSpan() + j) - 1 > last)
                                    {
                                        last = (row.getRowSpan() + j) - 1;
                                    }
                                }
                            }
                            k++;
                        } while (k < rows.getRow(current).getCellList().size());
                    }
                }
                // Rows inside the group get decreasing remaining spans, e.g. 3, 2 and 1 for a
                // group of three, so a group can be measured from any row in it.
                if (last > j)
                {
                    int remaining = row.getRowSpan() - 1;
                    for (int next = j + 1; next <= last; next++)
                    {
                        rows.getRow(next).setRowSpan(remaining);
                        remaining--;
                    }
                }
                j = last + 1;
            } while (j < rows.size());
        }
        rowSpansDirty = false;
    }

    void calculateColumnSpans()
    {
        boolean strict = TaggablePageElement.strictTagging;
        int j = 0;
        if (strict || j <= columns.size() - 1)
        {
            do
            {
                Column column = columns.getColumn(j);
                column.setColumnSpan(1);
                int last = j;
                // Grow the group while a cell inside it reaches further right.
                for (int current = j; current <= last; current++)
                {
                    int k = 0;
                    if (strict || k < rows.size())
                    {
                        do
                        {
                            Cell cell = grid[current][k];
                            // A cell counts only in the slot matching its own stored column and
                            // row indices, so its span is applied once.
                            if (cell != null && cell.getStoredColumnIndex() != -1 && cell.getStoredColumnIndex() == current && cell.getStoredRowIndex() == k)
                            {
                                int columnSpan = cell.getColumnSpan();
                                if (current - 1 + columnSpan > columns.size() - 1)
                                {
                                    for (; current - 1 + columnSpan > columns.size() - 1; columnSpan--) { }
                                }
                                if (current - j + columnSpan > column.getColumnSpan())
                                {
                                    column.setColumnSpan(columnSpan + (current - j));
                                    if ((column.getColumnSpan() + j) - 1 > last)
                                    {
                                        last = (column.getColumnSpan() + j) - 1;
                                    }
                                }
                            }
                            k++;
                        } while (k < rows.size());
                    }
                }
                if (last > j)
                {
                    int remaining = column.getColumnSpan() - 1;
                    for (int next = j + 1; next <= last; next++)
                    {
                        columns.getColumn(next).setColumnSpan(remaining);
                        remaining--;
                    }
                }
                j = last + 1;
            } while (j <= columns.size() - 1);
        }
        columnSpansDirty = false;
    }

    /**
     * Allocates a new grid of columns by rows and lets each row place its cells at its own index,
     * replacing any earlier grid.
     */
    void buildGrid()
    {
        grid = new Cell[columns.size()][rows.size()];
        int j = 0;
        int k = 0;
        while (j < rows.size())
        {
            rows.getRow(j).placeCells(k, grid);
            j++;
            k++;
        }
        gridDirty = false;
    }

    /**
     * Every row gets fitToCells before any row gets distributeExtraHeight, which receives that
     * row's index.
     */
    void assignRowIndices()
    {
        int i = 0;
        for (; i < rows.size(); i++)
        {
            rows.getRow(i).fitToCells();
        }
        int j = 0;
        int k = 0;
        if (TaggablePageElement.strictTagging || j < rows.size())
        {
            do
            {
                rows.getRow(j).distributeExtraHeight(k);
                j++;
                k++;
            } while (j < rows.size());
        }
        rowIndicesDirty = false;
    }
}
