/*
 * Encodes text at one byte per character, keeping only 'a' to 'd' as their own codes and dropping
 * everything else. encode fills a buffer in reading order or, for right-to-left text, from the end
 * backwards, then trims the unused part.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.FontSubsetter;

/**
 * @exclude
 */

class LetterByteEncoder extends Encoder {

	LetterByteEncoder() {
		super(true);
	}

	public byte encodeChar( char ch ){
		// A return of 0 marks the character as dropped; encode writes nothing for it.
		if( 'a' <= ch && 'd' >= ch )
			return (byte) ch;
		else
			return 0;
	}
	
	@Override
	public byte[] encode(FontSubsetter subsetter, char[] charArray, int offset, int length, boolean rtl) {
		byte[] encodedBytes = new byte[length];
		if( rtl ){
			int i;
			int stop = offset + length;
			i = length - 1;
			// right-to-left text is stored from the end of the buffer backwards
			for (; offset < stop; offset++) {
				byte encodedByte = encodeChar( charArray[offset] );
				if( encodedByte != 0 ){
					encodedBytes[i] = encodedByte;
					i--;
				}
			}
			// E.g. right-to-left "abx" puts 'a' at 2 and 'b' at 1, leaves i at 0, and trims to
			// {'b','a'}; with every character kept i ends at -1 and nothing is trimmed.
			if( i >= 0 ){
				byte[] trimmedBytes = new byte[length - (i+1)];
				System.arraycopy( encodedBytes, i+1, trimmedBytes, 0, trimmedBytes.length );
				encodedBytes = trimmedBytes;
			}
		} else {
			int i = 0;
			int stop = offset + length;
			for (; offset < stop; offset++) {
				byte encodedByte = encodeChar( charArray[offset] );
				if( encodedByte != 0 ){
					encodedBytes[i] = encodedByte;
					i++;
				}
			}
			if( i < encodedBytes.length ){
				byte[] trimmedBytes = new byte[i];
				System.arraycopy( encodedBytes, 0, trimmedBytes, 0, trimmedBytes.length );
				encodedBytes = trimmedBytes;
			}
			
		}

		return encodedBytes;
	}
}
