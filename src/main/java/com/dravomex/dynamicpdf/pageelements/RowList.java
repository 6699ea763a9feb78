package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.AttributeObject;
import com.dravomex.dynamicpdf.AttributeOwner;
import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.TagType;
import com.dravomex.dynamicpdf.io.PageWriter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents the container that holds the rows of a specific table.
 */
public class RowList {

    private TableLayout3 tableState;
    private ArrayList rows = new ArrayList();

    /// <summary>
    /// Creates a new instance of the <see cref="RowList"/> class.
    /// </summary>
    RowList() {
    }

    TableLayout3 getTableState() {
        return tableState;
    }

    void drawRows(CellDrawContext context, boolean isTagged) {
       boolean strictTagging = TaggablePageElement.strictTagging;
        int endRow = 0;

        if (context.getTableRange().getLayout().rowLimit > 0 && context.getTableRange().getFirstRow() > 0) {
            endRow = context.getTableRange().getLayout().rowLimit - 1;
            int i = 0;
            if (strictTagging || i <= endRow) {
                do {
                    context.getTableRange().getLayout().getRowGroupHeight(i);

                    int rowSpan =
                            (context.getTableRange().getLayout().rows.getRow(i).getRowSpan() - 1)
                                    + i;

                    if (rowSpan > endRow) {
                        endRow = rowSpan;
                    }

                    getRow(i).draw(context, isTagged, i);

                    i++;
                } while (i <= endRow);
            }
        }

        endRow = context.getTableRange().getLastVisibleRow();
        int startRow = context.getTableRange().getFirstRow();

        if (strictTagging) {
            getRow(startRow).draw(context, isTagged, startRow);
            startRow++;

        }
        while (startRow <= endRow) {
            getRow(startRow).draw(context, isTagged, startRow);
            startRow++;
        }
    }

    void setTableState(TableLayout3 value) {
        tableState = value;
    }

    /// <summary>
    /// Adds a row to the table.
    /// </summary>
    /// <returns>A reference to an added <see cref="Row"/>.</returns>
    /// <seealso cref="Row"/>
    public Row add() {
        return add(0, null, Float.NaN, null, null);
    }

    /// <summary>
    /// Adds a row to the table.
    /// </summary>
    /// <param name="rowHeight">The desired row height.</param>
    /// <returns>A reference to an added <see cref="Row"/>.</returns>
    /// <seealso cref="Row"/>
    public Row add(float rowHeight) {
        return add(rowHeight, null, Float.NaN, null, null);
    }

    /// <summary>
    /// Adds a row to the table.
    /// </summary>
    /// <param name="rowHeight">The desired row height.</param>
    /// <param name="font">The default text font.</param>
    /// <param name="fontSize">The default text font size.</param>
    /// <returns>A reference to an added <see cref="Row"/>.</returns>
    /// <seealso cref="Row"/>
    public Row add(float rowHeight, Font font, float fontSize) {
        return add(rowHeight, font, fontSize, null, null);
    }

    /// <summary>
    /// Adds a row to the table.
    /// </summary>
    /// <param name="font">The default text font.</param>
    /// <param name="fontSize">The default text font size.</param>
    /// <returns>A reference to an added <see cref="Row"/>.</returns>
    /// <seealso cref="Row"/>
    public Row add(Font font, float fontSize) {
        return add(0, font, fontSize, null, null);
    }

    /// <summary>
    /// Adds a row to the table.
    /// </summary>
    /// <param name="font">The default text font.</param>
    /// <param name="fontSize">The default text font size.</param>
    /// <param name="textColor">The default text color.</param>
    /// <param name="backgroundColor">The default background color.</param>
    /// <returns>A reference to an added <see cref="Row"/>.</returns>
    /// <seealso cref="Row"/>
    public Row add(Font font, float fontSize, Color textColor, Color backgroundColor) {
        return add(0, font, fontSize, textColor, backgroundColor);
    }

