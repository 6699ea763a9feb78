package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * The four border lines of a Table2 cell, kept by its row until they are
 * drawn over the backgrounds.
 */
class CellBorder {

	private final BorderLine left;
	private final BorderLine right;
	private final BorderLine top;
	private final BorderLine bottom;

	CellBorder(BorderLine left, BorderLine right, BorderLine top, BorderLine bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	/**
	 * Draws left, right, top, then bottom. A null side is skipped, so a side can be left out by
	 * passing null.
	 */
	void draw(PageWriter writer) {
		BorderLine[] lines = { left, right, top, bottom };
		for (int i = 0; i < lines.length; i++) {
			if (lines[i] != null) {
				lines[i].draw(writer);
			}
		}
	}
}
