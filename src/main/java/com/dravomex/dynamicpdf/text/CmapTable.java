/*
 * Reads a cmap header through readUInt, its version at 0 and record count at 2, and builds one
 * CmapRecord per record. Every record is built with the same IntRef cursor, starting at byte 4
 * just past those two values, plus the offset passed in. With a record count of 0, records stays
 * null and getRecords returns null.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.IntRef;
import com.dravomex.dynamicpdf.io.RandomReader;

/**
 * @exclude
 */
public class CmapTable extends BaseFontTable {
	private int version;
	private int numRecords;
	CmapRecord[] records;
	CmapTable ( RandomReader reader, byte[] bytes, int dataOffset, int offset){
		
		super(reader, bytes, dataOffset );
		
		version = readUInt( 0 );
		numRecords = readUInt( 2 );
		if( numRecords > 0 ){
			records = new CmapRecord[numRecords];
			IntRef iRef = new IntRef( 4 );
			for( int i = 0; i < numRecords; i++ ){
				records[i] = new CmapRecord( this, offset, iRef );
			}
		}

		
		
	}
	public CmapRecord[] getRecords(){
		return records;
	}
}
