package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.TagType;

/**
 * A row of a Table: its cells, its style, and the height it takes once it is
 * fitted to its cells.
 */
public class Row {

	private final TableLayout3 table;
	private final CellList cells;
	private final int index;
	private float height;
	private float fittedHeight;
	private int rowSpan = 1;
	private Font font;
	private float fontSize;
	private Color textColor;
	private Color backgroundColor;
	private float padding = Float.NaN;
	private CellAlign align = CellAlign.INHERIT;
	private CellVAlign vAlign = CellVAlign.INHERIT;
	private Tag tag;
	private int tagOrder;

	Row(TableLayout3 table, float height, Font font, float fontSize, Color textColor, Color backgroundColor,
			int index) {
		this.table = table;
		this.height = height;
		// The fitted height starts at the set height and is only raised by the cells.
		this.fittedHeight = height;
		this.font = font;
		this.fontSize = fontSize;
		this.textColor = textColor;
		this.backgroundColor = backgroundColor;
		this.index = index;
		int columns = table.columns.size();
		// The cell list is given room for at least one cell, even when the table has no columns.
		cells = new CellList(this, columns > 0 ? columns : 1, columns);
	}

	TableLayout3 getTable() {
		return table;
	}

	int getRowSpan() {
		return rowSpan;
	}

	void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	/** Gets the height of the row fitted to its cells. */
	float getFittedHeight() {
		return fittedHeight;
	}

	/** Gets the height the row takes in the table. */
	public float getActualRowHeight() {
		// The grid is rebuilt before the indices are assigned, as the indices are read from the
		// grid. Returns the fitted height, not the set one.
		if (table.rowIndicesDirty) {
			if (table.gridDirty) {
				table.buildGrid();
			}
			table.assignRowIndices();
		}
		return fittedHeight;
	}

	float getDrawnHeight() {
		return getActualRowHeight();
	}

	/**
	 * Puts this row's cells in the first free columns of the grid
	 * ([column][row]), with the slots their spans cover.
	 */
	void placeCells(int rowIndex, Cell[][] grid) {
		// The grid is indexed [column][row].
		int columns = table.columns.size();
		int rows = table.rows.size();
		for (int i = 0; i < cells.size(); i++) {
			Cell cell = cells.getCell(i);
			if (cell == null) {
				continue;
			}
			int column = 0;
			// A cell takes the first slot of this row not already held, including slots held by
			// cells spanning down from earlier rows. Example: with column 1 taken from above, the
			// row's cells go to columns 0, 2, 3 and on.
			while (column < columns && grid[column][rowIndex] != null) {
				column++;
			}
			// A cell with no free column left gets -1 indices; fitting and drawing then skip it.
			if (column >= columns) {
				cell.setColumnIndex(-1);
				cell.setRowIndex(-1);
				continue;
			}
			cell.setColumnIndex(column);
			cell.setRowIndex(rowIndex);
			// Spans are cut at the table's last column and row, so a span past the edge fills only
			// the slots that exist.
			for (int c = column; c < column + cell.getColumnSpan() && c < columns; c++) {
				for (int r = rowIndex; r < rowIndex + cell.getRowSpan() && r < rows; r++) {
					grid[c][r] = cell;
				}
			}
			cell.computeWidth();
		}
	}

	/** Fits the row's height to its cells that span only this row. */
	void fitToCells() {
		// Starts from the set height, so a row is never fitted lower than it.
		fittedHeight = height;
		for (int i = 0; i < cells.size(); i++) {
			Cell cell = cells.getCell(i);
			// Cells spanning rows are left to distributeExtraHeight.
			if (cell != null && cell.getStoredColumnIndex() != -1 && cell.getRowSpan() == 1) {
				float needed = cell.measureHeight(true);
				if (needed > fittedHeight) {
					fittedHeight = needed;
				}
			}
		}
	}

	/**
	 * Gives the last row a cell spans the height that the cell needs beyond
	 * the fitted heights of the rows it spans.
	 */
	void distributeExtraHeight(int rowIndex) {
		// Runs after every row is fitted, since it reads the fitted heights of the rows below.
		for (int i = 0; i < cells.size(); i++) {
			Cell cell = cells.getCell(i);
			if (cell == null || cell.getStoredColumnIndex() == -1 || cell.getRowSpan() <= 1) {
				continue;
			}
			// Example: a cell spanning 3 rows of 20 and needing 75 gives the last row 15 more, 35
			// in all. The span is cut at the table's last row.
			int last = Math.min(rowIndex + cell.getRowSpan(), table.rows.size()) - 1;
			float available = 0;
			for (int r = rowIndex; r <= last; r++) {
				available += table.rows.getRow(r).fittedHeight;
			}
			float needed = cell.measureHeight(true);
			if (needed > available) {
				table.rows.getRow(last).fittedHeight += needed - available;
			}
		}
	}

