/*
 * Parses a bracketed array out of a shared byte buffer into a growable array of parsed PdfObject
 * items, and writes it back out through a DocumentWriter. The parsing constructor reads item after
 * item, each item's getValueLength giving the offset where the next one starts, until it reaches
 * the closing bracket. The copy constructor shares the source's item array instead of parsing
 * again.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.io.DocumentWriter;

public class ArrayObject extends PdfObject
{
	protected ArrayObject(ArrayObject source)
	{
		super(source.getData());
		
		document = source.document;
		start = source.start;
		end = source.end;
		prefixLength = source.prefixLength;
		closePos = source.closePos;
		items = source.items;
		itemCount = source.itemCount;
	}
	
	/**
	 * start must index the opening bracket, since parsing begins one byte later, past any
	 * whitespace.
	 */
	ArrayObject(BaseDecryptor document, byte[] inputData, int start)
	{
		super(inputData);
		
		this.document = document;
		this.start = start;

		int position = skipWhiteSpace(start + 1);
		prefixLength = position - start;
        final boolean skipChecks = PdfObject.skipChecks;
		if (skipChecks)
		{
			position = this.parseItem(position);
		}
		
		// Byte 93 is the ASCII ']' that ends the array.
		while (inputData[position] != 93)
		{
			position = this.parseItem(position);
		}
		
		closePos = position;
		++position;
		// end is the offset past the ']' and any trailing whitespace, and getValueLength reports
		// it so an enclosing parser can continue from there.
		end = skipTrailingWhiteSpace(position);
	}
	
	private int parseItem(int position)
	{
		// When the array is full its capacity grows fourfold, from 4 to 16 to 64, and the parsed
		// items keep their order.
		if (itemCount == items.length)
		{
			PdfObject[] previousItems = items;
			
			items = new PdfObject[4 * items.length];
			System.arraycopy(previousItems, 0, items, 0, previousItems.length);
		}
		
		final PdfObject object = PdfObject.parseObject(document, getData(), position);
		
		items[itemCount++] = object;
		// Returns the parsed item's end offset, which becomes the caller's next parse position.
		return object.getValueLength();
	}
	
	@Override
	public int getTypeCode()
	{
		return start;
	}
	
	public PdfObject getItem(int index)
	{
		return items[index];
	}
	
	@Override
	public int getValueLength()
	{
		return end;
	}
	
	@Override
	public void draw(DocumentWriter output)
	{
		// Writes nothing at all, not even the brackets, when isEnabled is false.
		if (isEnabled())
		{
			output.writeArrayOpen();
			drawItems(output);
			output.writeArrayClose();
		}
	}
	
	public void drawItems(DocumentWriter output)
	{
        final boolean skipChecks = PdfObject.skipChecks;
		
		int index = 0;
		if (!skipChecks && index >= itemCount)
		{
			return;
		}
		
		while (true)
		{
			items[index].draw(output);
			++index;
			
			if (index >= itemCount)
			{
				return;
			}
		}
	}
	
	public int getItemCount()
	{
		return itemCount;
	}

	/**
	 * Returns the backing array itself, which can be longer than getItemCount, with null slots at
	 * the end.
	 */
	public PdfObject[] getItemArray()
	{
		return items;
	}
	
	public PdfObject[] getitems()
	{
		return items;
	}

	// Fields
    private PdfObject[] items = new PdfObject[4];
    private BaseDecryptor document;
    private int start;
    private int end;
    private int prefixLength;
    private int closePos;
    private int itemCount;
}
