/*
 * Finds a font name in a name table whose records start at offset 6, are 12 bytes wide, and hold
 * platform, encoding, name ID, length and string offset at +0, +2, +6, +8 and +10. It makes up to
 * three passes, each tried only when the previous ones found nothing. Each candidate string is
 * bounds-checked against the table data and decoded as UTF-16BE. If no pass matches, the name
 * stays empty.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.io.RandomReader;

import java.io.UnsupportedEncodingException;

public class FontNameTable extends BaseFontTable
{
	private static String[] strings = { decode(toChars("")),
			decode(toChars("")) };
	private String fontName = "";

	FontNameTable(RandomReader randomReader, byte[] tableData, int index)
	{
		super(randomReader, tableData, index);
		boolean inProcess = OpenTypeFontBase.guardFlag;

		// String offsets in records are relative to this storage offset; the record count is read
		// from offset 2.
		int strOffset = readUInt(4);
		int totalL = readUInt(2);

		try
		{
			// Limits the scan to both the record count and the data length, so every record read,
			// up to byte +11, stays inside the array; 3 records give a limit of 36, checking
			// records at 6, 18 and 30.
			int tempL = Math.min(totalL * 12, super.getData().length - 11);
			// Name record: platform 3, encoding 1, name ID 6
			int tempH = 6;
			if (inProcess || tempH < tempL)
			{
				do
				{
					if (readUInt(tempH + 6) == 6 && readUInt(tempH) == 3
							&& readUInt(tempH + 2) == 1
							&& isInData(readUInt(tempH + 10) + strOffset,
									readUInt(tempH + 8)))
					{
						// The first match stops the scan when the shared flag is clear.
						fontName = new String(super.getData(), readUInt(
								tempH + 10) + strOffset,
								readUInt(tempH + 8), "UTF-16BE").trim();
						if (!inProcess)
							break;
					}
					tempH += 12;
				} while (tempH < tempL);
			}

			// Fall back to platform 3, encoding 0, name ID 6
			if (fontName.length() == 0)
			{
				int tmpIndex = 6;
				if (inProcess || tmpIndex < tempL)
				{
					do
					{
						if (readUInt(tmpIndex + 6) == 6
								&& readUInt(tmpIndex) == 3
								&& readUInt(tmpIndex + 2) == 0
								&& isInData(readUInt(tmpIndex + 10) + strOffset,
										readUInt(tmpIndex + 8)))
						{
							fontName = new String(
									super.getData(), readUInt(tmpIndex + 10)
											+ strOffset, readUInt(tmpIndex + 8), "UTF-16BE")
									.trim();
							if (!inProcess)
								break;
						}
						tmpIndex = tmpIndex + 12;
					} while (tmpIndex < tempL);
				}
			}

			// Fall back to platform 3, encoding 1, name ID 4 without spaces
			if (fontName.length() == 0)
			{
				int tmpIndex = 6;
				if (inProcess || tmpIndex < tempL)
				{
					do
					{
						if (readUInt(tmpIndex + 6) == 4
								&& readUInt(tmpIndex) == 3
								&& readUInt(tmpIndex + 2) == 1
								&& isInData(readUInt(tmpIndex + 10) + strOffset,
										readUInt(tmpIndex + 8)))
						{
							fontName = new String(
									super.getData(), readUInt(tmpIndex + 10)
											+ strOffset, readUInt(tmpIndex + 8), "UTF-16BE")
									.trim().replaceAll(" ", "");
							if (!inProcess)
								break;
						}
						tmpIndex = tmpIndex + 12;
					} while (tmpIndex < tempL);
				}
			}
		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-16BE is a charset every Java platform must support, so this wrap is not expected
			// in practice.
			throw new GeneratorException(strings[1] + e);
		}

		super.releaseData();
	}

	/**
	 * Written as offset <= length - size instead of offset + size <= length, so a large offset
	 * cannot overflow the sum.
	 */
	private boolean isInData(int offset, int length)
	{
		return offset >= 0 && length >= 0
				&& offset <= super.getData().length - length;
	}

	private static String decode(char[] p1)
	{
		int tempLength = p1.length;
		for (int i = 0; tempLength > i; i++)
		{
			char tmpChar = p1[i];
			int tmpCode;
			switch (i % 5)
			{
			case 0:
				tmpCode = 91;
				break;
			case 1:
				tmpCode = 46;
				break;
			case 2:
				tmpCode = 63;
				break;
			case 3:
				tmpCode = 115;
				break;
			default:
				tmpCode = 58;
				break;
			}
			p1[i] = (char) (tmpCode ^ tmpChar);
		}
		return new String(p1).intern();
	}

	private static char[] toChars(String p1)
	{
		char[] chars = p1.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 58;
		return chars;
	}

	/**
	 * Aligns the writer first so the table starts on the writer's boundary.
	 */
	void writeTo(TableWriter writer)
	{
		writer.align();
		writer.writeBytes(super.getData());
	}

	public String getFontName()
	{
		return fontName;
	}
}
