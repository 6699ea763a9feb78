/*
 * Copies a fixed slice of a byte array to an output stream as one content part. length() reports
 * the slice size, which matches exactly what writeTo emits.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.GeneratorException;

import java.io.IOException;
import java.io.OutputStream;

class ByteRangeContent extends ContentPart {
	private byte[] data;
	private int offset;
	private int length;	
	private static String errorMessagePrefix = decryptChars(prepareChars(""));
	
	ByteRangeContent(byte[] data, int offset, int length) {
		this.data = data;
		this.offset = offset;
		this.length = length;
	}		
	
	private static String decryptChars(char[] chars) {
		int l = chars.length;
		for (int i = 0; l > i; i++) {
			char c = chars[i];
			char d;
			switch(i % 5) {
				case 0:
					d = 'V';
					break;	
				case 1:
					d = 'j';
					break;	
				case 2:
					d = 'U';
					break;	
				case 3:
					d = 'w';
					break;	
				default:
					d = 'R';
			}
			c = (char) (c ^ d);
			chars[i] = c;
		}		
		return new String(chars).intern();
	}
	
	private static char[] prepareChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)  {
			chars[0] ^= 'R';		
		}		
		return chars;
	}
	
	@Override
	int length() {
		return length;
	}
	
	@Override
	void writeTo(OutputStream stream) {				
		try {
			// Writes the bytes from offset through offset+length-1. An IOException is rethrown as
			// an unchecked GeneratorException whose message is the prefix followed by the
			// exception's text.
			stream.write(data, offset, length);
		}
		catch(IOException e) {
			throw new GeneratorException(errorMessagePrefix + e);
		}
	}
}
