package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.RandomReader;

public class ScaledCapHeightTable extends BinaryFontTable
{
	private short capHeight;

	// Scales the value at offset 16 from font units to 1000 units per em.
	public ScaledCapHeightTable(int n, RandomReader reader, byte[] data, int pos) {
		super(reader, data, pos);
		capHeight=(short)((readShort(16)*1000.0f+n/2)/n);
		super.releaseData();
	}

	public short getCapHeight() {
		return capHeight;
	}
}
