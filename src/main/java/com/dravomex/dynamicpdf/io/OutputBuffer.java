package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.GeneratorException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The data of a hint stream: big-endian integers and bit fields packed from the most
 * significant bit, as the hint tables of a linearized file hold them.
 */
class OutputBuffer {

	// The object whose stream this buffer holds
	private final PdfObjectWriter owner;

	private byte[] data = new byte[256];
	private int length = 0;
	private int bits = 0;
	private int bitCount = 0;

	OutputBuffer(PdfObjectWriter owner) {
		this.owner = owner;
	}

	private void put(int value) {
		if (length == data.length) {
			// Capacity doubles from 256 (512, 1024, ...), so writes never fail for lack of room.
			byte[] t = new byte[data.length * 2];
			System.arraycopy(data, 0, t, 0, length);
			data = t;
		}
		// The cast keeps the low 8 bits, which is why writeInt passes shifted values without
		// masking.
		data[length++] = (byte) value;
	}

	/** The count of bits needed to write the value. */
	int bitsFor(int value) {
		int count = 0;
		// bitsFor(5) = 3 and bitsFor(0) = 0; a negative value also gives 0.
		while (value > 0) {
			value >>>= 1;
			count++;
		}
		return count;
	}

	/** The count of bits needed to write the values from min to max as differences from min. */
	int bitsForRange(int min, int max) {
		// Equal bounds give 0 bits: every difference is 0 and takes no space.
		return max > min ? bitsFor(max - min) : 0;
	}

	void writeInt(int value) {
		// Pending bits are padded first, so integers always start on a byte boundary.
		flushBits();
		put(value >>> 24);
		put(value >>> 16);
		put(value >>> 8);
		put(value);
	}

	void add(int value) {
		writeInt(value);
	}

	void writeShort(int value) {
		flushBits();
		put(value >>> 8);
		put(value);
	}

	void writeZeros(int count) {
		flushBits();
		for (int i = 0; i < count; i++) {
			put(0);
		}
	}

	/** Writes the low bits of the value, most significant first. */
	void writeBits(int value, int count) {
		for (int i = count - 1; i >= 0; i--) {
			// Bits above count are dropped, and a count of 0 writes nothing.
			bits = (bits << 1) | ((value >>> i) & 1);
			if (++bitCount == 8) {
				put(bits);
				bits = 0;
				bitCount = 0;
			}
		}
	}

	/** Pads the bits written to a whole byte. */
	void flushBits() {
		if (bitCount > 0) {
			// Zero bits fill the byte: 3 pending bits get 5 zeros.
			writeBits(0, 8 - bitCount);
		}
	}

	/** Writes an object entry: the object's identifier and its group. */
	void writeEntry(int id, int group) {
		writeInt(id);
		writeInt(group);
	}

	int getLength() {
		// Pads pending bits first, so the length includes a partly filled last byte.
		flushBits();
		return length;
	}

	void writeTo(OutputStream stream) {
		flushBits();
		try {
			stream.write(data, 0, length);
		} catch (IOException e) {
			throw new GeneratorException(e.getMessage());
		}
	}
}
