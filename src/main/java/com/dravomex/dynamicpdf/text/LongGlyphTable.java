/*
 * Reads 32-bit glyph locations and draws a table of glyphCount + 1 32-bit entries, filled from the
 * end backwards using the target's glyph offsets.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.RandomReader;

public class LongGlyphTable extends GlyphTable2
{
	public LongGlyphTable(int glyphCount, RandomReader randomReader,
			byte[] tableData, int index)
	{
		super(glyphCount, randomReader, tableData, index);
		boolean inProcess = GlyphTarget.guardFlag;
		int tempIndex = 0;
		if (inProcess || tempIndex < glyphCount)
		{
			do
			{
				// Entries are 4 bytes apart, and locations are taken as stored.
				getGlyphLocations()[tempIndex] = readInt(tempIndex * 4);
				tempIndex++;
			} while (tempIndex < glyphCount);
		}
	}

	@Override
	public void draw(GlyphTarget target)
	{
		boolean inProcess = GlyphTarget.guardFlag;
		target.align();

		int tempL = (target.getGlyphOffsets().length + 1) * 4;
		target.beginTable(8, tempL);
		target.skip(tempL);
		int tempIndex = target.getGlyphDataLength();

		// Entries are written backwards from the end of the table
		int tmpIndex = target.getPosition() - 4;
		target.writeIntAt(tmpIndex, tempIndex);

		tmpIndex -= 4;
		int tempLength = target.getGlyphOffsets().length - 1;
		if (inProcess || tempLength >= 0)
		{
			do
			{
				// A negative offset repeats the location written just after it, so that glyph gets
				// zero length: offsets [0, -1, 40] with data length 60 give 0, 40, 40, 60.
				if (tempIndex != target.getGlyphOffsets()[tempLength]
						&& target.getGlyphOffsets()[tempLength] >= 0)
				{
					tempIndex = target.getGlyphOffsets()[tempLength];
				}
				target.writeIntAt(tmpIndex, tempIndex);

				tmpIndex -= 4;
				tempLength--;
			} while (tempLength >= 0);
		}
	}
}
