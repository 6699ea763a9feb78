package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.LineStyle;
import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * One side of a Table2 cell's border, placed on the page.
 */
class BorderLine {

	private final float x1;
	private final float y1;
	private final float x2;
	private final float y2;
	private final float width;
	private final Color color;
	private final LineStyle lineStyle;

	BorderLine(float x1, float y1, float x2, float y2, float width, Color color, LineStyle lineStyle) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.width = width;
		this.color = color;
		this.lineStyle = lineStyle;
	}

	/** Strokes the line unless it has no width, no colour or no style. */
	void draw(PageWriter writer) {
		// A width of exactly Float.MIN_VALUE, the smallest positive float, is skipped like zero.
		// So is a missing colour or style, or the none style.
		if (width <= 0 || width == Float.MIN_VALUE || color == null || lineStyle == null
				|| lineStyle.equals(LineStyle.getNone())) {
			return;
		}
		// Graphics mode comes first, so that the width, style and colour are set before the path
		// is started.
		writer.setGraphicsMode();
		writer.setLineWidth(width);
		writer.setLineStyle(lineStyle);
		writer.setStrokeColor(color);
		// Moves to the first point, draws a line to the second and strokes it.
		writer.write_m_(x1, y1);
		writer.write_l_(x2, y2);
		writer.write_S();
	}
}
