package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.RandomReader;

/**
 * A font table read whole from the file, for the tables that the embedded TrueType and CFF fonts use.
 */
abstract class BaseFontTable extends BinaryFontTable
{
	BaseFontTable(RandomReader reader, byte[] tableDirectory, int recordOffset)
	{
		super(reader, tableDirectory, recordOffset);
	}

	/**
	 * Gives 0 to 255; an index past the table's data throws.
	 */
	int readByte(int index)
	{
		return getData()[index] & 0xFF;
	}
}
