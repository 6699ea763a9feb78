/*
 * Holds the span, offset, thickness and colour of one underline stroke, along with the text area
 * it belongs to.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Color;

/**
 * One underline drawn under a run of a FormattedTextArea's line.
 */
class UnderlineStroke {

	private final FormattedTextArea textArea;
	float startX;
	float endX;
	float yOffset;
	float thickness;
	Color color;

	UnderlineStroke(FormattedTextArea textArea, float startX, float yOffset, float thickness, Color color) {
		this.textArea = textArea;
		this.startX = startX;
		// The stroke starts with zero length because endX begins equal to startX.
		this.endX = startX;
		this.yOffset = yOffset;
		this.thickness = thickness;
		this.color = color;
	}
}
