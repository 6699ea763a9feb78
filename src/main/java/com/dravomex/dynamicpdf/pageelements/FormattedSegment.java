package com.dravomex.dynamicpdf.pageelements;

/**
 * A run of characters of one style within a word of a FormattedTextArea,
 * with the spaces that follow it.
 */
class FormattedSegment {

	private final FormattedTextArea textArea;
	private final FormattedTextAreaStyle style;
	private final int start;
	private final int length;
	private final float width;
	private final int spaceCount;
	private final float spaceWidth;
	/**
	 * When set, the trailing spaces drop out of the length, width, space count and right edge
	 * together.
	 */
	private boolean trimEnd = false;

	FormattedSegment(FormattedTextArea textArea, FormattedTextAreaStyle style, int start, int length,
			float width, int spaceCount, float spaceWidth) {
		this.textArea = textArea;
		this.style = style;
		this.start = start;
		this.length = length;
		this.width = width;
		this.spaceCount = spaceCount;
		this.spaceWidth = spaceWidth;
	}

	public FormattedTextAreaStyle getStyle() {
		return style;
	}

	public int getStart() {
		return start;
	}

	/** Gets the number of characters, with the trailing spaces unless they are trimmed. */
	public int getLength() {
		// Example: 5 characters and 2 spaces give 5 when trimmed, 7 otherwise.
		return trimEnd ? length : length + spaceCount;
	}

	/** Gets the width, with the trailing spaces unless they are trimmed. */
	public float getWidth() {
		return trimEnd ? width : width + spaceWidth;
	}

	public int getSpaceCount() {
		return trimEnd ? 0 : spaceCount;
	}

	/** Gets the width of the trailing spaces that end the segment. */
	public float getRightEdge() {
		return trimEnd ? 0 : spaceWidth;
	}

	/**
	 * Ignores trimEnd and always gives the untrimmed space width; FormattedLine uses it as the
	 * word's trailing spaces.
	 */
	float getSpaceWidth() {
		return spaceWidth;
	}

	public void setTrimEnd(boolean value) {
		trimEnd = value;
	}
}
