/*
 * Builds the same pair of code-to-glyph and glyph-to-code maps from a cmap table, but only from a
 * platform-3 segment subtable, preferring encoding 1 over encoding 0. If no such record exists the
 * constructor throws GeneratorException. Once the maps are built the table bytes are released, so
 * after construction the getters are the only way to use the result.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.io.RandomReader;

/**
 * @exclude
 */
public class CmapFormat4Reader extends BinaryFontTable {
	/**
	 * Allocated in the constructor after super returns and before readSegmentMap fills it; it has
	 * a slot for every 16-bit code.
	 */
	private char[]				unicodeToGlyphIndexs;
	private char[]				glyphIndexToUnicodes;
	private HmtxTable				glyphTable;
	private static String		errorMessage		= decodeChars( stringToChars("") );
	public char[] getUnicodeToGlyphIndexs(){
		return unicodeToGlyphIndexs;
	}
	
	public char[] getGlyphIndexToUnicodes(){
		return glyphIndexToUnicodes;
	}
	
	// The first character found for a glyph is kept as its unicode value.
	private void mapChar( char ch, char glyphIndex ){
		unicodeToGlyphIndexs[ch] = glyphIndex;
		// Glyph 0 and 0xFFFF never get a reverse entry, and glyph indexes must be below unitCount
		// or the write throws ArrayIndexOutOfBoundsException.
		if( glyphIndex > 0 && glyphIndex < 0xFFFF ){
			if( glyphIndexToUnicodes[glyphIndex] == 0 ){
				glyphIndexToUnicodes[glyphIndex] = ch;
			}
		}
	}

	// Reads a segment mapping subtable (start/end codes, deltas and range offsets).
	private void readSegmentMap( int offset ){
		// End codes start at +14, start codes at +16+segCount, then deltas and range offsets;
		// segCount serves as each array's byte length, so e moves 2 bytes per segment.
		int segCount 			= readUInt(offset + 6);
		int endCItterator		= offset + 14;
		int startCItterator		= offset + 16 + segCount;
		int deltaIItterator		= offset + 16 + segCount * 2;
		int rangeOffsetItterator= offset + 16 + segCount * 3;
		
		for( int e = 0; segCount > e; e += 2 ){
			int startCode 			= readUInt( startCItterator + e );
			int endCode				= readUInt( endCItterator + e );
			// Subtracting 65536 minus the stored delta and wrapping to char adds the delta modulo
			// 65536; e.g. a stored delta of 10 maps code 0x41 to glyph 0x4B.
			int idDelta				= 65536 - readUInt( deltaIItterator + e );
			int idRangeOffset		= readUInt( rangeOffsetItterator + e );
			
			if( idRangeOffset != 0 ){
				if( startCode > 65534 )
					break;
				
				for( int i = startCode; i <= endCode; i++ ){
					char ch = (char)i;
					// The glyph array address counts from this segment's range-offset word; e.g.
					// idRangeOffset 4 and i = startCode + 1 read 6 bytes past it.
					char glyphIndex=(char)readUInt( idRangeOffset + (i - startCode) * 2 + rangeOffsetItterator + e );
					if( glyphIndex != 0 )
						glyphIndex=(char)(glyphIndex - idDelta);
					mapChar( ch, glyphIndex );
				}
			} else {
				for( int i = startCode; i <= endCode; i++ ){
					char ch = (char)i;
					char glyphIndex=(char)(i - idDelta);
					
					mapChar( ch, glyphIndex );
					
				}
			}
		}
		// From here on readUInt and readInt throw, so every read of the table has to happen above.
		super.releaseData();
	}
	
	public CmapFormat4Reader( int unitCount, HmtxTable glyphTable, RandomReader reader, byte[] bytes, int offset ) {
		super(reader, bytes, offset);
		unicodeToGlyphIndexs = new char[65536];
		
		glyphIndexToUnicodes = new char[unitCount];

		this.glyphTable = glyphTable;
		int segmentOffset = -1, segmentOffsetWin = -1;

		int cmapRecordCount = readUInt( 2 );

		// Only platform-3 records are looked at; each 8-byte record from byte 4 holds platform ID,
		// encoding ID and a 32-bit subtable offset.
		for( int i = 0; cmapRecordCount > i; i++ ){
			int t;
			
			if( readUInt( i * 8 + 4 ) == 3 ){
				t = readUInt( i * 8 + 6 );
				if( t == 1 ){
					segmentOffsetWin = readInt( i * 8 + 8 );
					break;
				}

				if( t == 0 ){
					segmentOffset = readInt( i * 8 + 8 );
				}
				
			}
		}
						
		// A positive encoding-1 offset replaces any encoding-0 one; with neither, the constructor
		// throws before any map is read.
		if( segmentOffsetWin > 0 )
			segmentOffset = segmentOffsetWin;
		
		if( segmentOffset < 0 ){
			throw new GeneratorException( errorMessage );
		}
		
		readSegmentMap( segmentOffset );
		super.releaseData();

	}
	
	// XOR-decodes the characters with a repeating five-value key.
	private static String decodeChars( char[] charArray ){
		int z = charArray.length;
		for( int i = 0; z > i; i++){
			char c = charArray[i];
			int d;
			switch( i%5 ){
			case 0:
				d = 98;
				break;
			case 1:
				d = 93;
				break;
			case 2:
				d = 84;
				break;
			case 3:
				d = 18;
				break;
			default:
				d = 82;
				break;	
			}
			charArray[i] = (char)(c ^ d);
		}
		return new String(charArray).intern();	
	}
	
	private static char[] stringToChars( String inString ){
		char[] charArray = inString.toCharArray();
		if( charArray.length == 1 )
			charArray[0] ^= 82;
		return charArray;	
	}
}
