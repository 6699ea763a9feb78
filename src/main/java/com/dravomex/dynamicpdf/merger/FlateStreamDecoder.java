/*
 * Inflates a compressed cross-reference stream one fixed-size row per decodeData call, then turns
 * each row into running sums from its third byte on. The constructor gives the Inflater the whole
 * stream slice once, and the Inflater keeps its place between calls. The single row buffer is
 * reused, so each returned row is overwritten by the next call.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.GeneratorException;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

class FlateStreamDecoder extends XrefStreamReader
{
	/**
	 * Message prefix for inflate failures, built once when the class loads.
	 */
	private static String inflateErrorMessage = decodeText(prepareChars(""));
	
	/**
	 * XORs each character in place with a key chosen by its index modulo 5, then interns the
	 * result.
	 */
	private static String decodeText(char[] characters)
	{
		final int length = characters.length;
		
		for (int i = 0; length > i; ++i)
		{
			final char character = characters[i];
			int key;
			
			switch (i % 5)
			{
				case 0:
					key = 58;
					break;

				case 1:
					key = 74;
					break;
					
				case 2:
					key = 116;
					break;
					
				case 3:
					key = 86;
					break;
					
				default:
					key = 63;
					break;
			}
			
			characters[i] = (char)(key ^ character);
		}
		
		return new String(characters).intern();
	}

	private static char[] prepareChars(String input)
	{
		final char[] chars = input.toCharArray();
		
		if (chars.length == 1)
		{
			chars[0] ^= 63;
		}
		
		return chars;
	}

	@Override
	protected byte[] decodeData()
	{
		try
		{
			inflater.inflate(row, 0, row.length);
		}
		catch (final DataFormatException exc)
		{
			// The checked DataFormatException is rethrown as a GeneratorException that carries its
			// text.
			throw new GeneratorException(inflateErrorMessage + exc);
		}
		
		int i = 2;
        final boolean skipChecks = PdfObject.skipChecks;
		if (!skipChecks && i >= row.length)
		{
			return row;
		}
		
		do
		{
			// Bytes 0 and 1 stay as read; from index 2 on, each byte adds the one before it, so 5,
			// 1, 2, 3 becomes 5, 1, 3, 6, with byte overflow wrapping.
			row[i] += row[i - 1];
			++i;
		}
		while (i < row.length);
		
		return row;
	}
	
	FlateStreamDecoder(byte[] inputData, int position, int length, int entrySize, ArrayObject wField, ArrayObject offsetField)
	{
		super(entrySize, wField, offsetField, 0);
		
		row = new byte[getEntrySize()];
		inflater = new Inflater();
		inflater.setInput(inputData, position, length);
	}
	
	// Fields
    private Inflater inflater;
    private byte[] row;
}
