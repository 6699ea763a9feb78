/*
 * A table column's width and span; a width change marks the owning layout's cached positions and
 * widths stale.
 */
package com.dravomex.dynamicpdf.pageelements;

/**
 * A column of a Table.
 */
public class Column {

	private final TableLayout3 table;
	private float width;
	private int columnSpan = 1;

	Column(TableLayout3 table, float width) {
		this.table = table;
		this.width = width;
	}

	public float getWidth() {
		return width;
	}

	/**
	 * Marks four layout caches dirty; columnSpansDirty and gridDirty are left unchanged.
	 */
	public void setWidth(float width) {
		this.width = width;
		table.columnPositionsDirty = true;
		table.columnWidthsDirty = true;
		table.rowPositionsDirty = true;
		table.rowIndicesDirty = true;
	}

	int getColumnSpan() {
		return columnSpan;
	}

	void setColumnSpan(int columnSpan) {
		this.columnSpan = columnSpan;
	}
}
