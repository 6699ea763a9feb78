package com.dravomex.dynamicpdf.pageelements;

import java.util.ArrayList;

/**
 * The columns of a Table2.
 */
public class Column2List {

	private TableLayout2 owner;
	private final ArrayList columns = new ArrayList();

	Column2List() {
	}

	/**
	 * Must be set before add, because each new column gets this owner and add flags it.
	 */
	void setOwner(TableLayout2 owner) {
		this.owner = owner;
	}

	/**
	 * Adds a column of the given width.
	 *
	 * @param width the width of the column.
	 * @return the new column.
	 */
	public Column2 add(float width) {
		Column2 column = new Column2(owner, width);
		columns.add(column);
		owner.setWidthsValid(true);
		owner.setHeightsValid(true);
		owner.setRowsDirty(true);
		owner.setGridDirty(true);
		owner.setCellStyles((CellFormat[][]) null);
		return column;
	}

	public Column2 getColumn2(int index) {
		return (Column2) columns.get(index);
	}

	public int size() {
		return columns.size();
	}
}
