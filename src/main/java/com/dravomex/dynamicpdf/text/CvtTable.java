/*
 * Writes the bytes from getData whole into a TableWriter as table entry 3, after beginTable and an
 * entry carrying their length.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.RandomReader;

/**
 * @exclude
 */
class CvtTable extends BaseFontTable {
	
	CvtTable( RandomReader reader, byte[] bytes, int offset){
		super( reader, bytes, offset );
	}
	
	void writeTo( TableWriter tableWriter ){
		tableWriter.beginTable();
		tableWriter.addTableEntry( 3, getData().length );
		tableWriter.write( getData() );
	}
	
}
