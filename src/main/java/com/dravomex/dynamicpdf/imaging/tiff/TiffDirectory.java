package com.dravomex.dynamicpdf.imaging.tiff;

/**
 * One image file directory of a TIFF file: its tagged fields and the offset of the next directory.
 * moveTo selects a field; the read methods read the selected field's values.
 */
public class TiffDirectory
{
	/**
	 * Bytes a value for each TIFF field type 1 to 12: BYTE, ASCII, SHORT, LONG, RATIONAL, SBYTE,
	 * UNDEFINED, SSHORT, SLONG, SRATIONAL, FLOAT, DOUBLE; index 0 is unused.
	 */
	private static final int[] typeSizes = { 0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8 };

	private TiffReader reader;
	private int offset;
	private int entryCount;
	private int current = -1;

	public TiffDirectory(TiffReader reader, int offset)
	{
		this.reader = reader;
		this.offset = offset;
		this.entryCount = reader.readShort(offset);
	}

	public TiffReader getReader()
	{
		return reader;
	}

	private int entryPosition(int index)
	{
		// A 2-byte entry count, then 12-byte entries: tag, type, count and a value or offset.
		return offset + 2 + index * 12;
	}

	/**
	 * Selects the field with the tag; fields stand in ascending tag order, so the search goes on from
	 * the field selected last.
	 */
	public boolean moveTo(int tag)
	{
		// Tags below the field last selected are not found; moveBackTo finds them.
		for (int i = Math.max(current, 0); i < entryCount; i++)
		{
			int entryTag = reader.readShort(entryPosition(i));
			if (entryTag == tag)
			{
				current = i;
				return true;
			}
			if (entryTag > tag)
				break;
		}
		return false;
	}

	/**
	 * Selects the field with the tag, searching from the first field.
	 */
	public boolean moveBackTo(int tag)
	{
		current = -1;
		return moveTo(tag);
	}

	private int getType()
	{
		return reader.readShort(entryPosition(current) + 2);
	}

	public int getCount()
	{
		return reader.readLong(entryPosition(current) + 4);
	}

	// position of the selected field's values: in the entry when they fit in 4 bytes
	private int valuePosition()
	{
		int type = getType();
		// Unknown types count one byte a value. Example: two SHORTs take 4 bytes and sit in the
		// entry; three take 6 and lie at the offset.
		long size = (long) getCount() * (type < typeSizes.length ? typeSizes[type] : 1);
		if (size <= 4)
			return entryPosition(current) + 8;
		return reader.readLong(entryPosition(current) + 8);
	}

	private int readValue(int position, int type, int index)
	{
		switch (type)
		{
		case 1:
		case 2:
		case 6:
		case 7:
			return reader.readByte(position + index);
		case 3:
		case 8:
			return reader.readShort(position + index * 2);
		default:
			// LONG, SLONG and every other type read four bytes a value.
			return reader.readLong(position + index * 4);
		}
	}

	public int readShort()
	{
		// The first value, whatever the field's type.
		return readValue(valuePosition(), getType(), 0);
	}

	public int readShortOrLong()
	{
		return readValue(valuePosition(), getType(), 0);
	}

	public int[] readShortArray()
	{
		return readLongArray();
	}

	/** Reads every value of the selected field, of type byte, short or long. */
	public int[] readLongArray()
	{
		int type = getType();
		int position = valuePosition();
		int[] values = new int[getCount()];
		for (int i = 0; i < values.length; i++)
			values[i] = readValue(position, type, i);
		return values;
	}

	public float readRational()
	{
		int position = valuePosition();
		// Both parts are unsigned 32-bit; a zero denominator gives 0.
		long numerator = reader.readLong(position) & 0xFFFFFFFFL;
		long denominator = reader.readLong(position + 4) & 0xFFFFFFFFL;
		return denominator == 0 ? 0 : (float) numerator / denominator;
	}

	/** Reads the selected field's values as raw bytes. */
	public byte[] readBytes()
	{
		int type = getType();
		return reader.readBytes(valuePosition(), getCount() * (type < typeSizes.length ? typeSizes[type] : 1));
	}

	/** The directory of the next image of the file, or null after the last. */
	public TiffDirectory getNextSubFile()
	{
		// The offset of the next directory follows the last entry; 0 ends the chain.
		int next = reader.readLong(entryPosition(entryCount));
		if (next == 0)
			return null;
		return new TiffDirectory(reader, next);
	}
}
