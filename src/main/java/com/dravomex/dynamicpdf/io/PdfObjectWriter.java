package com.dravomex.dynamicpdf.io;

/**
 * The base of the writers of a linearized file's fixed parts (the linearization dictionary, the
 * two cross-reference sections with their trailers, the hint stream): each fills a buffer that is
 * sized before the file is laid out. The keyword tables are named for where those writers use
 * them.
 */
abstract class PdfObjectWriter {

	// "xref", opening the first-page cross-reference section
	static final byte[] HEADER = {'x', 'r', 'e', 'f', '\n'};
	// "xref" and the first object number of the main cross-reference section
	static final byte[] XREF_PAGES = {'x', 'r', 'e', 'f', '\n', '0', ' '};
	// the end of the main section's subsection line and the free entry of object 0
	static final byte[] PAGE_LIST = {'\n', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', ' ',
			'6', '5', '5', '3', '5', ' ', 'f', '\r', '\n'};
	static final byte[] OBJECT_START = {'t', 'r', 'a', 'i', 'l', 'e', 'r', '\n'};
	static final byte[] OBJECT_END = {'/', 'S', 'i', 'z', 'e'};
	static final byte[] PAGE_LAYOUT_KEY = {'/', 'P', 'r', 'e', 'v'};
	static final byte[] ROOT_KEY = {'/', 'R', 'o', 'o', 't'};
	static final byte[] PAGE_MODE_KEY = {'/', 'I', 'n', 'f', 'o'};
	static final byte[] OUTLINES_KEY = {'/', 'E', 'n', 'c', 'r', 'y', 'p', 't'};
	static final byte[] DICT_END = {'/', 'I', 'D'};
	static final byte[] STARTXREF = {'\n', 's', 't', 'a', 'r', 't', 'x', 'r', 'e', 'f', '\n'};
	static final byte[] TRAILER_END = {'\n', '%', '%', 'E', 'O', 'F', '\n'};
	static final byte[] XREF_SEPARATOR = {'/', 'L', 'i', 'n', 'e', 'a', 'r', 'i', 'z', 'e', 'd'};

	private static final byte[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			'A', 'B', 'C', 'D', 'E', 'F'};

	/**
	 * No write checks or grows the buffer: the subclass must size it for everything written.
	 */
	protected byte[] buffer;
	protected int position;

	/** The count of decimal digits of a value that is not negative. */
	int digitCount(int value) {
		// Starts at 1 so 0 counts one digit; 1234 gives 4.
		int count = 1;
		while (value >= 10) {
			value /= 10;
			count++;
		}
		return count;
	}

	void writeBytes(byte[] bytes) {
		System.arraycopy(bytes, 0, buffer, position, bytes.length);
		position += bytes.length;
	}

	void writeKeyword(byte[] keyword) {
		writeBytes(keyword);
	}

	void writeNumber(int value) {
		// Digits are filled right to left from the end: 407 written at position 10 puts '7' at 12,
		// '0' at 11, '4' at 10 and leaves position at 13.
		int start = position + digitCount(value);
		position = start;
		do {
			buffer[--start] = (byte) ('0' + value % 10);
			value /= 10;
		} while (value > 0);
	}

	void writeSeparator() {
		buffer[position++] = ' ';
	}

	void writeEnd() {
		buffer[position++] = '\n';
	}

	/** Writes a name of one letter, such as /L. */
	void writeByte(byte letter) {
		buffer[position++] = '/';
		buffer[position++] = letter;
	}

	/** Writes an in-use cross-reference entry of 20 bytes for the given offset. */
	void writeReference(int offset) {
		// The offset is zero-padded to 10 digits: 1234 gives "0000001234". Every non-negative int
		// has at most 10 digits, so it always fits.
		for (int i = position + 9; i >= position; i--) {
			buffer[i] = (byte) ('0' + offset % 10);
			offset /= 10;
		}
		position += 10;
		// 10 digits plus these 10 bytes make the 20 bytes a cross-reference entry must take.
		byte[] rest = {' ', '0', '0', '0', '0', '0', ' ', 'n', '\r', '\n'};
		writeBytes(rest);
	}

	/** Writes a reference to the entry's object. */
	void writeEntry(IndirectObjectEntry entry) {
		// Needs setBody on the entry first; before it, no digits are copied.
		entry.copyDataTo(buffer, position);
		position += entry.getDataLength();
		writeBytes(new byte[] {' ', '0', ' ', 'R'});
	}

	void writeObjectHeader(int objectNumber) {
		writeNumber(objectNumber);
		writeBytes(new byte[] {' ', '0', ' ', 'o', 'b', 'j', '\n'});
	}

	/** Writes a file identifier as a hexadecimal string. */
	void writeObjectHeader(byte[] id) {
		buffer[position++] = '<';
		for (int i = 0; i < id.length; i++) {
			// The mask after the shift undoes sign extension: byte 0xA3 is -93, (-93 >> 4) & 15 is
			// 10, giving "A3".
			buffer[position++] = HEX[(id[i] >> 4) & 15];
			buffer[position++] = HEX[id[i] & 15];
		}
		buffer[position++] = '>';
	}

	void writeFooter() {
		writeBytes(new byte[] {'\n', 'e', 'n', 'd', 'o', 'b', 'j', '\n'});
	}

	void beginDictionary() {
		buffer[position++] = '<';
		buffer[position++] = '<';
	}

	// opens the array of a dictionary's last entry (/H or /ID)
	void endDictionary() {
		buffer[position++] = '[';
	}

	// closes that array
	void writeXrefEntries() {
		buffer[position++] = ']';
	}

	// closes the dictionary
	void writeXrefStart() {
		buffer[position++] = '>';
		buffer[position++] = '>';
	}
}
