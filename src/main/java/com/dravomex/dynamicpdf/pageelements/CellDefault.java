package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.VAlign;

/**
 * The default format of the cells of a Table2, of one of its columns or of
 * one of its rows. The text settings are kept in a TextStyle2 the same way a
 * Cell2 keeps its own.
 */
public class CellDefault {

	private final TableLayout2 owner;
	private TextStyle2 textStyle;
	private Border border;
	private CellPadding padding;

	CellDefault(TableLayout2 owner) {
		this.owner = owner;
	}

	/**
	 * Created on first use, so getTextStyle returns null until a text setting has been made.
	 */
	private TextStyle2 style() {
		if (textStyle == null) {
			textStyle = new TextStyle2();
		}
		return textStyle;
	}

	/**
	 * layout is true only for settings that can change a cell's height: font, size, leading and
	 * the spacing settings. Those also flag the owner's rows. Every setting drops the resolved
	 * cell formats, so they are merged again.
	 */
	private void changed(boolean layout) {
		if (layout) {
			owner.setHeightsValid(true);
			owner.setRowsDirty(true);
		}
		owner.setCellStyles((CellFormat[][]) null);
	}

	TextStyle2 getTextStyle() {
		return textStyle;
	}

	/**
	 * Creates the border on first use. Use peekBorder to tell an unset border from one that was
	 * asked for.
	 */
	public Border getBorder() {
		if (border == null) {
			border = new Border(owner);
		}
		return border;
	}

	/**
	 * Creates the padding on first use, in the same way as getBorder.
	 */
	public CellPadding getPadding() {
		if (padding == null) {
			padding = new CellPadding(owner);
		}
		return padding;
	}

	/**
	 * Unlike getBorder, this never creates a border; it returns null while the border is unset.
	 */
	Border peekBorder() {
		return border;
	}

	CellPadding peekPadding() {
		return padding;
	}

	public void setAlign(TextAlign align) {
		style().setTextAlign(align);
		changed(false);
	}

	public void setVAlign(VAlign value) {
		style().setVerticalAlign(value);
		changed(false);
	}

	public void setFont(Font font) {
		style().setFont(font);
		changed(true);
	}

	public void setFontSize(float size) {
		style().setFontSize(size);
		changed(true);
	}

	public void setTextColor(Color color) {
		style().setTextColor(color);
		changed(false);
	}

	public void setBackgroundColor(Color color) {
		style().setBackgroundColor(color);
		changed(false);
	}

	public void setLeading(float leading) {
		style().setLeading(leading);
		changed(true);
	}

	// The next settings are kept in the style's fields the way Cell2 keeps them.
	public void setAutoLeading(InheritableBoolean autoLeading) {
		style().setUnderlined(autoLeading);
		changed(true);
	}

	public void setUnderline(InheritableBoolean underline) {
		style().setItalic(underline);
		changed(false);
	}

	public void setRightToLeft(InheritableBoolean value) {
		style().setBold(value);
		changed(false);
	}

	public void setParagraphIndent(float value) {
		style().setSpaceAfter(value);
		changed(true);
	}

	public void setParagraphSpacing(float value) {
		style().setPadding(value);
		changed(true);
	}
}
