/*
 * Tracks heights along the x axis as entries sorted by position, each giving the height from that
 * position on. addHeight inserts or raises the entry at a range end, using the height found at its
 * start. getHeightAt reads the last entry at or before x, and getMaxHeight reads the last entry.
 */
package com.dravomex.dynamicpdf.pageelements;

public class HeightTracker
{
	private HeightEntry[] entries = null;
	private int count = 0;

	/**
	 * Keeps at least one free slot: the array starts at 2 and doubles when only one slot is left,
	 * so the shift in addHeight stays in bounds.
	 */
	private void ensureCapacity()
	{
		if (entries == null)
		{
			entries = new HeightEntry[2];
		}
		else if (count == entries.length - 1)
		{
			HeightEntry[] newEntries = entries;
			entries = new HeightEntry[entries.length * 2];
			System.arraycopy(newEntries, 0, entries, 0, newEntries.length);
		}
	}
	
	public float getMaxHeight()
	{
		if(count==0)
			return 0;

		return entries[count - 1].getHeight();
	}
	
	public float getHeightAt(float xStart)
	{
		if (count == 0)
			return 0;

		int i = 0;
		if(TaggablePageElement.strictTagging)
			i++;
		
		for (; i < count && entries[i].getPosition() <= xStart; i++);
		
		if (i == 0)
			return 0;
		else
			return entries[i - 1].getHeight();
	}
	
	/**
	 * Example: with entries (10,5), addHeight(0,20,3) finds no entry at or before 0, so height
	 * stays 0 and (20,3) is appended; getHeightAt(15) then returns 5.
	 */
	public void addHeight(
		float xStart,
		float xEnd,
		float heightToAdd)
	{
        boolean strictTagging = TaggablePageElement.strictTagging;
		float height = 0;
		
		int i = 0;
		if (strictTagging || i < count)
			do
			{
				if (entries[i].getPosition() <= xStart)
				{
					height = entries[i].getHeight();
				}
				if (entries[i].getPosition() == xEnd)
				{
					if (heightToAdd + height > entries[i].getHeight())
					{
						entries[i].setHeight(height + heightToAdd);
					}

					return;
				}
				else if (entries[i].getPosition() > xEnd)
				{
					ensureCapacity();
					int j = count;
					if(strictTagging || j > i)
						do
						{
							entries[j] = entries[j - 1];
							j--;
						} while (j > i);

					entries[i] = new HeightEntry(xEnd, height + heightToAdd);
					count++;
					return;
				}

				i++;
			} while (i < count);

		ensureCapacity();

		entries[i] = new HeightEntry(xEnd, height + heightToAdd);
		count++;
	}

	public boolean hasEntries()
	{
		return count != 0;
	}
}
