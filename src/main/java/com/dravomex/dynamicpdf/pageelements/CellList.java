/*
 * Keeps the cells of one table row in a Cell array whose length is the capacity, with count
 * marking the filled prefix. Every add overload ends in one of two full add methods. Each clamps
 * the column span, grows the array when it is full, stores a new Cell at index count and sets four
 * dirty fields directly on the owning table. Text adds leave the font size as Float.NaN unless one
 * is given.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.PageElement;

import java.util.ArrayList;
import java.util.Iterator;

public class CellList
{
  private int count = 0;
  private final int defaultColumnSpan = 1;
  private final int defaultRowSpan = 1;
  private Row row;
  private int columns;
  /**
   * Slots at and after count stay null until filled. Up to the array length, getCell returns null
   * for them rather than throwing.
   */
  private Cell[] cells;

  CellList(Row row, int capacity, int columns)
  {
    this.row = row;
    this.columns = columns;
    this.cells = new Cell[capacity];
  }

  /**
   * An empty hook; a subclass may override it.
   */
  protected void onLengthChanged(long length)
  {
  }

  public Cell add(PageElement element)
  {
    return add(element, 1, 1);
  }

  public Cell add(PageElement element, int columnSpan)
  {
    return add(element, columnSpan, 1);
  }

  public Cell add(PageElement element, int columnSpan, int rowSpan)
  {
    if (columnSpan <= 0) {
      columnSpan = 1;
    }
    // make room: widen to the table's column count, otherwise double the array
    if (this.count == this.cells.length) {
      Cell[] doubled;
      if (this.row.getTable().columns.size() > this.cells.length) {
        Cell[] widened = new Cell[this.row.getTable().columns.size()];
        // All old slots are copied, so existing cells keep their indices.
        System.arraycopy(this.cells, 0, widened, 0, this.cells.length);
        this.cells = widened;

        if (TaggablePageElement.strictTagging) {
          doubled = new Cell[this.cells.length * 2];
          System.arraycopy(this.cells, 0, doubled, 0, this.cells.length);
          this.cells = doubled;
        }
      }
      else
      {
        doubled = new Cell[this.cells.length * 2];
        System.arraycopy(this.cells, 0, doubled, 0, this.cells.length);
        this.cells = doubled;
      }

    }

    Cell cell = new Cell(this.row, element, columnSpan, rowSpan);
    this.cells[this.count] = cell;
    this.count += 1;

    // Sets the table's row-position, column-position, row-index and grid dirty fields; the text
    // add sets the same four.
    this.row.getTable().rowPositionsDirty = true;
    this.row.getTable().columnPositionsDirty = true;
    this.row.getTable().rowIndicesDirty = true;
    this.row.getTable().gridDirty = true;

    return cell;
  }

  public Cell add(String text)
  {
    // Float.NaN marks the font size as not given, where Cell2List uses 1.4E-45F instead.
    return add(text, null, Float.NaN, null, null, 1, 1);
  }

  public Cell add(String text, int columnSpan)
  {
    return add(text, null, Float.NaN, null, null, columnSpan, 1);
  }

  public Cell add(String text, int columnSpan, int rowSpan)
  {
    return add(text, null, Float.NaN, null, null, columnSpan, rowSpan);
  }

  public Cell add(String text, Font font, float fontSize)
  {
    return add(text, font, fontSize, null, null, 1, 1);
  }

  public Cell add(String text, Font font, float fontSize, int columnSpan)
  {
    return add(text, font, fontSize, null, null, columnSpan, 1);
  }

  public Cell add(String text, Font font, float fontSize, int columnSpan, int rowSpan)
  {
    return add(text, font, fontSize, null, null, columnSpan, rowSpan);
  }

  public Cell add(String text, Font font, float fontSize, Color textColor, Color backgroundColor, int columnSpan)
  {
    return add(text, font, fontSize, textColor, backgroundColor, columnSpan, 1);
  }

  public Cell add(String text, Font font, float fontSize, Color textColor, Color backgroundColor, int columnSpan, int rowSpan)
  {
    Cell[] doubled;
    // A zero or negative column span becomes 1; rowSpan is not checked.
    if (columnSpan <= 0) {
      columnSpan = 1;
    }
    // make room: widen to the table's column count, otherwise double the array
    if (this.count == this.cells.length) {
      Cell[] widened;
      if (this.row.getTable().columns.size() > this.cells.length) {
        widened = new Cell[this.row.getTable().columns.size()];
        System.arraycopy(this.cells, 0, widened, 0, this.cells.length);
        this.cells = widened;

        if (TaggablePageElement.strictTagging) {
          doubled = new Cell[this.cells.length * 2];
          System.arraycopy(this.cells, 0, doubled, 0, this.cells.length);
          this.cells = doubled;
        }
      }
      else
      {
        doubled = new Cell[this.cells.length * 2];
        System.arraycopy(this.cells, 0, doubled, 0, this.cells.length);
        this.cells = doubled;
      }

    }

    Cell cell = new Cell(this.row, text, font, fontSize, textColor, backgroundColor, columnSpan, rowSpan);
    this.cells[this.count] = cell;
    this.count += 1;

    this.row.getTable().rowPositionsDirty = true;
    this.row.getTable().columnPositionsDirty = true;
    this.row.getTable().rowIndicesDirty = true;
    this.row.getTable().gridDirty = true;

    return cell;
  }

  public Cell getCell(int index) {
    return this.cells[index];
  }

  /**
   * Returns the number of filled cells, not the array length; size returns the same value.
   */
  public int getCount() {
    return this.count;
  }

  /**
   * Builds a new list of the first count cells, so the iterator is unaffected by later adds and
   * its remove does not change this array.
   */
  public Iterator getIterator()
  {
    ArrayList list = new ArrayList();
    int j = 0;
    if (TaggablePageElement.strictTagging || j <= this.count - 1)
    {
      do
      {
        list.add(this.cells[j]);
        j++;
      }
      while (j <= this.count - 1);
    }
    return list.iterator();
  }

  public int size() {
    return this.count;
  }
}
