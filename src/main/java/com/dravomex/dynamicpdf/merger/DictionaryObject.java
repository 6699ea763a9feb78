/*
 * Parses a double-angle-bracket dictionary from a byte buffer into a singly linked list of
 * DictionaryEntry objects, and looks values up in it by key number or key name. The constructor
 * chains the entries, each one starting where the previous value's getValueLength points, until it
 * meets a '>' byte. The lookups and draw then walk the chain from getFirstEntry. The copy
 * constructor shares the source's entry chain, so a change made to an entry through one object
 * shows in the other.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.io.DocumentWriter;

public class DictionaryObject extends PdfObject
{
	/**
	 * Two key names built once when the class loads; getDictType matches against the first and
	 * findSubtype against the second.
	 */
	private static String[] keyNames = {xorDecode(stringToChars("")), xorDecode(stringToChars(""))};
	
	protected DictionaryObject(DictionaryObject source)
	{
		super(source.getData());
		
		firstEntry = null;
		document = source.document;
		start = source.start;
		headerLength = source.headerLength;
		closePos = source.closePos;
		end = source.end;
		firstEntry = source.firstEntry;
	}
	
	/**
	 * XORs each character in place with a key chosen by its index modulo 5, then interns the
	 * result.
	 */
	private static String xorDecode(char[] chars)
	{
		final int length = chars.length;
		
		for (int i = 0; length > i; ++i)
		{
			final char character = chars[i];
			int key = 0;
			
			switch (i % 5)
			{
				case 0:
					key = 3;
					break;
					
				case 1:
					key = 111;
					break;
					
				case 2:
					key = 23;
					break;
					
				case 3:
					key = 99;
					break;
					
				default:
					key = 112;
					break;
			}
			
			chars[i] = (char)(key ^ character);
		}
		
		return new String(chars).intern();
	}
	
	private static char[] stringToChars(String source)
	{
		final char[] chars = source.toCharArray();
		
		// A one-character input gets one extra XOR before xorDecode runs.
		if (chars.length == 1)
		{
			chars[0] ^= 112;
		}
		
		return chars;
	}
	
	DictionaryObject(BaseDecryptor document, byte[] data, int start)
	{
		super(data);
		
		firstEntry = null;
		this.document = document;
		this.start = start;

		// start must index the first of the two opening brackets, so the entries begin two bytes
		// on, past any whitespace.
		int position = this.skipWhiteSpace(start + 2);
		headerLength = position - start;
        final boolean skipChecks = PdfObject.skipChecks;
		DictionaryEntry previousEntry = null;
		DictionaryEntry entry;
		
		// Byte 62 is ASCII '>'; each entry's value reports the offset after itself, and that
		// offset becomes the next entry's start.
		for (; data[position] != 62; position = entry.getValue().getValueLength())
		{
			entry = new DictionaryEntry(document, getData(), position);
			
			if (previousEntry == null)
			{
				firstEntry = entry;
				
				if (skipChecks)
				{
					previousEntry = entry;
					previousEntry.setNext(entry);
				}
			}
			else
			{
				previousEntry.setNext(entry);
			}
			
			previousEntry = entry;
		}
		
		closePos = position;
		// end skips the two closing bytes and any trailing whitespace, and isStream reads the byte
		// at that offset.
		end = skipTrailingWhiteSpace(closePos + 2);
	}
	
	@Override
	public int getTypeCode()
	{
		return start;
	}
	
	public int adjustOffset(int offset)
	{
        final boolean skipChecks = PdfObject.skipChecks;
		DictionaryEntry entry = firstEntry;
		
		if (!skipChecks && entry == null)
		{
			return offset;
		}
		
		// Passes the running value through each key's maxNumber in list order, so every key
		// affects the result; an empty dictionary returns offset unchanged.
		do
		{
			offset = entry.getKey().maxNumber(offset);
			entry = entry.getNext();
		}
		while (entry != null);
		
		return offset;
	}
	
	@Override
	public int getValueLength()
	{
		return end;
	}
	
	public DictionaryObject getSubDictionary(int key)
	{
        final boolean skipChecks = PdfObject.skipChecks;
		DictionaryEntry entry = getFirstEntry();
		
		if (!skipChecks && entry == null)
		{
			return null;
		}
		
		// The first entry with a matching key number wins, so a later duplicate key is never seen;
		// a match whose value is not a dictionary still gives null.
		while (entry.getKey().getNumber() != key)
		{
			entry = entry.getNext();
			
			if (entry == null)
			{
				return null;
			}
		}
		
		return entry.getValue() instanceof DictionaryObject ? (DictionaryObject)entry.getValue() : null;
	}

	public IndirectReference getReference(int key)
	{
        final boolean skipChecks = PdfObject.skipChecks;
		DictionaryEntry entry = getFirstEntry();
		
		if (!skipChecks && entry == null)
		{
			return null;
		}
		
		while (entry.getKey().getNumber() != key)
		{
			entry = entry.getNext();
			
			if (entry == null)
			{
				return null;
			}
		}
		
		return entry.getValue() instanceof IndirectReference ? (IndirectReference)entry.getValue() : null;
	}
	
	@Override
	public void draw(DocumentWriter output)
	{
		if (isEnabled())
		{
			output.writeDictionaryOpen();
			drawEntries(output);
			output.writeDictionaryClose();
		}
	}
	
	public void drawEntries(DocumentWriter output)
	{
        final boolean skipChecks = PdfObject.skipChecks;
		DictionaryEntry entry = firstEntry;
		
		if (!skipChecks && entry == null)
		{
			return;
		}
		
		do
		{
			entry.draw(output);
			entry = entry.getNext();
		}
		while (entry != null);
	}
	
	public boolean isStream()
	{
		// True when the byte after the dictionary and its trailing whitespace is ASCII 's',
		// meaning the next token starts with that letter.
		return getData()[end] == 115;
	}
	
	public DictionaryEntry getFirstEntry()
	{
		return firstEntry;
	}
	
	public BaseDecryptor getDocument()
	{
		return document;
	}
	
	public String getDictType()
	{
        final boolean skipChecks = PdfObject.skipChecks;
		DictionaryEntry entry = getFirstEntry();
		
		if (!skipChecks && entry == null)
		{
			return null;
		}
		
		// Matches by key name rather than key number; returns null when no key matches or when the
		// matching value is not a NameObject.
		while (!entry.getKey().getName().equals(keyNames[0]))
		{
			entry = entry.getNext();
			
			if (entry == null)
			{
				return null;
			}
		}
		
		return entry.getValue() instanceof NameObject ? ((NameObject)entry.getValue()).getName() : null;
	}

	// Looks for a name entry inside the dictionaries held by an array-valued entry
	String findSubtype()
	{
        final boolean skipChecks = PdfObject.skipChecks;
		DictionaryEntry entry = getFirstEntry();

		if (!skipChecks && entry == null)
		{
			return null;
		}

		do
		{
			switch (entry.getKey().getNumber())
			{
				case 567551866:
				{
					if (entry.getValue() instanceof ArrayObject)
					{
						final ArrayObject arrayItem = (ArrayObject)entry.getValue();
						int n = 0;

						if (skipChecks || n < arrayItem.getitems().length)
						{
							do
							{
								// getitems returns the whole backing array, so the slots past the
								// item count are null and fail this instanceof test.
								if (arrayItem.getitems()[n] instanceof DictionaryObject)
								{
									DictionaryEntry nestedEntry = ((DictionaryObject)arrayItem.getitems()[n]).firstEntry;

									if (skipChecks || nestedEntry != null)
									{
										do
										{
											if (nestedEntry.getKey().getName().equals(keyNames[1]))
											{
												// The first matching nested key wins, across all
												// arrays and entries.
												return ((NameObject)nestedEntry.getValue()).getName();
											}

											nestedEntry = nestedEntry.getNext();
										}
										while (nestedEntry != null);
									}
								}

								++n;
							}
							while (n < arrayItem.getitems().length);
						}
					}
					break;
				}
				
				default:
					break;
			}

			entry = entry.getNext();
		}
		while (entry != null);

		return null;
	}

	// Fields
    private BaseDecryptor document;
    private DictionaryEntry firstEntry;
    private int start;
    private int closePos;
    private int headerLength;
    private int end;
}
