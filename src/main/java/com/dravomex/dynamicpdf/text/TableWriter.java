package com.dravomex.dynamicpdf.text;

/**
 * The font program builder under the name that the TrueType font and its tables use.
 */
class TableWriter extends GlyphTarget
{
	/**
	 * Adds nothing to GlyphTarget; it is package-private, so only this package builds programs
	 * under this name.
	 */
	TableWriter(boolean[] usedGlyphs)
	{
		super(usedGlyphs);
	}
}
