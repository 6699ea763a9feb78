/*
 * Describes a charset index in one of three layouts and can size it, write it and find its largest
 * end. Format 0 is a list of 16-bit values, format 1 is ranges with a 16-bit start and an 8-bit
 * count, and any other format is written as ranges with a 16-bit start and a 16-bit count.
 */
package com.dravomex.dynamicpdf.text;

class RangeIndex
{
	private int[] offsets;
	private CharsetRange[] ranges = new CharsetRange[0];
	private int rangeCount = 0;
	private byte format;

	RangeIndex(byte format)
	{
		this.format = format;
	}

	/**
	 * Adds one byte for the format: format 1 with 2 ranges is 7 bytes and format 2 with 2 ranges
	 * is 9. Any other format, or a null array, counts only that byte.
	 */
	int computeSize()
	{
		int size = 1;
		if (format == 0 && offsets != null)
			size = offsets.length * 2 + 1;
		else if ((format == 1 || format == 2) && ranges != null)
			size = format == 1 ? ranges.length * 3 + 1 : ranges.length * 4 + 1;
		return size;
	}

	void setFormat(byte format)
	{
		this.format = format;
	}

	/**
	 * Only calls to this method raise rangeCount; setRanges changes the array without updating it.
	 */
	void addRange(CharsetRange range)
	{
		CharsetRange[] array = new CharsetRange[rangeCount + 1];
		System.arraycopy(ranges, 0, array, 0, ranges.length);
		ranges = array;
		ranges[rangeCount++] = range;
	}

	/**
	 * Format 0 reads offsets, so they must be set first.
	 */
	void writeTo(ContentBuffer buffer)
	{
		boolean inProcess = OpenTypeFontBase.guardFlag;
		int index = 0;
		buffer.writeByte(format);
		if (format == 0)
		{
			if (inProcess || index < offsets.length)
			{
				do
				{
					buffer.writeShort(offsets[index]);
					index++;
				} while (index < offsets.length);
			}
		}
		else if (format == 1)
		{
			if (inProcess || index < ranges.length)
			{
				do
				{
					buffer.writeShort(ranges[index].getFirst());
					// Only the low 8 bits of the count are kept, so a count of 256 is written as
					// 0.
					buffer.writeByte((byte) ranges[index].getCount());
					index++;
				} while (index < ranges.length);
			}
		}
		else
		{
			if (inProcess || index < ranges.length)
			{
				do
				{
					buffer.writeShort(ranges[index].getFirst());
					buffer.writeShort(ranges[index].getCount());
					index++;
				} while (index < ranges.length);
			}
		}
	}

	void setOffsets(int[] offsets)
	{
		this.offsets = offsets;
	}

	void setRanges(CharsetRange[] ranges)
	{
		this.ranges = ranges;
	}

	/**
	 * Returns the largest value for format 0 or the largest first + count for ranges, e.g. (10,5)
	 * and (3,20) give 23; a null or empty array gives 0.
	 */
	int maxEnd()
	{
		boolean inProcess = OpenTypeFontBase.guardFlag;
		int maxEnd;
		int index = 0;

		if (format == 0)
		{
			if (offsets != null)
			{
				maxEnd = 0;

				if (inProcess || index < offsets.length)
				{
					do
					{
						if (maxEnd < offsets[index])
						{
							maxEnd = offsets[index];
						}
						index++;
					} while (index < offsets.length);
				}
			}
			else
			{
				return 0;
			}
		}
		else
		{
			if (ranges != null)
			{
				maxEnd = 0;

				if (inProcess || index < ranges.length)
				{
					do
					{
						if (maxEnd < ranges[index].getFirst() + ranges[index].getCount())
						{
							maxEnd = ranges[index].getFirst() + ranges[index].getCount();
						}
						index++;
					} while (index < ranges.length);
				}
			}
			else
			{
				return 0;
			}
		}

		return maxEnd;
	}

	byte getFormat()
	{
		return format;
	}

	int getRangeCount()
	{
		return rangeCount;
	}

	int[] getOffsets()
	{
		return offsets;
	}

	CharsetRange[] getRanges()
	{
		return ranges;
	}
}
