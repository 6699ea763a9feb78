/*
 * Parses the entries of a PDF cross-reference stream, each made of three big-endian fields whose
 * byte widths come from a three-item width array. A subclass's decodeData supplies one entry's
 * bytes per call, so emitEntries must visit object numbers in stream order. It walks either 0 to
 * entryCount − 1 or the ranges of the index array, and it records type 1 and type 2 entries in the
 * table only where no entry exists yet.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.GeneratorException;

abstract class XrefStreamReader
    {    
	private int entryCount;
	private int typeWidth;
	private int secondWidth;
	private int thirdWidth;
	private int baseOffset;
	private int secondOffset;
	private int entrySize;
	private int thirdOffset;
	private ArrayObject index;
	private byte[] data = null;
	
	//--- XrefStreamReader 
	
	XrefStreamReader(
		int entryCount, ArrayObject index, ArrayObject widthArray, int baseOffset)
		{ 
		this.entryCount = entryCount;
		this.index = index;
		
		// Items 0–2 of the width array must be NumberTokens; any further items are ignored.
		this.typeWidth = ((NumberToken)widthArray.getItem(0)).getInt();
		this.secondWidth = ((NumberToken)widthArray.getItem(1)).getInt();
		this.thirdWidth = ((NumberToken)widthArray.getItem(2)).getInt();
		
		// The sum is computed as a long, so oversized widths are rejected instead of wrapping to a
		// negative entry size.
		if (   (entryCount < 0) || (baseOffset < 0)
			|| (this.typeWidth < 0) || (this.secondWidth < 0) || (this.thirdWidth < 0)
			|| ((long)baseOffset + this.typeWidth + this.secondWidth + this.thirdWidth 
					> Integer.MAX_VALUE))
			{
			throw new GeneratorException("Invalid cross-reference stream.");
			}
		
		this.baseOffset = baseOffset;
		// Example: widths [1 2 1] with base 0 give secondOffset 1, thirdOffset 3 and entrySize 4.
		this.secondOffset = this.typeWidth + baseOffset;
		this.thirdOffset = this.secondOffset + this.secondWidth;
		this.entrySize = this.thirdOffset + this.thirdWidth;
		}
	
	//--- toUnsigned
	
	private int toUnsigned(byte b)
		{
		int result = (int)b;
		if (result < 0)
			result = result + 256;
		
		return result;
		}
	
	//--- readBigEndian
	
	private int readBigEndian(int byteOffset, int length)
		{
		int firstValue = byteOffset + length;
		// Bytes are combined most significant first, so 0x01 then 0x2C gives 0x012C, which is 300;
		// more than four bytes keep only the low 32 bits.
		int result = toUnsigned(this.data[byteOffset++]);
		if (PdfObject.skipChecks || (byteOffset < firstValue))
			{
			do
				{
				result = result << 8;
				result = result | toUnsigned(this.data[byteOffset]);
				}
			while (++byteOffset < firstValue);
			}
		return result;
		}
	
	//--- processEntry
	
	private void processEntry(int objectNumber, IndirectObjectTable table)
		{
		// decodeData is called anew for each entry, so each call advances through the decoded
		// stream by one entry.
		this.data = decodeData();

		int type = readType();
		int firstValue = readSecondField();
		int secondValue = readThirdField();
		
		// Type 1 passes only the second field; type 2 passes both; entries of type 0 or any other
		// type are not recorded.
		switch(type)
			{
			case 1:
				table.setEntryIfAbsent(
					new ParsedObjectSlot(
						objectNumber, table.getDocument(), firstValue), objectNumber);
				break;
			case 2:
				table.setObjectIfAbsent(
					new IndexedObjectSlot(
						objectNumber, table.getDocument(), firstValue, secondValue),
							objectNumber);
				break;
			}		
		}

	//--- readType
	
	private int readType()
		{ 
		// A zero type width makes every entry type 1.
		int result = 1;
		if (this.typeWidth != 0)
			{
			result = readBigEndian(baseOffset, typeWidth);
			}
		return result;
		}
	
	//--- readSecondField
	
	private int readSecondField()
		{ 
		return readBigEndian(secondOffset, secondWidth);
		}
	
	//--- readThirdField
	
	private int readThirdField()
		{
		// A zero third width yields 0.
		int result = 0;
		if (this.thirdWidth != 0)
			{
			result = readBigEndian(thirdOffset, thirdWidth);
			}
		return result;
		}
	
	//--- getEntrySize
	
	protected int getEntrySize()
		{ 
		return entrySize;
		}
	
	//--- emitEntries
	
	void emitEntries(IndirectObjectTable table)
		{
		int index = 0;
		if (this.index == null)
			{
			table.ensureCapacity(entryCount);
			int objectNumber = 0;
			if (PdfObject.skipChecks || (objectNumber < entryCount))
				{
				do
					{
					processEntry(objectNumber, table);
					objectNumber++;
					}
				while (objectNumber < entryCount);
				}
			}
		else
			{
			// the index array holds pairs of first object number and object count
			for (   index = 0; 
					(index + 1 < this.index.getItemCount()); 
					index += 2)
				{
				// Example: index [0 3 10 2] with entryCount 12 visits objects 0, 1, 2, 10 and 11;
				// the loop test ignores a trailing odd item.
				int firstValue = ((NumberToken)this.index.getItem(index)).getInt();
				int count = ((NumberToken)this.index.getItem(index + 1)).getInt();
				// Rejects negative values and any range reaching past entryCount, with the sum
				// computed as a long so it cannot overflow.
				if (   (firstValue < 0) || (count < 0)
					|| ((long)firstValue + count > entryCount))
					{
					throw new GeneratorException("Invalid cross-reference stream.");
					}
				// A count of 0 makes this first − 1, so the range loop below does nothing unless
				// skipChecks is set.
				int secondValue = count + firstValue - 1;
				table.ensureCapacity(secondValue);
				
				int objectNumber = firstValue;
				if (PdfObject.skipChecks || (objectNumber <= secondValue))
					{
					do
						{
						processEntry(objectNumber, table);
						objectNumber++;
						}
					while (objectNumber <= secondValue);
					}
				}
			}
		}
	
	//--- decodeData

	protected abstract byte[] decodeData();
    }
