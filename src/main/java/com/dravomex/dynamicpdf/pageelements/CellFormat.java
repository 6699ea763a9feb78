package com.dravomex.dynamicpdf.pageelements;

/**
 * The resolved format of a Table2 cell slot: its text style, padding and
 * border, merged from the table, column, row and cell defaults.
 */
class CellFormat {

	/**
	 * Each of the three fields is null until it is set.
	 */
	private TextStyle2 textStyle;
	private CellPadding padding;
	private Border border;

	CellFormat() {
	}

	TextStyle2 getTextStyle() {
		return textStyle;
	}

	/** The text style, as the drawing code reads it. */
	TextStyle2 getStyle() {
		return textStyle;
	}

	void setTextStyle(TextStyle2 textStyle) {
		this.textStyle = textStyle;
	}

	CellPadding getPadding() {
		return padding;
	}

	void setPadding(CellPadding padding) {
		this.padding = padding;
	}

	Border getBorder() {
		return border;
	}

	void setBorder(Border border) {
		this.border = border;
	}
}
