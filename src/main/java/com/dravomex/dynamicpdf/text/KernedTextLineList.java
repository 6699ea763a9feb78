package com.dravomex.dynamicpdf.text;

/**
 * The lines of a text whose characters are kerned: the pairs of characters
 * that the font kerns are moved by the font's adjustment.
 */
public class KernedTextLineList extends TextLineList {

	/**
	 * Creates kerned lines of the same text, font, size and box as the given
	 * lines.
	 *
	 * @param lines the lines to kern.
	 */
	public KernedTextLineList(TextLineList lines) {
		super(lines);
	}

	/**
	 * Gets the kerning of the text: for each character, the font's adjustment
	 * between it and the character before it.
	 *
	 * @param rightToLeft whether the text runs from right to left, which
	 *            reverses the order of its characters.
	 * @return the characters and their adjustments in 1/1000 em.
	 */
	public KerningValues getKerningValues(boolean rightToLeft) {
		// getText gives a fresh copy, so reversing it leaves the lines' own text untouched.
		char[] text = getText().toCharArray();
		if (rightToLeft) {
			for (int i = 0, j = text.length - 1; i < j; i++, j--) {
				char c = text[i];
				text[i] = text[j];
				text[j] = c;
			}
		}
		// positions[0] stays 0 because the first character has nothing before it. The cast to
		// short drops any fraction of the font's value.
		short[] positions = new short[text.length];
		for (int i = 1; i < text.length; i++) {
			positions[i] = (short) getFont().getKerning(text[i - 1], text[i]);
		}
		return new KerningValues(text, positions);
	}
}
