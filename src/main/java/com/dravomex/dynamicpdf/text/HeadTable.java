/*
 * Reads a head table's units per em, bounding box and index-to-location format through readUInt
 * and readShort, scales the box to 1000 units per em, and copies the table whole to a TableWriter
 * as entry 0.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.RandomReader;

/**
 * @exclude
 */
public class HeadTable extends BaseFontTable {
	private short unitsPerEm;
	private short xMin;
	private short yMin;
	private short xMax;
	private short yMax;
	private boolean isScalable = true;



	HeadTable(RandomReader reader, byte[] bytes, int offset){
		
		super(reader, bytes, offset );
		
		// Values above 32767 turn negative in the short cast.
		unitsPerEm = (short)readUInt( 18 );

		// bounding box scaled to 1000 units per em
		xMin = (short)(int)( ( readShort( 36 ) * 1000.0F - unitsPerEm/2 ) / unitsPerEm );
		yMin = (short)(int)( ( readShort( 38 ) * 1000.0F - unitsPerEm/2 ) / unitsPerEm );
		// Mins subtract half an em and maxes add it before truncation toward zero; e.g. with 2048
		// units a max of 2000 gives (2000000 + 1024) / 2048 = 977.
		xMax = (short)(int)( ( readShort( 40 ) * 1000.0F + unitsPerEm/2 ) / unitsPerEm );
		yMax = (short)(int)( ( readShort( 42 ) * 1000.0F + unitsPerEm/2 ) / unitsPerEm );
		
		int indexToLocFormat = readUInt( 50 );
		
		// A format of 0 clears isScalable; any other value leaves it true.
		if( indexToLocFormat == 0 )
			isScalable = false;

		
		
	}

	void writeTo( TableWriter tableWriter ){
		tableWriter.beginTable();
		tableWriter.addTableEntry( 0, getData().length );
		tableWriter.write( getData() );
	}
	
	short getUnitsPerEm(){
		return unitsPerEm;
	}

	public short getXMin() {
		return xMin;
	}

	public short getYMin() {
		return yMin;
	}

	public short getXMax() {
		return xMax;
	}

	public short getYMax() {
		return yMax;
	}

	boolean isScalable() {
		return isScalable;
	}

}
