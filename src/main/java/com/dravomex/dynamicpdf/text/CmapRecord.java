package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.IntRef;

/**
 * A subtable of the kern table that OpenTypeFontBase reads, with its kerning pairs.
 */
public class CmapRecord extends LookupTable
{
	CmapRecord(CmapTable table, int unitsPerEm, IntRef offset)
	{
		super(table, unitsPerEm, offset);
	}

	/**
	 * The kerning pairs are the entries that LookupTable read.
	 */
	public LookupEntry[] getPairs()
	{
		return getEntries();
	}
}
