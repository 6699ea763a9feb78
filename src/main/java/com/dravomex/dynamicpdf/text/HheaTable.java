/*
 * Reads ascent, descent, the value named xHeight and the horizontal metric count from an hhea
 * table, scaling the three metrics to 1000 units per em with the em passed in, and copies the
 * table whole to a TableWriter as entry 1.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.RandomReader;

/**
 * @exclude
 */
class HheaTable extends BaseFontTable {
	private short ascent;
	private short descent;
	private short xHeight;
	
	private int numberOfHMetrics;
	
	HheaTable( short em, RandomReader reader, byte[] bytes, int offset){
		super( reader, bytes, offset );
		// metrics scaled to 1000 units per em
		ascent = (short)(int)( ( readShort( 4 ) * 1000.0F + em/2 ) / em );
		// Ascent adds half an em before truncating, while descent and xHeight subtract it; e.g. em
		// 2048 and ascent 1854 give (1854000 + 1024) / 2048 = 905.
		descent = (short)(int)( ( readShort( 6 ) * 1000.0F - em/2 ) / em );
		xHeight = (short)(int)( ( readShort( 8 ) * 1000.0F - em/2 ) / em );
		
		numberOfHMetrics = readUInt( 34 );
	}
	
	void writeTo( TableWriter tableWriter ){
		tableWriter.beginTable();
		tableWriter.addTableEntry( 1, getData().length );
		tableWriter.write( getData() );
	}
	
	short getAscent(){
		return ascent;
	}
	
	short getDescent(){
		return descent;
	}
	
	short getXHeight(){
		return xHeight;
	}
	
	int getNumberOfHMetrics(){
		return numberOfHMetrics;
	}
	


}
