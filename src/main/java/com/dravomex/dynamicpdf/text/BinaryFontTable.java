/*
 * Holds one font table's bytes, copied from a RandomReader at a position and length taken from a
 * directory entry in a separate byte array, and reads big-endian values from them. Subclasses read
 * fields by byte index from the table's start through readUInt, readInt, readShort and readFixed.
 * releaseData drops the copy, after which each of those readers throws a NullPointerException, so
 * all parsing has to happen first.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.RandomReader;

abstract class BinaryFontTable {
	private byte[] data;
	private byte[] source;
	BinaryFontTable( RandomReader reader, byte[] bytes, int offset){

		this.source = bytes;
		
		
		// The directory entry at offset holds the table's position in the reader at offset+8 and
		// its byte length at offset+12, both as 32-bit big-endian values.
		int dataOffset = readIntFrom( bytes, offset + 8 );
		
		int length = readIntFrom( bytes, offset + 12 );
		
		data = new byte[length];

		// The seek must come first so the copy starts at the table's own position rather than
		// wherever the reader was left.
		reader.seek( dataOffset );
		
		reader.read( data, 0, length );


	}
	
	int readInt( int index ) {

		return readIntFrom( data, index );

	}

	// Reads a big-endian 32-bit value.
	int readIntFrom( byte[] bytes, int index ) {

		// Each signed byte is lifted into 0..255, then the four are folded most-significant first;
		// e.g. 00 00 01 2C gives 300. A first byte of 0x80 or more wraps into a negative int, and
		// index through index+3 must lie inside bytes.
		int y0 = 0, y1 = 0, y2 = 0, y3 = 0;
		y0 = bytes[index];

		if (y0 < 0)
			y0 += 256;
		index++;
		y1 = bytes[index];
		if (y1 < 0)
			y1 += 256;
		index++;
		y2 = bytes[index];
		if (y2 < 0)
			y2 += 256;
		index++;
		y3 = bytes[index];
		if (y3 < 0)
			y3 += 256;

		y0 = y0 * 256 + y1;
		y0 = y0 * 256 + y2;
		y0 = y0 * 256 + y3;

		return y0;

	}
	
	protected void releaseData(){
		data = null;
	}
	
	// Reads a big-endian unsigned 16-bit value.
	int readUInt( int index ) {

		// The result is always 0..65535; e.g. bytes FF 10 give 255*256 + 16 = 65296.
		int y0 = 0, y1 = 0;
		y0 = data[index];

		if (y0 < 0)
			y0 += 256;
		index++;
		y1 = data[index];
		if (y1 < 0)
			y1 += 256;

		y0 = y0 * 256 + y1;

		return y0;

	}
	
	protected byte[] getData(){
		return data;
	}
	
	// Reads a 16.16 fixed value; the fraction is dropped by the integer division.
	float readFixed( int index ) {

		int y0 = 0, y1 = 0;
		y0 = data[index];

		if (y0 > 127)
			y0 -= 256;
		y0 = y0 * 256;

		index++;
		y1 = data[index];
		if (y1 < 0)
			y1 += 256;

		y0 += y1;

		index++;
		y1 = data[index];
		if (y1 < 0)
			y1 += 256;

		y0 = y0 * 256 + y1;

		index++;
		y1 = data[index];
		if (y1 < 0)
			y1 += 256;

		y0 = y0 * 256 + y1;

		// The four bytes form one 32-bit value; e.g. 00 01 80 00 is 98304, and 98304 / 65536 gives
		// 1, returned as 1.0.
		return y0 / 65536;

	}
	
	
	
	short readShort( int index ) {
		// The high byte keeps its sign and the low byte is lifted into 0..255; e.g. FF FE gives
		// -256 - 2 + 256 = -2.
		int y0 = 0;
		y0 = data[index++];
		y0 = y0 * 256;
		y0 += data[index];
		if (data[index] < 0)
			y0 += 256;

		return (short) y0;

	}
	
}
