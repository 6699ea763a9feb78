/*
 * Reads a trailer-style dictionary from a fixed 416-byte window and records its entries. The
 * constructor scans the source up to the first '<', skips one more byte and fills the buffer.
 * parseObjects then reads entries from that buffer until '>', passes references to the
 * IndirectObjectTable and returns the size entry. Two other numbers are kept for the getters and
 * stay -1 when absent.
 */
package com.dravomex.dynamicpdf.merger;

class XrefParser {
	private int position = 0;

	private int firstValue = -1;

	private int secondValue = -1;

	private byte buffer[];

	XrefParser(RandomAccessSource source) {
		int n;
		while (true) {
			n = source.read();
			// The scan also stops on a read of zero or below, so a 0 byte or end of input ends it
			// early.
			if (n == '<' || n <= 0) {
				break;
			}
		}
		source.skip(1);
		buffer = new byte[416];
		source.read(buffer, 0, buffer.length);
	}

	protected void skipWhitespace() {
		while (isWhitespace()) {
			position++;
		}
		// A '%' comment runs to the next CR or LF, and the recursive call then skips any
		// whitespace or further comments that follow.
		if (buffer[position] == '%') {
			position++;
			if (PdfObject.skipChecks) {
				position++;
			}
			while (buffer[position] != '\n'
					&& buffer[position] != '\r') {
				position++;
			}
			skipWhitespace();
		}
	}

	/**
	 * True for the ten characters that end a PDF token: / [ ] ( ) < > { } and %.
	 */
	protected boolean isDelimiter() {
		boolean result;
		result = true;
		switch (buffer[position]) {

		case '/': // '/'
		case '[': // '['
		case ']': // ']'
		case '(': // '('
		case ')': // ')'
		case '<': // '<'
		case '>': // '>'
		case '{': // '{'
		case '}': // '}'
		case '%': // '%'
			break;

		default:
			result = false;
			break;
		}

		return result;
	}

	/**
	 * True for space, tab, LF, CR, form feed and NUL.
	 */
	protected boolean isWhitespace() {
		boolean result;
		result = true;
		switch (buffer[position]) {

		case 32: // ' '
		case 9: // '\t'
		case 10: // '\n'
		case 13: // '\r'
		case 12: // '\f'
		case 0: // '\0'
			break;

		default:
			result = false;
			break;
		}

		return result;
	}

	int parseObjects(IndirectObjectTable table, BaseDecryptor encoder) {
		int size = -1;
		boolean skipChecks;
		skipChecks = PdfObject.skipChecks;
		// Whitespace is skipped only here. Between entries, position jumps straight to the value's
		// getValueLength(), which is used as an absolute buffer index.
		skipWhitespace();
		if (skipChecks || buffer[position] != '>') {
			do {
				DictionaryEntry entry = new DictionaryEntry(encoder, buffer, position);
				// Without skipChecks each matched key sets only its own field. size stays -1 if
				// the dictionary has no entry under key 4401526.
				switch (entry.getKey().getNumber()) {
				default:
					break;

				case 4914164:
					table.setTrailer((IndirectReference) entry.getValue());
					if (!skipChecks)
						break;

				case 2550191:
					table.setPagesNode(entry.getValue());
					if (!skipChecks)
						break;

				case 96088205:
					table.setRootNode(entry.getValue());
					if (!skipChecks)
						break;

				case 580:
					table.setResourcesNode(entry.getValue());
					if (!skipChecks)
						break;

				case 4401526:
					size = ((NumberToken) entry.getValue()).getInt();
					if (!skipChecks)
						break;

				case 407524542:
					firstValue = ((NumberToken) entry.getValue()).getInt();
					if (!skipChecks)
						break;

				case 5152421:
					secondValue = ((NumberToken) entry.getValue()).getInt();
					break;
				}
				position = entry.getValue().getValueLength();
			} while (buffer[position] != '>');
		}
		return size;
	}

	int getFirstValue() {
		return firstValue;
	}

	int getSecondValue() {
		return secondValue;
	}
}
