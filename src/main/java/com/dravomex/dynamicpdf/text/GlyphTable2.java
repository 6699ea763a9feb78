/*
 * Base for glyph location tables: it holds one location per glyph, filled by subclasses from the
 * table data, and leaves drawing a rebuilt table to draw.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.RandomReader;

public abstract class GlyphTable2 extends BinaryFontTable
{
	private int[] glyphLocations;

	public GlyphTable2(int glyphCount, RandomReader randomReader,
			byte[] tableData, int index)
	{
		super(randomReader, tableData, index);
		glyphLocations = new int[glyphCount];
	}

	public abstract void draw(GlyphTarget p1);

	public int[] getGlyphLocations()
	{
		return glyphLocations;
	}
}
