/*
 * Keeps the rows of a TableLayout2 and draws the rows of one table piece. Each draw method walks a
 * range of rows: a header range from row 0 that stays empty unless the piece starts after row 0,
 * then the piece's own start-to-end range. The content pass draws rows tagged or untagged, and the
 * background pass adds each row's cell border lines. setOwner must run before add, since add
 * builds rows for the owner and marks it.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.TagType;

import java.util.ArrayList;

/**
 * The rows of a Table2. It draws the rows of a table piece: the repeated
 * header rows on a continuation, then the piece's own rows; the first pass
 * draws the cells' backgrounds and border lines, the second their content.
 */
public class Row2List {

	private TableLayout2 owner;
	private final ArrayList rows = new ArrayList();

	Row2List() {
	}

	void setOwner(TableLayout2 owner) {
		this.owner = owner;
	}

	public Row2 add() {
		// Float.MIN_VALUE, the smallest positive float, is passed as the font size when no font is
		// given.
		return add(0, null, Float.MIN_VALUE, null, null);
	}

	public Row2 add(float height) {
		return add(height, null, Float.MIN_VALUE, null, null);
	}

	public Row2 add(Font font, float fontSize) {
		return add(0, font, fontSize, null, null);
	}

	public Row2 add(float height, Font font, float fontSize) {
		return add(height, font, fontSize, null, null);
	}

	public Row2 add(float height, Font font, float fontSize, Color textColor, Color backgroundColor) {
		// The new row's index is its position at the time of adding; after every add the owner's
		// grid and rows are marked dirty and its cell styles cleared.
		Row2 row = new Row2(owner, height, font, fontSize, textColor, backgroundColor, rows.size());
		rows.add(row);
		owner.setGridDirty(true);
		owner.setHeightsValid(true);
		owner.setRowsDirty(true);
		owner.setCellStyles((CellFormat[][]) null);
		return row;
	}

	public Row2 getRow2(int index) {
		return (Row2) rows.get(index);
	}

	public int size() {
		return rows.size();
	}

	/** The repeated header rows, drawn on a continuation piece only. */
	private int lastHeaderRow(Table2 table) {
		if (owner.getRowCount() > 0 && table.getStartRow() > 0) {
			// E.g. a last row index of 3 with ten rows gives 2, so rows 0 to 2 are drawn as
			// headers; returning -1 makes the range loop run zero times.
			return Math.min(owner.getLastRowIndex() - 1, rows.size() - 1);
		}
		return -1;
	}

	private void drawBorderLines(DrawContext context, Row2 row) {
		CellBorder[] borders = row.getCellBorders();
		if (borders != null) {
			for (int i = 0; i < borders.length; i++) {
				if (borders[i] != null) {
					borders[i].draw(context.getWriter());
				}
			}
		}
	}

	private void drawRange(DrawContext context, boolean content, int first, int last, StructureElement parent) {
		// The end index is checked against the list size, so an end past the last row just stops
		// the loop early.
		for (int r = first; r <= last && r < rows.size(); r++) {
			Row2 row = getRow2(r);
			if (parent != null) {
				row.drawRowTagged(context, content, r, parent);
			} else {
				row.drawRow(context, content, r);
			}
			// Border lines are drawn after each row on the background pass only.
			if (!content) {
				drawBorderLines(context, row);
			}
		}
	}

	private StructureElement tableElement(DrawContext context, boolean content, Table2 table) {
		// Null makes drawRange use the untagged row drawing, on the background pass or in a
		// document without a tag.
		if (!content || context.getWriter().getDocument().getTag() == null) {
			return null;
		}
		if (table.getTag() != null && table.getTag().isStructureElement()) {
			return (StructureElement) table.getTag();
		}
		// A new Table element is made on each call when the table has no structure element of its
		// own.
		return new StructureElement(TagType.getTable());
	}

	void drawHeaderRows(DrawContext context, boolean content, float width, float height, Table2 table) {
		drawRange(context, content, 0, lastHeaderRow(table), null);
	}

	void drawRows(DrawContext context, boolean content, float width, float height, Table2 table,
			boolean drawBorder) {
		// The header range is drawn here only when the table has no header row.
		if (table.getHeaderRow() == null) {
			drawRange(context, content, 0, lastHeaderRow(table), null);
		}
		drawRange(context, content, table.getStartRow(), table.getEndRow(), null);
	}

	void drawHeaderRowsTagged(DrawContext context, boolean content, float width, float height, Table2 table) {
		StructureElement parent = tableElement(context, content, table);
		drawRange(context, content, 0, lastHeaderRow(table), parent);
	}

	void drawRowsTagged(DrawContext context, boolean content, float width, float height, Table2 table,
			boolean drawBorder) {
		StructureElement parent = tableElement(context, content, table);
		if (table.getHeaderRow() == null) {
			drawRange(context, content, 0, lastHeaderRow(table), parent);
		}
		drawRange(context, content, table.getStartRow(), table.getEndRow(), parent);
	}
}
