package com.dravomex.dynamicpdf.pageelements;

/**
 * An element whose text is laid out anew when it is set.
 */
public interface Layoutable {

	/**
	 * Sets the text to lay out.
	 *
	 * @param text the characters of the text.
	 */
	void setText(char[] text);
}
