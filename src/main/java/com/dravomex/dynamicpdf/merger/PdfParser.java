/*
 * Reads a cross-reference stream and feeds its entries to an IndirectObjectTable. readXref finds
 * the stream dictionary, copies the rest of the source into data and parses the dictionary with
 * readEntries, which fills shared fields (offsets, filter, decode parameters, length, version).
 * readXref then steps to the stream body, and createHandler uses those fields to pick a decoder
 * that emits the entries into the table given to the constructor. readXref returns the value
 * stored in prevOffset, and getLastId is meaningful only after a readXref call.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Resource;

class PdfParser {
	/**
	 * Message for both MergerException throws in this class, built once at class load.
	 */
	private static String errorMessage = decode(decode(""));
	
	private byte[] data;
	private int pos;
	/**
	 * These fields are never reset by readXref, so a reused parser keeps values from an earlier
	 * dictionary when a later one lacks the key.
	 */
	private int firstId = -1;
	private int prevOffset = -1;
	private ArrayObject filterArray = null;
	private ArrayObject decodeParms = null;
	private NameObject filterName = null;
	private int streamLength = -1;
	/**
	 * Default 1 makes createHandler pick FlateXrefStreamReader when no version entry is read.
	 */
	private int version = 1;
	private int sizeValue = -1;
	private int lastId = -1;

	private IndirectObjectTable handler;

	PdfParser(IndirectObjectTable table) {
		this.handler = table;
	}

	/**
	 * Stores the integer under key 272962267 as version and the one under 62834398 as sizeValue;
	 * createHandler relies on version.
	 */
	private void readVersion(DictionaryObject dictionary) {
		boolean empty = PdfObject.skipChecks;

		DictionaryEntry element = dictionary.getFirstEntry();
		if ((empty) || (element != null)) {
			do {
				switch (element.getKey().getNumber()) {
				case 272962267:
					this.version = ((NumberToken) element.getValue()).getInt();
					break;
				case 62834398:
					this.sizeValue = ((NumberToken) element.getValue()).getInt();

					if (empty) {
						this.version = ((NumberToken) element.getValue()).getInt();
					}
					break;
				}

				element = element.getNext();
			} while (element != null);
		}
	}

	/**
	 * With no filter name the raw decoder is used; with filter number 35923684 the choice is
	 * PngFilterDecoder for version 10 or more, FlateStreamDecoder for 2 and FlateXrefStreamReader
	 * for 1. Any other filter or version, such as 5, leaves hdl null and throws.
	 */
	private void createHandler(BaseDecryptor decryptor) {
		XrefStreamReader hdl = null;

		if (filterName == null) {
			hdl = new RawStreamDecoder(data, pos, streamLength,
					firstId, filterArray, decodeParms);
		} else if (filterName.getNumber() == 35923684) {
			if (version >= 10) {
				hdl = new PngFilterDecoder(data, pos, streamLength,
						firstId, filterArray, decodeParms);
			}

			if (version == 2) {
				hdl = new FlateStreamDecoder(data, pos,
						streamLength, firstId, filterArray, decodeParms);
			}

			if (version == 1) {
				hdl = new FlateXrefStreamReader(data, pos, streamLength,
						firstId, filterArray, decodeParms);
			}
		}

		if (hdl == null) {
			throw new MergerException(errorMessage);
		}

		hdl.emitEntries(handler);
	}

	/**
	 * Parses entries until the '>' byte (62) that closes the dictionary. After each entry the
	 * value's getValueLength becomes the new pos, so it serves as the absolute offset just past
	 * the value.
	 */
	private void readEntries(BaseDecryptor decryptor) {
		boolean enabled = PdfObject.skipChecks;
		while (this.data[pos] != 62) {
			DictionaryEntry element = new DictionaryEntry(decryptor, data, pos);

			// Keys are matched by number; with PdfObject.skipChecks false each case stores only
			// its own value.
			switch (element.getKey().getNumber()) {
			case 4914164:
				handler.setTrailer((IndirectReference) element.getValue());

				if (!enabled) {
					break;}
			case 2550191:
				handler.setPagesNode(element.getValue());

				if (!enabled) {
					break;}
			case 96088205:
				handler.setRootNode(element.getValue());

				if (!enabled) {
					break;}
			case 580:
				handler.setResourcesNode(element.getValue());

				if (!enabled) {
					break;}
			case 4401526:
				prevOffset = ((NumberToken) element.getValue()).getInt();

				if (!enabled) {
					break;}
			case 5152421:
				firstId = ((NumberToken) element.getValue()).getInt();

				if (!enabled) {
					break;}
			case 163203448:
				filterArray = (ArrayObject) element.getValue();

				if (!enabled) {
					break;}
			case 23:
				decodeParms = (ArrayObject) element.getValue();

				if (!enabled) {
					break;}
			case 111594775:
				filterName = (NameObject) element.getValue();

				if (!enabled) {
					break;}
			case 211216860:
				streamLength = ((NumberToken) element.getValue()).getInt();

				if (!enabled) {
					break;}
			case 567551866:
				readVersion((DictionaryObject) element.getValue());

				if (!enabled) {
					break;}
			case 407524542:
				lastId = ((NumberToken) element.getValue()).getInt();
				break;
			}

			pos = element.getValue().getValueLength();
		}
	}

