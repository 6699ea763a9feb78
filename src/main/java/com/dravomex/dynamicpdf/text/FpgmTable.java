/*
 * Keeps a table's bytes as read and, when drawn, starts a table on the GlyphTarget, records entry
 * 4 with the byte length, then writes all the bytes.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.RandomReader;

/**
 * @exclude
 */
public class FpgmTable extends BinaryFontTable {
	public FpgmTable ( RandomReader reader, byte[] bytes, int offset){
		
		super(reader, bytes, offset );
		
	}

	public void draw( GlyphTarget drawTarget ){
		drawTarget.beginTable();
		drawTarget.addTableEntry( 4, super.getData().length );
		drawTarget.write( super.getData() );
	}

}
