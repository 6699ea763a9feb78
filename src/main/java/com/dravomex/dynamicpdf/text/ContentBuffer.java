/*
 * Accumulates bytes into a growable in-memory array and later emits them, either as a compressed
 * stream object through a DocumentWriter or raw to an OutputStream. Callers append big-endian
 * shorts, single bytes and byte ranges, and can skip or pad the write position. The same object
 * also carries a boolean selection array and a glyph map of equal length for its callers to share.
 * Growth happens only inside ensureCapacity, so each write method reserves space before copying.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.io.DocumentWriter;

import java.io.IOException;
import java.io.OutputStream;

class ContentBuffer
{
	private static String[] strings = { decode(toChars("")),
			decode(toChars("")) };
	/**
	 * Starting size of every buffer; grow multiplies the capacity by 4, so capacity goes 32768,
	 * 131072, 524288 and so on.
	 */
	private static int initialCapacity = 32768;
	private static byte[] fontNameKey = {};
	private static byte[] widthsKey = {};
	private static byte[] flagsKey = {};
	private static byte[] ascentKey = {};
	/**
	 * Plain value stored by setMark and returned by getMark; nothing in this class reads it.
	 */
	private int mark;
	private int writePosition;
	private int capacity;
	private byte[] buffer;
	private boolean[] selected;
	/**
	 * Same length as the selection array; every entry starts at -1.
	 */
	private int[] glyphMap;

	ContentBuffer(boolean[] selected)
	{
		boolean inProcess = OpenTypeFontBase.guardFlag;
		writePosition = 0;
		capacity = initialCapacity;
		buffer = new byte[initialCapacity];
		this.selected = selected;
		glyphMap = new int[selected.length];
		int tmpLength = glyphMap.length;
		int tmpIndex = 0;
		if (inProcess || tmpIndex < tmpLength)
		{
			do
			{
				glyphMap[tmpIndex] = -1;
				tmpIndex++;
			} while (tmpIndex < glyphMap.length);
		}
	}

	private static String decode(char[] p1)
	{
		int temp = p1.length;
		for (int tmpIndex = 0; temp > tmpIndex; tmpIndex++)
		{
			char tmpChar = p1[tmpIndex];
			int tmpCode;
			switch (tmpIndex % 5)
			{
			case 0:
				tmpCode = 32;
				break;
			case 1:
				tmpCode = 118;
				break;
			case 2:
				tmpCode = 90;
				break;
			case 3:
				tmpCode = 33;
				break;
			default:
				tmpCode = 48;
				break;
			}
			p1[tmpIndex] = (char) (tmpCode ^ tmpChar);
		}
		return new String(p1).intern();
	}

	private static char[] toChars(String p1)
	{
		char[] chars = p1.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 48;
		return chars;
	}

	/**
	 * Replaces the array with a new one four times larger and copies the old contents, so
	 * references taken earlier through getBuffer stop seeing later writes.
	 */
	void grow()
	{
		capacity = capacity * 4;
		byte[] temp = new byte[capacity];
		System.arraycopy(buffer, 0, temp, 0, buffer.length);
		buffer = temp;
	}

	void writeByte(byte b)
	{
		ensureCapacity(1);
		buffer[writePosition++] = b;
	}

	/**
	 * Grows repeatedly until the free space fits, e.g. at position 32000 with capacity 32768 and
	 * size 1000, only 768 bytes are free, so one grow to 131072 follows.
	 */
	void ensureCapacity(int size)
	{
		while (capacity - writePosition < size)
		{
			grow();
		}
	}

	/**
	 * Writes a stream object whose dictionary gives its length as a reference from
	 * getObjectNumber(1), then writes a second object holding the byte count returned by the
	 * compressed stream write.
	 */
	void writeObject(DocumentWriter writer)
	{
		writer.writeBeginObject();
		writer.writeDictionaryOpen();
		writer.writeName(com.dravomex.dynamicpdf.Font.nameLength());
		writer.writeReference(writer.getObjectNumber(1));
		writer.writeName(com.dravomex.dynamicpdf.Font.nameFilter());
		writer.writeName(com.dravomex.dynamicpdf.Font.nameFlateDecode());
		writer.writeName(com.dravomex.dynamicpdf.Font.nameSubtype());
		writer.writeName(strings[1]);
		writer.writeDictionaryClose();
		// Only the used prefix up to writePosition is compressed, not the spare capacity.
		int tempLength = writer.writeStreamWithCompression(buffer,
				writePosition);
		writer.writeEndObject();
		writer.writeBeginObject();
		writer.writeNumber(tempLength);
		writer.writeEndObject();
	}

	void writeTo(OutputStream outputStream)
	{
		try
		{
			outputStream.write(buffer, 0, writePosition);
		}
		catch (IOException e)
		{
			throw new GeneratorException(strings[0] + e);
		}
	}

	void writeBytes(byte[] b)
	{
		ensureCapacity(b.length);
		System.arraycopy(b, 0, buffer, writePosition, b.length);
		writePosition += b.length;
	}

	void writeBytes(byte[] buffer, int offset, int length)
	{
		ensureCapacity(length);
		System.arraycopy(buffer, offset, this.buffer, writePosition, length);
		writePosition += length;
	}

	/**
	 * Moves the position to the next multiple of 4 without writing: position 10 gives a padding of
	 * 2 and becomes 12, while position 12 gives 4 and is left unchanged.
	 */
	void alignTo4()
	{
		int temp = 4 - writePosition % 4;
		if (temp < 4)
			writePosition = temp + writePosition;
	}

	/**
	 * Big-endian: 0x1234 is stored as 0x12 then 0x34, and bits above 16 are dropped.
	 */
	void writeShort(int value)
	{
		ensureCapacity(2);
		buffer[writePosition++] = (byte) (value >> 8);
		buffer[writePosition++] = (byte) value;
	}

	/**
	 * Reserves space before moving forward, so the skipped bytes keep whatever the array already
	 * holds.
	 */
	void skip(int length)
	{
		ensureCapacity(length);
		writePosition += length;
	}

	/**
	 * Returns the internal array, which is usually longer than the data; only the first getSize
	 * bytes are valid.
	 */
	byte[] getBuffer()
	{
		return buffer;
	}

	void setMark(int value)
	{
		mark = value;
	}

	boolean[] getSelected()
	{
		return selected;
	}

	int[] getGlyphMap()
	{
		return glyphMap;
	}

	int getWritePosition()
	{
		return writePosition;
	}

	/**
	 * Identical to getWritePosition, since the buffer never shrinks or rewinds.
	 */
	int getSize()
	{
		return writePosition;
	}

	int getMark()
	{
		return mark;
	}
}
