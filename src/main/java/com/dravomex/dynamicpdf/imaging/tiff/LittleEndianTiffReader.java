package com.dravomex.dynamicpdf.imaging.tiff;

import com.dravomex.dynamicpdf.io.RandomReader;

/**
 * Reads a TIFF file whose header starts with II: the low byte first.
 */
public class LittleEndianTiffReader extends TiffReader
{
	public LittleEndianTiffReader(RandomReader source)
	{
		super(source);
	}

	protected int toShort(int b0, int b1)
	{
		// Bytes arrive as 0 to 255. Example: 0x01, 0x02 give 0x0201, which is 513.
		return b0 | b1 << 8;
	}

	protected int toLong(int b0, int b1, int b2, int b3)
	{
		return b0 | b1 << 8 | b2 << 16 | b3 << 24;
	}
}
