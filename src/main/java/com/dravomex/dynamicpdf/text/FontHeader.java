/*
 * Parses a font table, taking the version at offset 4, ten panose bytes from offset 32 and a code
 * page at offset 62. When the data runs past 78 bytes, it also reads the signed 32-bit value at 78
 * and tests bits 17 to 21. The data is released only in that longer case. An empty table leaves
 * every field at its default.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.RandomReader;

public class FontHeader extends BaseFontTable
{
	private boolean bitFlagSet = false;
	private int version;
	private byte[] panose;
	private int codePage;

	FontHeader(RandomReader randomReader, byte[] tableData, int index)
	{
		super(randomReader, tableData, index);

		if (super.getData().length > 0)
		{
			version = readUInt(4);
			panose = new byte[10];
			System.arraycopy(super.getData(), 32, panose, 0, 10);
			codePage = readUInt(62);
			if (super.getData().length > 78)
			{
				checkBitFlags(readInt(78));
				releaseData();
			}
		}
	}

	// Sets the flag when any of bits 17 to 21 is set.
	private void checkBitFlags(int bitFlag)
	{
		boolean inProcess = OpenTypeFontBase.guardFlag;
		String binaryStr = "";
		if (inProcess || bitFlag > 0)
		{
			do
			{
				int check = bitFlag % 2;
				binaryStr = binaryStr + check;
				bitFlag /= 2;
			} while (bitFlag > 0);
		}
		char[] bits;
		int index;

		bits = binaryStr.toCharArray();
		index = 0;

		if (inProcess || index < bits.length)
		{
			do
			{
				if ((index == 17 || index == 18 || index == 19 || index == 20 || index == 21)
						&& Character.getNumericValue(bits[index]) == 1)
				{
					bitFlagSet = true;
					if (!inProcess)
						break;
				}
				index++;
			} while (index < bits.length);
		}
	}

	public boolean getBitFlagSet()
	{
		return bitFlagSet;
	}

	byte[] getPanose()
	{
		return panose;
	}

	int getVersion()
	{
		return version;
	}

	int getCodePage()
	{
		return codePage;
	}
}
