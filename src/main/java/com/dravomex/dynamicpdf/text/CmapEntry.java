package com.dravomex.dynamicpdf.text;

/**
 * A range of a CFF FDSelect table: its first glyph and the font dict of its glyphs.
 */
class CmapEntry
{
	private int first;
	private byte second;

	CmapEntry(int first, byte second)
	{
		this.first = first;
		this.second = second;
	}

	/**
	 * A range runs from first up to the next entry's first.
	 */
	int getFirst()
	{
		return first;
	}

	byte getSecond()
	{
		return second;
	}

	void setSecond(byte second)
	{
		this.second = second;
	}
}
