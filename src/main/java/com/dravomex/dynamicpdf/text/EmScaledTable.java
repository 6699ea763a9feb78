/*
 * Reads an unsigned 16-bit value at offset 16 of a font table and rescales it to 1000 units per
 * em, then releases the table data.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.RandomReader;

class EmScaledTable extends BaseFontTable
{
	private short scaledValue;

	EmScaledTable(short emValue, RandomReader randomReader, byte[] tableData,
			int index)
	{
		super(randomReader, tableData, index);
		// Rounds to the nearest unit: a value of 1024 with emValue 2048 gives (1024000 + 1024) /
		// 2048 = 500.5, which truncates to 500.
		scaledValue = (short) (int) ((readUInt(16) * 1000F + emValue / 2) / emValue);
		super.releaseData();
	}

	short getScaledValue()
	{
		return scaledValue;
	}
}
