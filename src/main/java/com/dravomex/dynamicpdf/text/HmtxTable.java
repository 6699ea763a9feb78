/*
 * Turns an hmtx table into advance widths for unitCount glyphs, scaled to 1000 units per em, and
 * copies the table whole to a TableWriter as entry 2.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.RandomReader;

/**
 * @exclude
 */
public class HmtxTable extends BaseFontTable {
	private short lastAdvance;
	private int numberOfHMetrics;
	private short[] advanceWidths;
	private short unitsPerEm;
	
	// Glyphs past the last metric entry reuse the last advance width.
	private short advanceWidthAt( int glyphIndex ){
		if( glyphIndex >= numberOfHMetrics ){
			return lastAdvance;
		} else {
			// Each metric is 4 bytes with the advance first; e.g. 1229 at 2048 units gives
			// (1229000 + 1024) / 2048 = 600.
			int v = readUInt( glyphIndex * 4 );
			return (short)((v*1000 + unitsPerEm / 2) / unitsPerEm);
		}
	}
	
	HmtxTable ( int unitCount, short size, int tableCount, RandomReader reader, byte[] bytes, int offset){
		
		super(reader, bytes, offset );
		this.unitsPerEm = size;
		numberOfHMetrics = tableCount;
		// unitsPerEm and numberOfHMetrics must be set before this call, and lastAdvance must exist
		// before the loop because indexes past the metric count return it.
		lastAdvance = advanceWidthAt( tableCount - 1 );
		advanceWidths = new short[unitCount];
		for( int i = 0; i < unitCount; i++ ){
			advanceWidths[i] = advanceWidthAt( i );
		}
		
	}

	void writeTo( TableWriter tableWriter ){
		tableWriter.beginTable();
		tableWriter.addTableEntry( 2, getData().length );
		tableWriter.write( getData() );
	}

	public short[] getAdvanceWidths(){
		return advanceWidths;
	}
	


}
