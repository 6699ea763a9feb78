package com.dravomex.dynamicpdf.io;

/**
 * Random access to the bytes of a file or an array: the font and TIFF readers seek and read through it.
 */
public interface RandomReader
{
	int read();

	int read(byte[] buffer, int offset, int length);

	/**
	 * Positions and lengths are int, so at most 2147483647 bytes can be addressed.
	 */
	void seek(int position);

	int getFilePointer();

	int length();

	void close();
}
