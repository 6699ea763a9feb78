package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Artifact;
import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.IntRef;
import com.dravomex.dynamicpdf.LineStyle;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.TagOptions;
import com.dravomex.dynamicpdf.TagType;
import com.dravomex.dynamicpdf.io.PageWriter;

public class Table2
  extends RotatingPageElement implements IArea, ICoordinate
{
  /**
   * Last body row index in the window. findPageBreakRow sets it while drawing and layoutRowAt
   * while measuring. createOverflowTable and getVisibleHeight also treat a value equal to the row
   * count as lying past the last row.
   */
  private int endRow;
  /**
   * Last column index that fits within tableWidth counting from startColumn, as found by
   * layout.findColumnAtWidth.
   */
  private int endColumn;
  /**
   * Both flags start true so the first measuring or drawing call computes the window. Recomputing
   * clears them and nothing in this class sets them again, so later recomputation depends on the
   * layout's heights and widths flags.
   */
  private boolean rowsDirty = true;
  private boolean columnsDirty = true;
  /**
   * Filled behind the whole visible area before any row is drawn. It is separate from the default
   * cell background that the constructor sets.
   */
  private Color backgroundColor = null;
  /**
   * Copied from layout.isSplitPending() each time the row window is recomputed. Body rows are
   * drawn only while it is true, and createOverflowTable picks its continuation shape from it.
   */
  private boolean rowsFit = true;
  private Row2List rowList = null;
  private Column2List columnList = null;
  /**
   * Row drawn before the body rows. On a continuation it holds the cells that carry the rest of a
   * row cut on the page before. While it is set, isDrawBorder is false and drawBorders runs after
   * drawing.
   */
  private Row2 headerRow = null;
  /**
   * Layout row index that the header row stands for, or Integer.MIN_VALUE while unset.
   * getRequiredHeight and getVisibleHeight skip this index so that row is not counted twice.
   */
  private int headerRowIndex = Integer.MIN_VALUE;
  /**
   * Once true, getVisibleHeight measures content heights instead of raw row heights.
   */
  private boolean overflowPending = false;
  /**
   * Set on this table, not on the continuation, when createOverflowTable takes the row-span path.
   * While it is Integer.MIN_VALUE, getVisibleHeight measures up to endRow; otherwise it sums rows
   * up to endRow + continuedRowCount - 1.
   */
  private int continuedRowCount = Integer.MIN_VALUE;
  /**
   * Passed in and out through an IntRef to the layout's break search. It is reset to
   * Integer.MIN_VALUE before layoutRowAt but kept as is before findPageBreakRow.
   * createOverflowTable uses it to choose where the continuation starts.
   */
  private int rowLimit = Integer.MIN_VALUE;
  /**
   * Width that the column window is fitted into. getWidth returns it and setWidth replaces it, in
   * place of any base-class width.
   */
  private float tableWidth;
  /**
   * Held by reference in every continuation built from this table. Changes to rows, columns,
   * styles or the layout's flags through any of them are seen by all.
   */
  private TableLayout2 layout;
  private int startRow;
  private int startColumn;
  
  /**
   * Float.MIN_VALUE and null stand for "not given", so the default cell keeps its own font, size
   * and colours.
   */
  public Table2(float x, float y, float tableWidth, float height)
  {
    this(x, y, tableWidth, height, null, Float.MIN_VALUE, null, null);
  }
  
  public Table2(float x, float y, float tableWidth, float height, Font font, float fontSize)
  {
    this(x, y, tableWidth, height, font, fontSize, null, null);
  }
  
  /**
   * Each given value goes to the layout's default cell. The backgroundColor argument therefore
   * colours cells, not this table's backgroundColor field. A fontSize exactly equal to
   * Float.MIN_VALUE is read as not given.
   */
  public Table2(float x, float y, float tableWidth, float height, Font font, float fontSize, Color textColor, Color backgroundColor)
  {
    super(x, y, height);
    
    this.tableWidth = tableWidth;
    layout = new TableLayout2();
    if (font != null) {
      layout.getDefaultCell().setFont(font);
    }
    if (fontSize != Float.MIN_VALUE) {
      layout.getDefaultCell().setFontSize(fontSize);
    }
    if (textColor != null) {
      layout.getDefaultCell().setTextColor(textColor);
    }
    if (backgroundColor != null) {
      layout.getDefaultCell().setBackgroundColor(backgroundColor);
    }
    startRow = 0;
    startColumn = 0;
  }
  
  /**
   * Continuation with no header row whose window starts at rowStart and columnStart.
   * getOverflowColumns and the plain branches of getOverflowRows and createOverflowTable use it.
   */
  Table2(Table2 table, int rowStart, int columnStart, float x, float y, float tableWidth, float height)
  {
    super(x, y, height);
    
    this.tableWidth = tableWidth;
    startRow = rowStart;
    startColumn = columnStart;
    layout = table.layout;
  }
  
  /**
   * Continuation whose header row copyRowsWithSpan merges from row startRow and row r.
   * createOverflowTable passes its rowLimit as r when some row up to endRow still has undrawn
   * text.
   */
  Table2(Table2 table, int startRow, int startColumn, float x, float y, float tableWidth, float height, int r)
  {
    super(x, y, height);
    
    this.tableWidth = tableWidth;
    this.startRow = startRow;
    this.startColumn = startColumn;
    layout = table.layout;
    
    copyRowsWithSpan(startRow, this, r);
  }
  
  /**
   * Continuation made when the layout reports both a last split row and a row span limit. r is the
   * span limit and leftoverR the last split row; both go to copyRowToTable, which builds the
   * header row and decides whether a later row is merged in.
   */
  Table2(Table2 table, int startRow, int startColumn, float x, float y, float tableWidth, float height, boolean isHeader, int r, int leftoverR)
  {
    super(x, y, height);
    
    this.tableWidth = tableWidth;
    this.startRow = startRow;
    this.startColumn = startColumn;
    layout = table.layout;
    
    copyRowToTable(startRow, this, r, leftoverR);
  }
  
  /**
   * Continuation that carries a header row. The header row is rebuilt or copied only when pending
   * is true; otherwise it starts with none, like the plain continuation.
   */
  Table2(Table2 table, int rowStart, int columnStart, float x, float y, float tableWidth, float height, boolean pending, Row2 headerRow)
  {
    super(x, y, height);
    
    this.tableWidth = tableWidth;
    startRow = rowStart;
    startColumn = columnStart;
    layout = table.layout;
    
    // When pending, the continuation gets a header row rebuilt from row startRow, or from the
    // header row passed in, and remembers its index. Building it leaves the shared rows as they
    // were split, so the page before still draws only its own lines.
    boolean dirty = layout.isRowsDirty();
    if (pending)
    {
      if (headerRow == null)
      {
        // Rebuilt from the shared row at startRow, keeping only text that did not fit on the page
        // before. copyRowCells may also move this table's startRow past the rows of a spanning
        // cell.
        copyRowCells(getRows().getRow2(startRow), this, startRow);
        if (TaggablePageElement.strictTagging) {
          copyRowCells(headerRow, this, startRow);
        }
      }
      else
      {
        copyRowCells(headerRow, this, startRow);
      }
      // Recording the index lets both draw methods move startRow past the header's rows, and lets
      // the height sums skip this row.
      headerRowIndex = startRow;
    }
    layout.setRowsDirty(dirty);
  }
  
  /**
   * Returns the tallest nonzero cell height in the row; cells of height 0 are ignored. For heights
   * 0, 14 and 9 it returns 14. When every cell is 0 it returns Float.MIN_VALUE, which
   * getVisibleHeight checks for.
   */
  private float findMaxCellHeight(Row2 row)
  {
    float height = Float.MIN_VALUE;
    int c = 0;
    if ((TaggablePageElement.strictTagging) || (c < row.getCells().size())) {
      do
      {
        if ((row.getCells().getCell2(c).getHeight() != 0.0F) && 
          (height < row.getCells().getCell2(c).getHeight())) {
          height = row.getCells().getCell2(c).getHeight();
        }
        c++;
      } while (c < row.getCells().size());
    }
    return height;
  }
  
  /**
   * Called only from getOverflowRows, after the layout reports a change during the break search.
   * It picks one of the continuation constructors from rowsFit, the layout's two split markers and
   * rowLimit. It returns null where nothing remains after endRow. The result shares this table's
   * tag and tag order, and the layout's change flag is cleared.
   */
  private Table2 createOverflowTable(float x, float y, float width, float height)
  {
    Row2 headerRow = null;
    Table2 overflowTable;
    if (layout.isLayoutChanged())
    {
      // Marks this table so its own visible height is measured from content heights.
      setOverflowPending(true);
      if (rowsFit)
      {
        // Both markers set means the cut falls inside a row span. This table keeps the span limit
        // in continuedRowCount so its own visible height covers the spanned rows.
        if ((layout.getLastSplitRow() != Integer.MIN_VALUE) && 
          (layout.getRowSpanLimit() != Integer.MIN_VALUE))
        {
          continuedRowCount = layout.getRowSpanLimit();
          overflowTable = new Table2(this, endRow, startColumn, x, y, width, height, true, 
            layout.getRowSpanLimit(), 
            layout.getLastSplitRow());
        }
        else if (rowLimit == Integer.MIN_VALUE)
        {
          boolean hasSpannedRow = false;
          // When endRow holds a cell that cannot split, endRow is carried over whole and redrawn
          // in the continuation. When every cell can split, the rest of endRow's text goes into
          // the continuation's header row and its body rows resume at endRow + 1.
          if (!layout.allCellsSplittable(getRows().getRow2(endRow)))
          {
            // An existing header row is handed on only when it stands for endRow or a later row.
            // Otherwise null makes the constructor rebuild it from row endRow.
            if (headerRowIndex >= endRow) {
              headerRow = this.headerRow;
            }
            hasSpannedRow = true;
          }
          else
          {
            // endRow equal to the row count means no row is left to continue.
            if (endRow == layout.getRows().size()) {
              return null;
            }
            headerRow = null;
          }
          if (hasSpannedRow) {
            overflowTable = new Table2(this, endRow, startColumn, x, y, width, height, hasSpannedRow, headerRow);
          } else {
            overflowTable = new Table2(this, endRow, startColumn, x, y, width, height, true, headerRow);
          }
        }
        else if (hasPendingRowContent(rowLimit))
        {
          // Nothing after endRow, so there is no continuation.
          if (endRow + 1 >= getRows().size()) {
            return null;
          }
          if (layout.allCellsSplittable(getRows().getRow2(endRow))) {
            overflowTable = new Table2(this, endRow + 1, startColumn, x, y, width, height);
          } else {
            overflowTable = new Table2(this, endRow, startColumn, x, y, width, height);
          }
        }
        else if (layout.allCellsSplittable(getRows().getRow2(endRow))) {
          // Some text up to endRow is still undrawn, so the continuation gets a header row merged
          // from its first row and row rowLimit.
          overflowTable = new Table2(this, endRow + 1, startColumn, x, y, width, height, rowLimit);
        } else {
          overflowTable = new Table2(this, endRow, startColumn, x, y, width, height, rowLimit);
        }
      }
      else
      {
        // The rows did not fit at all, so the continuation restarts at endRow and carries the
        // rest of the current header row over.
        boolean hasSpannedRow = false;
        // A header row that cannot split is carried as is. A splittable one is carried as well
        // unless endRow already lies past the last row.
        if (!layout.allCellsSplittable(this.headerRow))
        {
          headerRow = this.headerRow;
          hasSpannedRow = true;
        }
        else
        {
          if (endRow == layout.getRows().size()) {
            return null;
          }
          headerRow = this.headerRow;
        }
        overflowTable = new Table2(this, endRow, startColumn, x, y, width, height, true, headerRow);
      }
    }
    else {
      overflowTable = null;
    }
    // The continuation is tagged with the same tag and tag order as this table.
    overflowTable.setTag(getTag());
    overflowTable.setTagOrder(getTagOrder());
    // The flag sits in the shared layout. Clearing it sends later getOverflowRows calls to the
    // plain branches until the layout raises it again.
    layout.setLayoutChanged(false);
    
    return overflowTable;
  }
  
  /**
   * Takes row startRow + limit, e.g. row 10 for startRow 8 and limit 2. Each real text cell of
   * that row, without an element and with laid-out lines, has its text, row index, spans, width,
   * splittable flag, border and style copied onto the header cell in the same column. The header
   * row then grows to the tallest measured copy. Nothing changes when that row lies past the end.
   */
  private void mergeRowSpanCells(int startRow, Table2 rowSpanTable, int limit)
  {
    boolean strictTagging = TaggablePageElement.strictTagging;
    float height = 0.0F;
    int i = 0;
    int colCount = 0;
    if (startRow + limit < getRows().size())
    {
      colCount = getRows().getRow2(startRow + limit).getCells().size();
      if ((strictTagging) || (i < colCount)) {
        do
        {
          if (getRows().getRow2(startRow + limit).getCells().getCell2(i).getColumnIndex() != -1) {
            if (getRows().getRow2(startRow + limit).getCells().getCell2(i).getElement() == null) {
              if (getRows().getRow2(startRow + limit).getCells().getCell2(i).getTextLines() != null)
              {
                int j = 0;
                // Header cells are matched by column value, so where a cell sits in either cell
                // list does not matter.
                for (j = 0; j < rowSpanTable.getHeaderRow().getCells().size(); j++) {
                  if (rowSpanTable.getHeaderRow().getCells().getCell2(j).getColumn() == 
                    getRows().getRow2(startRow + limit).getCells().getCell2(i).getColumn())
                  {
                    rowSpanTable.getHeaderRow().getCells().getCell2(j).setText(
                      getRows().getRow2(startRow + limit).getCells().getCell2(i).getText());
                    
                    rowSpanTable.getHeaderRow().getCells().getCell2(j).setRowIndex(
                      getRows().getRow2(startRow + limit).getCells().getCell2(i).getRowIndex());
                    
                    rowSpanTable.getHeaderRow().getCells().getCell2(j).setColumnSpan(
                      getRows().getRow2(startRow + limit).getCells().getCell2(i).getColumnSpan());
                    
                    rowSpanTable.getHeaderRow().getCells().getCell2(j).setRowSpan(
                      getRows().getRow2(startRow + limit).getCells().getCell2(i).getRowSpan());
                    
                    rowSpanTable.getHeaderRow().getCells().getCell2(j).assignWidth(
                      getRows().getRow2(startRow + limit).getCells().getCell2(i).getWidth());
                    
                    rowSpanTable.getHeaderRow().getCells().getCell2(j).setSplittable(
                      getRows().getRow2(startRow + limit).getCells().getCell2(i).getSplittable());
                    
                    rowSpanTable.getHeaderRow().getCells().getCell2(j).setBorder(
                      getRows().getRow2(startRow + limit).getCells().getCell2(i).getBorder());
                    
                    rowSpanTable.getHeaderRow().getCells().getCell2(j).setStyle(
                      getRows().getRow2(startRow + limit).getCells().getCell2(i).getStyle());
                    // Without strictTagging the search stops at the first match, leaving j on the
                    // matched cell. With no match, j equals the cell count and the height step
                    // below is skipped.
                    if (!strictTagging) {
                      break;
                    }
                  }
                }
                if ((j < rowSpanTable.getHeaderRow().getCells().size()) && 
                  (rowSpanTable.getHeaderRow().getCells().getCell2(j).getText() != null))
                {
                  layout.getCellStyles()[getRows().getRow2(startRow + limit).getCells().getCell2(i).getColumnIndex()][getRows().getRow2(startRow + limit).getCells().getCell2(i).getRowIndex()].getTextStyle();
                  
                  float currentHeight = 
                    rowSpanTable.getHeaderRow().getCells().getCell2(j).measureHeight(true);
                  if (height < currentHeight) {
                    height = currentHeight;
                  }
                }
              }
            }
          }
          i++;
        } while (i < colCount);
      }
    }
    // The header row only grows: a measured height at or below its current content height leaves
    // both heights as they were.
    if ((height > 0.0F) && (height > rowSpanTable.getHeaderRow().getContentHeight()))
    {
      rowSpanTable.getHeaderRow().setContentHeight(height);
      rowSpanTable.getHeaderRow().setActualRowHeight(height);
    }
  }
  
  /**
   * Builds the continuation's header row from row startRow. Cells whose text is wholly drawn,
   * cells with an element and cells with column index -1 are copied whole. Cells with undrawn
   * lines are copied and their text cut down to the undrawn part. The row's heights become those
   * of the tallest cut cell. Row startRow + startingRow is merged in when limit is greater than
   * startingRow, and empty cells get a row index pointing at the last spanned row.
   */
  private void copyRowToTable(int startRow, Table2 rowSpanTable, int startingRow, int limit)
  {
    boolean strictTagging = TaggablePageElement.strictTagging;
    float height = 0.0F;
    Row2 currentRow = getRows().getRow2(startRow);
    
    rowSpanTable.setHeaderRow(new Row2(layout, currentRow.getHeight(), 
      currentRow.getDefault(), startRow));
    
    int columnCount = currentRow.getCells().size();
    int rowSpan = 0;
    int c = 0;
    if ((strictTagging) || (c < columnCount)) {
      do
      {
        if (currentRow.getCells().getCell2(c).getColumnIndex() != -1)
        {
          if (currentRow.getCells().getCell2(c).getElement() == null)
          {
            // Text with no laid-out lines, or with endLine at the line count (everything drawn),
            // needs no cutting.
            if ((currentRow.getCells().getCell2(c).getTextLines() == null) || 
              (currentRow.getCells().getCell2(c).getEndLine() == 
              currentRow.getCells().getCell2(c).getTextLines().size()))
            {
              rowSpanTable.getHeaderRow().getCells().copyCell(currentRow.getCells().getCell2(c), true);
              if (!strictTagging) {
                continue;
              }
            }
            rowSpanTable.getHeaderRow().getCells().copyCell(currentRow.getCells().getCell2(c), false);
            
            int lastCellIndex = rowSpanTable.getHeaderRow().getCells().size() - 1;
            if (rowSpanTable.getHeaderRow().getCells().getCell2(lastCellIndex).getText() == null) {
              continue;
            }
            // Font and size come from the layout's style grid, indexed by the cell's column index
            // and then its row index.
            TextStyle2 textStyle = 
              layout.getCellStyles()[currentRow.getCells().getCell2(c).getColumnIndex()][currentRow.getCells().getCell2(c).getRowIndex()].getTextStyle();
            // Lays the text out again within the cell width, with the y offset of line endLine,
            // the first undrawn line, as the limit. getOverflowText keeps only the text past that
            // limit, which is what the page before left undrawn.
            rowSpanTable.getHeaderRow().getCells().getCell2(lastCellIndex).setText(
              textStyle.getFont().getTextLines(
              rowSpanTable.getHeaderRow().getCells().getCell2(lastCellIndex).getText().toCharArray(), 
              currentRow.getCells().getCell2(c).getCellWidth(), 
              currentRow.getCells().getCell2(c).getTextLines().getLines()[currentRow.getCells().getCell2(c).getEndLine()].getYOffset(), 
              textStyle.getFontSize()).getOverflowText());
            
            float currentHeight = 
              rowSpanTable.getHeaderRow().getCells().getCell2(lastCellIndex).measureHeight(true);
            if (height < currentHeight) {
              height = currentHeight;
            }
            // Tracks the largest row span seen among the cut cells.
            if (rowSpan >= rowSpanTable.getHeaderRow().getCells().getCell2(lastCellIndex).getRowSpan()) {
              continue;
            }
            rowSpan = rowSpanTable.getHeaderRow().getCells().getCell2(lastCellIndex).getRowSpan();
            if (!strictTagging) {
              continue;
            }
          }
          rowSpanTable.getHeaderRow().getCells().copyCell(currentRow.getCells().getCell2(c), true);
          if (!strictTagging) {
            continue;
          }
        }
        rowSpanTable.getHeaderRow().getCells().copyCell(currentRow.getCells().getCell2(c), true);
      } while (++c < columnCount);
    }
    // Set even when no cell was cut, leaving height 0. mergeRowSpanCells may raise it afterwards.
    rowSpanTable.getHeaderRow().setContentHeight(height);
    rowSpanTable.getHeaderRow().setActualRowHeight(height);
    // Example: startingRow 2 and limit 5 merge row startRow + 2 into the header. With limit 2 or
    // less, nothing is merged.
    if (limit > startingRow) {
      mergeRowSpanCells(startRow, rowSpanTable, startingRow);
    }
    c = 0;
    if ((strictTagging) || (c < rowSpanTable.getHeaderRow().getCells().size())) {
      do
      {
        if (rowSpanTable.getHeaderRow().getCells().getCell2(c).getText() == null) {
          if (rowSpanTable.getHeaderRow().getCells().getCell2(c).getElement() == null) {
            // Empty cells are placed on row startRow + startingRow - 1; startRow 10 and
            // startingRow 3 give row index 12.
            rowSpanTable.getHeaderRow().getCells().getCell2(c).setRowIndex(startRow + startingRow - 1);
          }
        }
        c++;
      } while (c < rowSpanTable.getHeaderRow().getCells().size());
    }
  }
  
  /**
   * Tagged drawing path, which drawRotated calls when the document carries a tag. It does the same
   * window, background, header, body and border steps as the untagged path, and also opens this
   * table's tag and passes a row structure element to the header row.
   */
  private void drawContents(PageWriter writer)
  {
    boolean strictTagging = TaggablePageElement.strictTagging;
    
    TagOptions tagHolder = null;
    // This table's own tag opens first. The document tag is stashed and cleared so rows are not
    // tagged under it, and it is restored at the end.
    if ((getTag() != null) && (!getTag().isSuppressed()))
    {
      getTag().writeBegin(writer, this);
      tagHolder = writer.getDocument().getTag();
      writer.getDocument().setTag(null);
    }
    // Cell styles are made ready before any row measures or draws text.
    if (!layout.isGridDirty()) {
      layout.ensureCellStyles();
    }
    // The row window is recomputed with findPageBreakRow, which receives the current rowLimit
    // rather than a reset one, unlike the measuring methods.
    if ((rowsDirty) || (layout.isHeightsValid()))
    {
      IntRef rowLimitParameter = new IntRef(rowLimit);
      endRow = layout.findPageBreakRow(startRow, getHeight(), rowLimitParameter);
      rowLimit = rowLimitParameter.value;
      
      rowsDirty = false;
      rowsFit = layout.isSplitPending();
      if (layout.isLayoutChanged()) {
        setOverflowPending(true);
      }
    }
    if ((columnsDirty) || (layout.isWidthsValid()))
    {
      endColumn = layout.findColumnAtWidth(startColumn, tableWidth);
      columnsDirty = false;
    }
    DrawContext context = new DrawContext(this, writer);
    // If the document tag is still set (this table has no tag, or it is suppressed), the drawing
    // that follows is opened as an artifact.
    if (writer.getDocument().getTag() != null)
    {
      writer.setGraphicsMode();
      Artifact.beginArtifact(writer);
    }
    float width = getVisibleWidth();
    float height = getVisibleHeight();
    if (backgroundColor != null)
    {
      writer.setGraphicsMode();
      
      writer.setFillColor(backgroundColor);
      
      // A border width of Float.MIN_VALUE counts as 0. With a left width of 2 and X = 50, the fill
      // starts at 52.
      float leftWidth = getBorder().getLeft().getWidth() != Float.MIN_VALUE ? getBorder().getLeft().getWidth() : 0.0F;
      float topWidth = getBorder().getTop().getWidth() != Float.MIN_VALUE ? getBorder().getTop().getWidth() : 0.0F;
      
      writer.write_re(leftWidth + getX(), topWidth + getY(), width, height);
      writer.write_f();
    }
    boolean isDrawBorder = true;
    
    float curRowHeight = getY();
    if (headerRow != null)
    {
      // Header rows are drawn in two passes, first with false and then with true. The context
      // offsets are reset to the table origin between them so both passes start from the same
      // point.
      layout.getRows().drawHeaderRowsTagged(context, false, width, height, this);
      getHeaderRow().drawRowWithNested(context, false, headerRowIndex, null, this, getHeaderRow());
      context.setOffsetX(getX());
      context.setOffsetY(getY());
      if (writer.getDocument().getTag() != null) {
        Tag.endTag(writer);
      }
      layout.getRows().drawHeaderRowsTagged(context, true, width, height, this);
      // The row structure element is this table's own tag when it has one, otherwise a new Table
      // element. It is parented to the writer's current structure element when there is one.
      StructureElement rowStructureElement;
      if (context.getWriter().getDocument().getTag() != null)
      {
        if (context.getOwner().getTag() == null) {
          rowStructureElement = new StructureElement(TagType.getTable());
        } else {
          rowStructureElement = (StructureElement)context.getOwner().getTag();
        }
        if (writer.getStructureElement() != null) {
          rowStructureElement.setParent(writer.getStructureElement());
        }
        // Padding is turned off in the layout when repeated header rows are configured.
        if (layout.getRowCount() > 0) {
          layout.setDrawPadding(false);
        }
      }
      else
      {
        rowStructureElement = null;
      }
      headerRow.drawRowWithNested(context, true, headerRowIndex, rowStructureElement, this, headerRow);
      // isDrawBorder false goes to the body row drawing and makes drawBorders run below. Body rows
      // begin at the offset where the header ended.
      isDrawBorder = false;
      curRowHeight = context.getOffsetY();
    }
    int maxGridRow = -1;
    if (rowsFit)
    {
      // When the header row stands for startRow, the startRow field itself moves past it, so later
      // calls see the new start. Without strictTagging it moves to one past the highest row index
      // among the header cells: indexes 4, 4 and 5 give 6. If the header row has no cells, it
      // moves to headerRowIndex + 1.
      if ((headerRow != null) && (headerRowIndex == startRow))
      {
        int r = 0;
        if ((strictTagging) || (r < getHeaderRow().getCells().size())) {
          do
          {
            if (maxGridRow < getHeaderRow().getCells().getCell2(r).getRowIndex()) {
              maxGridRow = getHeaderRow().getCells().getCell2(r).getRowIndex();
            }
            r++;
          } while (r < getHeaderRow().getCells().size());
        }
        if (headerRow.getCells().size() > 0)
        {
          startRow = (maxGridRow + 1);
          if (strictTagging) {
            startRow = (headerRowIndex + 1);
          }
        }
        else
        {
          startRow = (headerRowIndex + 1);
        }
      }
      // Body rows also go in two passes. The second pass starts from curRowHeight when a header
      // row was drawn, and from the table top otherwise unless strictTagging is set.
      layout.getRows().drawRowsTagged(context, false, width, height, this, isDrawBorder);
      
      context.setOffsetX(getX());
      if (getHeaderRow() == null)
      {
        context.setOffsetY(getY());
        if (strictTagging) {
          context.setOffsetY(curRowHeight);
        }
      }
      else
      {
        context.setOffsetY(curRowHeight);
      }
      if (writer.getDocument().getTag() != null) {
        Tag.endTag(writer);
      }
      layout.getRows().drawRowsTagged(context, true, width, height, this, isDrawBorder);
    }
    // Outer borders are drawn when cells are spaced apart or when a header row was drawn.
    if ((getCellSpacing() > 0.0F) || (!isDrawBorder)) {
      drawBorders(writer);
    }
    if ((getTag() != null) && (!getTag().isSuppressed()))
    {
      getTag();
      Tag.endTag(writer);
      writer.getDocument().setTag(tagHolder);
    }
  }
  
  /**
   * Fills each empty cell of rocc (no text and no element) from the cell in the same column of row
   * prvR. It copies either the text with its laid-out lines and spans or the element, plus the
   * splittable flag, border and row index. rocc grows to the tallest cell measured.
   */
  private void copyHeaderCells(Row2 rocc, int prvR)
  {
    float h = 0.0F;
    boolean strictTagging = TaggablePageElement.strictTagging;
    int r = 0;
    if ((strictTagging) || (r < rocc.getCells().size())) {
      do
      {
        if ((rocc.getCells().getCell2(r).getText() == null) && (rocc.getCells().getCell2(r).getElement() == null))
        {
          int c = 0;
          if ((strictTagging) || (c < getRows().getRow2(prvR).getCells().size())) {
            do
            {
              if (getRows().getRow2(prvR).getCells().getCell2(c).getColumn() == 
                rocc.getCells().getCell2(r).getColumn())
              {
                // Labelled block: without strictTagging, copying text skips the element copy.
                copyContent:
                {
                  if (getRows().getRow2(prvR).getCells().getCell2(c).getText() != null)
                  {
                    rocc.getCells().getCell2(r).setText(
                      getRows().getRow2(prvR).getCells().getCell2(c).getText());
                    
                    rocc.getCells().getCell2(r).setColumnSpan(
                      getRows().getRow2(prvR).getCells().getCell2(c).getColumnSpan());
                    
                    rocc.getCells().getCell2(r).setRowSpan(
                      getRows().getRow2(prvR).getCells().getCell2(c).getRowSpan());
                    
                    rocc.getCells().getCell2(r).setTextLines(
                      getRows().getRow2(prvR).getCells().getCell2(c).getTextLines());
                    if (!strictTagging) {
                      break copyContent;
                    }
                  }
                  if (getRows().getRow2(prvR).getCells().getCell2(c).getElement() != null) {
                    rocc.getCells().getCell2(r).setElement(
                      getRows().getRow2(prvR).getCells().getCell2(c).getElement());
                  }
                }
                rocc.getCells().getCell2(r).setSplittable(
                  getRows().getRow2(prvR).getCells().getCell2(c).getSplittable());
                
                rocc.getCells().getCell2(r).setBorder(
                  getRows().getRow2(prvR).getCells().getCell2(c).getBorder());
                
                rocc.getCells().getCell2(r).setRowIndex(
                  getRows().getRow2(prvR).getCells().getCell2(c).getRowIndex());
                
                float t = rocc.getCells().getCell2(r).measureHeight(true);
                // The inner search ends at the first same-column cell whose measured height is not
                // above h. A taller cell raises h and, without strictTagging, also ends the
                // search.
                if (!(h < t)) {
                  break;
                }
                if (!strictTagging)
                {
                  h = t;
                  break;
                }
                h = t;
              }
              c++;
            } while (c < getRows().getRow2(prvR).getCells().size());
          }
        }
        r++;
      } while (r < rocc.getCells().size());
    }
    // Heights only grow. When no empty cell was filled, h stays 0 and the row is unchanged.
    if ((h > 0.0F) && (rocc.getContentHeight() < h))
    {
      rocc.setContentHeight(h);
      rocc.setActualRowHeight(h);
    }
  }
  
  /**
   * Builds the header row of table from headerRow. Cells with an element are copied whole. Text
   * cells are copied whole when wholly drawn, and otherwise cut to their undrawn rest. Without
   * strictTagging, cells with column index -1 are not copied. The row then takes the tallest cut
   * cell's height and may pull in the next row's cells when its only content is one spanning cell.
   */
  private void copyRowCells(Row2 headerRow, Table2 table, int rIndex)
  {
    float height = 0.0F;
    boolean strictTagging = TaggablePageElement.strictTagging;
    
    table.setHeaderRow(new Row2(layout, headerRow.getHeight(), headerRow.getDefault(), 
      rIndex));
    
    int colCount = headerRow.getCells().size();
    int c = 0;
    if ((strictTagging) || (c < colCount)) {
      do
      {
        if (headerRow.getCells().getCell2(c).getColumnIndex() != -1)
        {
          if (headerRow.getCells().getCell2(c).getElement() == null)
          {
            if ((headerRow.getCells().getCell2(c).getTextLines() == null) || 
              (headerRow.getCells().getCell2(c).getEndLine() == 
              headerRow.getCells().getCell2(c).getTextLines().size()))
            {
              table.getHeaderRow().getCells().copyCell(headerRow.getCells().getCell2(c), true);
              if (!strictTagging) {
                continue;
              }
            }
            table.getHeaderRow().getCells().copyCell(headerRow.getCells().getCell2(c), false);
            int lastCellIndex = table.getHeaderRow().getCells().size() - 1;
            if (table.getHeaderRow().getCells().getCell2(lastCellIndex).getText() == null) {
              continue;
            }
            TextStyle2 ds = 
              layout.getCellStyles()[headerRow.getCells().getCell2(c).getColumnIndex()][headerRow.getCells().getCell2(c).getRowIndex()].getTextStyle();
            
            table.getHeaderRow().getCells().getCell2(lastCellIndex).setText(
              ds.getFont().getTextLines(
              table.getHeaderRow().getCells().getCell2(lastCellIndex).getText().toCharArray(), 
              headerRow.getCells().getCell2(c).getHeightLimit(), 
              headerRow.getCells().getCell2(c).getTextLines().getLines()[headerRow.getCells().getCell2(c).getEndLine()].getYOffset(), 
              ds.getFontSize()).getOverflowText());
            
            float t = 
              table.getHeaderRow().getCells().getCell2(lastCellIndex).measureHeight(true);
            // Only cut cells are measured, so cells copied whole do not raise the height.
            if (!(height < t)) {
              continue;
            }
            if (!strictTagging)
            {
              height = t;
              continue;
            }
            height = t;
          }
          table.getHeaderRow().getCells().copyCell(headerRow.getCells().getCell2(c), true);
        }
      } while (++c < colCount);
    }
    table.getHeaderRow().setContentHeight(height);
    table.getHeaderRow().setActualRowHeight(height);
    
    // Counts the cells that carry text or an element, and records the row index of the last one
    // seen and the largest row span among them.
    int numCellsWithContent = 0;
    int rowSpan = 1;
    int gridRow = 0;
    int r = 0;
    if ((strictTagging) || (r < table.getHeaderRow().getCells().size())) {
      do
      {
        if ((table.getHeaderRow().getCells().getCell2(r).getText() != null) || 
          (table.getHeaderRow().getCells().getCell2(r).getElement() != null))
        {
          numCellsWithContent++;
          gridRow = table.getHeaderRow().getCells().getCell2(r).getRowIndex();
          if (rowSpan < table.getHeaderRow().getCells().getCell2(r).getRowSpan()) {
            rowSpan = table.getHeaderRow().getCells().getCell2(r).getRowSpan();
          }
        }
        r++;
      } while (r < table.getHeaderRow().getCells().size());
    }
    // a single spanning cell: pull the next row's cells in when none of them is already an empty placeholder
    if ((numCellsWithContent == 1) && (rowSpan > 1) && (rIndex + 1 <= getRows().size() - 1) && 
      (gridRow + rowSpan - 1 >= rIndex + 1))
    {
      // Example: the only content cell has row index 5 and span 3, and rIndex is 5. Since 5 + 3 -
      // 1 = 7 reaches row 6, row 6's cells fill the empty header cells unless one empty cell
      // already sits on row 6.
      r = 0;
      boolean isFirstColRowNotSpanned = true;
      if ((strictTagging) || (r < table.getHeaderRow().getCells().size())) {
        do
        {
          if ((table.getHeaderRow().getCells().getCell2(r).getText() == null) && 
            (table.getHeaderRow().getCells().getCell2(r).getElement() == null) && 
            (table.getHeaderRow().getCells().getCell2(r).getRowIndex() == rIndex + 1)) {
            isFirstColRowNotSpanned = false;
          }
          r++;
        } while (r < table.getHeaderRow().getCells().size());
      }
      if (isFirstColRowNotSpanned)
      {
        copyHeaderCells(table.getHeaderRow(), rIndex + 1);
        // The continuation's body then starts one past the highest row index now in its header
        // row.
        table.startRow = getNextRowIndex(table.headerRow);
      }
    }
  }
  
  /**
   * Returns false at the first real cell (column index not -1) in rows checkRowIndex to endRow
   * that has text and an end line below its line count, that is, undrawn lines. Returns true when
   * there is none. A cell with 6 lines and endLine 4 gives false. Without strictTagging, an empty
   * range with checkRowIndex above endRow gives true.
   */
  private boolean hasPendingRowContent(int checkRowIndex)
  {
    boolean result = false;
    boolean strictTagging = TaggablePageElement.strictTagging;
    if ((strictTagging) || (checkRowIndex <= endRow)) {
      do
      {
        int c = 0;
        if ((strictTagging) || (c < getRows().getRow2(checkRowIndex).getCells().size())) {
          do
          {
            if ((getRows().getRow2(checkRowIndex).getCells().getCell2(c).getColumnIndex() != -1) && 
              (getRows().getRow2(checkRowIndex).getCells().getCell2(c).getText() != null) && 
              (getRows().getRow2(checkRowIndex).getCells().getCell2(c).getEndLine() != 
              getRows().getRow2(checkRowIndex).getCells().getCell2(c).getTextLines().size())) {
              return result;
            }
            c++;
          } while (c < getRows().getRow2(checkRowIndex).getCells().size());
        }
        checkRowIndex++;
      } while (checkRowIndex <= endRow);
    }
    return true;
  }
  
  /**
   * One past the highest row index among the row's cells; indexes 7 and 9 give 10. Without
   * strictTagging an empty row gives 0.
   */
  private int getNextRowIndex(Row2 headerRow)
  {
    int maxGridRow = -1;
    int r = 0;
    if ((TaggablePageElement.strictTagging) || (r < headerRow.getCells().size())) {
      do
      {
        if (maxGridRow < headerRow.getCells().getCell2(r).getRowIndex()) {
          maxGridRow = headerRow.getCells().getCell2(r).getRowIndex();
        }
        r++;
      } while (r < headerRow.getCells().size());
    }
    maxGridRow++;
    return maxGridRow;
  }
  
  /**
   * Builds the header row for a continuation that starts at firstRowIndex by walking every layout
   * column. A cell of row firstRowIndex in that column is copied, and cut to its undrawn text when
   * it is partly drawn. A column with no such cell takes the matching cell of row startRowIndex,
   * or the layout's grid cell for that column and row. Such a cell keeps only its undrawn text, or
   * becomes an empty spanned cell when it is wholly drawn. The row's height comes from the tallest
   * result.
   */
  private void copyRowsWithSpan(int firstRowIndex, Table2 table, int startRowIndex)
  {
    float height = 0.0F;
    boolean strictTagging = TaggablePageElement.strictTagging;
    
    Row2 firstRow = getRows().getRow2(firstRowIndex);
    Row2 spanRow = getRows().getRow2(startRowIndex);
    
    table.setHeaderRow(new Row2(layout, firstRow.getHeight(), firstRow.getDefault(), 
      firstRowIndex));
    
    firstRow.getCells().size();
    int rowSpan = 0;
    int c = 0;
    boolean gridColumnEmptyLastCell = false;
    int newColumn = 0;
    // c walks row firstRowIndex's cells in step with newColumn and advances only when a cell
    // matches the current column.
    if ((strictTagging) || (newColumn < layout.getColumns().size())) {
      do
      {
        columnDone:
        {
          if ((firstRow.getCells().size() > c) && (firstRow.getCells().getCell2(c).getColumnIndex() != -1))
          {
            if (firstRow.getCells().getCell2(c).getColumn() == newColumn)
            {
              table.getHeaderRow().getCells().copyCell(firstRow.getCells().getCell2(c), false);
              int rs = table.getHeaderRow().getCells().size() - 1;
              if (table.getHeaderRow().getCells().getCell2(rs).getText() != null)
              {
                float t;
                // Only text with some lines drawn and some left is cut. Text not yet started or
                // wholly drawn keeps its copied form.
                if ((firstRow.getCells().getCell2(c).getEndLine() < 
                  firstRow.getCells().getCell2(c).getTextLines().size()) && 
                  (firstRow.getCells().getCell2(c).getEndLine() > 
                  firstRow.getCells().getCell2(c).getStartLine()))
                {
                  TextStyle2 ds = 
                    layout.getCellStyles()[firstRow.getCells().getCell2(c).getColumnIndex()][firstRow.getCells().getCell2(c).getRowIndex()].getTextStyle();
                  
                  table.getHeaderRow().getCells().getCell2(rs).setText(
                    ds.getFont().getTextLines(
                    table.getHeaderRow().getCells().getCell2(rs).getText().toCharArray(), 
                    firstRow.getCells().getCell2(c).getCellWidth(), 
                    firstRow.getCells().getCell2(c).getTextLines().getLines()[firstRow.getCells().getCell2(c).getEndLine()].getYOffset(), 
                    ds.getFontSize()).getOverflowText());
                  
                  t = table.getHeaderRow().getCells().getCell2(rs).measureHeight(true);
                  if (strictTagging) {
                    t = table.getHeaderRow().getCells().getCell2(rs).measureHeight(true);
                  }
                }
                else
                {
                  t = table.getHeaderRow().getCells().getCell2(rs).measureHeight(true);
                }
                if (height < t)
                {
                  // Set when a multi-row cell whose span ends at or before firstRowIndex becomes
                  // the tallest. Row index 3, span 2 and firstRowIndex 5 give 3 + 2 = 5 <= 5. The
                  // header row then takes firstRow's heights instead of the measured height.
                  if ((table.getHeaderRow().getCells().getCell2(rs).getRowSpan() > 1) && (!gridColumnEmptyLastCell) && 
                    (table.getHeaderRow().getCells().getCell2(rs).getRowSpan() + 
                    table.getHeaderRow().getCells().getCell2(rs).getRowIndex() <= firstRowIndex)) {
                    gridColumnEmptyLastCell = true;
                  }
                  height = t;
                }
                if (rowSpan < table.getHeaderRow().getCells().getCell2(rs).getRowSpan()) {
                  rowSpan = table.getHeaderRow().getCells().getCell2(rs).getRowSpan();
                }
              }
              c++;
              if (!strictTagging) {
                break columnDone;
              }
            }
            if (firstRow.getCells().getCell2(c).getColumn() == newColumn) {
              break columnDone;
            }
            int c1 = 0;
            if ((strictTagging) || (c1 < spanRow.getCells().size())) {
              do
              {
                // Without strictTagging the first same-column cell ends the search. One with
                // undrawn lines keeps only its rest; otherwise its text is cleared and it is
                // marked spanned.
                if (newColumn == spanRow.getCells().getCell2(c1).getColumn())
                {
                  table.getHeaderRow().getCells().copyCell(spanRow.getCells().getCell2(c1), false);
                  int last = table.getHeaderRow().getCells().size() - 1;
                  if (table.getHeaderRow().getCells().getCell2(last).getText() == null) {
                    break;
                  }
                  if (spanRow.getCells().getCell2(c1).getEndLine() < 
                    spanRow.getCells().getCell2(c1).getTextLines().size())
                  {
                    TextStyle2 ds = 
                      layout.getCellStyles()[spanRow.getCells().getCell2(c1).getColumnIndex()][spanRow.getCells().getCell2(c1).getRowIndex()].getTextStyle();
                    
                    table.getHeaderRow().getCells().getCell2(last).setText(
                      ds.getFont().getTextLines(
                      table.getHeaderRow().getCells().getCell2(last).getText().toCharArray(), 
                      spanRow.getCells().getCell2(c1).getCellWidth(), 
                      spanRow.getCells().getCell2(c1).getTextLines().getLines()[spanRow.getCells().getCell2(c1).getEndLine()].getYOffset(), 
                      ds.getFontSize()).getOverflowText());
                    
                    table.getHeaderRow().getCells().getCell2(last).measureHeight(true);
                    if (!strictTagging) {
                      break;
                    }
                  }
                  table.getHeaderRow().getCells().getCell2(last).setText(null);
                  table.getHeaderRow().getCells().getCell2(last).setSpanned(true);
                  if (!strictTagging) {
                    break;
                  }
                }
                // If the first cell of row startRowIndex already lies right of newColumn, the
                // layout's cell grid, indexed by column then row, supplies the cell for this
                // column.
                if ((c1 == 0) && (spanRow.getCells().getCell2(c1).getColumn() > newColumn))
                {
                  table.getHeaderRow().getCells().copyCell(layout.getCellGrid()[newColumn][startRowIndex], false);
                  int last = table.getHeaderRow().getCells().size() - 1;
                  if (table.getHeaderRow().getCells().getCell2(last).getText() == null) {
                    break;
                  }
                  if (layout.getCellGrid()[newColumn][startRowIndex].getEndLine() < 
                    layout.getCellGrid()[newColumn][startRowIndex].getTextLines().size())
                  {
                    TextStyle2 ds = 
                      layout.getCellStyles()[layout.getCellGrid()[newColumn][startRowIndex].getColumnIndex()][layout.getCellGrid()[newColumn][startRowIndex].getRowIndex()].getTextStyle();
                    
                    table.getHeaderRow().getCells().getCell2(last).setText(
                      ds.getFont().getTextLines(
                      table.getHeaderRow().getCells().getCell2(last).getText().toCharArray(), 
                      layout.getCellGrid()[newColumn][startRowIndex].getCellWidth(), 
                      layout.getCellGrid()[newColumn][startRowIndex].getTextLines().getLines()[layout.getCellGrid()[newColumn][startRowIndex].getEndLine()].getYOffset(), 
                      ds.getFontSize()).getOverflowText());
                    
                    table.getHeaderRow().getCells().getCell2(last).measureHeight(true);
                    if (!strictTagging) {
                      break;
                    }
                  }
                  table.getHeaderRow().getCells().getCell2(last).setText(null);
                  table.getHeaderRow().getCells().getCell2(last).setSpanned(true);
                  if (!strictTagging) {
                    break;
                  }
                }
                c1++;
              } while (c1 < spanRow.getCells().size());
            }
            int lastCellIndex = table.getHeaderRow().getCells().size() - 1;
            if (table.getHeaderRow().getCells().getCell2(lastCellIndex).getText() != null)
            {
              float t = table.getHeaderRow().getCells().getCell2(lastCellIndex).measureHeight(true);
              if (height < t)
              {
                if ((table.getHeaderRow().getCells().getCell2(lastCellIndex).getRowSpan() > 1) && (!gridColumnEmptyLastCell) && 
                  (table.getHeaderRow().getCells().getCell2(lastCellIndex).getRowSpan() + 
                  table.getHeaderRow().getCells().getCell2(lastCellIndex).getRowIndex() <= firstRowIndex)) {
                  gridColumnEmptyLastCell = true;
                }
                height = t;
              }
              if (rowSpan < table.getHeaderRow().getCells().getCell2(lastCellIndex).getRowSpan() + startRowIndex - 1) {
                rowSpan = table.getHeaderRow().getCells().getCell2(lastCellIndex).getRowSpan();
              }
            }
            spanRow = getRows().getRow2(startRowIndex);
            if (!strictTagging) {
              break columnDone;
            }
          }
          // Without strictTagging this is reached only when row firstRowIndex has no cell left at
          // c or that cell has column index -1. The column is then filled from row startRowIndex
          // in the same way as above.
          int c1 = 0;
          if ((strictTagging) || (c1 < spanRow.getCells().size())) {
            do
            {
              if (newColumn == spanRow.getCells().getCell2(c1).getColumn())
              {
                table.getHeaderRow().getCells().copyCell(spanRow.getCells().getCell2(c1), false);
                int last = table.getHeaderRow().getCells().size() - 1;
                if (table.getHeaderRow().getCells().getCell2(last).getText() == null) {
                  break;
                }
                if (spanRow.getCells().getCell2(c1).getEndLine() < 
                  spanRow.getCells().getCell2(c1).getTextLines().size())
                {
                  TextStyle2 ds = 
                    layout.getCellStyles()[spanRow.getCells().getCell2(c1).getColumnIndex()][spanRow.getCells().getCell2(c1).getRowIndex()].getTextStyle();
                  
                  table.getHeaderRow().getCells().getCell2(last).setText(
                    ds.getFont().getTextLines(
                    table.getHeaderRow().getCells().getCell2(last).getText().toCharArray(), 
                    spanRow.getCells().getCell2(c1).getCellWidth(), 
                    spanRow.getCells().getCell2(c1).getTextLines().getLines()[spanRow.getCells().getCell2(c1).getEndLine()].getYOffset(), 
                    ds.getFontSize()).getOverflowText());
                  
                  table.getHeaderRow().getCells().getCell2(last).measureHeight(true);
                  if (!strictTagging) {
                    break;
                  }
                }
                table.getHeaderRow().getCells().getCell2(last).setText(null);
                table.getHeaderRow().getCells().getCell2(last).setSpanned(true);
                if (!strictTagging) {
                  break;
                }
              }
              if ((c1 == 0) && (spanRow.getCells().getCell2(c1).getColumn() > newColumn))
              {
                table.getHeaderRow().getCells().copyCell(layout.getCellGrid()[newColumn][startRowIndex], false);
                int last = table.getHeaderRow().getCells().size() - 1;
                if (table.getHeaderRow().getCells().getCell2(last).getText() == null) {
                  break;
                }
                if (layout.getCellGrid()[newColumn][startRowIndex].getEndLine() < 
                  layout.getCellGrid()[newColumn][startRowIndex].getTextLines().size())
                {
                  TextStyle2 ds = 
                    layout.getCellStyles()[layout.getCellGrid()[newColumn][startRowIndex].getColumnIndex()][layout.getCellGrid()[newColumn][startRowIndex].getRowIndex()].getTextStyle();
                  
                  table.getHeaderRow().getCells().getCell2(last).setText(
                    ds.getFont().getTextLines(
                    table.getHeaderRow().getCells().getCell2(last).getText().toCharArray(), 
                    layout.getCellGrid()[newColumn][startRowIndex].getCellWidth(), 
                    layout.getCellGrid()[newColumn][startRowIndex].getTextLines().getLines()[layout.getCellGrid()[newColumn][startRowIndex].getEndLine()].getYOffset(), 
                    ds.getFontSize()).getOverflowText());
                  
                  table.getHeaderRow().getCells().getCell2(last).measureHeight(true);
                  if (!strictTagging) {
                    break;
                  }
                }
                table.getHeaderRow().getCells().getCell2(last).setText(null);
                table.getHeaderRow().getCells().getCell2(last).setSpanned(true);
                if (!strictTagging) {
                  break;
                }
              }
              c1++;
            } while (c1 < spanRow.getCells().size());
          }
          int lastCellIndex = table.getHeaderRow().getCells().size() - 1;
          if (table.getHeaderRow().getCells().getCell2(lastCellIndex).getText() != null)
          {
            float t = table.getHeaderRow().getCells().getCell2(lastCellIndex).measureHeight(true);
            if (height < t)
            {
              if ((table.getHeaderRow().getCells().getCell2(lastCellIndex).getRowSpan() > 1) && (!gridColumnEmptyLastCell) && 
                (table.getHeaderRow().getCells().getCell2(lastCellIndex).getRowSpan() + 
                table.getHeaderRow().getCells().getCell2(lastCellIndex).getRowIndex() <= firstRowIndex)) {
                gridColumnEmptyLastCell = true;
              }
              height = t;
            }
            if (rowSpan < table.getHeaderRow().getCells().getCell2(lastCellIndex).getRowSpan() + startRowIndex - 1) {
              rowSpan = table.getHeaderRow().getCells().getCell2(lastCellIndex).getRowSpan();
            }
          }
          spanRow = getRows().getRow2(startRowIndex);
        }
        newColumn++;
      } while (newColumn < layout.getColumns().size());
    }
    // No cell measured any text, so the continuation gets no header row.
    if (height == 0.0F)
    {
      table.setHeaderRow(null);
      if (!strictTagging) {
        return;
      }
    }
    if (gridColumnEmptyLastCell)
    {
      // Content height and raw height are both taken from the source row, so the header keeps that
      // row's size.
      table.getHeaderRow().setContentHeight(firstRow.getContentHeight());
      table.getHeaderRow().setActualRowHeight(firstRow.getRawHeight());
      if (!strictTagging) {
        return;
      }
    }
    table.getHeaderRow().setContentHeight(height);
    table.getHeaderRow().setActualRowHeight(height);
  }
  
  /**
   * Draws the table's outer border from the shared layout's Border, wrapped as an artifact when
   * the document carries a tag.
   */
  private void drawBorders(PageWriter writer)
  {
    writer.setGraphicsMode();
    if (writer.getDocument().getTag() != null) {
      Artifact.beginArtifact(writer);
    }
    float borderTopWidth = getBorder().getTop().getWidth();
    float borderBottomWidth = getBorder().getBottom().getWidth();
    float borderLeftWidth = getBorder().getLeft().getWidth();
    float borderRightWidth = getBorder().getRight().getWidth();
    
    Color borderLeftColor = getBorder().getLeft().getColor();
    Color borderRightColor = getBorder().getRight().getColor();
    Color borderTopColor = getBorder().getTop().getColor();
    Color borderBottomColor = getBorder().getBottom().getColor();
    // Width and height include the right and bottom border widths, so the outline encloses the
    // visible area.
    float width = getVisibleWidth() + borderRightWidth;
    float height = getVisibleHeight() + borderBottomWidth;
    borders:
    {
      // When all four sides match in width, colour and style, one rectangle is stroked, inset by
      // half the left and top widths because a stroke is centred on its path. X = 100 with a width
      // of 2 puts the path at 101, so the stroke covers 100 to 102.
      if ((borderTopWidth == borderBottomWidth) && (borderBottomWidth == borderLeftWidth) && 
        (borderLeftWidth == borderRightWidth) && (borderTopColor.equals(borderBottomColor)) && 
        (borderBottomColor.equals(borderLeftColor)) && (borderLeftColor.equals(borderRightColor)) && 
        (getBorder().getTop().getLineStyle().equals(getBorder().getBottom().getLineStyle())) && 
        (getBorder().getBottom().getLineStyle().equals(getBorder().getLeft().getLineStyle())) && 
        (getBorder().getLeft().getLineStyle().equals(getBorder().getRight().getLineStyle())))
      {
        // Matching sides with style None or width 0 draw no border at all.
        if ((getBorder().getLeft().getLineStyle().equals(LineStyle.getNone())) || 
          (borderLeftWidth == 0.0F)) {
          break borders;
        }
        writer.setStrokeColor(borderLeftColor);
        writer.setLineWidth(borderLeftWidth);
        writer.setLineStyle(getBorder().getLeft().getLineStyle());
        
        writer.write_re(super.getX() + borderLeftWidth / 2.0F, 
          super.getY() + borderTopWidth / 2.0F, width, height);
        writer.write_s_();
        if (!TaggablePageElement.strictTagging) {
          break borders;
        }
      }
      // Sides differ, so each side is drawn as its own line, skipping any side that is None or has
      // width 0.
      if (!getBorder().getLeft().getLineStyle().equals(LineStyle.getNone())) {
        if (borderLeftWidth != 0.0F)
        {
          writer.setStrokeColor(borderLeftColor);
          writer.setLineWidth(borderLeftWidth);
          writer.setLineStyle(getBorder().getLeft().getLineStyle());
          
          writer.write_m_(super.getX() + borderLeftWidth / 2.0F, super.getY());
          writer.write_l_(super.getX() + borderLeftWidth / 2.0F, 
            super.getY() + height);
          writer.write_S();
        }
      }
      if (!getBorder().getRight().getLineStyle().equals(LineStyle.getNone())) {
        if (borderRightWidth != 0.0F)
        {
          writer.setStrokeColor(borderRightColor);
          writer.setLineWidth(borderRightWidth);
          writer.setLineStyle(getBorder().getRight().getLineStyle());
          
          writer.write_m_(super.getX() + width, super.getY());
          writer.write_l_(super.getX() + width, super.getY() + height);
          writer.write_S();
        }
      }
      if (!getBorder().getTop().getLineStyle().equals(LineStyle.getNone())) {
        if (borderTopWidth != 0.0F)
        {
          writer.setStrokeColor(borderTopColor);
          writer.setLineWidth(borderTopWidth);
          writer.setLineStyle(getBorder().getTop().getLineStyle());
          
          // Top and bottom lines reach X + width + half the right width, the outer edge of the
          // right line's stroke, so the corners close.
          writer.write_m_(super.getX(), super.getY() + borderTopWidth / 2.0F);
          writer.write_l_(super.getX() + width + borderRightWidth / 2.0F, 
            super.getY() + borderTopWidth / 2.0F);
          writer.write_S();
        }
      }
      if (!getBorder().getBottom().getLineStyle().equals(LineStyle.getNone())) {
        if (borderBottomWidth != 0.0F)
        {
          writer.setStrokeColor(borderBottomColor);
          writer.setLineWidth(borderBottomWidth);
          writer.setLineStyle(getBorder().getBottom().getLineStyle());
          
          // The bottom line sits at height plus half the top width, the same vertical inset the
          // rectangle uses.
          writer.write_m_(super.getX(), super.getY() + height + borderTopWidth / 2.0F);
          
          writer.write_l_(super.getX() + width + borderRightWidth / 2.0F, 
            super.getY() + height + borderTopWidth / 2.0F);
          
          writer.write_S();
        }
      }
    }
    if (writer.getDocument().getTag() != null) {
      Tag.endTag(writer);
    }
  }
  
  /**
   * Highest row index among header cells that have text or an element; content cells 7 and 9 give
   * 9. Falls back to startRow when no cell has content or the highest index is negative. Returns
   * Integer.MIN_VALUE when there is no header row.
   */
  private int computeHeaderRowIndex()
  {
    int maxGridRow = Integer.MIN_VALUE;
    if (headerRow != null)
    {
      int r = 0;
      if ((TaggablePageElement.strictTagging) || (r < getHeaderRow().getCells().size())) {
        do
        {
          if ((maxGridRow < getHeaderRow().getCells().getCell2(r).getRowIndex()) && (
            (getHeaderRow().getCells().getCell2(r).getText() != null) || (getHeaderRow().getCells().getCell2(r).getElement() != null))) {
            maxGridRow = getHeaderRow().getCells().getCell2(r).getRowIndex();
          }
          r++;
        } while (r < getHeaderRow().getCells().size());
      }
      if (maxGridRow < 0) {
        maxGridRow = startRow;
      }
    }
    return maxGridRow;
  }
  
  @Override
  public byte getType3()
  {
    return 80;
  }
  
  void setOverflowPending(boolean overflowPending)
  {
    this.overflowPending = overflowPending;
  }
  
  void setHeaderRow(Row2 headerRow)
  {
    this.headerRow = headerRow;
  }
  
  TableLayout2 getLayout()
  {
    return layout;
  }
  
  /**
   * Entry point for drawing. With a document tag it hands over to drawContents. Otherwise it
   * follows the same steps without tags or structure elements, drawing the header row's two passes
   * only when that row has cells.
   */
  @Override
  protected void drawRotated(PageWriter writer)
  {
    boolean strictTagging = TaggablePageElement.strictTagging;
    if (writer.getDocument().getTag() != null)
    {
      drawContents(writer);
    }
    else
    {
      if (!layout.isGridDirty()) {
        layout.ensureCellStyles();
      }
      DrawContext context = new DrawContext(this, writer);
      if ((rowsDirty) || (layout.isHeightsValid()))
      {
        IntRef rowLimitParameter = new IntRef(rowLimit);
        endRow = layout.findPageBreakRow(startRow, getHeight(), rowLimitParameter);
        rowLimit = rowLimitParameter.value;
        
        rowsDirty = false;
        rowsFit = layout.isSplitPending();
        if (layout.isLayoutChanged()) {
          setOverflowPending(true);
        }
      }
      if ((columnsDirty) || (layout.isWidthsValid()))
      {
        // The column window here is fitted to getWidth(), which returns tableWidth.
        endColumn = layout.findColumnAtWidth(startColumn, getWidth());
        columnsDirty = false;
      }
      float width = getVisibleWidth();
      float height = getVisibleHeight();
      if (backgroundColor != null)
      {
        writer.setGraphicsMode();
        
        writer.setFillColor(backgroundColor);
        
        float borderWidth = getBorder().getLeft().getWidth() != Float.MIN_VALUE ? getBorder().getLeft().getWidth() : 0.0F;
        float topWidth = getBorder().getTop().getWidth() != Float.MIN_VALUE ? getBorder().getTop().getWidth() : 0.0F;
        
        writer.write_re(borderWidth + super.getX(), topWidth + super.getY(), width, height);
        
        writer.write_f();
      }
      float curRowHeight = getY();
      boolean isDrawBorder;
      if (headerRow != null)
      {
        layout.getRows().drawHeaderRows(context, false, width, height, this);
        // An empty header row still counts as present: isDrawBorder becomes false and body rows
        // start below the header offset.
        if (getHeaderRow().getCells().size() > 0) {
          getHeaderRow().drawRowNested(context, false, headerRowIndex, getHeaderRow());
        }
        context.setOffsetX(getX());
        context.setOffsetY(getY());
        layout.getRows().drawHeaderRows(context, true, width, height, this);
        if (getHeaderRow().getCells().size() > 0) {
          getHeaderRow().drawRowNested(context, true, headerRowIndex, getHeaderRow());
        }
        curRowHeight = context.getOffsetY();
        isDrawBorder = false;
      }
      else
      {
        isDrawBorder = true;
      }
      if (rowsFit)
      {
        // Same permanent move of startRow past the header row's cells as in drawContents.
        if ((headerRow != null) && (headerRowIndex == startRow))
        {
          int maxGridRow = -1;
          int r = 0;
          if ((strictTagging) || (r < headerRow.getCells().size())) {
            do
            {
              if (maxGridRow < headerRow.getCells().getCell2(r).getRowIndex()) {
                maxGridRow = headerRow.getCells().getCell2(r).getRowIndex();
              }
              r++;
            } while (r < headerRow.getCells().size());
          }
          if (headerRow.getCells().size() > 0)
          {
            startRow = (maxGridRow + 1);
            if (strictTagging) {
              startRow = (headerRowIndex + 1);
            }
          }
          else
          {
            startRow = (headerRowIndex + 1);
          }
        }
        layout.getRows().drawRows(context, false, width, height, this, isDrawBorder);
        
        context.setOffsetX(getX());
        if (headerRow == null)
        {
          context.setOffsetY(getY());
          if (strictTagging) {
            context.setOffsetY(curRowHeight);
          }
        }
        else
        {
          context.setOffsetY(curRowHeight);
        }
        layout.getRows().drawRows(context, true, width, height, this, isDrawBorder);
      }
      if ((getCellSpacing() > 0.0F) || (!isDrawBorder)) {
        drawBorders(writer);
      }
    }
  }
  
  boolean isOverflowPending()
  {
    return overflowPending;
  }
  
  boolean isRowsFit()
  {
    return rowsFit;
  }
  
  Row2 getHeaderRow()
  {
    return headerRow;
  }
  
  public Color getBackgroundColor()
  {
    return backgroundColor;
  }
  
  /**
   * Border, default cell, spacing and columns all live in the shared layout, so setting them
   * through a continuation also changes the table it came from.
   */
  public Border getBorder()
  {
    return layout.getBorder2();
  }
  
  public CellDefault getCellDefault()
  {
    return layout.getDefaultCell();
  }
  
  public float getCellSpacing()
  {
    return layout.getCellSpacing();
  }
  
  public Column2List getColumns()
  {
    return layout.getColumns();
  }
  
  @Override
  public float getHeight()
  {
    return super.getHeight();
  }
  
  /**
   * The overloads without size default the continuation to this table's position, width and
   * height.
   */
  public Table2 getOverflowColumns()
  {
    return getOverflowColumns(getX(), getY(), getWidth(), getHeight());
  }
  
  public Table2 getOverflowColumns(float x, float y)
  {
    return getOverflowColumns(x, y, getWidth(), getHeight());
  }
  
  /**
   * Returns null when the layout has no columns or endColumn is already the last column. Otherwise
   * the continuation keeps startRow and begins at endColumn + 1, so with columns 0 to 4 visible
   * out of 8 it starts at column 5.
   */
  public Table2 getOverflowColumns(float x, float y, float width, float height)
  {
    Table2 overflowTable = null;
    if (layout.getColumns().size() != 0)
    {
      if ((columnsDirty) || (layout.isWidthsValid()))
      {
        endColumn = layout.findColumnAtWidth(startColumn, tableWidth);
        columnsDirty = false;
      }
      if (endColumn != layout.getColumns().size() - 1)
      {
        overflowTable = new Table2(this, startRow, endColumn + 1, x, y, width, height);
        
        overflowTable.setTag(getTag());
        overflowTable.setTagOrder(getTagOrder());
      }
    }
    return overflowTable;
  }
  
  public Table2 getOverflowRows()
  {
    return getOverflowRows(getX(), getY(), getWidth(), getHeight());
  }
  
  public Table2 getOverflowRows(float x, float y)
  {
    return getOverflowRows(x, y, getWidth(), getHeight());
  }
  
  /**
   * Returns null when the layout has no rows. The row window is recomputed with layoutRowAt after
   * resetting rowLimit and recomputing headerRowIndex, with automatic row heights off during the
   * search. They are switched back on before any continuation is built.
   */
  public Table2 getOverflowRows(float x, float y, float width, float height)
  {
    Table2 overflowTable;
    if (layout.getRows().size() == 0)
    {
      overflowTable = null;
    }
    else
    {
      if ((rowsDirty) || (layout.isHeightsValid()))
      {
        rowLimit = Integer.MIN_VALUE;
        headerRowIndex = computeHeaderRowIndex();
        IntRef rowLimitParameter = new IntRef(rowLimit);
        endRow = layout.layoutRowAt(startRow, getHeight(), headerRow, headerRowIndex, rowLimitParameter);
        
        rowLimit = rowLimitParameter.value;
        
        rowsDirty = false;
        rowsFit = layout.isSplitPending();
        layout.setAutoRowHeights(false);
      }
      // A layout change during the search means a row was cut, so createOverflowTable builds a
      // continuation that knows about the split. Otherwise a plain continuation starts at endRow +
      // 1, or there is none when endRow is the last row.
      if (layout.isLayoutChanged())
      {
        layout.setAutoRowHeights(true);
        overflowTable = createOverflowTable(x, y, width, height);
      }
      else if (endRow == layout.getRows().size() - 1)
      {
        overflowTable = null;
      }
      else
      {
        layout.setAutoRowHeights(true);
        overflowTable = new Table2(this, endRow + 1, startColumn, x, y, width, height);
        
        overflowTable.setTag(getTag());
        overflowTable.setTagOrder(getTagOrder());
        layout.setLayoutChanged(false);
      }
    }
    return overflowTable;
  }
  
  /**
   * Backed by the layout's row count, the value that setRepeatColumnHeaderCount stores.
   */
  public int getRepeatColumnHeaderCount()
  {
    return layout.getRowCount();
  }
  
  public int getRepeatRowHeaderCount()
  {
    return layout.getColumnCount();
  }
  
  /**
   * Sums the repeated header height on a continuation (startRow above 0), the header row plus
   * spacing, and the actual heights of rows startRow to last, skipping headerRowIndex. With
   * repeated headers of 30, a header row of 20, spacing 2 and rows of 15 and 25, the result is 30
   * + 22 + 40 = 92.
   */
  public float getRequiredHeight()
  {
    float requiredHeight = 0.0F;
    if ((layout.getRowCount() > 0) && (startRow > 0)) {
      requiredHeight += layout.getTotalHeight();
    }
    if (headerRow != null) {
      requiredHeight += headerRow.getContentHeight() + getCellSpacing();
    }
    int r = startRow;
    if ((TaggablePageElement.strictTagging) || (r <= layout.getRows().size() - 1)) {
      do
      {
        if (headerRowIndex != r) {
          requiredHeight += 
            layout.getRows().getRow2(r).getActualRowHeight();
        }
        r++;
      } while (r <= layout.getRows().size() - 1);
    }
    return requiredHeight;
  }
  
  /**
   * Sums column widths from startColumn to the last column, without spacing, plus the layout's
   * total width on a continuation when repeated columns are set.
   */
  public float getRequiredWidth()
  {
    float requiredWidth = 0.0F;
    if ((layout.getColumnCount() > 0) && (startColumn > 0)) {
      requiredWidth += layout.getTotalWidth();
    }
    int c = startColumn;
    if ((TaggablePageElement.strictTagging) || (c <= layout.getColumns().size() - 1)) {
      do
      {
        requiredWidth += 
          layout.getColumns().getColumn2(c).getWidth();
        c++;
      } while (c <= layout.getColumns().size() - 1);
    }
    return requiredWidth;
  }
  
  public Row2List getRows()
  {
    return layout.getRows();
  }
  
  /**
   * Counts the columns from startColumn to endColumn; start 0 and end 3 give 4. On a continuation
   * with repeated columns, the layout's last column index is added as well.
   */
  public int getVisibleColumnCount()
  {
    if ((columnsDirty) || (layout.isWidthsValid()))
    {
      endColumn = layout.findColumnAtWidth(startColumn, getWidth());
      columnsDirty = false;
    }
    if ((startColumn > 0) && (layout.getColumnCount() > 0)) {
      return endColumn - startColumn + layout.getLastColumnIndex() + 1;
    }
    return endColumn - startColumn + 1;
  }
  
  /**
   * Recomputes the row window with layoutRowAt and automatic heights off, then sums heights, each
   * followed by one cell spacing, and adds one more spacing at the end. The sum covers the
   * repeated header on a continuation, the header row, and, when rows fit, the body rows measured
   * as described below.
   */
  public float getVisibleHeight()
  {
    boolean strictTagging = TaggablePageElement.strictTagging;
    if ((rowsDirty) || (layout.isHeightsValid()))
    {
      rowLimit = Integer.MIN_VALUE;
      headerRowIndex = computeHeaderRowIndex();
      IntRef rowLimitParameter = new IntRef(rowLimit);
      endRow = layout.layoutRowAt(startRow, getHeight(), headerRow, headerRowIndex, rowLimitParameter);
      
      rowLimit = rowLimitParameter.value;
      
      rowsDirty = false;
      rowsFit = layout.isSplitPending();
      layout.setAutoRowHeights(false);
      if (layout.isLayoutChanged()) {
        setOverflowPending(true);
      }
    }
    float totalHeight = 0.0F;
    if ((layout.getRowCount() > 0) && (startRow > 0)) {
      totalHeight += layout.getTotalHeight() + getCellSpacing();
    }
    if (headerRow != null) {
      totalHeight += getHeaderRow().getContentHeight() + getCellSpacing();
    }
    if (rowsFit) {
      // No header row and no overflow: raw heights of rows startRow to endRow. Spacing 2 with rows
      // of 20 and 30 gives 22 + 32 + 2 = 56.
      if ((getHeaderRow() == null) && (!isOverflowPending()))
      {
        int r = startRow;
        if ((strictTagging) || (r <= endRow)) {
          do
          {
            totalHeight += layout.getRows().getRow2(r).getRawHeight() + getCellSpacing();
            
            r++;
          } while (r <= endRow);
        }
      }
      else
      {
        // No span continuation: content heights of the rows before endRow, then endRow itself.
        if (continuedRowCount == Integer.MIN_VALUE)
        {
          // endRow equal to the row count: every row from startRow up to the last is summed, and
          // the header index is not skipped.
          if (endRow == layout.getRows().size())
          {
            int r = startRow;
            if ((!strictTagging) && (r >= endRow)) {
              return totalHeight + getCellSpacing();
            }
            do
            {
              totalHeight += layout.getRows().getRow2(r).getContentHeight() + getCellSpacing();
              
              r++;
            } while (r < endRow);
            
            return totalHeight + getCellSpacing();
          }
          int r = startRow;
          if ((strictTagging) || (r < endRow)) {
            do
            {
              if (headerRowIndex != r) {
                totalHeight += layout.getRows().getRow2(r).getContentHeight() + getCellSpacing();
              }
              r++;
            } while (r < endRow);
          }
          // An empty window, with endRow below startRow, adds nothing more.
          if (endRow < startRow) {
            return totalHeight + getCellSpacing();
          }
          // endRow counts with its tallest nonzero cell when that cell exceeds the row's content
          // height, and with the content height otherwise.
          float maxHeaderCellHeight = findMaxCellHeight(getRows().getRow2(endRow));
          if ((maxHeaderCellHeight != Float.MIN_VALUE) && 
            (maxHeaderCellHeight > layout.getRows().getRow2(endRow).getContentHeight()))
          {
            totalHeight += maxHeaderCellHeight + getCellSpacing();
            if (!strictTagging) {
              return totalHeight + getCellSpacing();
            }
          }
          totalHeight = layout.getRows().getRow2(endRow).getContentHeight() + getCellSpacing() + totalHeight;
          if (!strictTagging) {
            return totalHeight + getCellSpacing();
          }
        }
        // Span continuation: content heights of rows startRow to endRow + continuedRowCount - 1.
        // With endRow 6 and continuedRowCount 2 that is up to row 7.
        int r = startRow;
        if ((strictTagging) || (r < endRow + continuedRowCount)) {
          do
          {
            totalHeight += 
              layout.getRows().getRow2(r).getContentHeight() + getCellSpacing();
            
            r++;
          } while (r < endRow + continuedRowCount);
        }
      }
    }
    return totalHeight + getCellSpacing();
  }
  
  /**
   * Same recomputation as getVisibleHeight, except that automatic row heights end up on. The
   * result is endRow - startRow + 1, so start 2 and end 6 give 5. On a continuation with repeated
   * rows, the layout's last row index is added as well.
   */
  public int getVisibleRowCount()
  {
    if ((rowsDirty) || (layout.isHeightsValid()))
    {
      rowLimit = Integer.MIN_VALUE;
      headerRowIndex = computeHeaderRowIndex();
      IntRef rowLimitParameter = new IntRef(rowLimit);
      endRow = layout.layoutRowAt(startRow, getHeight(), headerRow, headerRowIndex, rowLimitParameter);
      
      rowLimit = rowLimitParameter.value;
      
      rowsDirty = false;
      rowsFit = layout.isSplitPending();
      layout.setAutoRowHeights(true);
      if (layout.isLayoutChanged()) {
        setOverflowPending(true);
      }
    }
    if ((startRow > 0) && (layout.getRowCount() > 0)) {
      return endRow - startRow + layout.getLastRowIndex() + 1;
    }
    return endRow - startRow + 1;
  }
  
  /**
   * Sums column widths from startColumn to endColumn, each plus one spacing, adds the repeated
   * column width on a continuation, then one final spacing. Widths 50 and 60 with spacing 1 give
   * 51 + 61 + 1 = 113.
   */
  public float getVisibleWidth()
  {
    if ((columnsDirty) || (layout.isWidthsValid()))
    {
      endColumn = layout.findColumnAtWidth(startColumn, tableWidth);
      columnsDirty = false;
    }
    float visibleWidth = 0.0F;
    if ((layout.getColumnCount() > 0) && (startColumn > 0)) {
      visibleWidth += layout.getTotalWidth() + getCellSpacing();
    }
    int c = startColumn;
    if ((TaggablePageElement.strictTagging) || (c <= endColumn)) {
      do
      {
        visibleWidth += 
          layout.getColumns().getColumn2(c).getWidth() + getCellSpacing();
        c++;
      } while (c <= endColumn);
    }
    return visibleWidth + getCellSpacing();
  }
  
  @Override
  public float getWidth()
  {
    return tableWidth;
  }
  
  int getContinuedRowCount()
  {
    return continuedRowCount;
  }
  
  /**
   * True unless endColumn is the layout's last column index.
   */
  public boolean hasOverflowColumns()
  {
    boolean result = false;
    if ((columnsDirty) || (layout.isWidthsValid()))
    {
      endColumn = layout.findColumnAtWidth(startColumn, tableWidth);
      columnsDirty = false;
    }
    if (endColumn != layout.getColumns().size() - 1) {
      result = true;
    }
    return result;
  }
  
  /**
   * Same recomputation as getVisibleRowCount. True unless endRow is the last row index.
   */
  public boolean hasOverflowRows()
  {
    if ((rowsDirty) || (layout.isHeightsValid()))
    {
      rowLimit = Integer.MIN_VALUE;
      headerRowIndex = computeHeaderRowIndex();
      IntRef rowLimitParameter = new IntRef(rowLimit);
      endRow = layout.layoutRowAt(startRow, getHeight(), headerRow, headerRowIndex, rowLimitParameter);
      
      rowLimit = rowLimitParameter.value;
      
      rowsDirty = false;
      rowsFit = layout.isSplitPending();
      layout.setAutoRowHeights(true);
      if (layout.isLayoutChanged()) {
        setOverflowPending(true);
      }
    }
    return endRow != layout.getRows().size() - 1;
  }
  
  public int getStartRow()
  {
    return startRow;
  }
  
  public int getEndRow()
  {
    return endRow;
  }
  
  public int getStartColumn()
  {
    return startColumn;
  }
  
  public int getEndColumn()
  {
    return endColumn;
  }
  
  public void setBackgroundColor(Color backgroundColor)
  {
    this.backgroundColor = backgroundColor;
  }
  
  /**
   * Without strictTagging, zero or negative spacing is stored as 0.
   */
  public void setCellSpacing(float cellSpacing)
  {
    if (cellSpacing <= 0.0F)
    {
      layout.setCellSpacing(0.0F);
      if (!TaggablePageElement.strictTagging) {
        return;
      }
    }
    layout.setCellSpacing(cellSpacing);
  }
  
  /**
   * Only an actual change raises the shared layout's heights flag, so this table and its
   * continuations recompute their row windows on next use.
   */
  @Override
  public void setHeight(float height)
  {
    if (super.getHeight() != height)
    {
      super.setHeight(height);
      layout.setHeightsValid(true);
    }
  }
  
  /**
   * Without strictTagging, zero or negative counts are stored as 0. Either way, row heights are
   * flagged for recomputation.
   */
  public void setRepeatColumnHeaderCount(int repeatColumnHeaderCount)
  {
    if (repeatColumnHeaderCount <= 0)
    {
      layout.setRowCount(0);
      if (TaggablePageElement.strictTagging) {
        layout.setRowCount(repeatColumnHeaderCount);
      }
    }
    else
    {
      layout.setRowCount(repeatColumnHeaderCount);
    }
    layout.setHeightsValid(true);
    layout.setHeightDirty(true);
  }
  
  /**
   * Without strictTagging, zero or negative counts are stored as 0. Either way, column widths are
   * flagged for recomputation.
   */
  public void setRepeatRowHeaderCount(int repeatRowHeaderCount)
  {
    if (repeatRowHeaderCount <= 0)
    {
      layout.setColumnCount(0);
      if (TaggablePageElement.strictTagging) {
        layout.setColumnCount(repeatRowHeaderCount);
      }
    }
    else
    {
      layout.setColumnCount(repeatRowHeaderCount);
    }
    layout.setWidthsValid(true);
    layout.setWidthDirty(true);
  }
  
  /**
   * Always raises the widths flag, even when the width is unchanged, unlike setHeight.
   */
  @Override
  public void setWidth(float width)
  {
    tableWidth = width;
    layout.setWidthsValid(true);
  }
}
