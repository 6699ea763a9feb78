/*
 * Writes the bytes from getData whole into a TableWriter as table entry 4, after beginTable and an
 * entry carrying their length.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.RandomReader;

/**
 * @exclude
 */
class PrepTable extends BaseFontTable {
	
	PrepTable( RandomReader reader, byte[] bytes, int offset){
		super( reader, bytes, offset );
	}
	
	void writeTo( TableWriter tableWriter ){
		tableWriter.beginTable();
		tableWriter.addTableEntry( 4, getData().length );
		tableWriter.write( getData() );
	}
	
}
