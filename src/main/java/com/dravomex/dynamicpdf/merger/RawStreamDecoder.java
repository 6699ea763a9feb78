/*
 * Hands out an uncompressed cross-reference stream one fixed-size row per decodeData call. Each
 * call copies from the input array at an advancing offset into a reused buffer.
 */
package com.dravomex.dynamicpdf.merger;

class RawStreamDecoder extends XrefStreamReader
{
	@Override
	protected byte[] decodeData()
	{
		System.arraycopy(source, sourcePos, row, 0, row.length);
		// The next call starts right after this row.
		sourcePos += row.length;
		return row;
	}
	
	RawStreamDecoder(byte[] inputData, int position, int length, int entrySize, ArrayObject wField, ArrayObject offsetField)
	{
		super(entrySize, wField, offsetField, 0);
		
		row = new byte[getEntrySize()];
		source = inputData;
		sourcePos = position;
	}

	// Fields
    private byte[] row;
    private byte[] source;
    private int sourcePos;
}
