package com.dravomex.dynamicpdf.imaging.tiff;

import com.dravomex.dynamicpdf.imaging.ImageParsingException;
import com.dravomex.dynamicpdf.io.RandomReader;

/**
 * Reads the numbers of a TIFF file in the byte order that its header names.
 */
public abstract class TiffReader
{
	private RandomReader source;

	protected TiffReader(RandomReader source)
	{
		this.source = source;
	}

	/**
	 * Reads bytes at a position of the file; a file that ends before them is damaged.
	 */
	public byte[] readBytes(int position, int length)
	{
		// The long sum keeps a large position plus length from wrapping to a negative int, so an
		// end past the file is still caught.
		if (position < 0 || length < 0 || (long) position + length > source.length())
			throw new ImageParsingException("TIFF data ends before offset " + ((long) position + length));
		byte[] bytes = new byte[length];
		source.seek(position);
		source.read(bytes, 0, length);
		return bytes;
	}

	public int readByte(int position)
	{
		// The mask gives 0 to 255 instead of a signed byte.
		return readBytes(position, 1)[0] & 0xFF;
	}

	/** Reads an unsigned 16 bit number. */
	public int readShort(int position)
	{
		byte[] b = readBytes(position, 2);
		return toShort(b[0] & 0xFF, b[1] & 0xFF);
	}

	/** Reads a 32 bit number. */
	public int readLong(int position)
	{
		byte[] b = readBytes(position, 4);
		return toLong(b[0] & 0xFF, b[1] & 0xFF, b[2] & 0xFF, b[3] & 0xFF);
	}

	/**
	 * Subclasses put the bytes together in the order that the header names.
	 */
	protected abstract int toShort(int b0, int b1);

	/**
	 * The result is a Java int, so a value of 2^31 or more comes back negative.
	 */
	protected abstract int toLong(int b0, int b1, int b2, int b3);
}
