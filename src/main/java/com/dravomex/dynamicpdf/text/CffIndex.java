package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.RandomReader;

/**
 * A CFF INDEX: a count, the offset size, count + 1 offsets (1-based in the file) and the data.
 * getOffset gives 0-based positions in the data; setOffset takes the 1-based value that the file holds.
 */
class CffIndex
{
	private int count;
	private byte offsetSize;
	private byte[] offsets = new byte[0];
	private byte[] data = new byte[0];

	CffIndex()
	{
	}

	CffIndex(RandomReader reader)
	{
		// The count is 16 bits, high byte first; an empty INDEX is just these 2 bytes, with no
		// offset size, offsets or data.
		count = reader.read() << 8 | reader.read();
		if (count > 0)
		{
			offsetSize = (byte) reader.read();
			offsets = new byte[(count + 1) * offsetSize];
			reader.read(offsets, 0, offsets.length);
			// The last offset marks the end of the data: offsets 1, 4 and 9 give 8 bytes.
			data = new byte[getOffset(count)];
			reader.read(data, 0, data.length);
		}
	}

	int getCount()
	{
		return count;
	}

	void setCount(int count)
	{
		this.count = count;
	}

	byte getOffsetSize()
	{
		return offsetSize;
	}

	void setOffsetSize(byte offsetSize)
	{
		this.offsetSize = offsetSize;
	}

	byte[] getOffsets()
	{
		return offsets;
	}

	void setOffsets(byte[] offsets)
	{
		this.offsets = offsets;
	}

	int getOffset(int index)
	{
		int value = 0;
		// Each offset is offsetSize bytes, high byte first.
		for (int i = 0; i < offsetSize; i++)
			value = value << 8 | offsets[index * offsetSize + i] & 0xFF;
		return value - 1;
	}

	void setOffset(int index, int value)
	{
		// Bits above offsetSize bytes are dropped.
		for (int i = offsetSize - 1; i >= 0; i--)
		{
			offsets[index * offsetSize + i] = (byte) value;
			value >>= 8;
		}
	}

	byte[] getData()
	{
		return data;
	}

	void setData(byte[] data)
	{
		this.data = data;
	}

	/** The size of the INDEX as written. */
	int getDataLength()
	{
		// 2 bytes count, 1 offset size, then offsets and data: count 2, size 1 and 8 data bytes
		// make 14.
		return count == 0 ? 2 : 3 + offsets.length + data.length;
	}

	void writeTo(ContentBuffer buffer)
	{
		buffer.writeShort(count);
		if (count == 0)
			return;
		buffer.writeByte(offsetSize);
		buffer.writeBytes(offsets);
		buffer.writeBytes(data);
	}
}
