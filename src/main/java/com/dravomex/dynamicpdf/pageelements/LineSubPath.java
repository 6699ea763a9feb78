/*
 * Holds the end point of one straight segment of a path; drawing writes a PDF line-to operator
 * from the current point to (x, y), which stays mutable.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * A straight line from the current point to (x, y).
 */
public class LineSubPath extends SubPath {

	private float x;
	private float y;

	public LineSubPath(float x, float y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public void draw(PageWriter writer) {
		writer.write_l_(x, y);
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
}
