/*
 * Base class for LZW decoders. Its constructor fills a shared static table with the 256
 * single-byte codes. copyTable gives subclasses a 4096-slot array whose first 256 rows are those
 * entries.
 */
package com.dravomex.dynamicpdf.io;

public abstract class LzwDecoder2 {

	static private byte[][] codeTable = new byte[256][];
	static public boolean debugMode;
	static public boolean isDemoVersion = false;
	
	public LzwDecoder2() { 
		for (int i = 0; i < 256; i++) {						
			codeTable[i] = new byte[1];
			codeTable[i][0] = (byte) i;
		}
	}	
	
	public abstract void decode(byte[] data, int offset);
	
	static byte[][] copyTable() {
		byte[][] table = new byte[4096][];
		System.arraycopy(codeTable, 0, table, 0, codeTable.length);
		return table;		
	}
}
