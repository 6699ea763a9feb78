package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * A Bezier curve from the current point to (x, y) with a control point for
 * the start only.
 */
public class CurveFromSubPath extends SubPath {

	private float x;
	private float y;
	private float sourceControlPointX;
	private float sourceControlPointY;

	/**
	 * The end point comes first here, unlike the operator's argument order.
	 */
	public CurveFromSubPath(float x, float y, float sourceControlPointX, float sourceControlPointY) {
		this.x = x;
		this.y = y;
		this.sourceControlPointX = sourceControlPointX;
		this.sourceControlPointY = sourceControlPointY;
	}

	@Override
	public void draw(PageWriter writer) {
		// Uses the PDF "y" operator. Its arguments are the start control point, then the end
		// point; the end's control point is the end point itself.
		writer.write_y(sourceControlPointX, sourceControlPointY, x, y);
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
}
