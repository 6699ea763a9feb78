/*
 * Steps through the marker segments of in-memory JPEG bytes. nextMarker reads each marker code and
 * its two-byte big-endian length, then leaves the cursor at the payload for readByte,
 * readUnsignedShort and skip.
 */
package com.dravomex.dynamicpdf.imaging;

class JpegSegmentReader
{
	private byte[] data;
	private int position = 0;
	private int segmentStart = 2;
	private int segmentLength = 0;

	JpegSegmentReader(byte[] data)
	{
		this.data = data;
		return;
	}

	private int toUnsignedByte( byte b )
	{
		if (b < 0)
			return 256 + b;
		else
			return b;
	}

	int nextMarker()
	{
		// The position comes from segmentStart rather than the cursor, so payload reads never move
		// where the next marker is found. On the first call this gives 2+0, and the increment then
		// steps past byte 2.
		position = segmentStart + segmentLength;
		position++;
		if (ImageData.mode != 0)
			position++;

		// Skip fill bytes before the marker code
		while ((toUnsignedByte(data[position]) == 255) || 
			(toUnsignedByte(data[position]) == 0))
			position++;
		int marker = toUnsignedByte(data[position++]); 
		segmentStart = position;
		segmentLength = readUnsignedShort();
		return marker;
	}

	void skip(int offset)
	{
		position+=offset;
		return;
	}

	int readUnsignedShort()
	{
		int highByte = toUnsignedByte(data[position++]);
		int lowByte = toUnsignedByte(data[position++]);
		return (highByte << 8) | lowByte;
	}

	byte readByte()
	{
		return data[position++];
	}
}
