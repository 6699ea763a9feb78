package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.GeneratorException;

import java.io.IOException;
import java.io.OutputStream;

class BufferedSectionContent extends ContentPart {
	private Buffer buffer;	
	private int offset;
	private int length;
	private int chunkStart;
	private int chunkEnd;
	private int estimatedSize;
	private static String errorMessagePrefix = decryptChars(prepareChars(""));
	private static byte[] prefix = new byte[]{'s', 't', 'r', 'e', 'a', 'm', '\n'};
	private static byte[] suffix = new byte[]{'\n', 'e', 'n', 'd', 's', 't', 'r', 'e', 'a', 'm'};
		
	BufferedSectionContent(Buffer buffer, int offset, int length, int chunkStart, int chunkEnd, int estimatedSize) {
		this.buffer = buffer;		
		this.offset = offset;
		this.length = length;
		this.chunkStart = chunkStart;
		this.chunkEnd = chunkEnd;
		this.estimatedSize = estimatedSize;
	}	
	
	private static String decryptChars(char[] chars) {
		int l = chars.length;
		for (int i = 0; l > i; i++) {
			char c = chars[i];
			char d;
			switch(i % 5) {
				case 0:
					d = '>';
					break;	
				case 1:
					d = 'c';
					break;	
				case 2:
					d = '\u0006';
					break;	
				case 3:
					d = '{';
					break;	
				default:
					d = '\'';
			}
			c = (char) (c ^ d);
			chars[i] = c;
		}		
		return new String(chars).intern();
	}
	
	private static char[] prepareChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)  {
			chars[0] ^= '\'';		
		}		
		return chars;
	}
	
	@Override
	int length() {
		return estimatedSize + 17;
	}

	@Override
	void writeTo(OutputStream stream) {					
		try {
			stream.write(prefix, 0, prefix.length);
			buffer.write(stream, offset, length, chunkStart, chunkEnd);
			stream.write(suffix, 0, suffix.length);
		}
		catch(IOException e) {
			throw new GeneratorException(errorMessagePrefix + e);
		}
	}
}
