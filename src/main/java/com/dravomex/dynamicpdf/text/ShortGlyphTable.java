/*
 * Reads 16-bit glyph locations stored as half values and draws a table of glyphCount + 1 16-bit
 * entries, filled from the end backwards with every written location halved.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.RandomReader;

public class ShortGlyphTable extends GlyphTable2
{
	public ShortGlyphTable(int glyphCount, RandomReader randomReader, byte[] tableData, int index)
	{
		super(glyphCount, randomReader, tableData, index);
		boolean inProcess = GlyphTarget.guardFlag;
		int tempIndex = 0;
		if (inProcess || tempIndex < glyphCount)
		{
			do
			{
				// Stored values are doubled back to byte locations, so a stored 20 becomes 40.
				getGlyphLocations()[tempIndex] = readUInt(tempIndex * 2) * 2;
				tempIndex++;
			} while (tempIndex < glyphCount);
		}
	}

	@Override
	public void draw(GlyphTarget target)
	{
		boolean inProcess = GlyphTarget.guardFlag;
		target.align();
		int tempLength = (target.getGlyphOffsets().length + 1) * 2;

		target.beginTable(8, tempLength);
		target.skip(tempLength);

		// Entries are written backwards from the end of the table, halved
		int tempI = target.getGlyphDataLength();
		int tmpI = target.getPosition() - 2;
		target.writeShortAt(tmpI, tempI / 2);

		tmpI -= 2;
		int tmpIndex = target.getGlyphOffsets().length - 1;
		if (inProcess || tmpIndex >= 0)
		{
			do
			{
				// A negative offset repeats the next location, so offsets [0, -1, 40] with data
				// length 60 write 0, 20, 20, 30; odd locations lose their low bit when halved.
				if (tempI != target.getGlyphOffsets()[tmpIndex] && target.getGlyphOffsets()[tmpIndex] >= 0)
				{
					tempI = target.getGlyphOffsets()[tmpIndex];
				}
				target.writeShortAt(tmpI, tempI / 2);
				tmpI -= 2;
				tmpIndex--;
			} while (tmpIndex >= 0);
		}

		// Pads after the table, since its size of (n + 1) * 2 bytes need not be a multiple of 4.
		target.align();
	}
}
