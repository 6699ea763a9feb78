package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * Where a Table2's rows and cells are being drawn: the table, the page's
 * writer and the current position (its offset from the page's origin).
 */
public class DrawContext {

	private final Table2 table;
	private final PageWriter writer;
	private float x;
	private float y;

	/**
	 * Drawing starts at the table's own position; rows then move it down.
	 */
	DrawContext(Table2 table, PageWriter writer) {
		this.table = table;
		this.writer = writer;
		this.x = table.getX();
		this.y = table.getY();
	}

	public Table2 getTable() {
		return table;
	}

	/** The table that owns the rows being drawn. */
	Table2 getOwner() {
		return table;
	}

	TableLayout2 getLayout() {
		return table.getLayout();
	}

	public PageWriter getWriter() {
		return writer;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	/**
	 * The offset setters and getters share the x and y fields with setX, setY and getY, so either
	 * pair moves the same position.
	 */
	void setOffsetX(float x) {
		this.x = x;
	}

	void setOffsetY(float y) {
		this.y = y;
	}

	float getOffsetY() {
		return y;
	}
}
