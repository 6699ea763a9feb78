/*
 * Keeps the cells of one table row in an ArrayList whose size serves as the capacity. count marks
 * how many leading slots hold cells, and the remaining slots hold null. Every add overload ends in
 * one of two full add methods. Each grows the list when it is full, stores a new Cell2 at index
 * count, sets the table's grid, rows, heights and widths flags to true and clears its cell styles.
 * copyCell appends a duplicate of another cell without touching the table, and getIterator and
 * size see only the first count slots.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.PageElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class Cell2List
{
  private static final int defaultColumnSpan = 1;
  private static final int defaultRowSpan = 1;
  private int count = 0;
  private Row2 row;
  private int columns;
  /**
   * Used as a fixed-size slot array: growth rebuilds it from a null-padded array, so set(count,
   * ...) always lands on an existing slot and never needs add.
   */
  private ArrayList cells;

  public Cell2List(Row2 row, int capacity, int columns)
  {
    this.row = row;
    this.columns = columns;
    // The ArrayList constructor only reserves space, so the list starts with size 0 whatever the
    // capacity, and the first add always takes the growth path.
    this.cells = new ArrayList(capacity);
  }

  /**
   * Appends a copy of source and returns it. With blank set, an element cell becomes an element
   * cell holding null, and a text cell keeps only its background colour. Spans, indices, width,
   * splittable, spanned and line-ended state are copied in every case.
   */
  Cell2 copyCell(Cell2 source, boolean blank)
  {
    boolean strict = TaggablePageElement.strictTagging;

    // make room: widen to the table's column count, otherwise double the list
    grow:
    {
      // Growth happens only when every slot is filled. Example: with 4 slots and a 6-column table
      // the list widens to 6; once those 6 are full and the table still has 6 columns, it doubles
      // to 12.
      if (this.count == this.cells.size())
      {
        if (this.row.getTable().getColumns().size() > this.cells.size())
        {
          Cell2[] widened = new Cell2[this.row.getTable().getColumns().size()];
          int j = 0;
          if (strict || j < this.cells.size())
          {
            do
            {
              widened[j] = ((Cell2)this.cells.get(j));
              j++;
            }
            while (j < this.cells.size());
          }
          // Arrays.asList keeps the trailing nulls, so the new list's size equals the column count
          // and the extra slots can be written with set.
          this.cells = new ArrayList(Arrays.asList(widened));

          // Without strictTagging, widening ends the growth step and doubling is skipped.
          if (!strict)
            break grow;
        }
        Cell2[] doubled = new Cell2[this.cells.size() * 2];
        int k = 0;
        if (strict || k < this.cells.size())
        {
          do
          {
            doubled[k] = ((Cell2)this.cells.get(k));
            k++;
          }
          while (k < this.cells.size());
        }
        this.cells = new ArrayList(Arrays.asList(doubled));
      }
    }
    Cell2 cell;
    create:
    {
      if (blank)
      {
        if (source.getElement() != null)
        {
          // An element cell with no element; only the spans come from the source.
          cell = new Cell2(this.row, null, source.getColumnSpan(), source.getRowSpan());

          if (!strict)
            break create;
        }
        // A text cell with no text, font or text colour. 1.4E-45F (Float.MIN_VALUE) is the font
        // size, the value these files use to mean not set.
        cell = new Cell2(this.row, null, null, 1.4E-45F, null, source.getBackgroundColor(), source.getColumnSpan(), source.getRowSpan());

        if (!strict)
          break create;
      }
      // Non-blank copies keep the source's kind: a source without an element becomes a text cell
      // with its text, font, size and both colours.
      if (source.getElement() == null)
      {
        cell = new Cell2(this.row, source.getText(), source.getFont(), source.getFontSize(), source.getTextColor(), source.getBackgroundColor(), source.getColumnSpan(), source.getRowSpan());

        if (!strict)
          break create;
      }
      cell = new Cell2(this.row, source.getElement(), source.getColumnSpan(), source.getRowSpan());
    }

    // Layout state is carried over after construction, since none of the constructors used here
    // takes indices, width or flags.
    cell.setColumnIndex(source.getColumnIndex());
    cell.setRowIndex(source.getRowIndex());
    cell.assignWidth(source.getWidth());
    cell.setSplittable(source.getSplittable());
    cell.setSpanned(source.isSpanned());
    cell.setLineEnded(source.isLineEnded());

    // Unlike add, this sets no table flags and leaves the table's cell styles in place.
    this.cells.set(this.count, cell);
    this.count += 1;

    return cell;
  }

  public Cell2 add(PageElement element)
  {
    return add(element, 1, 1);
  }

  public Cell2 add(PageElement element, int columnSpan)
  {
    return add(element, columnSpan, 1);
  }

  public Cell2 add(PageElement element, int columnSpan, int rowSpan)
  {
    boolean strict = TaggablePageElement.strictTagging;

    // A zero or negative column span becomes 1; rowSpan is passed through unchecked.
    if (columnSpan <= 0)
      columnSpan = 1;
    // make room: widen to the table's column count, otherwise double the list
    grow:
    {
      if (this.count == this.cells.size())
      {
        if (this.row.getTable().getColumns().size() > this.cells.size())
        {
          Cell2[] widened = new Cell2[this.row.getTable().getColumns().size()];
          int j = 0;
          if (strict || j < this.cells.size())
          {
            do
            {
              widened[j] = ((Cell2)this.cells.get(j));
              j++;
            }
            while (j < this.cells.size());
          }
          this.cells = new ArrayList(Arrays.asList(widened));

          if (!strict)
            break grow;
        }
        Cell2[] doubled = new Cell2[this.cells.size() * 2];
        int k = 0;
        if (strict || k < this.cells.size())
        {
          do
          {
            doubled[k] = ((Cell2)this.cells.get(k));
            k++;
          }
          while (k < this.cells.size());
        }
        this.cells = new ArrayList(Arrays.asList(doubled));
      }
    }
    Cell2 cell = new Cell2(this.row, element, columnSpan, rowSpan);
    this.cells.set(this.count, cell);
    this.count += 1;

    // Sets the same four table flags and clears cell styles exactly as the text add does.
    this.row.getTable().setGridDirty(true);
    this.row.getTable().setRowsDirty(true);
    this.row.getTable().setHeightsValid(true);
    this.row.getTable().setWidthsValid(true);
    this.row.getTable().setCellStyles(null);

    return cell;
  }

  /**
   * The text shortcuts pass a null font and null colours, 1.4E-45F as the font size, and spans of
   * 1 unless given.
   */
  public Cell2 add(String text)
  {
    return add(text, null, 1.4E-45F, null, null, 1, 1);
  }

  public Cell2 add(String text, int columnSpan)
  {
    return add(text, null, 1.4E-45F, null, null, columnSpan, 1);
  }

  public Cell2 add(String text, int columnSpan, int rowSpan)
  {
    return add(text, null, 1.4E-45F, null, null, columnSpan, rowSpan);
  }

  public Cell2 add(String text, Font font, float fontSize)
  {
    return add(text, font, fontSize, null, null, 1, 1);
  }

  public Cell2 add(String text, Font font, float fontSize, int columnSpan)
  {
    return add(text, font, fontSize, null, null, columnSpan, 1);
  }

  public Cell2 add(String text, Font font, float fontSize, int columnSpan, int rowSpan)
  {
    return add(text, font, fontSize, null, null, columnSpan, rowSpan);
  }

  public Cell2 add(String text, Font font, float fontSize, Color textColor, Color backgroundColor, int columnSpan)
  {
    return add(text, font, fontSize, textColor, backgroundColor, columnSpan, 1);
  }

  public Cell2 add(String text, Font font, float fontSize, Color textColor, Color backgroundColor, int columnSpan, int rowSpan)
  {
    boolean strict = TaggablePageElement.strictTagging;

    if (columnSpan <= 0)
      columnSpan = 1;
    // make room: widen to the table's column count, otherwise double the list
    grow:
    {
      if (this.count == this.cells.size())
      {
        if (this.row.getTable().getColumns().size() > this.cells.size())
        {
          Cell2[] widened = new Cell2[this.row.getTable().getColumns().size()];

          int j = 0;
          if (strict || j < this.cells.size())
          {
            do
            {
              widened[j] = ((Cell2)this.cells.get(j));
              j++;
            }
            while (j < this.cells.size());
          }
          this.cells = new ArrayList(Arrays.asList(widened));

          if (!strict)
            break grow;
        }
        Cell2[] doubled = new Cell2[this.cells.size() * 2];

        int k = 0;
        if (strict || k < this.cells.size())
        {
          do
          {
            doubled[k] = ((Cell2)this.cells.get(k));
            k++;
          }
          while (k < this.cells.size());
        }
        this.cells = new ArrayList(Arrays.asList(doubled));
      }
    }
    Cell2 cell = new Cell2(this.row, text, font, fontSize, textColor, backgroundColor, columnSpan, rowSpan);
    this.cells.set(this.count, cell);
    this.count += 1;

    this.row.getTable().setGridDirty(true);
    this.row.getTable().setRowsDirty(true);
    this.row.getTable().setHeightsValid(true);
    this.row.getTable().setWidthsValid(true);
    this.row.getTable().setCellStyles(null);

    return cell;
  }

  /**
   * Reads a slot directly: an index from count up to cells.size() - 1 yields null, and an index
   * beyond that throws IndexOutOfBoundsException.
   */
  public Cell2 getCell2(int index)
  {
    return (Cell2)this.cells.get(index);
  }

  /**
   * Iterates a fresh list holding the first count cells, so later adds do not show through it and
   * removing through the iterator leaves this list unchanged.
   */
  public Iterator getIterator()
  {
    Cell2[] snapshot = new Cell2[this.count];

    int j = 0;
    if (TaggablePageElement.strictTagging || j < this.count)
    {
      do
      {
        snapshot[j] = ((Cell2)this.cells.get(j));
        j++;
      }
      while (j < this.count);
    }
    ArrayList list = new ArrayList(Arrays.asList(snapshot));

    return list.iterator();
  }

  public int size()
  {
    return this.count;
  }
}
