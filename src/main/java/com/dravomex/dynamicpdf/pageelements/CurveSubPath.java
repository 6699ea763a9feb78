/*
 * Stores a cubic Bezier segment's end point and both of its control points, and writes them as a
 * single curve operator when the path is drawn. The getters only return the stored values.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * A Bezier curve from the current point to (x, y) with a control point for
 * each end.
 */
public class CurveSubPath extends SubPath {

	/**
	 * Coordinates are kept exactly as given; nothing checks or transforms them.
	 */
	private float x;
	private float y;
	private float sourceControlPointX;
	private float sourceControlPointY;
	private float destinationControlPointX;
	private float destinationControlPointY;

	public CurveSubPath(float x, float y, float sourceControlPointX, float sourceControlPointY,
			float destinationControlPointX, float destinationControlPointY) {
		this.x = x;
		this.y = y;
		this.sourceControlPointX = sourceControlPointX;
		this.sourceControlPointY = sourceControlPointY;
		this.destinationControlPointX = destinationControlPointX;
		this.destinationControlPointY = destinationControlPointY;
	}

	@Override
	public void draw(PageWriter writer) {
		// Writes both control points first, source then destination, and the end point last, in
		// the x1 y1 x2 y2 x3 y3 order of the PDF c operator; the curve starts at the writer's
		// current point.
		writer.write_c(sourceControlPointX, sourceControlPointY, destinationControlPointX,
				destinationControlPointY, x, y);
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getSourceControlPointX() {
		return sourceControlPointX;
	}

	public float getSourceControlPointY() {
		return sourceControlPointY;
	}

	public float getDestinationControlPointX() {
		return destinationControlPointX;
	}

	public float getDestinationControlPointY() {
		return destinationControlPointY;
	}
}
