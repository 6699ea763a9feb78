/*
 * Inflates a compressed cross-reference stream one row per decodeData call and undoes the PNG row
 * filter named by each row's first byte. Two row buffers alternate. The new row is inflated into
 * one, unfiltered against the other as the row above, and then the two are swapped so the result
 * becomes the next call's previous row. The first row sees an all-zero row above it.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.GeneratorException;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

class PngFilterDecoder extends XrefStreamReader
{
	private static String inflateErrorMessage = decodeText(prepareChars(""));
	
	/**
	 * Picks whichever of left, above and upper-left is nearest to left+above-upperLeft, with ties
	 * going to left and then above; for 10, 20 and 5 the estimate is 25, and above wins at
	 * distance 5.
	 */
	private byte paethPredictor(byte left, byte above, byte upperLeft)
	{
		final int diff = left + above - upperLeft;
		final int diff1 = Math.abs(diff - left);
		final int diff2 = Math.abs(diff - above);
		final int diff3 = Math.abs(diff - upperLeft);
		
		if (diff1 <= diff2 && diff1 <= diff3)
		{
			return left;
		}
		
		if (diff2 <= diff3)
		{
			return above;
		}
		
		return upperLeft;
	}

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
					key = 113;
					break;
					
				case 1:
					key = 97;
					break;
					
				case 2:
					key = 103;
					break;
					
				case 3:
					key = 54;
					break;
					
				default:
					key = 4;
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
			chars[0] ^= 4;
		}
		
		return chars;
	}

	@Override
	protected byte[] decodeData()
	{
        final boolean skipChecks = PdfObject.skipChecks;
		try
		{
			inflater.inflate(currentRow, 0, currentRow.length);
		}
		catch (final DataFormatException exc)
		{
			throw new GeneratorException(inflateErrorMessage + exc);
		}
		
		// Filter type 0, or any unknown value, leaves the row as inflated.
		switch (currentRow[0])
		{
			case 1:
			{
				int i = 2;
				if (!skipChecks && i >= currentRow.length)
				{
					break;
				}
				
				do
				{
					// Sub filter: each byte from index 2 adds its left neighbour, since index 1
					// has no data byte to its left.
					currentRow[i] += currentRow[i - 1];
					++i;
				}
				while (i < currentRow.length);
			}
				break;
				
			case 2:
			{
				int i = 1;
				if (!skipChecks && i >= currentRow.length)
				{
					break;
				}
				
				do
				{
					// Up filter: each byte adds the byte at the same index in the previous row.
					currentRow[i] += previousRow[i];
					++i;
				}
				while (i < currentRow.length);
			}
				break;
				
			case 3:
			{
				// Average filter: the first data byte has no left byte, so it adds only half the
				// byte above.
				currentRow[1] += (byte)((previousRow[1]) / 2);
				int i = 2;
				if (!skipChecks && i >= currentRow.length)
				{
					break;
				}
				
				do
				{
					currentRow[i] += (byte)((previousRow[i] + currentRow[i - 1]) / 2);
					++i;
				}
				while (i < currentRow.length);
			}
				break;
				
			case 4:
			{
				// Paeth filter, with left and upper-left taken as 0 for the first data byte.
				currentRow[1] += paethPredictor((byte)0, previousRow[1], (byte)0);
				int i = 2;
				if (!skipChecks && i >= currentRow.length)
				{
					break;
				}
				
				do
				{
					currentRow[i] += paethPredictor(currentRow[i - 1], previousRow[i], previousRow[i - 1]);
					++i;
				}
				while (i < currentRow.length);
			}
		}
		
		// The next call reads the returned array as the row above, so callers must not change it.
		byte[] newRow = previousRow;
		
		previousRow = currentRow;
		currentRow = newRow;
		return previousRow;
	}
	
	PngFilterDecoder(byte[] inputData, int position, int length, int entrySize, ArrayObject wField, ArrayObject offsetField)
	{
		super(entrySize, wField, offsetField, 1);
		
		currentRow = new byte[getEntrySize()];
		previousRow = new byte[getEntrySize()];
		inflater = new Inflater();
		inflater.setInput(inputData, position, length);
	}

	// Fields
    private Inflater inflater;
    private byte[] currentRow;
    private byte[] previousRow;
}
