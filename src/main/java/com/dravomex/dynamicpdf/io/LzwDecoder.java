/*
 * Decodes LZW-compressed bytes entirely inside the constructor; afterwards getData and getLength
 * expose the result. readCode pulls variable-width codes most-significant-bit first, the main loop
 * maps them through a 4096-slot dictionary, and addEntry grows that dictionary and widens the code
 * size one bit at a time. Codes 256 and 257 are reserved for clear-table and end-of-data, so
 * learned entries start at 258.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.Resource;

public class LzwDecoder {

	private byte[] input;
	private byte[] outputBuffer;
	private int outputLength;

	/**
	 * Codes start at 9 bits. codeMask always holds codeSize one-bits.
	 */
	private int codeSize = 9;
	private int codeMask = 0x1FF;
	private int inputPosition = 0;
	private int bitBuffer = 0;
	private int bitCount = 0;

	private byte[][] dictionary;
	private int nextCode;

	/**
	 * Construct a decoder with the given input data. The decoder reads the
	 * input until it reaches its end, the end-of-data code or the expected
	 * output size.
	 *
	 * @param input
	 *            LZW-encoded data
	 * @param expectedSize
	 *            expected output size
	 */
	public LzwDecoder(byte[] input, int expectedSize) {

		boolean flag = LzwDecoder2.debugMode;
		this.dictionary = new byte[4096][];
		this.nextCode = 258;
		this.outputBuffer = new byte[expectedSize];
		this.input = input;

		// initialize dictionary with single-byte entries
		for (int i = 0; i < 256; i++) {
			dictionary[i] = new byte[]{(byte) i};
		}

		int prevCode = 0;
		while (true) {
			int code = readCode();
			// The size check runs before writing, so the last entry can push outputLength past
			// expectedSize.
			if (code == 257 || outputLength >= expectedSize) {
				break;
			}
			if (code == 256) { // clear-table
				resetDictionary();

				code = readCode();
				// The first code after a clear must be a single-byte literal; anything else ends
				// decoding.
				if (code == 257 || code > 255)
					break;

				writeOutput(getEntry(code));
				prevCode = code;
				if (!flag)
					continue;
			}
			// A code beyond nextCode cannot be decoded and stops the loop.
			if (code > nextCode || code >= dictionary.length) {
				break;
			}
			if (isKnownCode(code)) {
				// normal entry
				writeOutput(getEntry(code));
				addEntry(appendByte(getEntry(prevCode), getEntry(code)[0]));
				prevCode = code;
				if (!flag)
					continue;
			}
			// code not yet in the dictionary
			byte[] prev = getEntry(prevCode);
			byte[] newEntry = appendByte(prev, prev[0]);
			writeOutput(newEntry);
			addEntry(newEntry);
			prevCode = code;
		}
		if (Resource.count != 0)
			LzwDecoder2.debugMode = !flag;
	}

	private static int toUnsigned(byte b) {
		return (int) b & 0xFF;
	}

	private void increaseCodeSize() {
		codeSize++;
		codeMask = (codeMask << 1) | 1;
	}

	private void writeOutput(byte[] data) {
		if (outputLength + data.length > outputBuffer.length) {
			// grow output buffer to fit new data
			byte[] tmp = new byte[Math.max(outputBuffer.length * 2, outputLength + data.length)];
			System.arraycopy(outputBuffer, 0, tmp, 0, outputBuffer.length);
			outputBuffer = tmp;
		}
		System.arraycopy(data, 0, outputBuffer, outputLength, data.length);
		outputLength += data.length;
	}

	private byte[] getEntry(int code) {
		return dictionary[code];
	}

	private byte[] appendByte(byte[] orig, byte b) {
		byte[] newArray = new byte[orig.length + 1];
		System.arraycopy(orig, 0, newArray, 0, orig.length);
		newArray[orig.length] = b;
		return newArray;
	}

	private void resetDictionary() {
		nextCode = 258;
		codeSize = 9;
		codeMask = 0x1FF;
	}

	private void addEntry(byte[] newEntry) {

		boolean flag = LzwDecoder2.debugMode;
		// Once all 4096 slots are filled, new entries are dropped and the width stays at 12 bits.
		if (nextCode >= dictionary.length) {
			return;
		}
		dictionary[nextCode++] = newEntry;
		// The width widens one code early: when nextCode reaches 511, 1023 or 2047, it goes from 9
		// to 10, 11 and 12 bits.
		switch (nextCode) {
			case 0x1FF: {
				increaseCodeSize();
				if (!flag) {
					return;
				}
			}
			case 1023: {
				increaseCodeSize();
				if (!flag) {
					return;
				}
				increaseCodeSize();
				break;
			}
			case 2047: {
				increaseCodeSize();
				break;
			}
		}
	}

	private boolean isKnownCode(int code) {
		return code < nextCode;
	}

	private int readCode() {
		while (bitCount < codeSize && inputPosition < input.length) {
			bitBuffer <<= 8;
			bitBuffer |= toUnsigned(input[inputPosition++]);
			bitCount += 8;
		}
		bitCount -= codeSize;
		// Too few bits left means the input is used up, which yields 257 as end-of-data. With 9
		// bits, bytes 0x80 0x40 give bitBuffer 0x8040 and bitCount 7, and (0x8040 >> 7) & 0x1FF =
		// 256, a clear code.
		return bitCount < 0 ? 257 : (bitBuffer >> bitCount) & codeMask;
	}

	public byte[] getData() { // may be longer than getLength()
		return outputBuffer;
	}

	public int getLength() {
		return outputLength;
	}
}
