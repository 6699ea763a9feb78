package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.forms.CheckBoxField;

/**
 * The appearance stream of a check box: its background and border, and, in the checked state, its
 * symbol drawn in the field's font.
 */
public class CheckBoxAppearance extends FormFieldXObject {
	/** State 1 draws the checked appearance, any other the unchecked one. */
	private int state;
	private CheckBoxField checkBox;

	public CheckBoxAppearance(CheckBoxField widget, float width, float height, int state,
			DocumentWriter docWriter, ContentBuffer contentBuffer) {
		super(widget, width, height, docWriter, contentBuffer);
		this.state = state;
		this.checkBox = widget;
	}

	private void showSymbolCharacter(int symbol) {
		// Seven bytes: '(', the symbol, ')', a space, 'T', 'j' and a line feed.
		getBuffer().ensureSpace(7);
		getBuffer().writeByte((byte) '(');
		// Only the low 8 bits of the symbol are written, as a single character of the string.
		getBuffer().writeByte((byte) symbol);
		getBuffer().writeByte((byte) ')');
		getBuffer().writeByte((byte) ' ');
		getBuffer().writeByte((byte) 'T');
		getBuffer().writeByte((byte) 'j');
		getBuffer().writeByte((byte) '\n');
	}

	@Override
	public void drawContents() {
		if (checkBox.getBackgroundColor() != null) {
			write_q_();
			setFillColor(checkBox.getBackgroundColor());
			write_re(0, 0, width, height);
			write_f();
			write_Q();
		}
		if (checkBox.getBorderStyle() != null && checkBox.getBorderColor() != null) {
			write_q_();
			drawBorderStyle(checkBox.getBorderStyle());
			write_Q();
		}
		Font font = checkBox.getFont();
		// Only state 1 draws the symbol, and only when a font and a symbol are set.
		if (state != 1 || font == null || checkBox.getSymbol() == null) {
			return;
		}
		int symbol = checkBox.getSymbol().getValue();
		float fontSize = checkBox.getFontSize();
		if (fontSize <= 0) {
			// the symbol fills four fifths of the shorter side
			fontSize = Math.min(width, height) * .8F * 1000F / font.getGlyphWidth((char) symbol);
		}
		write_q_();
		if (checkBox.getTextColor() != null) {
			setFillColor(checkBox.getTextColor());
		}
		setFontsAssigned(true);
		setCurrentFont(font);
		write_BT();
		write_Tf(font, fontSize);
		float textX = (width - font.getTextWidth(new char[] {(char) symbol}, fontSize)) / 2F;
		// Centred up the box as in the button, taking 0.7 of the font size as the glyph's height.
		write_Td_(textX, (height - fontSize * .7F) / 2F);
		showSymbolCharacter(symbol);
		write_ET();
		write_Q();
	}
}
