/*
 * Decodes LZW data laid out in length-prefixed sub-blocks. The constructor reads the minimum code
 * size byte and the first sub-block length. decode then pulls variable-width codes through
 * readCode, looks them up in dictionary and grows it with addEntry, widening codes as the table
 * fills. Bit buffer, input position and dictionary state persist between decode calls. Each call
 * fills the given array from the given offset until the array is full or the end code arrives.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.Resource;

public class LzwStreamDecoder extends LzwDecoder2 {
	
	private byte[][] dictionary;	
	private int nextCode;
	private int	codeWidth;
	private int	initialCodeWidth;
	private int inputPos = 0;
	private byte[] input;
	private byte[] output;
	private int outputPos;
	
	private int inputLimit;			
	private int	bitBuffer = 0;
	private int	bitCount = 0;
	private int	initialMask;	
	private int initialNextCode;
	private int	codeMask;
	private int initialWidthThreshold;
	private int widthThreshold;
	
	private int clearCode;
	private int endCode;
	
	public LzwStreamDecoder(byte[] data) {
		boolean vm = LzwDecoder2.debugMode;
		dictionary = LzwDecoder2.copyTable();
		input = data;			
		
		if (vm) Resource.count++;
		for (int i = 0; i < 256; i++) {
			dictionary[i] = new byte[]{(byte) i};
		}
		
		// The first byte is the minimum code size, and codes start one bit wider: a value of 8
		// gives 9-bit codes.
		initialCodeWidth = codeWidth = toUnsigned(data[inputPos++]) + 1;
		
		// the first sub-block ends after the length byte just read
		inputLimit = toUnsigned(data[inputPos++]) + inputPos;
		
		// For a 9-bit start the loop runs eight times, leaving initialMask at 0x1FF and
		// initialNextCode at 256. So clearCode is 256, endCode is 257, new entries begin at 258,
		// and the first widening happens at 512.
		initialMask = 1;
		initialNextCode = 1;
		int i = 1;
		if (vm || i < initialCodeWidth) {
			do {
				initialMask = (initialMask << 1) | 1;            
				initialNextCode <<= 1;
				i++;
			} while (i < initialCodeWidth);
		}	
		codeMask = initialMask;
		initialWidthThreshold = initialNextCode << 1;
		
		clearCode = initialNextCode++;
		endCode = initialNextCode++;
	}
	
	private static int toUnsigned(byte b) {
		int i = b;
		if ( i < 0) i += 256;
		return i;
	}
	
	private void writeOutput(byte[] data) {
		int count = Math.min(data.length, output.length - outputPos);
		if (count <= 0) return;
		System.arraycopy(data, 0, output, outputPos, count);				
		outputPos += count;
	}
	
	private byte[] getEntry(int i) {
		if (i < 0 || i >= dictionary.length) return null;
		return dictionary[i];
	}
	
	private byte[] appendByte(byte[] prefix, byte value) {
		byte[] s = new byte[prefix.length + 1];
		System.arraycopy(prefix, 0, s, 0, prefix.length);
		s[prefix.length] = value;
		return s;
	}
	
	/**
	 * Bits are taken least significant first from a buffer refilled one byte at a time. If the
	 * input runs out before a full code is gathered, the end code is returned so that decode
	 * stops.
	 */
	private int readCode() {		
		while (bitCount < codeWidth) {                        
            // at the end of a sub-block, the next byte gives the length of the following one
            if (inputPos == inputLimit) {
            	if (inputPos >= input.length) return endCode;
            	inputLimit = toUnsigned(input[inputPos++]) + inputPos;
            }
            if (inputPos >= input.length) return endCode;
            bitBuffer |= toUnsigned(input[inputPos++]) << bitCount;
            bitCount += 8;
        }
        int code = bitBuffer & codeMask;
        bitCount -= codeWidth;
        bitBuffer >>= codeWidth;	
        return code;
	}
	
	/**
	 * Nothing is stored past slot 4095. With 9-bit codes, reaching 512, 1024 and 2048 widens codes
	 * by one bit each time, so the width stops at 12.
	 */
	private void addEntry(byte[] data) {
		if (nextCode < 0 || nextCode >= dictionary.length) return;
		dictionary[nextCode++] = data;
		if (nextCode == widthThreshold && nextCode < 4096) {
			increaseCodeWidth();
		}		
	}
	
	private boolean isInDictionary(int i) {
		return i < nextCode;
	}
	
	private void increaseCodeWidth() {
		codeWidth++;
        codeMask = (codeMask << 1) | 1;
        widthThreshold <<= 1;		
	}

	/**
	 * Only this method gives nextCode and widthThreshold their starting values, and it runs on a
	 * clear code. Entries above initialNextCode stay in the array, but isInDictionary treats them
	 * as absent until they are overwritten.
	 */
	private void resetDictionary() {		
		nextCode = initialNextCode;
		codeWidth = initialCodeWidth;
		codeMask = initialMask;
		widthThreshold = initialWidthThreshold;
	}

	/**
	 * decode returns at the end code, at a code with no entry, or once output is full. writeOutput
	 * cuts the last string off at the array's end.
	 */
	@Override
	public void decode(byte[] data, int p) {		
		boolean vm = LzwDecoder2.debugMode;
		output = data;
		outputPos = p;
		int currentCode = 0;
		while (outputPos < output.length) {
			int code = readCode();
			if(code == endCode) {
			  return;
			}
			int priorCode;
			// After a clear code the following code is emitted directly and becomes the prior
			// code, with no entry added.
			if(code == clearCode) {
				resetDictionary();
				currentCode = readCode();
				if(currentCode == endCode) {
				  return;
				}
				byte[] first = getEntry(currentCode);
				if (first == null) {
					return;
				}
				writeOutput(first);
				if (!vm) continue;
				priorCode = currentCode;
			}
			else {
				priorCode = currentCode;
				currentCode = code;
			}
			// For a known code, its string is emitted and the prior string plus the first byte of
			// this string becomes the next entry.
			if(isInDictionary(currentCode)) {
				byte[] entry = getEntry(currentCode);
				byte[] prior = getEntry(priorCode);
				if (entry == null || prior == null) {
					return;
				}
				writeOutput(entry);
				addEntry(appendByte(prior, entry[0]));
				if (!vm) continue;
				priorCode = currentCode;
			}
			// A code not yet in the table is the one being defined right now, so its string is the
			// prior string plus that string's own first byte.
			byte[] priorEntry = getEntry(priorCode);
			if (priorEntry == null) {
				return;
			}
			byte[] data2 = appendByte(priorEntry, priorEntry[0]);
			writeOutput(data2);
			addEntry(data2);
		}
		
	}
}
