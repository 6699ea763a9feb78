package com.dravomex.dynamicpdf.pageelements;

/**
 * A column of a Table2.
 */
public class Column2 {

	private final TableLayout2 table;
	private float width;
	private int columnSpan = 1;
	private CellDefault cellDefault;

	Column2(TableLayout2 table, float width) {
		this.table = table;
		this.width = width;
	}

	public float getWidth() {
		return width;
	}

	/**
	 * The owner's row data is flagged because cell heights depend on column widths.
	 */
	public void setWidth(float width) {
		this.width = width;
		table.setWidthsValid(true);
		table.setHeightsValid(true);
		table.setRowsDirty(true);
	}

	int getColumnSpan() {
		return columnSpan;
	}

	void setColumnSpan(int columnSpan) {
		this.columnSpan = columnSpan;
	}

	/** The column's own cell default, or null when it has none. */
	CellDefault getDefault() {
		return cellDefault;
	}

	/**
	 * Gets the cell default of the column, created on first use.
	 *
	 * @return the column's cell default.
	 */
	public CellDefault getCellDefault() {
		if (cellDefault == null) {
			cellDefault = new CellDefault(table);
		}
		return cellDefault;
	}
}
