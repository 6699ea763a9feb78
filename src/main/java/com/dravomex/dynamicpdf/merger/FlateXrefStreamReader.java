/*
 * Supplies the decoded bytes of a Flate-compressed cross-reference stream to XrefStreamReader one
 * entry at a time. An Inflater is primed with the compressed slice once, and each decodeData call
 * inflates the next entry-sized chunk into a shared buffer.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.GeneratorException;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

//
// FlateXrefStreamReader 
//
// FlateXrefStreamReader is a concrete class used to read the reference table
// from a PDF file with Flate compression
//

class FlateXrefStreamReader extends XrefStreamReader
	{
	private static String errorPrefix = 
		FlateXrefStreamReader.xorDecode(FlateXrefStreamReader.stringToChars(""));
	private byte[] output;
	private Inflater inflater;

	//--- FlateXrefStreamReader 

	FlateXrefStreamReader(
		byte[] data, int offset, int length, int entryCount, ArrayObject index, 
		ArrayObject widthArray) 
		{
		// A base offset of 0 places the type field at the start of each inflated chunk, so the
		// buffer is exactly one entry long.
		super(entryCount, index, widthArray, 0);
		
		this.output = new byte[getEntrySize()];
		this.inflater = new Inflater();
		// Only data[offset, offset + length) is fed to the inflater; decompression proceeds as
		// entries are requested.
		this.inflater.setInput(data, offset, length);
		}

	//--- xorDecode
	
    private static String xorDecode(char[] chars)
		{
		// Same positional XOR scheme as the other classes here, with keys 0x5F, 0x10, 0x28, 0x4C
		// and 0x12 by position modulo 5.
		int i = chars.length;
		for (int index = 0; i > index; index++)
			{
			char currentCharacter = chars[index];
			switch (index % 5)
				{
				case 0:
					chars[index] = (char)(0x5F ^ currentCharacter);
					break;
				case 1:
					chars[index] = (char)(0x10 ^ currentCharacter);
					break;
				case 2:
					chars[index] = (char)(0x28 ^ currentCharacter);
					break;
				case 3:
					chars[index] = (char)(0x4C ^ currentCharacter);
					break;
				default:
					chars[index] = (char)(0x12 ^ currentCharacter);
					break;
				}
			}
		return (new String(chars)).intern();
		}
    
    //--- stringToChars
	private static char[] stringToChars(String value)
		{
		char[] chars = value.toCharArray();
		if(chars.length == 1)
			{
			chars[0] ^= (char)0x12;
			}
		return chars;
		}	

	//--- decodeData
	
	protected byte[] decodeData() 
		{
		try
			{
			// The same array is refilled on every call, so the caller must read an entry before
			// asking for the next one.
			this.inflater.inflate(this.output, 0, this.output.length);
			}
		catch (DataFormatException e)
			{
			// Malformed compressed data surfaces as a GeneratorException whose message is
			// errorPrefix followed by the inflater's exception.
			throw new GeneratorException(errorPrefix + e);
			}			
		
		return this.output;
    	}
	}
