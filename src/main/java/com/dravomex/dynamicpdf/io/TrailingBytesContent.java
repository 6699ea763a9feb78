/*
 * Writes an indirect object's data followed by the four bytes " 0 R", which forms a PDF indirect
 * reference. length() counts both parts, so it matches what writeTo emits.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.GeneratorException;

import java.io.IOException;
import java.io.OutputStream;

class TrailingBytesContent extends ContentPart {
	private IndirectObjectEntry body;	
	private static byte[] trailer = new byte[]{' ', '0', ' ', 'R'};
	private static String errorMessagePrefix = decryptChars(prepareChars(""));
	
	TrailingBytesContent(IndirectObjectEntry body) {		
		this.body = body;
	}		
	
	private static String decryptChars(char[] chars) {
		int l = chars.length;
		for (int i = 0; l > i; i++) {
			char c = chars[i];
			char d;
			switch(i % 5) {
				case 0:
					d = 'K';
					break;	
				case 1:
					d = 'g';
					break;	
				case 2:
					d = '\u007F';
					break;	
				case 3:
					d = '\u001C';
					break;	
				default:
					d = 'V';
			}
			c = (char) (c ^ d);
			chars[i] = c;
		}		
		return new String(chars).intern();
	}
	
	private static char[] prepareChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)  {
			chars[0] ^= 'V';		
		}		
		return chars;
	}
	
	@Override
	int length() {
		return body.getDataLength() + 4;
	}
	
	@Override
	void writeTo(OutputStream stream) {
		// The body writes itself first. Only a failure while writing the trailer bytes is wrapped
		// here into a GeneratorException.
		body.writeData(stream);		
		try {
			stream.write(trailer, 0, trailer.length);
		}
		catch(IOException e) {
			throw new GeneratorException(errorMessagePrefix + e);
		}
	}
	
	IndirectObjectEntry getBody() {
		return body;
	}

}
