package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.IntRef;

/**
 * A kerning pair of a kern table: the left and right glyphs and the value, scaled to 1000 units per em.
 */
public class LookupEntry
{
	private int first;
	private int second;
	private short value;

	LookupEntry(BinaryFontTable table, int unitsPerEm, IntRef offset)
	{
		first = table.readUInt(offset.value);
		second = table.readUInt(offset.value + 2);
		// Scales the value from font units to 1000 per em. The integer division truncates toward
		// zero: -100 at 2048 units per em gives -48.
		value = (short) (table.readShort(offset.value + 4) * 1000 / unitsPerEm);
		// Each pair takes six bytes: left glyph, right glyph, value.
		offset.value += 6;
	}

	public int getFirst()
	{
		return first;
	}

	public int getSecond()
	{
		return second;
	}

	public short getValue()
	{
		return value;
	}
}
