package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * A Bezier curve from the current point to (x, y) with a control point for
 * the end only.
 */
public class CurveToSubPath extends SubPath {

	private float x;
	private float y;
	private float destinationControlPointX;
	private float destinationControlPointY;

	/**
	 * The fields are fixed at construction; only getters are exposed.
	 */
	public CurveToSubPath(float x, float y, float destinationControlPointX, float destinationControlPointY) {
		this.x = x;
		this.y = y;
		this.destinationControlPointX = destinationControlPointX;
		this.destinationControlPointY = destinationControlPointY;
	}

	@Override
	public void draw(PageWriter writer) {
		// The PDF v operator takes the current point as the first control point, so only the end
		// control point and then the end point are written.
		writer.write_v(destinationControlPointX, destinationControlPointY, x, y);
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getDestinationControlPointX() {
		return destinationControlPointX;
	}

	public float getDestinationControlPointY() {
		return destinationControlPointY;
	}
}
