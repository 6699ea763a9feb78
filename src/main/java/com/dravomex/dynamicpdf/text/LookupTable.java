/*
 * Parses a lookup header and its entries from a BinaryFontTable, moving a shared IntRef cursor so
 * the caller continues right after the lookup. The header gives three 16-bit values, a start
 * offset, end offset and flags, and a nonzero high byte in the flags makes the constructor throw
 * GeneratorException. readEntries then reads a count and builds that many LookupEntry objects
 * through one cursor.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.IntRef;

public class LookupTable {

	LookupEntry []			entries					= null;
	private int				startOffset, endOffset, _flags;

	private static String	errorMessage		= decodeChars( stringToChars("") );
	
	LookupTable( BinaryFontTable lookupTable, int startPos, IntRef curOffset ){
		
		startOffset = lookupTable.readUInt( curOffset.value );
		curOffset.value += 2;
		endOffset = lookupTable.readUInt( curOffset.value );
		curOffset.value += 2;
		_flags = lookupTable.readUInt( curOffset.value );
		curOffset.value += 2;
		// E.g. flags 0x0001 give 0 and pass, while 0x0100 gives 1 and throws.
		int flags = _flags >> 8;

		if( flags != 0)
			throw new GeneratorException( errorMessage );

		curOffset.value = readEntries( lookupTable, startPos, curOffset.value );
	}
	
	private int readEntries( BinaryFontTable lookupTable, int startPos, int curOffset ){
		int setCount = lookupTable.readUInt( curOffset );
		curOffset += 2;
		// the next three header values are read but not used
		lookupTable.readUInt( curOffset );
		curOffset += 2;
		lookupTable.readUInt( curOffset );
		curOffset += 2;
		lookupTable.readUInt( curOffset );
		curOffset += 2;
		
		// With a count of 0, entries stays null and getEntries returns null.
		if( setCount > 0 ){
			entries = new LookupEntry[setCount];
		}

		// All entries share this cursor, which starts right after the four header values.
		IntRef curOffsetObj = new IntRef(curOffset);
		for( int i = 0; i < setCount; i++ ){
			entries[i] = new LookupEntry( lookupTable, startPos, curOffsetObj );
		}
		// Handing back the cursor lets the constructor store where the entries end in the caller's
		// IntRef.
		return curOffsetObj.value;
	}
	
	// XOR-decodes the characters with a repeating five-value key.
	private static String decodeChars( char[] charArray ){
		int z = charArray.length;
		for( int i = 0; z > i; i++){
			char c = charArray[i];
			int d;;
			switch( i%5 ){
			case 0:
				d = 65;
				break;
			case 1:
				d = 115;
				break;
			case 2:
				d = 3;
				break;
			case 3:
				d = 69;
				break;
			default:
				d = 3;
				break;	
			}
			charArray[i] = (char)(c ^ d);
		}
		return new String(charArray).intern();	
	}
	
	private static char[] stringToChars( String inString ){
		char[] charArray = inString.toCharArray();
		if( charArray.length == 1 )
			charArray[0] ^= 3;		
		return charArray;	
	}



	
	
	public LookupEntry[] getEntries(){
		return entries;
	}



}
