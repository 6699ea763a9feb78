package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * A part of a Path that continues from the current point.
 */
public abstract class SubPath {

	/**
	 * Writes the sub-path's operator.
	 *
	 * @param writer the page's writer.
	 */
	public abstract void draw(PageWriter writer);
}
