package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * Where a Table's rows and cells are being drawn: the piece of the table, the
 * page's writer, the current row and the current position.
 */
public class CellDrawContext {

	private final Table tableRange;
	private final Table table;
	private final PageWriter writer;
	private Row row;
	private float x;
	private float y;

	/**
	 * The position starts at the table's own x and y. The row stays null until setRow is called.
	 */
	CellDrawContext(Table tableRange, Table table, PageWriter writer) {
		this.tableRange = tableRange;
		this.table = table;
		this.writer = writer;
		this.x = table.getX();
		this.y = table.getY();
	}

	public Table getTableRange() {
		return tableRange;
	}

	public Table getTable() {
		return table;
	}

	public PageWriter getWriter() {
		return writer;
	}

	public Row getRow() {
		return row;
	}

	void setRow(Row row) {
		this.row = row;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	/**
	 * Public so that drawing code can move the position as it works along a row.
	 */
	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
}
