/*
 * Computes the layout of a table whose cells may span several rows and columns, and finds where
 * the table must break when it does not fit a given height or width. The object keeps rows,
 * columns, a column-by-row cell grid and resolved per-cell formats, and guards each derived value
 * with a dirty flag. Entry points such as findPageBreakRow, findColumnAtWidth and layoutRowAt
 * first rebuild the grid, reset row heights and recompute spans and totals, but only where the
 * matching flag is set. Vertical breaking walks rows one span group at a time, adding actual row
 * heights until the limit is passed. It then splits splittable cells (text by lines, elements by
 * content height) or ends the page at the end of an unsplittable span. Each search returns the
 * index of the last row kept, with Integer.MIN_VALUE meaning no break was found, and leaves side
 * results in _layoutChanged and _splitPending for the caller.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.BoolRef;
import com.dravomex.dynamicpdf.DateState;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.IntRef;
import com.dravomex.dynamicpdf.LineStyle;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.VAlign;

import java.lang.reflect.Array;

public class TableLayout2
{
    //fields
    private Column2List _columns = new Column2List();
    /**
     * Rows of the table, with their owner set to this layout in the constructor; each Row2 carries
     * its cells, its row span count and its content, actual and raw heights, which every height
     * calculation here reads.
     */
    private Row2List _rows = new Row2List();
    /**
     * Cell grid indexed [column][row], allocated by buildCellGrid from the current column and row
     * counts; it is null until the first build, and computeColumnSpans and buildCellStyles both
     * index it, so it must be built before either runs.
     */
    private Cell2[][] _cellGrid = null;
    /**
     * Number of leading columns that computeTotalWidth measures as one block; when it is positive
     * and a width search starts at column 0, the search resumes after that block instead of at
     * column 0.
     */
    private int _columnCount = 0;
    /**
     * Index of the first column after the leading block measured by computeTotalWidth; because
     * span groups are never cut, it can lie beyond _columnCount.
     */
    private int _lastColumnIndex = 0;
    /**
     * Combined width of the leading column span groups, used as the starting width in
     * findColumnAtWidth.
     */
    private float _totalWidth = 0.0F;
    /**
     * Number of leading rows that computeTotalHeight measures as one block, the row counterpart of
     * _columnCount.
     */
    private int _rowCount = 0;
    /**
     * Index of the first row after the leading row block; findPageBreakRow starts its scan here
     * when startRow is 0 and _rowCount is positive.
     */
    private int _lastRowIndex = 0;
    /**
     * Height of the leading row span groups; page searches add it to the rows they place, so that
     * block's height counts against every page's limit.
     */
    private float _totalHeight = 0.0F;
    /**
     * Cleared at the start of each height search and exposed through a setter and getter for the
     * owning element.
     */
    private boolean _heightsValid = true;
    private boolean _widthsValid = true;
    /**
     * When set, row heights are reset and span heights re-expanded before the next break search;
     * resetRowHeights and layoutRowsFrom clear it.
     */
    private boolean _rowsDirty = true;
    /**
     * When set, the cell grid is rebuilt before the next search; buildCellGrid clears it.
     */
    private boolean _gridDirty = true;
    /**
     * When set, column spans are recomputed before column widths or the total height are read.
     */
    private boolean _columnSpanPending = true;
    /**
     * When set, row spans are recomputed before any row span height is read.
     */
    private boolean _rowSpansDirty = true;
    /**
     * When set, _totalHeight and _lastRowIndex are recomputed on the next read or page search.
     */
    private boolean _heightDirty = true;
    /**
     * When set, _totalWidth and _lastColumnIndex are recomputed on the next read or width search.
     */
    private boolean _widthDirty = true;
    /**
     * Cell spacing in the table's units; it is added once per row or column in several sums, and
     * findPageBreakRow takes it twice off the page height.
     */
    private float _cellSpacing = 0.0F;
    /**
     * Table-level cell defaults, filled in by the constructor; initColumnStyles resolves them into
     * the base format that columns fall back to.
     */
    private CellDefault _defaultCell = null;
    private boolean _drawBorders = true;
    private boolean _drawPadding = true;
    /**
     * Per-column formats that exist only while buildCellStyles runs; ensureCellStyles sets this
     * back to null once _cellStyles is built.
     */
    private CellFormat[] _columnStyles = null;
    /**
     * Resolved formats indexed [column][row]; slots with no cell stay null, and while this array
     * is non-null ensureCellStyles does not rebuild it.
     */
    private CellFormat[][] _cellStyles = null;
    /**
     * Set when a search has re-laid or split cells, and cleared where a search ends at the last
     * table row; callers read it through isLayoutChanged after each call.
     */
    private boolean _layoutChanged = false;
    /**
     * Set by page searches and cleared when nothing more could be placed from the start row or
     * when a row has been split; layoutRowAt uses it to decide whether to keep filling the page.
     */
    private boolean _splitPending = true;
    /**
     * Largest unsplittable row span found by the last row split, or Integer.MIN_VALUE when none is
     * set; canSplitRowSpan resets it to 0 and placeRow stores the value it found.
     */
    private int _rowSpanLimit = Integer.MIN_VALUE;
    /**
     * Row span of the splittable cell chosen in canSplitRow, or Integer.MIN_VALUE after
     * findPageBreakRow resets it.
     */
    private int _lastSplitRow = Integer.MIN_VALUE;
    /**
     * When false, row heights are re-derived from startRow before a page search and a given row
     * takes its actual height as its content height.
     */
    private boolean _autoRowHeights = true;
    /**
     * When true, findPageBreakRow starts its sum at zero instead of _totalHeight and does not
     * force the first overflowing group onto the page.
     */
    private boolean _pendingRowStart = false;
    /**
     * Border drawn around the whole table; the constructor sets it to width 1, solid and black.
     */
    private Border _border = new Border(this);

    /**
     * Sets up defaults so that every cell resolves to a complete format even if nothing else is
     * set: a 1-wide solid black border, padding 2, left and top alignment, Helvetica at 12 in
     * black, no right-to-left and no underline, automatic leading, and zero paragraph indent and
     * spacing.
     */
    TableLayout2()
    {
        //default border properties
        _border.setWidth(1F);
        _border.setLineStyle(LineStyle.getSolid());
        _border.setColor(Grayscale.getBlack());
        //other initialization
        _rows.setOwner(this);
        _columns.setOwner(this);
        _defaultCell = new CellDefault(this);
        //default cell properties
        _defaultCell.getBorder().setWidth(1F);
        _defaultCell.getBorder().setColor(Grayscale.getBlack());
        _defaultCell.getBorder().setLineStyle(LineStyle.getSolid());
        _defaultCell.getPadding().setValue(2F);
        _defaultCell.setAlign(TextAlign.LEFT);
        _defaultCell.setVAlign(VAlign.TOP);
        _defaultCell.setFont(Font.getHelvetica());
        _defaultCell.setFontSize(12F);
        _defaultCell.setTextColor(Grayscale.getBlack());
        _defaultCell.setRightToLeft(InheritableBoolean.FALSE);
        _defaultCell.setUnderline(InheritableBoolean.FALSE);
        _defaultCell.setLeading(Float.MIN_VALUE);
        _defaultCell.setAutoLeading(InheritableBoolean.TRUE);
        _defaultCell.setParagraphIndent(0F);
        _defaultCell.setParagraphSpacing(0F);
    }

    /**
     * Builds one CellFormat per column for buildCellStyles to read by column index. A column
     * without its own default shares a single table-level format resolved from _defaultCell, while
     * a column with one gets a new format whose text style, padding and border are merged over
     * that table format. Throughout the class, loops test TaggablePageElement.strictTagging first;
     * when it is set they run their body once before checking the bound, and some early exits are
     * skipped.
     */
    private void initColumnStyles()
    {
        boolean taggable = TaggablePageElement.strictTagging;
        CellFormat tableDefault = new CellFormat();
        tableDefault.setTextStyle(_defaultCell.getTextStyle().resolve(true));
        tableDefault.setBorder(_defaultCell.getBorder().withDefaults(true));
        tableDefault.setPadding(_defaultCell.getPadding().copyWithDefault(true));
        // The array length follows the column count at the time of the call; if columns change
        // later, _cellStyles has to be set back to null for ensureCellStyles to build formats for
        // them.
        _columnStyles = new CellFormat[getColumns().size()];
        int c = 0;
        if(taggable || c < getColumns().size())
        {
            do
            {
                style:
                {
                    if(getColumns().getColumn2(c).getDefault() == null)
                    {
                        // This one object is shared by every column with no default, so changing
                        // it changes all of those columns.
                        _columnStyles[c] = tableDefault;
                        if(!taggable)
                        {
                            break style;
                        }
                    }
                    _columnStyles[c] = new CellFormat();
                    // Each merge helper returns the table-level value itself when the column value
                    // is null, and otherwise builds a combined object from the column value and
                    // the table value.
                    _columnStyles[c].setTextStyle(mergeTextStyles(_columns.getColumn2(c).getDefault().getTextStyle(), tableDefault.getTextStyle()));
                    _columnStyles[c].setPadding(mergePadding(_columns.getColumn2(c).getDefault().getPadding(), tableDefault.getPadding()));
                    _columnStyles[c].setBorder(mergeBorders(_columns.getColumn2(c).getDefault().getBorder(), tableDefault.getBorder()));
                }
                c++;
            } while(c < getColumns().size());
        }
    }

    /**
     * Height of a row plus the rows its spans reach into: the row's content height, then, for each
     * of extraRows rows after the highest row index among its cells, that row's actual height plus
     * one cell spacing. For example, content 20, cells at row 3, extraRows 2, rows 4 and 5 of
     * actual height 10 and 15 and spacing 1 give 20 + 11 + 16 = 47.
     */
    private float rowSpanHeight(Row2 row, int rowIndex, int extraRows)
    {
        boolean taggable = TaggablePageElement.strictTagging;
        float heightSum = 0F + row.getContentHeight();
        // Starting at -1 means a row with no cells sums from row 0.
        int lastRowIndex = -1;
        int i = 0;
        if(taggable || i < row.getCells().size())
        {
            do
            {
                if(row.getCells().getCell2(i).getRowIndex() > lastRowIndex)
                {
                    lastRowIndex = row.getCells().getCell2(i).getRowIndex();
                }
                i++;
            } while(i < row.getCells().size());
        }
        int r = lastRowIndex + 1;
        if(taggable || r <= lastRowIndex + extraRows)
        {
            do
            {
                heightSum += _rows.getRow2(r).getActualRowHeight() + _cellSpacing;
                r++;
            } while(r <= lastRowIndex + extraRows);
        }
        return heightSum;
    }

    /**
     * Walks endRow down toward startRow until isBreakAllowedStrict permits a break at that row.
     * There, findBreakRowDown lays out the splittable cells reaching it within the space left
     * (maxHeight minus usedHeight), and distributeRowHeight may move the break further down past
     * rows that a tall spanning cell fills. The rows from startRow up to the returned index are
     * unlocked. Returns Integer.MIN_VALUE when no row in the range allows a break.
     */
    private int findSplitRow(int startRow, float maxHeight, float usedHeight, int endRow, IntRef spanStart)
    {
        int rowEnd = Integer.MIN_VALUE;
        boolean taggable = TaggablePageElement.strictTagging;
        if(taggable || endRow >= startRow)
        {
            do
            {
                if(isBreakAllowedStrict(endRow, startRow))
                {
                    int breakIndex = findBreakRowDown(startRow, endRow, spanStart, maxHeight - usedHeight);
                    // findBreakRowDown returns its endRow argument, so the first row that allows a
                    // break is the one used.
                    if(breakIndex != Integer.MIN_VALUE)
                    {
                        _layoutChanged = true;
                        rowEnd = distributeRowHeight(breakIndex, endRow);
                        if(rowEnd > startRow && (taggable || startRow < rowEnd))
                        {
                            do
                            {
                                _rows.getRow2(startRow).setLocked(false);
                            } while(++startRow < rowEnd);
                        }
                        return rowEnd;
                    }
                }
            } while(--endRow >= startRow);
        }
        return rowEnd;
    }

    /**
     * Handles a single row that overflows the page on its own. If every cell is splittable, the
     * text is fitted line by line. When it does not fit, the result steps back one row (so the row
     * moves to the next page), or is Integer.MIN_VALUE if this is the first row and cannot move. A
     * row with some splittable cells goes through canSplitRow, is given the height found there,
     * has its splittable cells laid out in the remaining space, and ends at its shortest
     * unsplittable span. Any other row yields Integer.MIN_VALUE.
     */
    private int placeRow(int rowIndex, float maxHeight, float usedHeight, boolean first)
    {
        DateState rowHeight = new DateState(0F);
        BoolRef fits = new BoolRef(false);
        IntRef spanLimit = new IntRef(_rowSpanLimit);
        int breakIndex;
        if(isSplittableRowOf(_rows.getRow2(rowIndex)))
        {
            breakIndex = layoutRowCells(_rows.getRow2(rowIndex), usedHeight, maxHeight, first, rowIndex, fits);
            if(!fits.value)
            {
                if(!first)
                {
                    breakIndex--;
                } else
                {
                    breakIndex = Integer.MIN_VALUE;
                }
            } else
            {
                _layoutChanged = true;
            }
        } else if(canSplitRow(_rows.getRow2(rowIndex), spanLimit, rowIndex, rowHeight))
        {
            // When canSplitRow set neither a span limit nor a height, the row's unsplittable
            // content is measured directly, so the row is not given zero height.
            if(spanLimit.value == Integer.MIN_VALUE && rowHeight.value == 0F)
            {
                rowHeight.value = computeRowHeight(_rows.getRow2(rowIndex));
            }
            // Stored in the field so that getRowSpanLimit reports the limit used for this split.
            _rowSpanLimit = spanLimit.value;
            _rows.getRow2(rowIndex).setContentHeight(rowHeight.value);
            applyRowSplitHeights(rowHeight.value, _rows.getRow2(rowIndex), maxHeight - usedHeight);
            _layoutChanged = true;
            breakIndex = getRowEndWithMinSpan(_rows.getRow2(rowIndex), rowIndex);
        } else
        {
            breakIndex = Integer.MIN_VALUE;
        }
        return breakIndex;
    }

    /**
     * Finds where to break inside the span group starting at rowIndex once the group would pass
     * maxHeight. The first loop counts the group's rows that fit on top of usedHeight, leaving
     * lastFit one past the last of them. For example, a group of three rows of 10, 20 and 30 with
     * usedHeight 50 and maxHeight 85 gives 60 and 80, which fit, and then 110, which does not, so
     * lastFit is rowIndex + 2. The later steps try breaks in order from most to least content
     * kept.
     */
    private int findRowBreak(int rowIndex, float maxHeight, float usedHeight, boolean first, IntRef spanStart)
    {
        int lastFit;
        scan:
        {
            int r = rowIndex;
            lastFit = rowIndex;
            float heightSum = usedHeight;
            if(!TaggablePageElement.strictTagging && r >= _rows.getRow2(rowIndex).getRowSpan() + rowIndex)
            {
                break scan;
            }
            while(_rows.getRow2(r).getActualRowHeight() + heightSum <= maxHeight)
            {
                heightSum += _rows.getRow2(r).getActualRowHeight();
                lastFit = r + 1;
                r++;
                if(r >= _rows.getRow2(rowIndex).getRowSpan() + rowIndex)
                {
                    break;
                }
            }
        }
        int breakRow;
        // No row of the group fits, so placeRow tries to split the first row itself before any
        // multi-row break is tried.
        if(rowIndex == lastFit)
        {
            breakRow = placeRow(rowIndex, maxHeight, usedHeight, first);
            if(breakRow != Integer.MIN_VALUE)
            {
                return breakRow;
            }
        }
        if(isBreakAllowed(lastFit, rowIndex))
        {
            // If lastFit has its own cells, those cells are line-fitted under the rows above. An
            // empty row there is covered only by cells spanning from above, so only those cells
            // are laid out.
            if(_rows.getRow2(lastFit).getCells().size() != 0)
            {
                return findBreakRowInRange(rowIndex, lastFit, spanStart, maxHeight - usedHeight);
            }
            breakRow = findBreakRowBelow(rowIndex, lastFit, maxHeight - usedHeight, spanStart);
            if(breakRow != Integer.MIN_VALUE)
            {
                return breakRow;
            }
        } else
        {
            int previous;
            // lastFit is exclusive, so the last row that fitted is lastFit - 1, unless nothing
            // fitted.
            if(lastFit > rowIndex)
            {
                previous = lastFit - 1;
            } else
            {
                previous = lastFit;
            }
            if(_rows.getRow2(previous).getCells().size() == 0)
            {
                breakRow = findBreakRowBelow(rowIndex, previous, maxHeight - usedHeight, spanStart);
                if(breakRow != Integer.MIN_VALUE)
                {
                    return breakRow;
                }
            } else
            {
                breakRow = findSplitRow(rowIndex, maxHeight, usedHeight, previous, spanStart);
                if(breakRow != Integer.MIN_VALUE)
                {
                    return breakRow;
                }
            }
        }
        // computeRowEnd pushes lastFit past any unsplittable span crossing it; another break is
        // tried only if that end is still before the group's last row.
        int rowEnd = computeRowEnd(rowIndex, lastFit);
        if(rowEnd < _rows.getRow2(rowIndex).getRowSpan() + rowIndex - 1)
        {
            if(_rows.getRow2(rowEnd).getCells().size() == 0)
            {
                breakRow = findBreakRowBelow(rowIndex, rowEnd, maxHeight - usedHeight, spanStart);
                if(breakRow != Integer.MIN_VALUE)
                {
                    return breakRow;
                }
            } else
            {
                breakRow = findBreakRowBefore(rowIndex, maxHeight - usedHeight, rowEnd, spanStart);
                if(breakRow != Integer.MIN_VALUE)
                {
                    return breakRow;
                }
            }
        }
        // Fallback: the whole group is kept as one unit, ending at its last row.
        breakRow = _rows.getRow2(rowIndex).getRowSpan() + rowIndex - 1;
        return breakRow;
    }

    /**
     * Like findSplitRow but with no break-permission check, and maxHeight here is already the
     * remaining height. Since findBreakRowDown returns its endRow argument, the first pass already
     * returns, after distributeRowHeight and the unlocking of rows from startRow up to the result.
     */
    private int findBreakRowBefore(int startRow, float maxHeight, int endRow, IntRef spanStart)
    {
        int breakRow = Integer.MIN_VALUE;
        boolean taggable = TaggablePageElement.strictTagging;
        if(taggable || endRow >= startRow)
        {
            do
            {
                int found = findBreakRowDown(startRow, endRow, spanStart, maxHeight);
                if(found != Integer.MIN_VALUE)
                {
                    _layoutChanged = true;
                    breakRow = distributeRowHeight(found, endRow);
                    if(breakRow > startRow && (taggable || startRow < breakRow))
                    {
                        do
                        {
                            _rows.getRow2(startRow).setLocked(false);
                        } while(++startRow < breakRow);
                    }
                    return breakRow;
                }
            } while(--endRow >= startRow);
        }
        return breakRow;
    }

    /**
     * Continues filling a page after one row has been placed. It scans span groups from startRow,
     * comparing their summed heights with maxHeight, which is the height still free. A group that
     * fills the space exactly ends the page at its last row. An overflowing all-splittable group
     * is split, through findRowBreak for multi-row groups or layoutRowCells for single rows, and
     * any other overflowing group ends the page before it. The 0.001 margin keeps float round-off
     * from causing a break.
     */
    private int findRowForHeight(int startRow, float maxHeight, IntRef spanStart)
    {
        _layoutChanged = false;
        _heightsValid = false;
        BoolRef fits = new BoolRef(true);
        int count = 0;
        int r;
        scan:
        {
            float heightSum = 0F;
            r = startRow;
            if(!TaggablePageElement.strictTagging && r >= _rows.size())
            {
                break scan;
            }
            do
            {
                heightSum += getRowSpanHeight(r);
                if(heightSum > 0.001F + maxHeight)
                {
                    if(isSplittableRowOf(_rows.getRow2(r)))
                    {
                        if(_rows.getRow2(r).getRowSpan() > 1)
                        {
                            _layoutChanged = true;
                            int breakRow = findRowBreak(r, maxHeight, heightSum - getRowSpanHeight(r), false, spanStart);
                            if(breakRow != Integer.MIN_VALUE)
                            {
                                return breakRow;
                            }
                            _splitPending = false;
                            // No break was possible inside the multi-row group, so r is returned
                            // with _splitPending cleared, which tells the caller nothing more
                            // could be placed.
                            return r;
                        }
                        r = layoutRowCells(_rows.getRow2(r), heightSum - getRowSpanHeight(r), maxHeight, false, r, fits);
                        _layoutChanged = true;
                        count++;
                        return r;
                    }
                    // count is zero only when the first group already overflowed, meaning nothing
                    // at all fitted in the space left.
                    if(count == 0)
                    {
                        _splitPending = false;
                    }
                    return r - 1;
                }
                if(heightSum == maxHeight)
                {
                    count++;
                    // The sum equals the limit exactly, so the page ends with this whole group.
                    return _rows.getRow2(r).getRowSpan() + r - 1;
                }
                count++;
                r = r + _rows.getRow2(r).getRowSpan() - 1 + 1;
            } while(r < _rows.size());
        }
        // r equals startRow here only when the loop did not run, which happens when startRow is at
        // or past the row count.
        if(r == startRow)
        {
            _splitPending = false;
        }
        // After the loop r is one past the last group, so it steps back to that group's final row.
        r--;
        return r;
    }

    /**
     * Moves endRow down so that the break never cuts an unsplittable spanning cell. For each row
     * from startRow up to end, any placed cell (column index not -1) that is not splittable and
     * whose span reaches end or beyond moves end to that cell's last row, and the scan continues
     * to the new end. For example, startRow 2, endRow 4 and an unsplittable cell in row 3 with row
     * span 4 give end 6. The result is clamped to the last table row, and that clamp also clears
     * _layoutChanged.
     */
    private int computeRowEnd(int startRow, int endRow)
    {
        boolean taggable = TaggablePageElement.strictTagging;
        int end = endRow;
        if(taggable || startRow <= end)
        {
            do
            {
                int current = startRow;
                int c = 0;
                if(taggable || c < _rows.getRow2(current).getCells().size())
                {
                    do
                    {
                        if(_rows.getRow2(current).getCells().getCell2(c).getColumnIndex() != -1
                                && _rows.getRow2(current).getCells().getCell2(c).getRowSpan() + current - 1 >= end
                                && !_rows.getRow2(current).getCells().getCell2(c).getSplittable())
                        {
                            end = _rows.getRow2(current).getCells().getCell2(c).getRowSpan() + current - 1;
                            if(end >= _rows.size() - 1)
                            {
                                end = _rows.size() - 1;
                                current = end + 1;
                                _layoutChanged = false;
                                if(!taggable)
                                {
                                    break;
                                }
                            }
                        }
                        c++;
                    } while(c < _rows.getRow2(current).getCells().size());
                }
                startRow = current + 1;
            } while(startRow <= end);
        }
        return end;
    }

    /**
     * Walks endRow down toward startRow and, at the first row where findBreakRowDownStrict finds a
     * splittable cell reaching past it, returns the break adjusted by distributeRowHeight. Returns
     * Integer.MIN_VALUE if no row in the range has such a cell.
     */
    private int findBreakRowBelow(int startRow, int endRow, float maxHeight, IntRef spanStart)
    {
        int breakRow = Integer.MIN_VALUE;
        if(TaggablePageElement.strictTagging || endRow >= startRow)
        {
            do
            {
                int found = findBreakRowDownStrict(startRow, endRow, spanStart, maxHeight);
                if(found != Integer.MIN_VALUE)
                {
                    _layoutChanged = true;
                    return distributeRowHeight(found, endRow);
                }
            } while(--endRow >= startRow);
        }
        return breakRow;
    }

    /**
     * Breaks a group so that endRow is the first row moved to the next page. The heights of the
     * rows before endRow, each plus spacing and less one final spacing, become the used height for
     * fitting endRow's own cells. For example, two rows of 10 and 12 with spacing 2 give 12 + 14 -
     * 2 = 24. Then every splittable cell in earlier rows that reaches endRow is laid out to the
     * height up to endRow - 1, and the first such row is stored in spanStart. The result is endRow
     * - 1.
     */
    private int findBreakRowInRange(int startRow, int endRow, IntRef spanStart, float maxHeight)
    {
        boolean taggable = TaggablePageElement.strictTagging;
        BoolRef fits = new BoolRef(false);
        float heightSum = 0F;
        int index = startRow;
        if(taggable || index < endRow)
        {
            do
            {
                heightSum += _rows.getRow2(index).getActualRowHeight() + _cellSpacing;
                index++;
            } while(index < endRow);
        }
        float adjustedHeight = heightSum - _cellSpacing;
        layoutRowCells(_rows.getRow2(endRow), adjustedHeight, maxHeight, false, endRow, fits);
        _layoutChanged = true;
        int latestRow = Integer.MIN_VALUE;
        if(taggable || startRow < endRow)
        {
            do
            {
                int c = 0;
                if(taggable || c < _rows.getRow2(startRow).getCells().size())
                {
                    do
                    {
                        if(_rows.getRow2(startRow).getCells().getCell2(c).getColumnIndex() != -1
                                && _rows.getRow2(startRow).getCells().getCell2(c).getRowSpan() + startRow - 1 >= endRow
                                && _rows.getRow2(startRow).getCells().getCell2(c).getSplittable())
                        {
                            if(spanStart.value == Integer.MIN_VALUE)
                            {
                                spanStart.value = startRow;
                            }
                            // getHeightBetween adds the raw heights of startRow through endRow - 2
                            // to the content height of endRow - 1, so the cell is cut at the end
                            // of the last row kept.
                            float contentHeight = getHeightBetween(startRow, endRow - 1);
                            if(taggable)
                            {
                                contentHeight = getHeightBetween(startRow, endRow);
                            }
                            _rows.getRow2(startRow).getCells().getCell2(c).layoutHeight(contentHeight, maxHeight, false);
                            if(latestRow == Integer.MIN_VALUE || latestRow < startRow)
                            {
                                latestRow = startRow;
                            }
                        }
                        c++;
                    } while(c < _rows.getRow2(startRow).getCells().size());
                }
                startRow++;
            } while(startRow < endRow);
        }
        return endRow - 1;
    }

    /**
     * Fits a row's text into the space left and then evens the row out. First pass: each placed
     * text cell gets fitLines with usedHeight and maxHeight; the first cell that does not fit
     * returns at once with fits false and leaves later cells untouched. A fitted cell is marked
     * spanned, and marked not ended if its end line stops short of its line count, which means
     * text is left over. Element cells give their content height and count as ended, and empty or
     * unplaced cells count as ended. The return value is rowIndex on every path.
     */
    private int layoutRowCells(Row2 row, float usedHeight, float maxHeight, boolean first, int rowIndex, BoolRef fits)
    {
        boolean taggable = TaggablePageElement.strictTagging;
        float maxContentHeight = 0.0F;
        float contentHeight = 0.0F;
        int i = 0;
        if(taggable || i < row.getCells().size())
        {
            do
            {
                if(row.getCells().getCell2(i).getColumnIndex() != -1)
                {
                    cell:
                    {
                        if(row.getCells().getCell2(i).getText() != null)
                        {
                            contentHeight = row.getCells().getCell2(i).fitLines(usedHeight, maxHeight, first, fits);
                            if(!fits.value)
                            {
                                return rowIndex;
                            }
                            row.getCells().getCell2(i).setSpanned(true);
                            if(row.getCells().getCell2(i).getEndLine() == row.getCells().getCell2(i).getTextLines().size())
                            {
                                break cell;
                            }
                            row.getCells().getCell2(i).setLineEnded(false);
                            if(!taggable)
                            {
                                break cell;
                            }
                        }
                        if(row.getCells().getCell2(i).getElement() != null)
                        {
                            contentHeight = row.getCells().getCell2(i).getContentHeight();
                            row.getCells().getCell2(i).setSpanned(true);
                            row.getCells().getCell2(i).setLineEnded(true);
                        }
                    }
                    if(maxContentHeight < contentHeight)
                    {
                        maxContentHeight = contentHeight;
                    }
                    if(row.getCells().getCell2(i).getText() == null
                            && row.getCells().getCell2(i).getElement() == null)
                    {
                        row.getCells().getCell2(i).setLineEnded(true);
                        if(taggable)
                        {
                            row.getCells().getCell2(i).setLineEnded(true);
                        }
                    }
                } else
                {
                    row.getCells().getCell2(i).setLineEnded(true);
                }
                i++;
            } while(i < row.getCells().size());
        }
        boolean firstCell = true;
        // With nothing measured and not the first row, the row keeps its old height; the first row
        // is laid out even at zero height.
        if(first || maxContentHeight != 0.0F)
        {
            int c = 0;
            if(taggable || c < row.getCells().size())
            {
                do
                {
                    if(row.getCells().getCell2(c).getColumnIndex() != -1
                            && row.getCells().getCell2(c).getText() != null && row.getCells().getCell2(c).getMinHeight() < maxContentHeight)
                    {
                        row.getCells().getCell2(c).setStartLine(0);
                        row.getCells().getCell2(c).layoutHeight(maxContentHeight, maxHeight, firstCell);
                        // Only the first cell laid out again gets the first flag.
                        firstCell = false;
                    }
                    c++;
                } while(c < row.getCells().size());
            }
            row.setContentHeight(maxContentHeight);
        }
        return rowIndex;
    }

    // Returns how many rows beyond rowIndex are covered by row spans, or Integer.MIN_VALUE if none.
    private int computeSpanExtent(Row2 row, int rowIndex)
    {
        boolean taggable = TaggablePageElement.strictTagging;
        int end = rowIndex;
        int extra = 0;
        int next = rowIndex;
        // Follows spans transitively: after each pass, row becomes the row at the new end, so a
        // cell there that spans further pushes end again. For example, with rowIndex 2 and a cell
        // at row 2 spanning 3 rows, more is 3 + 2 - 1 - 2 = 2, end becomes 4, and row 4's cells
        // are checked next.
        do
        {
            int current = next;
            int passEnd = end;
            int c = 0;
            if(taggable || c < row.getCells().size())
            {
                do
                {
                    if(row.getCells().getCell2(c).getRowSpan() > 1
                            && row.getCells().getCell2(c).getRowSpan() + row.getCells().getCell2(c).getRowIndex() > passEnd)
                    {
                        int more = row.getCells().getCell2(c).getRowSpan() + row.getCells().getCell2(c).getRowIndex() - 1
                                - passEnd;
                        if(extra < more)
                        {
                            extra = more;
                        }
                        end = passEnd + extra;
                    }
                    c++;
                } while(c < row.getCells().size());
            }
            // A span reaching past the table is cut at the last row.
            if(end >= _rows.size())
            {
                end = _rows.size() - 1;
            }
            if(end > rowIndex)
            {
                row = _rows.getRow2(end);
            }
            // The walk stops once a pass no longer moves end past the row just checked.
            if(current == end)
            {
                break;
            }
            next = current + 1;
        } while(next <= end);
        return end > rowIndex ? end - rowIndex : Integer.MIN_VALUE;
    }

    /**
     * Lays out a row whose spanning cells carry its group past the page. It first counts the
     * following rows, up to the span of row rowIndex + 1, that still fit under usedHeight plus
     * this row's content, leaving lastFit at the last one. If none fit, an all-splittable row is
     * line-fitted, a partly splittable row is split through canSplitRow, and otherwise lastFit is
     * set to rowIndex + 1 so at least one more row is taken. The range is then widened over
     * unsplittable spans, and splittable cells reaching past the end are cut to it.
     */
    private int layoutRowSplit(Row2 row, int rowIndex, float maxHeight, float usedHeight, IntRef spanStart)
    {
        boolean taggable = TaggablePageElement.strictTagging;
        DateState rowHeight = new DateState(0F);
        IntRef spanLimit = new IntRef(_rowSpanLimit);
        BoolRef fits = new BoolRef(false);
        float heightSum = usedHeight + row.getContentHeight();
        int lastFit;
        if(heightSum < maxHeight)
        {
            int r = rowIndex + 1;
            lastFit = rowIndex;
            // The bound comes from the span count of the row after rowIndex, which is that row's
            // countdown inside the group as set by computeRowSpans.
            if(taggable || r < rowIndex + 1 + _rows.getRow2(rowIndex + 1).getRowSpan())
            {
                while(_rows.getRow2(r).getActualRowHeight() + heightSum <= maxHeight)
                {
                    heightSum = _rows.getRow2(r).getActualRowHeight() + heightSum;
                    lastFit = r;
                    r++;
                    if(r >= rowIndex + 1 + _rows.getRow2(rowIndex + 1).getRowSpan())
                    {
                        break;
                    }
                }
            }
        } else
        {
            lastFit = rowIndex;
        }
        if(rowIndex == lastFit)
        {
            if(isSplittableRowOf(row))
            {
                rowIndex = layoutRowCells(row, usedHeight, maxHeight, true, rowIndex, fits);
                _layoutChanged = true;
                _splitPending = false;
                return rowIndex;
            }
            if(canSplitRow(row, spanLimit, rowIndex, rowHeight))
            {
                float contentHeight;
                if(spanLimit.value == Integer.MIN_VALUE && rowHeight.value == 0.0F)
                {
                    contentHeight = computeRowHeight(row);
                    if(taggable)
                    {
                        contentHeight = rowHeight.value;
                    }
                } else
                {
                    contentHeight = rowHeight.value;
                }
                row.setContentHeight(contentHeight);
                applyRowSplitHeights(contentHeight, row, maxHeight - usedHeight);
                _layoutChanged = true;
                _splitPending = false;
                return rowIndex;
            }
            // The row can neither fit nor split, so at least the next row is included.
            lastFit = rowIndex + 1;
        }
        int next = rowIndex + 1;
        int end = lastFit;
        if(taggable || next <= end)
        {
            do
            {
                int current = next;
                int spanEnd = end;
                int c = 0;
                if(taggable || c < _rows.getRow2(current).getCells().size())
                {
                    do
                    {
                        // Same widening as computeRowEnd, except that a cell must span strictly
                        // past spanEnd to move it.
                        if(_rows.getRow2(current).getCells().getCell2(c).getColumnIndex() != -1
                                && _rows.getRow2(current).getCells().getCell2(c).getRowSpan() + current - 1 > spanEnd
                                && !_rows.getRow2(current).getCells().getCell2(c).getSplittable())
                        {
                            spanEnd = _rows.getRow2(current).getCells().getCell2(c).getRowSpan() + current - 1;
                            if(spanEnd >= _rows.size() - 1)
                            {
                                spanEnd = _rows.size() - 1;
                                current = spanEnd + 1;
                                _layoutChanged = false;
                                if(!taggable)
                                {
                                    break;
                                }
                            }
                        }
                        c++;
                    } while(c < _rows.getRow2(current).getCells().size());
                }
                next = current + 1;
                end = spanEnd;
            } while(next <= end);
        }
        // If the widening moved end past lastFit, the break falls at the last row of rowIndex's
        // own group instead of cutting cells.
        if(lastFit != end && end >= row.getRowSpan())
        {
            rowIndex = _rows.getRow2(rowIndex).getRowSpan() + rowIndex - 1;
            return rowIndex;
        }
        int r = rowIndex + 1;
        if(taggable || r <= end)
        {
            do
            {
                int c = 0;
                if(taggable || c < _rows.getRow2(r).getCells().size())
                {
                    do
                    {
                        if(_rows.getRow2(r).getCells().getCell2(c).getColumnIndex() != -1
                                && _rows.getRow2(r).getCells().getCell2(c).getRowSpan() + r - 1 > end
                                && _rows.getRow2(r).getCells().getCell2(c).getSplittable())
                        {
                            if(spanStart.value == Integer.MIN_VALUE)
                            {
                                spanStart.value = r;
                            }
                            // A splittable cell crossing the break is laid out to the raw height
                            // of rows r through end and keeps that as its explicit height, so it
                            // is drawn cut at the page end.
                            float spanHeight = getRowHeightRange(r, end);
                            _rows.getRow2(r).getCells().getCell2(c).layoutHeight(spanHeight, maxHeight - usedHeight, false);
                            _rows.getRow2(r).getCells().getCell2(c).setExplicitHeight(spanHeight);
                        }
                        c++;
                    } while(c < _rows.getRow2(r).getCells().size());
                }
                r++;
            } while(r <= end);
        }
        // Nothing beyond the row itself was placed, so the split is no longer pending.
        if(end == rowIndex)
        {
            _splitPending = false;
        }
        rowIndex = end;
        return rowIndex;
    }

    /**
     * Combines a column border with its fallback: a null first argument returns the fallback
     * object itself, otherwise a new border is built from both.
     */
    private Border mergeBorders(Border border, Border border1)
    {
        Border border2 = null;
        if(border == null)
        {
            border2 = border1;
        } else
        {
            border2 = new Border(border, border1);
        }
        return border2;
    }

    /**
     * Resolves a border through three levels: border is the base (column) level, border1 the row
     * default and border2 the cell's own. With neither of the upper two, the base is returned as
     * is. With one, a new border is built from it and the base. With both, the cell and row levels
     * are combined and the base is merged in with mergeFrom.
     */
    private static Border mergeBorderChain(Border border, Border border1, Border border2)
    {
        if(border2 == null && border1 == null)
        {
            return border;
        }
        if(border2 == null)
        {
            return new Border(border1, border);
        }
        if(border1 == null)
        {
            return new Border(border2, border);
        } else
        {
            Border border3 = new Border(border2, border1);
            border3.mergeFrom(border);
            return border3;
        }
    }

    /**
     * Padding counterpart of mergeBorders: null returns the fallback object itself, otherwise a
     * new padding is built from both.
     */
    private CellPadding mergePadding(CellPadding cellpadding, CellPadding cellpadding1)
    {
        CellPadding cellpadding2 = null;
        if(cellpadding == null)
        {
            cellpadding2 = cellpadding1;
        } else
        {
            cellpadding2 = new CellPadding(cellpadding, cellpadding1);
        }
        return cellpadding2;
    }

    /**
     * Padding counterpart of mergeBorderChain, with the same three levels (base, row default,
     * cell) and the same cases; the last case merges the base in with mergeFrom.
     */
    private static CellPadding mergePaddingChain(CellPadding cellpadding, CellPadding cellpadding1, CellPadding cellpadding2)
    {
        if(cellpadding2 == null && cellpadding1 == null)
        {
            return cellpadding;
        }
        if(cellpadding2 == null)
        {
            return new CellPadding(cellpadding1, cellpadding);
        }
        if(cellpadding1 == null)
        {
            return new CellPadding(cellpadding2, cellpadding);
        } else
        {
            CellPadding cellpadding3 = new CellPadding(cellpadding2, cellpadding1);
            cellpadding3.mergeFrom(cellpadding);
            return cellpadding3;
        }
    }

    /**
     * Text style counterpart of mergeBorders: null returns the fallback style itself, otherwise a
     * new style is built from both.
     */
    private static TextStyle2 mergeTextStyles(TextStyle2 textstyle2, TextStyle2 textstyle2_1)
    {
        TextStyle2 textstyle2_2 = null;
        if(textstyle2 == null)
        {
            textstyle2_2 = textstyle2_1;
        } else
        {
            textstyle2_2 = new TextStyle2(textstyle2, textstyle2_1);
        }
        return textstyle2_2;
    }

    /**
     * Text style counterpart of mergeBorderChain; when both the row and cell styles are present
     * they are combined and then inheritFrom fills in the base style.
     */
    private static TextStyle2 mergeTextStyleChain(TextStyle2 textstyle2, TextStyle2 textstyle2_1, TextStyle2 textstyle2_2)
    {
        if(textstyle2_2 == null && textstyle2_1 == null)
        {
            return textstyle2;
        }
        if(textstyle2_2 == null)
        {
            return new TextStyle2(textstyle2_1, textstyle2);
        }
        if(textstyle2_1 == null)
        {
            return new TextStyle2(textstyle2_2, textstyle2);
        } else
        {
            TextStyle2 textstyle2_3 = new TextStyle2(textstyle2_2, textstyle2_1);
            textstyle2_3.inheritFrom(textstyle2);
            return textstyle2_3;
        }
    }

    /**
     * Lays out each placed splittable cell of a row to contentHeight within availableHeight. A
     * text cell is cut with layoutHeight (only the first text cell gets the first flag), marked
     * spanned, and marked not ended if lines remain. An element cell taller than the row stretches
     * the row's content height; only an element that already fits is marked ended. Empty and
     * unplaced cells are marked ended, and unsplittable cells with content are left alone.
     */
    private void applyRowSplitHeights(float contentHeight, Row2 row, float availableHeight)
    {
        boolean taggable = TaggablePageElement.strictTagging;
        int index = 0;
        boolean first = true;
        if(!taggable && index >= row.getCells().size())
        {
            return;
        }
        do
        {
            if(row.getCells().getCell2(index).getColumnIndex() != -1)
            {
                cell:
                {
                    if(row.getCells().getCell2(index).getSplittable())
                    {
                        if(row.getCells().getCell2(index).getText() != null)
                        {
                            row.getCells().getCell2(index).layoutHeight(contentHeight, availableHeight, first);
                            row.getCells().getCell2(index).setSpanned(true);
                            if(row.getCells().getCell2(index).getEndLine() != row.getCells().getCell2(index).getTextLines().size())
                            {
                                row.getCells().getCell2(index).setLineEnded(false);
                            }
                            if(!taggable)
                            {
                                first = false;
                                break cell;
                            }
                            first = false;
                        }
                        if(row.getCells().getCell2(index).getElement() != null)
                        {
                            float elementHeight = row.getCells().getCell2(index).getContentHeight();
                            row.getCells().getCell2(index).setSpanned(true);
                            if(row.getContentHeight() < elementHeight)
                            {
                                row.setContentHeight(elementHeight);
                                if(taggable)
                                {
                                    row.getCells().getCell2(index).setLineEnded(true);
                                }
                            } else
                            {
                                row.getCells().getCell2(index).setLineEnded(true);
                            }
                        }
                    }
                }
                if(row.getCells().getCell2(index).getText() == null && row.getCells().getCell2(index).getElement() == null)
                {
                    row.getCells().getCell2(index).setLineEnded(true);
                    if(taggable)
                    {
                        row.getCells().getCell2(index).setLineEnded(true);
                    }
                }
            } else
            {
                row.getCells().getCell2(index).setLineEnded(true);
            }
            index++;
        } while(index < row.getCells().size());
    }

    /**
     * Decides whether a row that mixes splittable and unsplittable cells can be split. A row with
     * no splittable cell, or whose splittable cells do not span as far as its longest unsplittable
     * span (hasSplittableRowSpan), gives false. If canSplitRowSpan agrees, the answer is true;
     * otherwise a splittable cell matching the span limit decides by comparing its content with
     * the height of the rows in that limit.
     */
    private boolean canSplitRow(Row2 row, IntRef spanLimit, int rowIndex, DateState rowHeight)
    {
        boolean result = false;
        boolean taggable = TaggablePageElement.strictTagging;
        int index = 0;
        boolean hasSplittableCell = false;
        if(taggable || index < row.getCells().size())
        {
            do
            {
                if(row.getCells().getCell2(index).getSplittable())
                {
                    hasSplittableCell = true;
                    if(!taggable)
                    {
                        break;
                    }
                }
                index++;
            } while(index < row.getCells().size());
        }
        if(!hasSplittableCell)
        {
            result = hasSplittableCell;
        } else if(hasSplittableRowSpan(row))
        {
            if(!canSplitRowSpan(row, spanLimit, rowHeight, rowIndex))
            {
                int c = 0;
                if(taggable || c < row.getCells().size())
                {
                    do
                    {
                        float spanHeight = 0.0F;
                        // A cell qualifies if its span equals the limit, or exceeds it when the
                        // limit is above 1; the limit here is the largest unsplittable span that
                        // canSplitRowSpan wrote into spanLimit.
                        if(row.getCells().getCell2(c).getSplittable() && (row.getCells().getCell2(c).getRowSpan()
                                == spanLimit.value || row.getCells().getCell2(c).getRowSpan() > spanLimit.value && spanLimit.value > 1))
                        {
                            _lastSplitRow = row.getCells().getCell2(c).getRowSpan();
                            int r = rowIndex;
                            if(taggable || r < spanLimit.value + rowIndex)
                            {
                                do
                                {
                                    // Heights of the rows inside the limit are reset and span
                                    // heights expanded again before they are summed, so the sum
                                    // uses fresh values.
                                    _rows.getRow2(r).resetHeights();
                                    r++;
                                } while(r < spanLimit.value + rowIndex);
                            }
                            row.adjustSpanHeights(rowIndex);
                            int r2 = rowIndex;
                            if(taggable || r2 < spanLimit.value + rowIndex)
                            {
                                do
                                {
                                    spanHeight += _rows.getRow2(r2).getContentHeight() + _cellSpacing;
                                    r2++;
                                } while(r2 < spanLimit.value + rowIndex);
                            }
                            // The sum adds one spacing per row, and the last one is taken back;
                            // for example, rows of 20 and 30 with spacing 2 give 22 + 32 - 2 = 52,
                            // and a cell taller than 52 makes the row splittable.
                            float availableHeight = spanHeight - _cellSpacing;
                            if(row.getCells().getCell2(c).getContentHeight() > availableHeight)
                            {
                                new DateState(availableHeight);
                                return true;
                            }
                        }
                        c++;
                    } while(c < row.getCells().size());
                }
                return result;
            }
            result = true;
        }
        return result;
    }

    /**
     * Raises spanLimit to the largest row span among the unsplittable cells and puts the height of
     * the row's unsplittable text and elements (computeRowHeight) into rowHeight. A zero height
     * allows the split. Otherwise the split is allowed only when the limit is 1 and some
     * splittable cell either spans exactly one row and is at least as tall as rowHeight, or spans
     * more than one row. A spanLimit that starts at Integer.MIN_VALUE stays there if the row has
     * no unsplittable cell.
     */
    private boolean canSplitRowSpan(Row2 row, IntRef spanLimit, DateState rowHeight, int rowIndex)
    {
        boolean canSplit = false;
        boolean taggable = TaggablePageElement.strictTagging;
        // Cleared before each check.
        _rowSpanLimit = 0;
        scan:
        {
            int index = 0;
            if(!taggable && index >= row.getCells().size())
            {
                break scan;
            }
            do
            {
                if(!row.getCells().getCell2(index).getSplittable() && spanLimit.value < row.getCells().getCell2(index).getRowSpan())
                {
                    spanLimit.value = row.getCells().getCell2(index).getRowSpan();
                }
                index++;
            } while(index < row.getCells().size());
        }
        rowHeight.value = computeRowHeight(row);
        if(rowHeight.value == 0.0F)
        {
            canSplit = true;
        } else
        {
            int index = 0;
            if(!taggable && index >= row.getCells().size())
            {
                return canSplit;
            }
            do
            {
                if(row.getCells().getCell2(index).getSplittable() && row.getCells().getCell2(index).getRowSpan() >= spanLimit.value)
                {
                    if(row.getCells().getCell2(index).getRowSpan() == spanLimit.value)
                    {
                        if(spanLimit.value == 1 && !(rowHeight.value > row.getCells().getCell2(index).getContentHeight()))
                        {
                            return true;
                        }
                    } else if(row.getCells().getCell2(index).getRowSpan() > spanLimit.value && spanLimit.value == 1)
                    {
                        return true;
                    }
                }
                index++;
            } while(index < row.getCells().size());
        }
        return canSplit;
    }

    /**
     * Measures the row's unsplittable content and stores it as the row's content height. Returns
     * true if that height is zero, or if some splittable cell is at least as tall as it; returns
     * false otherwise, including for a row with no cells and non-zero height.
     */
    private boolean fitRowHeight(DateState rowHeight, int rowIndex)
    {
        boolean fits = false;
        rowHeight.value = computeRowHeight(_rows.getRow2(rowIndex));
        _rows.getRow2(rowIndex).setContentHeight(rowHeight.value);
        if(rowHeight.value != 0.0F)
        {
            int index = 0;
            if(!TaggablePageElement.strictTagging && index >= _rows.getRow2(rowIndex).getCells().size())
            {
                return fits;
            }
            do
            {
                if(_rows.getRow2(rowIndex).getCells().getCell2(index).getSplittable()
                        && !(rowHeight.value > _rows.getRow2(rowIndex).getCells().getCell2(index).getContentHeight()))
                {
                    return true;
                }
                index++;
            } while(index < _rows.getRow2(rowIndex).getCells().size());
            return fits;
        }
        return true;
    }

    /**
     * For each row from startRow to endRow, lays out every placed splittable cell whose span
     * reaches endRow to the raw height of its rows through endRow, and records the first such row
     * in spanStart if none is set yet. Returns endRow.
     */
    private int findBreakRowDown(int startRow, int endRow, IntRef spanStart, float maxHeight)
    {
        boolean taggable = TaggablePageElement.strictTagging;
        int latestRow = Integer.MIN_VALUE;
        if(taggable || startRow <= endRow)
        {
            do
            {
                int c = 0;
                if(taggable || c < _rows.getRow2(startRow).getCells().size())
                {
                    do
                    {
                        if(_rows.getRow2(startRow).getCells().getCell2(c).getColumnIndex() != -1
                                && _rows.getRow2(startRow).getCells().getCell2(c).getRowSpan() + startRow - 1 >= endRow
                                && _rows.getRow2(startRow).getCells().getCell2(c).getSplittable())
                        {
                            if(spanStart.value == Integer.MIN_VALUE)
                            {
                                spanStart.value = startRow;
                            }
                            float spanHeight = getRowHeightRange(startRow, endRow);
                            _rows.getRow2(startRow).getCells().getCell2(c).layoutHeight(spanHeight, maxHeight, false);
                            if(latestRow == Integer.MIN_VALUE || latestRow < startRow)
                            {
                                latestRow = startRow;
                            }
                        }
                        c++;
                    } while(c < _rows.getRow2(startRow).getCells().size());
                }
                startRow++;
            } while(startRow <= endRow);
        }
        return endRow;
    }

    /**
     * Last row index covered by any cell of the row, computed as row index plus row span minus 1;
     * for example, a cell at row 4 spanning 3 rows gives 6. A row with no cells gives -1.
     */
    private int getMaxRowSpanEnd(Row2 row)
    {
        int maxRowSpanEnd = -1;
        int index = 0;
        if(TaggablePageElement.strictTagging || index < row.getCells().size())
        {
            do
            {
                if(row.getCells().getCell2(index).getRowIndex() + row.getCells().getCell2(index).getRowSpan() - 1 > maxRowSpanEnd)
                {
                    maxRowSpanEnd = row.getCells().getCell2(index).getRowSpan() + row.getCells().getCell2(index).getRowIndex() - 1;
                }
                index++;
            } while(index < row.getCells().size());
        }
        return maxRowSpanEnd;
    }

    /**
     * End row of the shortest unsplittable span starting at rowIndex; for example, unsplittable
     * spans of 3 and 2 at row 5 give 6.
     */
    private int getRowEndWithMinSpan(Row2 row, int rowIndex)
    {
        int minRowSpan = Integer.MAX_VALUE;
        int index = 0;
        if(TaggablePageElement.strictTagging || index < row.getCells().size())
        {
            do
            {
                if(!row.getCells().getCell2(index).getSplittable() && minRowSpan > row.getCells().getCell2(index).getRowSpan())
                {
                    minRowSpan = row.getCells().getCell2(index).getRowSpan();
                }
                index++;
            } while(index < row.getCells().size());
        }
        return rowIndex + minRowSpan - 1;
    }

    // False when a non-splittable spanning cell reaches into endRow.
    private boolean isBreakAllowed(int endRow, int startRow)
    {
        // Checks rows startRow to endRow - 1 for placed unsplittable cells whose span reaches
        // endRow, then endRow itself. For endRow the test rowSpan + endRow - 1 >= endRow holds for
        // any span of 1 or more, so any placed unsplittable cell in endRow blocks the break.
        boolean taggable = TaggablePageElement.strictTagging;
        if(taggable || startRow < endRow)
        {
            do
            {
                int c = 0;
                if(taggable || c < _rows.getRow2(startRow).getCells().size())
                {
                    do
                    {
                        if(_rows.getRow2(startRow).getCells().getCell2(c).getColumnIndex() != -1
                                && _rows.getRow2(startRow).getCells().getCell2(c).getRowSpan() + startRow - 1 >= endRow
                                && !_rows.getRow2(startRow).getCells().getCell2(c).getSplittable())
                        {
                            return false;
                        }
                        c++;
                    } while(c < _rows.getRow2(startRow).getCells().size());
                }
                startRow++;
            } while(startRow < endRow);
        }
        int c = 0;
        if(taggable || c < _rows.getRow2(endRow).getCells().size())
        {
            do
            {
                if(_rows.getRow2(endRow).getCells().getCell2(c).getColumnIndex() != -1
                        && _rows.getRow2(endRow).getCells().getCell2(c).getRowSpan() + endRow - 1 >= endRow
                        && !_rows.getRow2(endRow).getCells().getCell2(c).getSplittable())
                {
                    return false;
                }
                c++;
            } while(c < _rows.getRow2(endRow).getCells().size());
        }
        return true;
    }

    /**
     * Like findBreakRowDown, but a cell must span strictly past endRow to be laid out. Returns the
     * last start row where such a cell was found, or Integer.MIN_VALUE if none was, which is the
     * signal findBreakRowBelow tests for.
     */
    private int findBreakRowDownStrict(int startRow, int endRow, IntRef spanStart, float maxHeight)
    {
        boolean taggable = TaggablePageElement.strictTagging;
        int latestRow = Integer.MIN_VALUE;
        if(taggable || startRow <= endRow)
        {
            do
            {
                int c = 0;
                if(taggable || c < _rows.getRow2(startRow).getCells().size())
                {
                    do
                    {
                        if(_rows.getRow2(startRow).getCells().getCell2(c).getColumnIndex() != -1
                                && _rows.getRow2(startRow).getCells().getCell2(c).getRowSpan() + startRow - 1 > endRow
                                && _rows.getRow2(startRow).getCells().getCell2(c).getSplittable())
                        {
                            if(spanStart.value == Integer.MIN_VALUE)
                            {
                                spanStart.value = startRow;
                            }
                            float spanHeight = getRowHeightRange(startRow, endRow);
                            _rows.getRow2(startRow).getCells().getCell2(c).layoutHeight(spanHeight, maxHeight, false);
                            if(latestRow == Integer.MIN_VALUE || latestRow < startRow)
                            {
                                latestRow = startRow;
                            }
                        }
                        c++;
                    } while(c < _rows.getRow2(startRow).getCells().size());
                }
                startRow++;
            } while(startRow <= endRow);
        }
        return latestRow;
    }

    /**
     * One past the highest row index among the row's cells, or Integer.MIN_VALUE for a row with no
     * cells; layoutRowAt uses it to step to the row after a finished row.
     */
    private int getNextRowIndex(Row2 row)
    {
        int maxRowIndex = Integer.MIN_VALUE;
        int index = 0;
        if(TaggablePageElement.strictTagging || index < row.getCells().size())
        {
            do
            {
                if(maxRowIndex < row.getCells().getCell2(index).getRowIndex())
                {
                    maxRowIndex = row.getCells().getCell2(index).getRowIndex();
                }
                index++;
            } while(index < row.getCells().size());
        }
        return maxRowIndex >= 0 ? maxRowIndex + 1 : maxRowIndex;
    }

    // Like isBreakAllowed, but a cell in endRow only blocks when it spans past endRow.
    private boolean isBreakAllowedStrict(int endRow, int startRow)
    {
        // In endRow itself, a span of exactly 1 passes this test, so only cells reaching past
        // endRow block the break.
        boolean taggable = TaggablePageElement.strictTagging;
        if(taggable || startRow < endRow)
        {
            do
            {
                int c = 0;
                if(taggable || c < _rows.getRow2(startRow).getCells().size())
                {
                    do
                    {
                        if(_rows.getRow2(startRow).getCells().getCell2(c).getColumnIndex() != -1
                                && _rows.getRow2(startRow).getCells().getCell2(c).getRowSpan() + startRow - 1 >= endRow
                                && !_rows.getRow2(startRow).getCells().getCell2(c).getSplittable())
                        {
                            return false;
                        }
                        c++;
                    } while(c < _rows.getRow2(startRow).getCells().size());
                }
                startRow++;
            } while(startRow < endRow);
        }
        int c = 0;
        if(taggable || c < _rows.getRow2(endRow).getCells().size())
        {
            do
            {
                if(_rows.getRow2(endRow).getCells().getCell2(c).getColumnIndex() != -1
                        && _rows.getRow2(endRow).getCells().getCell2(c).getRowSpan() + endRow - 1 > endRow
                        && !_rows.getRow2(endRow).getCells().getCell2(c).getSplittable())
                {
                    return false;
                }
                c++;
            } while(c < _rows.getRow2(endRow).getCells().size());
        }
        return true;
    }

    /**
     * Height of the content that cannot be split: the tallest content among placed cells that are
     * unsplittable and have text, or that hold an element, whether splittable or not. As a side
     * effect, cells with neither text nor element, and unplaced cells, are marked ended, so
     * splittableCellsEnded ignores them later.
     */
    private float computeRowHeight(Row2 row)
    {
        float computedHeight = 0.0F;
        getMaxRowSpan(row);
        int index = 0;
        if(TaggablePageElement.strictTagging || index < row.getCells().size())
        {
            do
            {
                if(row.getCells().getCell2(index).getColumnIndex() != -1 && (!row.getCells().getCell2(index).getSplittable()
                        && row.getCells().getCell2(index).getText() != null
                        || row.getCells().getCell2(index).getElement() != null))
                {
                    float contentHeight = row.getCells().getCell2(index).getContentHeight();
                    if(computedHeight < contentHeight)
                    {
                        computedHeight = contentHeight;
                    }
                }
                if(row.getCells().getCell2(index).getText() == null && row.getCells().getCell2(index).getElement() == null
                        || row.getCells().getCell2(index).getColumnIndex() == -1)
                {
                    row.getCells().getCell2(index).setLineEnded(true);
                }
                index++;
            } while(index < row.getCells().size());
        }
        return computedHeight;
    }

    /**
     * Moves a break down when a spanned cell in rowIndex reaches past it and the row's content
     * height exceeds its actual height. The excess is used up row by row from rowIndex. Each row
     * that has no multi-row cell and whose actual height fits within what is left is set to its
     * actual height and moves the result down one row. For example, an excess of 30 over rows of
     * 20 and 15 moves the break by one and leaves 10, which does not cover the 15.
     */
    private int distributeRowHeight(int rowIndex, int endRow)
    {
        boolean taggable = TaggablePageElement.strictTagging;
        int index = 0;
        int adjustedRowIndex = rowIndex;
        if(taggable || index < _rows.getRow2(rowIndex).getCells().size())
        {
            do
            {
                float contentHeight = _rows.getRow2(rowIndex).getContentHeight();
                if(_rows.getRow2(rowIndex).getCells().getCell2(index).isSpanned() && _rows.getRow2(rowIndex).getCells().getCell2(index).getRowSpan()
                        + _rows.getRow2(rowIndex).getCells().getCell2(index).getRowIndex() - 1 > rowIndex && contentHeight > _rows.getRow2(rowIndex).getActualRowHeight())
                {
                    float spanHeightDifference = contentHeight - _rows.getRow2(rowIndex).getActualRowHeight();
                    int currentRow = rowIndex;
                    if(taggable || currentRow <= endRow)
                    {
                        do
                        {
                            step:
                            {
                                if(spanHeightDifference >= _rows.getRow2(currentRow).getActualRowHeight() && !hasRowSpan(currentRow))
                                {
                                    spanHeightDifference -= _rows.getRow2(currentRow).getActualRowHeight();
                                    _rows.getRow2(currentRow).setContentHeight(_rows.getRow2(currentRow).getActualRowHeight());
                                    adjustedRowIndex++;
                                    if(!taggable)
                                    {
                                        break step;
                                    }
                                }
                                // At the first row not fully covered, or with a multi-row cell,
                                // the cell index is pushed to the end so that the outer loop over
                                // cells also stops.
                                index = _rows.getRow2(rowIndex).getCells().size();
                                if(!taggable)
                                {
                                    break;
                                }
                            }
                            currentRow++;
                        } while(currentRow <= endRow);
                    }
                }
                index++;
            } while(index < _rows.getRow2(rowIndex).getCells().size());
        }
        return adjustedRowIndex;
    }

    /**
     * Raw heights of rows i through j - 1 plus the content height of row j; for example, i = 2 and
     * j = 4 give raw(2) + raw(3) + content(4).
     */
    private float getHeightBetween(int i, int j)
    {
        float accumulatedHeight = 0.0F;
        if(TaggablePageElement.strictTagging || i < j)
        {
            do
            {
                accumulatedHeight += _rows.getRow2(i).getRawHeight();
            } while(++i < j);
        }
        return accumulatedHeight + _rows.getRow2(j).getContentHeight();
    }

    /**
     * Largest row span among unsplittable cells, never less than 1.
     */
    private int getMaxRowSpan(Row2 row)
    {
        int maxSpan = 1;
        int index = 0;
        if(TaggablePageElement.strictTagging || index < row.getCells().size())
        {
            do
            {
                if(!row.getCells().getCell2(index).getSplittable() && row.getCells().getCell2(index).getRowSpan() > maxSpan)
                {
                    maxSpan = row.getCells().getCell2(index).getRowSpan();
                }
                index++;
            } while(index < row.getCells().size());
        }
        return maxSpan;
    }

    /**
     * Used when automatic row heights are off: makes sure cell styles exist, resets the heights of
     * every row from startRow on, and only then expands span heights row by row, passing each row
     * its own index, before clearing _rowsDirty.
     */
    private void layoutRowsFrom(int startRow)
    {
        boolean taggable = TaggablePageElement.strictTagging;
        ensureCellStyles();
        int r = startRow;
        if(taggable || r < _rows.size())
        {
            do
            {
                _rows.getRow2(r).resetHeights();
                r++;
            } while(r < _rows.size());
        }
        int index = startRow;
        if(taggable || startRow < _rows.size())
        {
            do
            {
                _rows.getRow2(startRow).expandSpanHeights(index);
                startRow++;
                index++;
            } while(startRow < _rows.size());
        }
        _rowsDirty = false;
    }

    /**
     * Sum of raw heights of rows i through j inclusive; for example, rows of 10, 12 and 8 from 3
     * to 5 give 30.
     */
    private float getRowHeightRange(int i, int j)
    {
        float totalHeight = 0.0F;
        if(TaggablePageElement.strictTagging || i <= j)
        {
            do
            {
                totalHeight += _rows.getRow2(i).getRawHeight();
            } while(++i <= j);
        }
        return totalHeight;
    }

    /**
     * True if any cell of the row spans more than one row.
     */
    private boolean hasRowSpan(int rowIndex)
    {
        boolean result = false;
        int index = 0;
        if(TaggablePageElement.strictTagging || index < _rows.getRow2(rowIndex).getCells().size())
        {
            do
            {
                if(_rows.getRow2(rowIndex).getCells().getCell2(index).getRowSpan() > 1)
                {
                    result = true;
                    break;
                }
                index++;
            } while(index < _rows.getRow2(rowIndex).getCells().size());
        }
        return result;
    }

    /**
     * True when some splittable cell spans at least as many rows as the longest unsplittable cell,
     * whose span is 0 if there is none. For example, unsplittable spans of 2 with a splittable
     * span of 3 give true, but a splittable span of 1 gives false. A row with no cells gives
     * false.
     */
    private boolean hasSplittableRowSpan(Row2 row)
    {
        boolean result = true;
        int index = 0;
        boolean taggable = TaggablePageElement.strictTagging;
        int maxRowSpan = 0;
        int c = 0;
        if(taggable || c < row.getCells().size())
        {
            do
            {
                if(!row.getCells().getCell2(c).getSplittable() && maxRowSpan < row.getCells().getCell2(c).getRowSpan())
                {
                    maxRowSpan = row.getCells().getCell2(c).getRowSpan();
                }
                c++;
            } while(c < row.getCells().size());
        }
        boolean hasValidSpan = false;
        if(!taggable && index >= row.getCells().size())
        {
            return hasValidSpan;
        }
        do
        {
            if(row.getCells().getCell2(index).getSplittable())
            {
                if(row.getCells().getCell2(index).getRowSpan() > maxRowSpan)
                {
                    return result;
                }
                if(row.getCells().getCell2(index).getRowSpan() == maxRowSpan)
                {
                    if(!taggable)
                    {
                        return result;
                    }
                    hasValidSpan = true;
                }
                if(row.getCells().getCell2(index).getRowSpan() < maxRowSpan) {}
            }
            index++;
        } while(index < row.getCells().size());
        result = hasValidSpan;
        return result;
    }

    /**
     * True only for a row that has cells and where all of them are splittable; unlike
     * allCellsSplittable, an empty row gives false.
     */
    private boolean isSplittableRowOf(Row2 row)
    {
        int index = 0;
        if(TaggablePageElement.strictTagging || index < row.getCells().size())
        {
            do
            {
                if(!row.getCells().getCell2(index).getSplittable())
                {
                    return false;
                }
                index++;
            } while(index < row.getCells().size());
        }
        return row.getCells().size() != 0;
    }

    boolean isColumnSpanPending()
    {
        return _columnSpanPending;
    }

    boolean isAutoRowHeights()
    {
        return _autoRowHeights;
    }

    /**
     * Sums span group heights from row 0 until the group just counted reaches _rowCount. Groups
     * are never cut, so with _rowCount 2 and row 0 spanning 3 rows, all three rows are counted and
     * _lastRowIndex becomes 3.
     */
    void computeTotalHeight()
    {
        float heightAccumulator = 0.0F;
        int rowIndex = 0;
        if(TaggablePageElement.strictTagging || rowIndex < _rowCount)
        {
            while(rowIndex < _rows.size())
            {
                heightAccumulator += getRowSpanHeight(rowIndex);
                rowIndex = rowIndex + (_rows.getRow2(rowIndex).getRowSpan() - 1) + 1;
                if(rowIndex >= _rowCount)
                {
                    break;
                }
            }
        }
        _totalHeight = heightAccumulator;
        _lastRowIndex = rowIndex;
        _heightDirty = false;
    }

    /**
     * Width counterpart of computeTotalHeight: adds whole column span groups until _columnCount
     * columns are covered, and stores the width and the next column index.
     */
    void computeTotalWidth()
    {
        float widthAccumulator = 0.0F;
        int columnIndex = 0;
        if(TaggablePageElement.strictTagging || columnIndex < _columnCount)
        {
            while(columnIndex < _columns.size())
            {
                widthAccumulator += getColumnSpanWidth(columnIndex);
                columnIndex = columnIndex + (_columns.getColumn2(columnIndex).getColumnSpan() - 1) + 1;
                if(columnIndex >= _columnCount)
                {
                    break;
                }
            }
        }
        _totalWidth = widthAccumulator;
        _lastColumnIndex = columnIndex;
        _widthDirty = false;
    }

    /**
     * Works out the row spans group by group. A group's first row gets a span running to the
     * farthest row reached by any cell of any row already in the group, with cell spans cut at the
     * table end, and the rows after it count down. For example, in 5 rows a cell in row 0 spanning
     * 2 and one in row 1 spanning 3 give row 0 a span of 4 and rows 1 to 3 spans of 3, 2 and 1;
     * the next group starts at row 4.
     */
    void computeRowSpans()
    {
        boolean taggable = TaggablePageElement.strictTagging;
        int rowIterator = 0;
        if(taggable || rowIterator < _rows.size())
        {
            do
            {
                Row2 currentRow = _rows.getRow2(rowIterator);
                currentRow.setRowSpan(1);
                int rowIterator2 = rowIterator;
                int maxRowSpanEnd = rowIterator;
                do
                {
                    int cellIndex = 0;
                    if(taggable || cellIndex < _rows.getRow2(rowIterator2).getCells().size())
                    {
                        do
                        {
                            Cell2 currentCell = _rows.getRow2(rowIterator2).getCells().getCell2(cellIndex);
                            if(currentCell != null && currentCell.getColumn() != -1)
                            {
                                int rowSpan = currentCell.getRowSpan();
                                if(rowIterator2 - 1 + rowSpan > _rows.size() - 1)
                                {
                                    // Cuts the cell's span until it ends at the last row; for
                                    // example, a span of 5 at row 3 of 5 rows becomes 2.
                                    for(; rowIterator2 - 1 + rowSpan > _rows.size() - 1; rowSpan--) {}
                                }
                                if(rowIterator2 - rowIterator + rowSpan > currentRow.getRowSpan())
                                {
                                    currentRow.setRowSpan(rowSpan + (rowIterator2 - rowIterator));
                                    if(currentRow.getRowSpan() + rowIterator - 1 > maxRowSpanEnd)
                                    {
                                        maxRowSpanEnd = currentRow.getRowSpan() + rowIterator - 1;
                                    }
                                }
                            }
                            cellIndex++;
                        } while(cellIndex < _rows.getRow2(rowIterator2).getCells().size());
                    }
                    rowIterator2++;
                } while(rowIterator2 <= maxRowSpanEnd);
                if(maxRowSpanEnd > rowIterator)
                {
                    int remainingRowSpan = currentRow.getRowSpan() - 1;
                    rowIterator++;
                    if(taggable || rowIterator <= maxRowSpanEnd)
                    {
                        do
                        {
                            _rows.getRow2(rowIterator).setRowSpan(remainingRowSpan);
                            rowIterator++;
                            remainingRowSpan--;
                        } while(rowIterator <= maxRowSpanEnd);
                    }
                }
                rowIterator = maxRowSpanEnd + 1;
            } while(rowIterator < _rows.size());
        }
        _rowSpansDirty = false;
    }

    /**
     * Column counterpart of computeRowSpans, reading the cell grid, so buildCellGrid must have
     * run. A cell is counted only in the slot matching its own column and row index, so the same
     * cell found in other slots does not add again. Column span groups get the same countdown as
     * row groups.
     */
    void computeColumnSpans()
    {
        boolean taggable = TaggablePageElement.strictTagging;
        int colIterator = 0;
        if(taggable || colIterator <= _columns.size() - 1)
        {
            do
            {
                Column2 currentColumn = _columns.getColumn2(colIterator);
                currentColumn.setColumnSpan(1);
                int colIterator2 = colIterator;
                int maxColumnSpanEnd = colIterator;
                do
                {
                    int cellIndex = 0;
                    if(taggable || cellIndex < _rows.size())
                    {
                        do
                        {
                            Cell2 currentCell = _cellGrid[colIterator2][cellIndex];
                            if(currentCell != null && currentCell.getColumn() != -1
                                    && currentCell.getColumn() == colIterator2 && currentCell.getRowIndex() == cellIndex)
                            {
                                int columnSpan = currentCell.getColumnSpan();
                                if(colIterator2 - 1 + columnSpan > _columns.size() - 1)
                                {
                                    for(; colIterator2 - 1 + columnSpan > _columns.size() - 1; columnSpan--) {}
                                }
                                if(colIterator2 - colIterator + columnSpan > currentColumn.getColumnSpan())
                                {
                                    currentColumn.setColumnSpan(columnSpan + (colIterator2 - colIterator));
                                    if(currentColumn.getColumnSpan() + colIterator - 1 > maxColumnSpanEnd)
                                    {
                                        maxColumnSpanEnd = currentColumn.getColumnSpan() + colIterator - 1;
                                    }
                                }
                            }
                            cellIndex++;
                        } while(cellIndex < _rows.size());
                    }
                    colIterator2++;
                } while(colIterator2 <= maxColumnSpanEnd);
                if(maxColumnSpanEnd > colIterator)
                {
                    int remainingColumnSpan = currentColumn.getColumnSpan() - 1;
                    colIterator++;
                    if(taggable || colIterator <= maxColumnSpanEnd)
                    {
                        do
                        {
                            _columns.getColumn2(colIterator).setColumnSpan(remainingColumnSpan);
                            colIterator++;
                            remainingColumnSpan--;
                        } while(colIterator <= maxColumnSpanEnd);
                    }
                }
                colIterator = maxColumnSpanEnd + 1;
            } while(colIterator <= _columns.size() - 1);
        }
        _columnSpanPending = false;
    }

    /**
     * Allocates a [column][row] grid for the current counts and has each row place its cells,
     * passing the row's index. It clears _gridDirty and then builds cell styles if none exist yet,
     * since those are resolved from the grid.
     */
    void buildCellGrid()
    {
        int[] dimensions = {_columns.size(), _rows.size()};
        _cellGrid = (Cell2[][])Array.newInstance(Cell2.class, dimensions);
        int rowIndex = 0;
        int columnIndex = 0;
        if(TaggablePageElement.strictTagging || rowIndex < _rows.size())
        {
            do
            {
                _rows.getRow2(rowIndex).placeCells(columnIndex, _cellGrid);
                rowIndex++;
                columnIndex++;
            } while(rowIndex < _rows.size());
        }
        _gridDirty = false;
        ensureCellStyles();
    }

    /**
     * Same as layoutRowsFrom(0): resets every row's heights and then expands span heights in row
     * order.
     */
    void resetRowHeights()
    {
        boolean taggable = TaggablePageElement.strictTagging;
        ensureCellStyles();
        int rowIndex = 0;
        if(taggable || rowIndex < _rows.size())
        {
            do
            {
                _rows.getRow2(rowIndex).resetHeights();
                rowIndex++;
            } while(rowIndex < _rows.size());
        }
        rowIndex = 0;
        int index = 0;
        if(taggable || rowIndex < _rows.size())
        {
            do
            {
                _rows.getRow2(rowIndex).expandSpanHeights(index);
                rowIndex++;
                index++;
            } while(rowIndex < _rows.size());
        }
        _rowsDirty = false;
    }

    /**
     * Formats are built once: column formats first, then per-cell formats from them, after which
     * the column formats are dropped. Passing null to setCellStyles makes the next call build them
     * again.
     */
    void ensureCellStyles()
    {
        if(_cellStyles == null)
        {
            initColumnStyles();
            buildCellStyles();
            _columnStyles = null;
        }
    }

    /**
     * Fills _cellStyles for every grid slot that holds a cell. A cell with no style, border or
     * padding of its own, in a row with no default, reuses its column's format object. Any other
     * cell gets a new format merged column, then row default, then cell, through the chain
     * helpers. Needs _cellGrid and _columnStyles sized for the current counts.
     */
    void buildCellStyles()
    {
        boolean taggable = TaggablePageElement.strictTagging;
        int[] dimensions = {_columns.size(), _rows.size()};
        _cellStyles = (CellFormat[][])Array.newInstance(CellFormat.class, dimensions);
        int columnIndex = 0;
        if(taggable || columnIndex < getColumns().size())
        {
            do
            {
                int rowIndex = 0;
                if(taggable || rowIndex < getRows().size())
                {
                    do
                    {
                        style:
                        {
                            if(_cellGrid[columnIndex][rowIndex] != null)
                            {
                                if(_cellGrid[columnIndex][rowIndex].getStyle() == null && _cellGrid[columnIndex][rowIndex].peekBorder() == null
                                        && _cellGrid[columnIndex][rowIndex].peekPadding() == null && _rows.getRow2(rowIndex).getDefault() == null)
                                {
                                    _cellStyles[columnIndex][rowIndex] = _columnStyles[columnIndex];
                                    if(!taggable)
                                    {
                                        break style;
                                    }
                                }
                                _cellStyles[columnIndex][rowIndex] = new CellFormat();
                                _cellStyles[columnIndex][rowIndex].setTextStyle(mergeTextStyleChain(_columnStyles[columnIndex].getTextStyle(),
                                        _rows.getRow2(rowIndex).getDefault() == null ? null : _rows.getRow2(rowIndex).getDefault().getTextStyle(),
                                        _cellGrid[columnIndex][rowIndex].getStyle()));
                                _cellStyles[columnIndex][rowIndex].setPadding(mergePaddingChain(_columnStyles[columnIndex].getPadding(),
                                        _rows.getRow2(rowIndex).getDefault() == null ? null : _rows.getRow2(rowIndex).getDefault().peekPadding(),
                                        _cellGrid[columnIndex][rowIndex].peekPadding()));
                                _cellStyles[columnIndex][rowIndex].setBorder(mergeBorderChain(_columnStyles[columnIndex].getBorder(),
                                        _rows.getRow2(rowIndex).getDefault() == null ? null : _rows.getRow2(rowIndex).getCellDefault().peekBorder(),
                                        _cellGrid[columnIndex][rowIndex].peekBorder()));
                            }
                        }
                        rowIndex++;
                    } while(rowIndex < getRows().size());
                }
                columnIndex++;
            } while(columnIndex < getColumns().size());
        }
    }

    /**
     * Width counterpart of findPageBreakRow. It brings the grid, row heights and total width up to
     * date, then adds each column span group's width plus one spacing. When _columnCount is
     * positive and startColumn is 0 it starts after the leading block, with _totalWidth already
     * counted. Returns the last column of the last group that fits. A first group wider than the
     * limit is returned whole so that each call makes progress, and an exact fit ends at that
     * group. For example, widths 100, 80 and 90 with limit 200 and no leading block give 100, 180
     * and 270, so the result is column 1.
     */
    int findColumnAtWidth(int startColumn, float maxWidth)
    {
        boolean taggable = TaggablePageElement.strictTagging;
        if(_gridDirty)
        {
            buildCellGrid();
        }
        if(_rowsDirty)
        {
            resetRowHeights();
        }
        _widthsValid = false;
        if(_widthDirty)
        {
            if(_rowSpansDirty)
            {
                computeRowSpans();
            }
            computeTotalWidth();
        }
        float widthSum = _totalWidth + 0.0F;
        int columnIndex;
        if(_columnCount > 0 && startColumn == 0)
        {
            columnIndex = _lastColumnIndex;
            if(taggable || columnIndex < _columns.size())
            {
                do
                {
                    widthSum += getColumnSpanWidth(columnIndex) + _cellSpacing;
                    if(widthSum > maxWidth + 0.001F)
                    {
                        if(columnIndex == _lastColumnIndex)
                        {
                            return columnIndex + (_columns.getColumn2(columnIndex).getColumnSpan() - 1);
                        }
                        return columnIndex - 1;
                    }
                    if(widthSum == maxWidth)
                    {
                        return columnIndex + _columns.getColumn2(columnIndex).getColumnSpan() - 1;
                    }
                    columnIndex = columnIndex + _columns.getColumn2(columnIndex).getColumnSpan() - 1 + 1;
                } while(columnIndex < _columns.size());
            }
            // No group overflowed, so the result is the last column.
            columnIndex--;
        } else
        {
            columnIndex = startColumn;
            if(taggable || columnIndex < _columns.size())
            {
                do
                {
                    widthSum += getColumnSpanWidth(columnIndex) + _cellSpacing;
                    if(widthSum > maxWidth + 0.001F)
                    {
                        if(columnIndex == startColumn)
                        {
                            return columnIndex + (_columns.getColumn2(columnIndex).getColumnSpan() - 1);
                        }
                        return columnIndex - 1;
                    }
                    if(widthSum == maxWidth)
                    {
                        return columnIndex + _columns.getColumn2(columnIndex).getColumnSpan() - 1;
                    }
                    columnIndex = columnIndex + _columns.getColumn2(columnIndex).getColumnSpan() - 1 + 1;
                } while(columnIndex < _columns.size());
            }
            columnIndex--;
        }
        return columnIndex;
    }

    /**
     * Main vertical entry point. With no row, it builds the grid if needed, re-derives heights
     * when automatic heights are off, and runs findPageBreakRow from startRow. With a row, it lays
     * that row out with layoutRow, moves past it once its splittable cells have all ended, and
     * fills any space left using findRowForHeight or findPageBreakRow. Returns the last row index
     * kept on this page, cut down to the last table row.
     */
    int layoutRowAt(int startRow, float maxHeight, Row2 row, int rowIndex, IntRef spanStart)
    {
        boolean taggable = TaggablePageElement.strictTagging;
        int breakRow;
        layout:
        {
            if(row == null)
            {
                _pendingRowStart = false;
                if(_gridDirty)
                {
                    buildCellGrid();
                }
                if(!_autoRowHeights)
                {
                    layoutRowsFrom(startRow);
                }
                breakRow = findPageBreakRow(startRow, maxHeight, spanStart);
                _splitPending = true;
                if(!taggable)
                {
                    break layout;
                }
            }
            if(!_autoRowHeights)
            {
                row.setContentHeight(row.getActualRowHeight());
            }
            _splitPending = false;
            DateState usedHeight = new DateState(0F);
            breakRow = layoutRow(row, maxHeight, rowIndex, usedHeight);
            float rowHeight = usedHeight.value;
            if(breakRow > rowIndex)
            {
                // The break landed past rowIndex; if that row's splittable cells are all finished,
                // the result moves to the row after its highest cell row.
                if(splittableCellsEnded(_rows.getRow2(breakRow)))
                {
                    int nextRow = getNextRowIndex(_rows.getRow2(breakRow));
                    if(nextRow < 0)
                    {
                        return breakRow;
                    }
                    breakRow = nextRow;
                }
            } else if(splittableCellsEnded(row))
            {
                if(row.getCells().size() > 0)
                {
                    breakRow = getNextRowIndex(row);
                    if(taggable)
                    {
                        breakRow++;
                    }
                } else
                {
                    breakRow++;
                }
                // Moving past the row ran off the table, so the last row is returned with no
                // layout change.
                if(breakRow == _rows.size())
                {
                    _layoutChanged = false;
                    return breakRow - 1;
                }
            }
            boolean continued;
            resume:
            {
                if(!_splitPending)
                {
                    // The row finished without re-laying cells and left room, so more rows are
                    // taken: a row with cells goes through findRowForHeight with the height still
                    // free, and an empty row goes through findPageBreakRow.
                    if(!_layoutChanged && rowHeight < maxHeight)
                    {
                        _splitPending = true;
                        if(breakRow == _rows.size())
                        {
                            _splitPending = false;
                            return breakRow - 1;
                        }
                        _pendingRowStart = true;
                        if(row.getCells().size() > 0)
                        {
                            return findRowForHeight(breakRow, maxHeight - rowHeight, spanStart);
                        }
                        breakRow = findPageBreakRow(breakRow, maxHeight, spanStart);
                        if(!taggable)
                        {
                            continued = true;
                            break resume;
                        }
                        continued = true;
                    } else
                    {
                        continued = false;
                    }
                    _splitPending = false;
                    _pendingRowStart = false;
                    if(!taggable)
                    {
                        break resume;
                    }
                } else
                {
                    continued = false;
                }
                // Same filling step for the case where a split was already pending, using the
                // height left after this row.
                if(!_layoutChanged && rowHeight < maxHeight)
                {
                    if(breakRow == _rows.size())
                    {
                        return breakRow - 1;
                    }
                    _pendingRowStart = true;
                    breakRow = findPageBreakRow(breakRow, maxHeight - rowHeight, spanStart);
                    _pendingRowStart = false;
                    continued = true;
                }
            }
            // Nothing was placed beyond breakRow, so the row before it is returned as the last one
            // kept.
            if(_splitPending && !_layoutChanged && !continued)
            {
                return breakRow - 1;
            }
        }
        if(breakRow == _rows.size())
        {
            _layoutChanged = false;
            breakRow--;
        }
        return breakRow;
    }

    /**
     * Lays out one row placed below the leading row block, whose height _totalHeight is added
     * first. Without multi-row spans, an overflowing row is split in place, and a row that fits
     * has every cell marked ended at its full line count, with heightRef set to the total; for
     * example, _totalHeight 30, content 40 and limit 100 fit with heightRef 70. With spans, the
     * height of the following rows is included, and an overflow goes to layoutRowSplit; otherwise
     * the result is the farthest span end.
     */
    int layoutRow(Row2 row, float maxHeight, int rowIndex, DateState heightRef)
    {
        boolean taggable = TaggablePageElement.strictTagging;
        _layoutChanged = false;
        _heightsValid = false;
        float previousHeight = heightRef.value;
        DateState splitHeight = new DateState(0F);
        float heightSum = 0.0F + _totalHeight;
        BoolRef fits = new BoolRef(true);
        int lastRowIndex = _lastRowIndex;
        int spanExtent = computeSpanExtent(row, rowIndex);
        if(spanExtent == Integer.MIN_VALUE)
        {
            float totalHeight = heightSum + row.getContentHeight();
            if(totalHeight > 0.001F + maxHeight)
            {
                _layoutChanged = true;
                IntRef spanLimit = new IntRef(Integer.MIN_VALUE);
                if(isSplittableRowOf(row))
                {
                    layoutRowCells(row, totalHeight - row.getContentHeight(), maxHeight, true, rowIndex, fits);
                    if(!taggable)
                    {
                        return rowIndex;
                    }
                }
                if(!canSplitRowSpan(row, spanLimit, splitHeight, rowIndex))
                {
                    return rowIndex;
                }
                float contentHeight = splitHeight.value;
                row.setContentHeight(contentHeight);
                if(contentHeight == 0.0F)
                {
                    // A row with no unsplittable content is cut against the space below the
                    // leading block.
                    applyRowSplitHeights(contentHeight, row, maxHeight - _totalHeight);
                    if(!taggable)
                    {
                        return rowIndex;
                    }
                }
                applyRowSplitHeights(contentHeight, row, maxHeight);
                if(!taggable)
                {
                    return rowIndex;
                }
            }
            if(totalHeight <= maxHeight)
            {
                int index = 0;
                if(taggable || index < row.getCells().size())
                {
                    do
                    {
                        if(row.getCells().getCell2(index) != null)
                        {
                            row.getCells().getCell2(index).setLineEnded(true);
                            if(row.getCells().getCell2(index).getTextLines() != null)
                            {
                                row.getCells().getCell2(index).setEndLine(row.getCells().getCell2(index).getTextLines().size());
                            }
                        }
                        index++;
                    } while(index < row.getCells().size());
                }
                heightRef.value = totalHeight;
            }
        } else
        {
            _splitPending = true;
            float totalHeight = heightSum + rowSpanHeight(row, rowIndex, spanExtent);
            if(totalHeight > 0.001F + maxHeight)
            {
                IntRef spanStart = new IntRef(Integer.MIN_VALUE);
                rowIndex = layoutRowSplit(row, rowIndex, maxHeight, _totalHeight, spanStart);
                heightRef.value = totalHeight;
            } else
            {
                heightRef.value = totalHeight;
                // Everything fits, so the result is the last row any of the row's cells covers.
                rowIndex = getMaxRowSpanEnd(row);
            }
        }
        return rowIndex;
    }

    void setCellSpacing(float f)
    {
        _cellSpacing = f;
    }

    void setColumnCount(int i)
    {
        _columnCount = i;
    }

    void setSplitPending(boolean flag)
    {
        _splitPending = flag;
    }

    void setCellStyles(CellFormat acellformat[][])
    {
        _cellStyles = acellformat;
    }

    boolean isSplitPending()
    {
        return _splitPending;
    }

    /**
     * True when every cell of the row may be split across pages.
     */
    boolean allCellsSplittable(Row2 row)
    {
        // Unlike isSplittableRowOf, a row with no cells gives true here.
        for(int index = 0; index < row.getCells().size(); index++)
        {
            if(!row.getCells().getCell2(index).getSplittable())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every splittable cell has finished its content (isLineEnded); unsplittable cells
     * are ignored, and a row with no cells gives true.
     */
    boolean splittableCellsEnded(Row2 row)
    {
        int index = 0;
        if(!TaggablePageElement.strictTagging && index >= row.getCells().size())
        {
            return true;
        }
        do
        {
            if(row.getCells().getCell2(index).getSplittable() && !row.getCells().getCell2(index).isLineEnded())
            {
                return false;
            }
            index++;
        } while(index < row.getCells().size());
        return true;
    }

    /**
     * Finds the last row that fits in maxHeight from startRow. It resets the per-search state and
     * brings the grid, row heights, column spans and totals up to date. It then adds span group
     * heights, starting from _totalHeight unless a row start is pending. The first group that
     * overflows is forced onto the page: a multi-row break is tried, then line fitting, then
     * fitRowHeight with applyRowSplitHeights, and otherwise the whole group is taken. A later
     * group that overflows is split only if all its cells are splittable; otherwise the page ends
     * before it.
     */
    int findPageBreakRow(int startRow, float maxHeight, IntRef spanStart)
    {
        boolean taggable = TaggablePageElement.strictTagging;
        _layoutChanged = false;
        _splitPending = true;
        _rowSpanLimit = Integer.MIN_VALUE;
        _lastSplitRow = Integer.MIN_VALUE;
        if(_gridDirty)
        {
            buildCellGrid();
        }
        if(_rowsDirty)
        {
            resetRowHeights();
        }
        _heightsValid = false;
        if(_heightDirty)
        {
            if(_columnSpanPending)
            {
                computeColumnSpans();
            }
            computeTotalHeight();
        }
        float heightSum;
        if(!_pendingRowStart)
        {
            heightSum = _totalHeight + 0.0F;
        } else
        {
            heightSum = 0.0F;
        }
        // The usable height is maxHeight less two cell spacings; for example, 200 with spacing 3
        // gives 194.
        float availableHeight = maxHeight - getCellSpacing() * 2.0F;
        DateState rowHeight = new DateState(0F);
        BoolRef fits = new BoolRef(true);
        int r;
        if(_rowCount > 0 && startRow == 0)
        {
            // Resumes after the leading row block, whose height is already in heightSum.
            r = _lastRowIndex;
            if(taggable || r < _rows.size())
            {
                do
                {
                    heightSum += getRowSpanHeight(r);
                    if(heightSum > availableHeight + 0.001F)
                    {
                        if(r == _lastRowIndex)
                        {
                            if(_rows.getRow2(r).getRowSpan() > 1)
                            {
                                _layoutChanged = true;
                                int breakRow = findRowBreak(r, availableHeight, heightSum - getRowSpanHeight(r), true, spanStart);
                                if(breakRow != Integer.MIN_VALUE)
                                {
                                    return breakRow;
                                }
                            }
                            if(isSplittableRowOf(_rows.getRow2(r)))
                            {
                                // Heights passed here leave out _totalHeight, so the row's cells
                                // are fitted within the space below the leading block.
                                r = layoutRowCells(_rows.getRow2(r), heightSum - getRowSpanHeight(r) - _totalHeight, availableHeight - _totalHeight, true, r, fits);
                                // The row's text cannot fit even partly, so the page ends before
                                // it.
                                if(!fits.value)
                                {
                                    return r - 1;
                                }
                                _layoutChanged = true;
                                return r;
                            }
                            if(fitRowHeight(rowHeight, r))
                            {
                                applyRowSplitHeights(rowHeight.value, _rows.getRow2(r), availableHeight);
                                if(!splittableCellsEnded(_rows.getRow2(r)))
                                {
                                    _layoutChanged = true;
                                    if(taggable)
                                    {
                                        _layoutChanged = false;
                                    }
                                } else
                                {
                                    _layoutChanged = false;
                                }
                                // Splittable cells were cut to the unsplittable height, so the
                                // break ends at the shortest unsplittable span.
                                return getRowEndWithMinSpan(_rows.getRow2(r), r);
                            }
                            // Nothing could be split, so the whole group is placed even though it
                            // overflows.
                            return _rows.getRow2(r).getRowSpan() + r - 1;
                        }
                        if(_rows.getRow2(r).getRowSpan() > 1)
                        {
                            if(isSplittableRowOf(_rows.getRow2(r)))
                            {
                                _layoutChanged = true;
                                int breakRow = findRowBreak(r, availableHeight, heightSum - getRowSpanHeight(r), false, spanStart);
                                if(breakRow != Integer.MIN_VALUE)
                                {
                                    return breakRow;
                                }
                            }
                        } else if(isSplittableRowOf(_rows.getRow2(r)))
                        {
                            r = layoutRowCells(_rows.getRow2(r), heightSum - getRowSpanHeight(r) - _totalHeight, availableHeight - _totalHeight, false, r, fits);
                            if(!fits.value)
                            {
                                return r - 1;
                            }
                            _layoutChanged = true;
                            return r;
                        }
                        // A later group that cannot be split starts the next page.
                        return r - 1;
                    }
                    // An exact fit ends the page at this group's last row.
                    if(heightSum == availableHeight)
                    {
                        return _rows.getRow2(r).getRowSpan() + r - 1;
                    }
                    r = _rows.getRow2(r).getRowSpan() + r - 1 + 1;
                } while(r < _rows.size());
            }
            r--;
        } else
        {
            r = startRow;
            if(taggable || r < _rows.size())
            {
                do
                {
                    heightSum += getRowSpanHeight(r);
                    if(heightSum > availableHeight + 0.001F)
                    {
                        // With a pending row start, the first overflowing group is not forced onto
                        // the page.
                        if(r == startRow && !_pendingRowStart)
                        {
                            if(_rows.getRow2(r).getRowSpan() > 1)
                            {
                                _layoutChanged = true;
                                int breakRow = findRowBreak(r, availableHeight, heightSum - getRowSpanHeight(r), true, spanStart);
                                if(breakRow != Integer.MIN_VALUE)
                                {
                                    return breakRow;
                                }
                            }
                            if(isSplittableRowOf(_rows.getRow2(r)))
                            {
                                r = layoutRowCells(_rows.getRow2(r), heightSum - getRowSpanHeight(r), availableHeight, true, r, fits);
                                _layoutChanged = true;
                                return r;
                            }
                            if(fitRowHeight(rowHeight, r))
                            {
                                applyRowSplitHeights(rowHeight.value, _rows.getRow2(r), availableHeight);
                                if(!splittableCellsEnded(_rows.getRow2(r)))
                                {
                                    _layoutChanged = true;
                                    if(taggable)
                                    {
                                        _layoutChanged = false;
                                    }
                                } else
                                {
                                    _layoutChanged = false;
                                }
                                return getRowEndWithMinSpan(_rows.getRow2(r), r);
                            }
                            return _rows.getRow2(r).getRowSpan() + r - 1;
                        }
                        if(isSplittableRowOf(_rows.getRow2(r)))
                        {
                            if(_rows.getRow2(r).getRowSpan() <= 1)
                            {
                                r = layoutRowCells(_rows.getRow2(r), heightSum - getRowSpanHeight(r), availableHeight, false, r, fits);
                                if(!fits.value)
                                {
                                    return r - 1;
                                }
                                _layoutChanged = true;
                                float remainingHeight = availableHeight - getCellSpacing();
                                return r;
                            }
                            _layoutChanged = true;
                            int breakRow = findRowBreak(r, availableHeight, heightSum - getRowSpanHeight(r), false, spanStart);
                            if(breakRow != Integer.MIN_VALUE)
                            {
                                return breakRow;
                            }
                        }
                        // Without a pending start the page ends before the overflowing group; with
                        // one, r is returned unchanged.
                        if(!_pendingRowStart)
                        {
                            r--;
                        }
                        return r;
                    }
                    if(heightSum == availableHeight)
                    {
                        return _rows.getRow2(r).getRowSpan() + r - 1;
                    }
                    r = _rows.getRow2(r).getRowSpan() + r - 1 + 1;
                } while(r < _rows.size());
            }
            // The loop ran past the last row without overflowing, so the result is the last table
            // row.
            r--;
        }
        return r;
    }

    Column2List getColumns()
    {
        return _columns;
    }

    void setRowCount(int i)
    {
        _rowCount = i;
    }

    void setHeightsValid(boolean flag)
    {
        _heightsValid = flag;
    }

    /**
     * Sum of actual heights over the span group's rows from rowIndex, after recomputing row spans
     * if they are dirty. For example, row 2 with span 3 and rows of 10, 12 and 8 gives 30. Inside
     * a group the span is the countdown, so the sum ends at the group's last row.
     */
    float getRowSpanHeight(int rowIndex)
    {
        if(_rowSpansDirty)
        {
            computeRowSpans();
        }
        int rowSpan = _rows.getRow2(rowIndex).getRowSpan();
        float heightSum = 0.0F;
        int currentRow = rowIndex;
        if(!TaggablePageElement.strictTagging && currentRow >= rowIndex + rowSpan)
        {
            return heightSum;
        }
        do
        {
            heightSum += _rows.getRow2(currentRow).getActualRowHeight();
            currentRow++;
        } while(currentRow < rowIndex + rowSpan);
        return heightSum;
    }

    Row2List getRows()
    {
        return _rows;
    }

    void setWidthsValid(boolean flag)
    {
        _widthsValid = flag;
    }

    /**
     * Column counterpart of getRowSpanHeight: recomputes column spans if they are pending and adds
     * the widths of the columns in the span.
     */
    float getColumnSpanWidth(int columnIndex)
    {
        if(_columnSpanPending)
        {
            computeColumnSpans();
        }
        int columnSpan = _columns.getColumn2(columnIndex).getColumnSpan();
        float spanWidth = 0.0F;
        int currentColumn = columnIndex;
        if(!TaggablePageElement.strictTagging && currentColumn >= columnIndex + columnSpan)
        {
            return spanWidth;
        }
        do
        {
            spanWidth += _columns.getColumn2(currentColumn).getWidth();
            currentColumn++;
        } while(currentColumn < columnIndex + columnSpan);
        return spanWidth;
    }

    void setRowsDirty(boolean flag)
    {
        _rowsDirty = flag;
    }

    Cell2[][] getCellGrid()
    {
        return _cellGrid;
    }

    int getColumnCount()
    {
        return _columnCount;
    }

    void setGridDirty(boolean flag)
    {
        _gridDirty = flag;
    }

    int getLastColumnIndex()
    {
        return _lastColumnIndex;
    }

    void setHeightDirty(boolean flag)
    {
        _heightDirty = flag;
    }

    int getRowCount()
    {
        return _rowCount;
    }

    void setWidthDirty(boolean flag)
    {
        _widthDirty = flag;
    }

    int getLastRowIndex()
    {
        return _lastRowIndex;
    }

    void setDrawBorders(boolean flag)
    {
        _drawBorders = flag;
    }

    void setDrawPadding(boolean flag)
    {
        _drawPadding = flag;
    }

    boolean isHeightsValid()
    {
        return _heightsValid;
    }

    void setLayoutChanged(boolean flag)
    {
        _layoutChanged = flag;
    }

    boolean isWidthsValid()
    {
        return _widthsValid;
    }

    void setRowSpansDirty(boolean flag)
    {
        _rowSpansDirty = flag;
    }

    boolean isRowsDirty()
    {
        return _rowsDirty;
    }

    void setColumnSpanPending(boolean flag)
    {
        _columnSpanPending = flag;
    }

    boolean isGridDirty()
    {
        return _gridDirty;
    }

    void setAutoRowHeights(boolean flag)
    {
        _autoRowHeights = flag;
    }

    boolean isHeightDirty()
    {
        return _heightDirty;
    }

    boolean isWidthDirty()
    {
        return _widthDirty;
    }

    Border getBorder2()
    {
        return _border;
    }

    float getCellSpacing()
    {
        return _cellSpacing;
    }

    /**
     * Created on demand if it is null; the constructor sets it, so this only matters after
     * something clears it.
     */
    CellDefault getDefaultCell()
    {
        if(_defaultCell == null)
        {
            _defaultCell = new CellDefault(this);
        }
        return _defaultCell;
    }

    boolean isDrawBorders()
    {
        return _drawBorders;
    }

    boolean isDrawPadding()
    {
        return _drawPadding;
    }

    /**
     * Recomputes the total height only when it is marked dirty, computing column spans first if
     * they are pending.
     */
    float getTotalHeight()
    {
        if(_heightDirty)
        {
            if(_columnSpanPending)
            {
                computeColumnSpans();
            }
            computeTotalHeight();
        }
        return _totalHeight;
    }

    /**
     * Recomputes the total width only when it is marked dirty, computing row spans first if they
     * are dirty.
     */
    float getTotalWidth()
    {
        if(_widthDirty)
        {
            if(_rowSpansDirty)
            {
                computeRowSpans();
            }
            computeTotalWidth();
        }
        return _totalWidth;
    }

    CellFormat[][] getCellStyles()
    {
        return _cellStyles;
    }

    boolean isLayoutChanged()
    {
        return _layoutChanged;
    }

    int getRowSpanLimit()
    {
        return _rowSpanLimit;
    }

    int getLastSplitRow()
    {
        return _lastSplitRow;
    }

    boolean isRowSpansDirty()
    {
        return _rowSpansDirty;
    }
}
