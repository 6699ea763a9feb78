/*
 * Builds two character maps from a cmap table: unicodeToGlyphIndexs, indexed by 16-bit character
 * code, and glyphIndexToUnicodes, indexed by glyph index and sized by unitCount. The constructor
 * scans the encoding records, reads a one-byte-per-code subtable for each platform-1, encoding-0
 * record whose subtable format is 0, then picks one platform-3 segment subtable, preferring
 * encoding 1 over encoding 0. Both readers route every code through mapChar, so the segment map,
 * read last, overwrites codes the single-byte map set. If there is neither a platform-3 record
 * with encoding 0 or 1 nor a platform-1 encoding-0 record, the constructor throws
 * GeneratorException.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.io.RandomReader;

import java.util.ArrayList;

/**
 * @exclude
 */
public class CmapFormat4 extends BaseFontTable {
	/**
	 * Covers every 16-bit code so any char can index it directly; codes no subtable maps keep
	 * glyph 0.
	 */
	private char[]				unicodeToGlyphIndexs = new char[65536];
	private char[]				glyphIndexToUnicodes;
	private HmtxTable			hmtxTable;
	private static String		errorMessage		= decodeChars( stringToChars("") );
	public char[] getUnicodeToGlyphIndexs(){
		return unicodeToGlyphIndexs;
	}
	
	public char[] getGlyphIndexToUnicodes(){
		return glyphIndexToUnicodes;
	}

	/** The character code of each glyph index. */
	public char[] getCharCodes(){
		return glyphIndexToUnicodes;
	}
	
	/**
	 * Glyph 0 and 0xFFFF are left out of the reverse map; for other glyphs the last code mapped
	 * wins, and a glyph index of unitCount or more makes the reverse write throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private void mapChar( char ch, char glyphIndex ){
		unicodeToGlyphIndexs[ch] = glyphIndex;
		if( glyphIndex > 0 && glyphIndex < 0xFFFF ){
			glyphIndexToUnicodes[glyphIndex] = ch;
		}
	}
	
	// Reads a byte encoding subtable: one glyph index byte per character code.
	private void readSingleByteMap( int offset ){
		// The format-0 body starts six bytes in, after its format, length and language fields, and
		// holds exactly 256 glyph bytes.
		for( int i = 0; 256 > i; i++ ){
			char ch = (char)i;
			char glyphIndex=(char)readByte( offset+6+i );
			
			
			mapChar(ch, glyphIndex);
		}
	}
	
	// Reads a segment mapping subtable (start/end codes, deltas and range offsets).
	private void readSegmentMap( int offset ){
		// The arrays sit back to back after a 14-byte header: end codes, a 16-bit pad, start
		// codes, deltas, range offsets; segCount serves as each array's byte length and e steps 2
		// bytes per segment.
		int segCount 			= readUInt(offset + 6);
		int endCItterator		= offset + 14;
		int startCItterator		= offset + 16 + segCount;
		int deltaIItterator		= offset + 16 + segCount * 2;
		int rangeOffsetItterator= offset + 16 + segCount * 3;
		
		for( int e = 0; segCount > e; e += 2 ){
			int startCode 			= readUInt( startCItterator + e );
			int endCode				= readUInt( endCItterator + e );
			// idDelta holds 65536 minus the stored delta, so subtracting it and wrapping to char
			// adds the delta modulo 65536; e.g. stored 65533 gives idDelta 3, and code 65 maps to
			// glyph 62.
			int idDelta				= 65536 - readUInt( deltaIItterator + e );
			int idRangeOffset		= readUInt( rangeOffsetItterator + e );
			
			if( idRangeOffset != 0 ){
				// A segment starting at 65535 ends the walk here; the delta-only branch below has
				// no such check.
				if( startCode > 65534 )
					break;
				
				for( int i = startCode; i <= endCode; i++ ){
					char ch = (char)i;
					// The address counts from this segment's own range-offset word: with
					// idRangeOffset 8 and i two past startCode, the glyph is read 12 bytes after
					// that word.
					char glyphIndex=(char)readUInt( idRangeOffset + (i - startCode) * 2 + rangeOffsetItterator + e );
					// A zero read from the glyph array stays 0; nonzero values get the same delta
					// as in the direct branch.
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
	}
	
	CmapFormat4( int unitCount, HmtxTable hmtxTable, RandomReader reader, byte[] bytes, int offset ) {
		super( reader, bytes, offset );
		
		glyphIndexToUnicodes = new char[unitCount];

		this.hmtxTable = hmtxTable;
		int singleByteOffset = -1, segmentOffset = -1, segmentOffsetWin = -1;

		int cmapRecordCount = readUInt( 2 );

		ArrayList singleByteOffsets = new ArrayList();
		ArrayList wideCharOffsets = new ArrayList();

		// Each encoding record is 8 bytes starting at byte 4: platform ID, encoding ID, then a
		// 32-bit subtable offset.
		for( int i = 0; cmapRecordCount > i; i++ ){
			Integer rI = new Integer( i );
			if( readUInt( i * 8 + 4 ) == 3 )
				wideCharOffsets.add( rI );

			if( readUInt( i * 8 + 4 ) == 1 )
				singleByteOffsets.add( rI );

		}

		for( int i = 0; singleByteOffsets.size() > i; i++ ){
			int rI = ( (Integer)singleByteOffsets.get( i ) ).intValue();
			// A later matching record overwrites singleByteOffset and maps its codes again over
			// the earlier ones.
			if( readUInt( rI * 8 + 6 ) == 0 ){
				singleByteOffset = readInt( rI * 8 + 8 );
				if( readUInt( singleByteOffset ) == 0 )
					readSingleByteMap( singleByteOffset );
				
			}
		}

		for( int i = 0; wideCharOffsets.size() > i; i++ ){
			int rI = ( (Integer)wideCharOffsets.get( i ) ).intValue();

			// Encoding 1 stops the search at once, while encoding 0 is remembered and can be
			// replaced by a later encoding-0 record.
			int t = readUInt( rI * 8 + 6 );
			if( t == 1 ){
				segmentOffsetWin = readInt( rI * 8 + 8 );
				break;
			}

			if( t == 0 ){
				segmentOffset = readInt( rI * 8 + 8 );
			}
		}
						
		if( segmentOffsetWin > 0 )
			segmentOffset = segmentOffsetWin;
		
		if( segmentOffset < 0 && singleByteOffset < 0 ){
			throw new GeneratorException( errorMessage );
		}
		
		// An offset of exactly 0 passes the check above but maps nothing here.
		if( segmentOffset > 0 )
			readSegmentMap( segmentOffset );

	}
	
	// XOR-decodes the characters with a repeating five-value key.
	private static String decodeChars( char[] charArray ){
		int z = charArray.length;
		for( int i = 0; z > i; i++){
			char c = charArray[i];
			int d;
			switch( i%5 ){
			case 0:
				d = 89;
				break;
			case 1:
				d = 79;
				break;
			case 2:
				d = 59;
				break;
			case 3:
				d = 23;
				break;
			default:
				d = 105;
				break;	
			}
			charArray[i] = (char)(c ^ d);
		}
		// The result is interned, so equal text elsewhere shares one String instance.
		return new String(charArray).intern();	
	}
	
	private static char[] stringToChars( String inString ){
		char[] charArray = inString.toCharArray();
		if( charArray.length == 1 )
			charArray[0] ^= 105;
		return charArray;	
	}
}