	/**
	 * Draws the row's cells in the visible columns: their backgrounds and
	 * borders, or their content.
	 */
	void draw(CellDrawContext context, boolean content, int rowIndex) {
		drawCells(context, content, rowIndex, null);
	}

	void drawTagged(CellDrawContext context, boolean content, int rowIndex, StructureElement tableTag) {
		// the row's cells go under its TR element, which goes under the table's element
		StructureElement rowElement = tag != null && tag.isStructureElement() ? (StructureElement) tag
				: new StructureElement(TagType.getTableRow(), true);
		// A parent already set is kept.
		if (rowElement.getParent() == null) {
			rowElement.setParent(tableTag);
		}
		rowElement.setOrder(tagOrder);
		drawCells(context, content, rowIndex, rowElement);
	}

	private void drawCells(CellDrawContext context, boolean content, int rowIndex, StructureElement rowElement) {
		context.setRow(this);
		Table range = context.getTableRange();
		// With a column limit and a range not starting at column 0, the columns before the range,
		// up to endColumn, are drawn before the visible ones.
		if (table.columnLimit > 0 && range.getFirstColumn() > 0) {
			for (int column = 0; column < table.endColumn && column < range.getFirstColumn(); column++) {
				drawCell(context, content, rowIndex, column, rowElement);
			}
		}
		for (int column = range.getFirstColumn(); column <= range.getLastVisibleColumn(); column++) {
			drawCell(context, content, rowIndex, column, rowElement);
		}
		// After the row, the position moves down by the row's height and back to the range's left
		// edge for the next row.
		context.setY(context.getY() + getActualRowHeight());
		context.setX(range.getX());
	}

	private void drawCell(CellDrawContext context, boolean content, int rowIndex, int column,
			StructureElement rowElement) {
		Cell cell = table.grid[column][rowIndex];
		// A cell is drawn only at its own slot. Slots held by a cell from an earlier row, or empty
		// slots, just move x on by the column's width.
		if (cell != null && cell.getStoredColumnIndex() != -1 && cell.getStoredRowIndex() == rowIndex) {
			if (cell.getStoredColumnIndex() == column) {
				// Without content only backgrounds and borders are drawn; with it, the content is
				// drawn tagged under the row's element when there is one.
				if (!content) {
					cell.draw(context, column);
				} else if (rowElement != null) {
					cell.drawTagged(context, column, rowElement);
				} else {
					cell.drawContent(context, column);
				}
			}
			// The other columns of a spanning cell were passed by its width.
			return;
		}
		context.setX(context.getX() + table.columns.getColumn(column).getWidth());
	}

	public CellList getCellList() {
		return cells;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
		// Height, font, size and padding mark positions and indices dirty, so the next
		// getActualRowHeight rebuilds them; the colour, alignment and tag setters do not.
		table.rowPositionsDirty = true;
		table.rowIndicesDirty = true;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
		table.rowPositionsDirty = true;
		table.rowIndicesDirty = true;
	}

	public float getFontSize() {
		return fontSize;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
		table.rowPositionsDirty = true;
		table.rowIndicesDirty = true;
	}

	public float getPadding() {
		return padding;
	}

	public void setPadding(float padding) {
		this.padding = padding;
		table.rowPositionsDirty = true;
		table.rowIndicesDirty = true;
	}

	public Color getTextColor() {
		return textColor;
	}

	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public CellAlign getAlign() {
		return align;
	}

	public void setAlign(CellAlign align) {
		this.align = align;
	}

	public CellVAlign getVAlign() {
		return vAlign;
	}

	public void setVAlign(CellVAlign vAlign) {
		this.vAlign = vAlign;
	}

	public Tag getTag() {
		return tag;
	}

	public void setTag(Tag tag) {
		this.tag = tag;
	}

	public int getTagOrder() {
		return tagOrder;
	}

	public void setTagOrder(int tagOrder) {
		this.tagOrder = tagOrder;
	}
}
