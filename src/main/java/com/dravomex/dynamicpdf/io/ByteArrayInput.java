/*
 * Serves reads from an in-memory byte array through one cursor that seek sets and each read
 * advances, returning -1 once the cursor is at or past the end.
 */
package com.dravomex.dynamicpdf.io;

/**
 * A {@link RandomReader} over a byte array.
 */
public class ByteArrayInput implements RandomReader
{
	private byte[] data;
	private int position;

	public ByteArrayInput(byte[] data)
	{
		this.data = data;
	}

	public int read()
	{
		if (position >= data.length)
			return -1;
		return data[position++] & 0xFF;
	}

	public int read(byte[] buffer, int offset, int length)
	{
		// Copies at most the bytes left; a zero length gives -1 rather than 0, the same as a
		// cursor at or past the end.
		int count = Math.min(length, data.length - position);
		if (count <= 0)
			return -1;
		System.arraycopy(data, position, buffer, offset, count);
		position += count;
		return count;
	}

	public void seek(int position)
	{
		this.position = position;
	}

	public int getFilePointer()
	{
		return position;
	}

	public int length()
	{
		return data.length;
	}

	public void close()
	{
	}
}
