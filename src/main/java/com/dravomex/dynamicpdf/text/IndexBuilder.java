/*
 * Appends entries to a byte stream and records where each one ends; toIndex turns those ends into
 * a CffIndex with 1-based offsets and the smallest offset size that fits.
 */
package com.dravomex.dynamicpdf.text;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Collects the entries of a new CFF INDEX.
 */
class IndexBuilder
{
	private ByteArrayOutputStream data;
	private int[] ends;
	private int count;

	IndexBuilder()
	{
		this(8, 256);
	}

	IndexBuilder(int entries, int dataLength)
	{
		data = new ByteArrayOutputStream(Math.max(dataLength, 16));
		// The ends array starts with at least 8 slots and doubles when full.
		ends = new int[Math.max(entries, 8)];
	}

	int getCount()
	{
		return count;
	}

	void addBytes(byte[] bytes, int offset, int length)
	{
		data.write(bytes, offset, length);
		if (count == ends.length)
			ends = Arrays.copyOf(ends, count * 2);
		ends[count++] = data.size();
	}

	void addString(String text)
	{
		byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
		addBytes(bytes, 0, bytes.length);
	}

	CffIndex toIndex()
	{
		CffIndex index = new CffIndex();
		index.setCount(count);
		// The largest offset is the data size plus one because offsets are 1-based: 255 data bytes
		// give 256, which needs an offset size of 2.
		int last = data.size() + 1;
		byte offsetSize = (byte) (last < 0x100 ? 1 : last < 0x10000 ? 2 : last < 0x1000000 ? 3 : 4);
		index.setOffsetSize(offsetSize);
		index.setOffsets(new byte[(count + 1) * offsetSize]);
		// The first offset is always 1, and entry i ends at ends[i] + 1.
		index.setOffset(0, 1);
		for (int i = 0; i < count; i++)
			index.setOffset(i + 1, ends[i] + 1);
		index.setData(data.toByteArray());
		return index;
	}
}
