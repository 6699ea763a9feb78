package com.dravomex.dynamicpdf.pageelements;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The columns of a Table.
 */
public class ColumnList {

	private TableLayout3 tableState;
	private final ArrayList columns = new ArrayList();

	ColumnList() {
	}

	void setTableState(TableLayout3 value) {
		tableState = value;
	}

	/**
	 * Adds a column of the given width.
	 *
	 * @param width the width of the column.
	 * @return the new column.
	 */
	public Column add(float width) {
		Column column = new Column(tableState, width);
		columns.add(column);
		tableState.columnPositionsDirty = true;
		tableState.columnSpansDirty = true;
		tableState.columnWidthsDirty = true;
		tableState.rowPositionsDirty = true;
		tableState.rowIndicesDirty = true;
		tableState.gridDirty = true;
		return column;
	}

	public Column getColumn(int index) {
		return (Column) columns.get(index);
	}

	/**
	 * Iterates the list itself, not a copy.
	 */
	public Iterator getIterator() {
		return columns.iterator();
	}

	public int size() {
		return columns.size();
	}
}
