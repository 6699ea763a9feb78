/*
 * Parses a true or false keyword at a given offset and writes it back as a boolean.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.io.DocumentWriter;

public class BooleanObject extends PdfObject
{
	BooleanObject(byte[] data, int start)
	{
		super(data);
		
		this.start = start;
		// Byte 116 is ASCII 't', so any other first byte, as in "false", reads as false.
		value = data[start] == 116;
        final boolean skipChecks = PdfObject.skipChecks;
		int pos = start;
		if (skipChecks)
		{
			++pos;
		}
		
		// Scans to the first 'e' (byte 101), which ends both keywords; for "true" at offset 10
		// that 'e' is at 13, so keywordEnd is 14.
		while (data[pos] != 101)
		{
			++pos;
		}
		
		keywordEnd = pos + 1;
		trailingEnd = skipTrailingWhiteSpace(keywordEnd);
	}
	
	@Override
	public int getTypeCode()
	{
		return start;
	}
	
	@Override
	public int getValueLength()
	{
		return trailingEnd;
	}
	
	@Override
	public void draw(DocumentWriter output)
	{
		if (isEnabled())
		{
			output.writeBoolean(value);
		}
	}
	
	public boolean getValue()
	{
		return value;
	}

	// Fields
    private int start;
    private boolean value;
    private int keywordEnd;
    private int trailingEnd;
}
