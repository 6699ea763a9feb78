package com.dravomex.dynamicpdf.imaging.tiff;

import com.dravomex.dynamicpdf.io.RandomReader;

/**
 * Reads a TIFF file whose header starts with MM: the high byte first.
 */
public class BigEndianTiffReader extends TiffReader
{
	public BigEndianTiffReader(RandomReader source)
	{
		super(source);
	}

	protected int toShort(int b0, int b1)
	{
		// Bytes arrive as 0 to 255. Example: 0x01, 0x02 give 0x0102, which is 258.
		return b0 << 8 | b1;
	}

	protected int toLong(int b0, int b1, int b2, int b3)
	{
		return b0 << 24 | b1 << 16 | b2 << 8 | b3;
	}
}