    /// <summary>
    /// Adds a row to the table.
    /// </summary>
    /// <param name="rowHeight">The desired row height.</param>
    /// <param name="font">The default text font.</param>
    /// <param name="fontSize">The default text font size.</param>
    /// <param name="textColor">The default text color.</param>
    /// <param name="backgroundColor">The default background color.</param>
    /// <returns>A reference to an added <see cref="Row"/>.</returns>
    /// <seealso cref="Row"/>
    public Row add(float rowHeight, Font font, float fontSize, Color textColor, Color backgroundColor) {
        Row row = new Row(tableState, rowHeight, font, fontSize, textColor, backgroundColor, rows.size());
        rows.add(row);
        tableState.gridDirty = true;
        return row;
    }

    void drawRowsTagged(CellDrawContext context, boolean isTagged) {
        int endRow = 0;
        boolean strictTagging = TaggablePageElement.strictTagging;

        PageWriter writer = context.getWriter();

        StructureElement tableTag = null;
        if (isTagged && writer.getDocument().getTag() != null) {
            if (context.getTableRange().getTag() == null)
            {
                tableTag = new StructureElement(TagType.getTable());
            } else {
                tableTag = (StructureElement) context.getTableRange().getTag();
            }
            if (tableState.rowLimit > 0) {
                tableState.columnsResizable = false;
            }
        }

        if (context.getTableRange().getLayout().rowLimit > 0 && context.getTableRange().getFirstRow() > 0) {
            endRow = context.getTableRange().getLayout().rowLimit - 1;
            int i = 0;
            if (strictTagging || i <= endRow) {
                do {
                    context.getTableRange().getLayout().getRowGroupHeight(i);
                    int rowSpan
                            = (context.getTableRange().getLayout().rows.getRow(i).getRowSpan() - 1) + i;
                    if (rowSpan > endRow) {
                        endRow = rowSpan;
                    }
                    getRow(i).drawTagged(context, isTagged, i, tableTag);
                    i++;
                } while (i <= endRow);
            }
        }

        endRow = context.getTableRange().getLastVisibleRow();
        int startRow = context.getTableRange().getFirstRow();

        if (strictTagging || startRow <= endRow) {
            do {
                if (context.getWriter().getDocument().getTag() != null && !tableState.columnsResizable
                        && isTagged) {
                    int remainingRows = tableState.rowLimit - startRow;
                    if (remainingRows <= 0) {
                        tableState.columnsResizable = true;
                    }
                }
                getRow(startRow).drawTagged(context, isTagged, startRow, tableTag);
                startRow++;
            } while (startRow <= endRow);
        }

        if (isTagged && writer.getDocument().getTag() != null) {
            if (context.getTableRange().getTag() == null) {
                AttributeObject attributeObject = new AttributeObject(AttributeOwner.LAYOUT);
                attributeObject.attachTo(writer, context.getTableRange());

                tableTag.getAttributeLists().add(attributeObject);
                if (!strictTagging) {
                    return;
                }
            }
            ((StructureElement) context.getTableRange().getTag()).attachTo(writer, context.getTableRange(), writer.getDocument().getAccessibility());
        }
    }

    /// <summary>
    /// Gets an iterator for iterating through the <see cref="Row"/> collection.
    /// </summary>
    /// <returns>An <see cref="Iterator"/> for iterating through the <see cref="Row"/> collection.</returns>
    /// <seealso cref="Row"/>
    public Iterator getIterator() {
        return rows.iterator();
    }

    /// <summary>
    /// Gets a <see cref="Row"/> at a specific index.
    /// </summary>
    /// <param name="index">The 0 based index of the desired row.</param>
    /// <returns>A reference to a <see cref="Row"/> at a specific index.</returns>
    /// <seealso cref="Row"/>
    public Row getRow(int index) {
        return ((Row) (rows.get(index)));
    }

    /// <summary>
    /// Gets the number of rows in the table.
    /// </summary>
    /// <value>The number of rows in the table.</value>
    public int size() {
        return rows.size();
    }

}
