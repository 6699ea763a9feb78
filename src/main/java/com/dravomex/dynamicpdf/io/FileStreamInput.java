/*
 * Reads a file through a FileInputStream and moves within it through the stream's FileChannel,
 * which shares the stream's position, so a seek takes effect on the next read. Every IOException
 * is rethrown as an unchecked GeneratorException that carries the exception's text.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.GeneratorException;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * A {@link RandomReader} over an open file; seeks through the file's channel.
 */
public class FileStreamInput implements RandomReader
{
	private FileInputStream stream;
	private FileChannel channel;

	public FileStreamInput(FileInputStream stream)
	{
		this.stream = stream;
		this.channel = stream.getChannel();
	}

	public int read()
	{
		try
		{
			return stream.read();
		}
		catch (IOException e)
		{
			throw new GeneratorException(e.toString());
		}
	}

	/**
	 * Repeats the stream's read until length bytes arrive or the file ends. It returns -1 only
	 * when the end comes before any byte is read; otherwise it returns the count read, which falls
	 * short only at the end of the file.
	 */
	public int read(byte[] buffer, int offset, int length)
	{
		try
		{
			int total = 0;
			while (total < length)
			{
				int count = stream.read(buffer, offset + total, length - total);
				if (count < 0)
					return total == 0 ? -1 : total;
				total += count;
			}
			return total;
		}
		catch (IOException e)
		{
			throw new GeneratorException(e.toString());
		}
	}

	public void seek(int position)
	{
		try
		{
			channel.position(position);
		}
		catch (IOException e)
		{
			throw new GeneratorException(e.toString());
		}
	}

	/**
	 * Positions and sizes are narrowed to int, so they are exact only for files under 2 GiB.
	 */
	public int getFilePointer()
	{
		try
		{
			return (int) channel.position();
		}
		catch (IOException e)
		{
			throw new GeneratorException(e.toString());
		}
	}

	public int length()
	{
		try
		{
			return (int) channel.size();
		}
		catch (IOException e)
		{
			throw new GeneratorException(e.toString());
		}
	}

	public void close()
	{
		try
		{
			stream.close();
		}
		catch (IOException e)
		{
			throw new GeneratorException(e.toString());
		}
	}
}