/**
 * Used only to build errorMessage at class load.
 */
private static String decode(char[] text){
	int length = text.length;
	for(int i = 0; i < length;i++) text[i] = (char)(text[i] ^ (char)((i % 5) == 0 ? 0x005d : (i % 5) == 1 ? 0x000a : (i % 5) == 2 ? 0x0043 : (i % 5) == 3 ? 0x002e : 0x006e));
	return String.valueOf(text).intern();
    }

private static char[] decode(String text){
	char[] chars = text.toCharArray();
	int length = chars.length;
    if(length == 1) chars[0] = (char)(chars[0] ^ 0x006e);
	return chars;
    }

int readXref(RandomAccessSource reader, BaseDecryptor decryptor) {
	boolean empty = PdfObject.skipChecks;

	// Steps over the six bytes at the reader's current position before searching for the
	// dictionary.
	reader.skip(6);

	int c = 0;
	
	// Stops at '<' (60) or when read returns 0 or less, then backs up one byte so the copy begins
	// at the '<'.
	do {
		c = reader.read();
	} while ((c != 60) && (c > 0));
	
	reader.seek(reader.getFilePointer() - 1);

	// start is the file offset of data[0], so pos + start maps a buffer index back to the file.
	int start = reader.getFilePointer();
	int length = reader.length() - reader.getFilePointer();

	data = new byte[length];
	reader.read(data, 0, length);
	// pos 2 skips the opening '<<'.
	pos = 2;
	skipWhitespaceAndComments();

	readEntries(decryptor);

	// Skips the closing '>>' that readEntries stopped on.
	pos +=2;

	skipWhitespaceAndComments();

	// Moves five bytes ahead, then scans to the first CR or LF.
	pos += 5;
	if(empty){Resource.count++;pos++;}
	
	while ((data[pos] != 10) && (data[pos] != 13))
	{pos++;}

	pos += 1;

	// A CR followed by LF is one line end, so the body starts after both.
	if ((data[pos] == 10) && (data[pos - 1] == 13)) {pos++;
	}

	// If the body claimed by streamLength runs past the copied bytes, exactly streamLength bytes
	// are re-read from file offset pos + start and pos restarts at 0. For example, data.length
	// 100, pos 40 and streamLength 80 trigger a re-read. An absent length (-1) never does.
	if (streamLength > data.length - pos){
		if (streamLength > reader.length() - (pos + start)) {
			throw new MergerException(errorMessage);
		}
		data = new byte[streamLength];
		reader.seek(pos + start);
		reader.read(data, 0, streamLength);

		pos = 0;
	}

	createHandler(decryptor);
	return prevOffset;
	}

/**
 * Skips whitespace and '%' comments up to the next CR or LF, recursing so that alternating blank
 * runs and comments are all passed.
 */
protected void skipWhitespaceAndComments() {
	while (isWhitespace()) {
		pos++;
	}

	if (data[pos] == 37) {
		pos++;
		if (PdfObject.skipChecks) {pos++; }
		while ((data[pos] != 10) && (data[pos] != 13)) {pos++; }
		skipWhitespaceAndComments();
	}
}

/**
 * True for the PDF delimiters / ( ) < > [ ] { } and %.
 */
protected boolean isDelimiter() {
	boolean result = false;

	switch (data[pos]) {
	case 47:
	case 40:
	case 41:
	case 60:
	case 62:
	case 91:
	case 93:
	case 123:
	case 125:
	case 37:
		result = true;
	}

	return result;
}

/**
 * True for NUL, tab, LF, FF, CR and space.
 */
protected boolean isWhitespace() {
	boolean result = false;

	switch (data[pos]) {
	case 12:
	case 9:
	case 0:
	case 10:
	case 13:
	case 32:
		result = true;
	}

	return result;
}

/**
 * Integer from key 407524542 in the last dictionary that had it, or -1.
 */
int getLastId() {
	return lastId;
}
}
