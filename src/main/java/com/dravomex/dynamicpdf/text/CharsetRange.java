package com.dravomex.dynamicpdf.text;

/**
 * A range of a CFF charset: its first glyph name id and the count of glyphs that follow it.
 */
class CharsetRange
{
	private int first;
	private int count;

	CharsetRange(int first, int count)
	{
		this.first = first;
		this.count = count;
	}

	int getFirst()
	{
		return first;
	}

	/**
	 * The first glyph is not counted, so the range covers count + 1 glyphs.
	 */
	int getCount()
	{
		return count;
	}
}
