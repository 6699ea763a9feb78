package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Font;

/**
 * A word of a FormattedTextArea: the segments that are laid out together on
 * one line, and the metrics of their fonts.
 */
class FormattedLine {

	private final FormattedTextArea textArea;
	private FormattedTextAreaStyle style;
	private final SegmentList segments;
	private float totalWidth = 0;
	private float spaceWidth = 0;
	private float leading = 0;
	private float ascender = 0;
	private float descender = 0;
	private float lineGap = 0;

	FormattedLine(FormattedTextArea textArea, FormattedTextAreaStyle style) {
		this.textArea = textArea;
		this.style = style;
		segments = new SegmentList(textArea);
	}

	/**
	 * Widths add up over the segments, but spaceWidth is the last segment's only, since just the
	 * last segment's spaces end the word.
	 */
	public void addSegment(FormattedSegment segment) {
		segments.addSegment(segment);
		totalWidth += segment.getWidth();
		spaceWidth = segment.getSpaceWidth();

		FormattedTextAreaStyle s = segment.getStyle();
		Font font = s.getFont();
		float size = s.font.size;
		// Each metric keeps the largest over the segments' fonts, so the tallest font sets the
		// line. The descender is negated before the max so a font reporting a depth below zero
		// counts by its magnitude.
		leading = Math.max(leading, font.getDefaultLeading(size));
		ascender = Math.max(ascender, font.getAscender(size));
		descender = Math.max(descender, -font.getDescender(size));
		lineGap = Math.max(lineGap, font.getLineGap(size));
	}

	public SegmentList getSegments() {
		return segments;
	}

	public int getSegmentCount() {
		return segments.size();
	}

	/** Gets the width of the word without the spaces that end it. */
	public float getWidth() {
		return totalWidth - spaceWidth;
	}

	/** Gets the width of the spaces that end the word. */
	public float getSpaceWidth() {
		return spaceWidth;
	}

	public float getLeading() {
		return leading;
	}

	public float getAscender() {
		return ascender;
	}

	public float getDescender() {
		return descender;
	}

	public float getLineGap() {
		return lineGap;
	}

	public FormattedTextAreaStyle getStyle() {
		return style;
	}

	public void setStyle(FormattedTextAreaStyle style) {
		this.style = style;
	}
}
