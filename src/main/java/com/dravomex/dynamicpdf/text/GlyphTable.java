/*
 * Splits glyph data into CompositeGlyph entries, one per glyph ID, where each ID is used as the
 * glyph's start offset into the table bytes. IDs with the same offset share one entry, and
 * composite glyphs are listed so markUsedGlyphs can call markUsed on those whose index is marked.
 * writeGlyphs then either copies the whole table or, in subset mode, writes each used glyph's
 * bytes once and fills the writer's glyph offsets.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.RandomReader;

import java.util.Hashtable;

/**
 * @exclude
 */
class GlyphTable extends BaseFontTable {
	private CompositeGlyph[] entries;
	private int[] glyphIds;
	private char[] charCodes;
	private char[] subsetGlyphs;
	private int glyphCount = 0;

	CompositeGlyph[] getEntries(){
		return entries;
	}
	
	GlyphTable( int[] glyphIds, char[] charCodes, RandomReader reader, byte[] bytes, int offset){
		super( reader, bytes, offset );
		this.glyphIds = glyphIds;
		this.charCodes = charCodes;
		entries = new CompositeGlyph[glyphIds.length];
		subsetGlyphs = new char[glyphIds.length/2];

		Hashtable mappedGlyphs = new Hashtable( glyphIds.length );
		
		CompositeGlyph[] processedGlyphs = new CompositeGlyph[glyphIds.length];
		
		int processedGlyphCount = 0;
		// The loop stops at the first ID that reaches past the data, leaving that entry and all
		// later ones null.
		for( int c = 0; this.glyphIds.length > c && this.glyphIds[c] < getData().length; c++ ){

			// glyphs sharing the same data offset share one entry
			if( mappedGlyphs.containsKey( new Integer( this.glyphIds[c] ) ) ){
				entries[c] = (CompositeGlyph)mappedGlyphs.get( new Integer( this.glyphIds[c] ) );
			} else {
				CompositeGlyph compGlyph = new CompositeGlyph( this, (char)c, this.glyphIds[c] );
				entries[c] = compGlyph;
				mappedGlyphs.put( new Integer( this.glyphIds[c] ), compGlyph );
				processedGlyphs[processedGlyphCount++] = compGlyph;
			}
			
			if( entries[c].isComposite() )
				addSubsetGlyph((char)c);
		}
		
		// Each distinct glyph gets the next distinct glyph's start and the last one gets the data
		// length; if none was processed, processedGlyphCount-1 is -1 and the line below throws
		// ArrayIndexOutOfBoundsException.
		for( int c = 0; c < processedGlyphCount-1; c++ ){
			processedGlyphs[c].setLength( processedGlyphs[c+1].getStart() );
		}
		
		processedGlyphs[processedGlyphCount-1].setLength(getData().length);

	}
	
	private void addSubsetGlyph( char ch ){
		// When full the array doubles, e.g. 4 slots grow to 8 with the first 4 copied over.
		if (glyphCount >= subsetGlyphs.length) {
			char[] subsetGlyphs2 = new char[subsetGlyphs.length * 2];
			System.arraycopy(subsetGlyphs, 0, subsetGlyphs2, 0, subsetGlyphs.length);
			subsetGlyphs = subsetGlyphs2;
		}
		subsetGlyphs[glyphCount] = ch;
		glyphCount++;

	}
	
	void writeGlyphs( TableWriter tableWriter, boolean subSetFlag ){
		if( subSetFlag ){
			// Glyph 0 is always marked, so it is written in every subset.
			tableWriter.getUsedGlyphs()[0] = true;
			tableWriter.beginTable();
			// Glyph offsets are stored relative to this position, where the glyph table starts in
			// the writer.
			int offset = tableWriter.getPosition();

			Hashtable writtenGlyphs = new Hashtable();
			for( int g = 0; g < tableWriter.getUsedGlyphs().length; g++ ){
				if( tableWriter.getUsedGlyphs()[g] ){
					// Equal consecutive IDs mean the glyph has no bytes, so nothing is written and
					// its offset slot is left as it was; reading glyphIds[g+1] needs glyphIds to
					// be longer than the used-glyph array.
					if( glyphIds[g] != glyphIds[g+1] ){
						CompositeGlyph curGlyph = this.entries[g];
						// Glyphs sharing an entry reuse the offset of its first copy instead of
						// writing the bytes again.
						if( writtenGlyphs.containsKey( curGlyph ) ){
							tableWriter.getGlyphOffsets()[g] = ( (Integer) writtenGlyphs.get( curGlyph ) ).intValue();
						} else {
							int curOffset = tableWriter.getPosition() - offset;
							tableWriter.getGlyphOffsets()[g] = curOffset;
							writtenGlyphs.put( curGlyph, new Integer(curOffset) );
							tableWriter.write( getData(), curGlyph.getStart(), curGlyph.getLength() );
						}
					}
				}
			}
			tableWriter.setGlyphDataLength( tableWriter.getPosition() - offset);
			// A final slot still negative is set to the written length so it marks where the data
			// ends.
			if( tableWriter.getGlyphOffsets()[tableWriter.getGlyphOffsets().length-1] < 0 )
				tableWriter.getGlyphOffsets()[tableWriter.getGlyphOffsets().length-1] = tableWriter.getGlyphDataLength();
			tableWriter.addTableEntry( 7, offset, tableWriter.getGlyphDataLength() );
		} else {
			tableWriter.beginTable();
			tableWriter.addTableEntry( 7, getData().length );
			tableWriter.write( getData() );
		}

	}
	
	void markUsedGlyphs( boolean[] markedGlyphs ){
		// Only composite glyphs are in subsetGlyphs, so plain glyphs are never visited here.
		for( int s = 0; glyphCount > s; s++ ){
			if( markedGlyphs[entries[ subsetGlyphs[ s ] ].getIndex()] ){
				entries[ subsetGlyphs[ s ] ].markUsed( markedGlyphs );
			}
		}
	}
	


	
}
