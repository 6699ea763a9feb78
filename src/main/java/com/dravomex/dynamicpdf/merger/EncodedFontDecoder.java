/*
 * Turns the bytes of text runs into strings for one font, after parseFontDict has read the font
 * dictionary and set the shared state: the encoded and composite flags, an optional differences
 * table, a CID decoder or a symbol decoder. decodeText and decodeByte then pick a path from those
 * flags, so parseFontDict must run first. Several switch cases fall through into the next only
 * when PdfDocument.tracing is non-zero; with tracing at zero each case stops at its own break.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Font;

import java.util.Hashtable;

class EncodedFontDecoder extends ByteUtil {
	/**
	 * Built once at class load through toChars and decrypt. By use: index 0 is the MergerException
	 * message, 1 is a charset name, 2 and 3 are encoding names, and 4 and 5 are font names that
	 * select the symbol decoder.
	 */
	private static String[] strings = { decrypt(toChars("")),
			decrypt(toChars("")),
			decrypt(toChars("")),
			decrypt(toChars("")),
			decrypt(toChars("")),
			decrypt(toChars(""))
	};

	private boolean encoded = false;

	private boolean composite = false;

	private CharacterMap differences = null;

	private CidFontDecoder toUnicode = null;

	private boolean hasDifferences = false;

	private String encodingName = null;

	private Font font = null;

	private SymbolEncoding identityDecoder = null;

	/**
	 * Builds a code-to-name table from entries of the given dictionary. A name under key 738839499
	 * sets encodingName and sets encoded if it matches the default or alternate name. The array
	 * under key 909148531 fills the table.
	 */
	private void readDifferences(DictionaryObject object, ResourceSource resource) {
		int tracing = PdfDocument.tracing;
		DictionaryEntry entry = object.getFirstEntry();
		Hashtable table = null;
		for (; entry != null; entry = entry.getNext()) {
			switch (entry.getKey().getNumber()) {

			case 738839499:
				if (entry.getValue() instanceof NameObject) {
					encodingName = ((NameObject) entry.getValue()).getName();
					if (!encodingName.equals(getDefaultEncodingName())
							&& !encodingName.equals(getAlternateEncodingName())) {
						continue;
					}
					encoded = true;
					if (tracing == 0) {
						continue;
					}
				}
				DictionaryObject eObject = (DictionaryObject) entry.getValue().resolve(resource);
				if (tracing != 0) {
					break;
				}
				continue;

			case 909148531:
				break;

			default:
				continue;
			}

			// One table collects every array in the dictionary and becomes a CharacterMap at the
			// end, together with the last encodingName seen.
			if (table == null) {
				table = new Hashtable();
			}
			ArrayObject items = (ArrayObject) entry.getValue().resolve(resource);
			hasDifferences = true;
			// the array holds start codes, each followed by a run of names for consecutive codes
			int code;
			int i;
			boolean checkEnd;
			if (tracing != 0) {
				code = 0;
				i = 0;
				checkEnd = false;
			} else {
				code = 0;
				i = 0;
				checkEnd = true;
			}
			// With tracing at zero, the array [32 /a /b 40 /c] runs as follows: 32 maps to a and
			// code becomes 32; /b maps to 33; 40 resets code and maps to c. The result is {32:a,
			// 33:b, 40:c}, and reaching the end sets encoded.
			while (true) {
				if (checkEnd) {
					if (i >= items.getItemCount()) {
						encoded = true;
						break;
					}
					checkEnd = false;
				} else {
					if (items.getItem(i) instanceof NumberToken) {
						table.put(
								new Integer(((NumberToken) items.getItem(i))
										.getInt()),
								((NameObject) items.getItem(i + 1))
										.getName());
						code = ((NumberToken) items.getItem(i)).getInt();
						i += 2;
						if (tracing == 0) {
							checkEnd = true;
							continue;
						}
					}
					table.put(new Integer(code + 1),
							((NameObject) items.getItem(i)).getName());
					code++;
					i++;
					checkEnd = true;
				}
			}
		}
		if (table != null) {
			differences = new CharacterMap(table, encodingName);
		}
	}

	private void reset() {

	}

	/**
	 * XORs each char in place with one of five keys chosen by its position mod 5, then interns the
	 * result so it can be compared by value.
	 */
	private static String decrypt(char a[]) {
		int i = a.length;
		int k = 0;
		while (i > k) {
			char b = a[k];
			int c;
			switch (k % 5) {
			case 0:
				c = '&';
				break;

			case 1:
				c = '#';
				break;

			case 2:
				c = ')';
				break;

			case 3:
				c = 'm';
				break;

			default:
				c = 'L';
			}
			a[k] = (char) (b ^ c);
			k++;
		}
		return new String(a).intern();
	}

	private static char[] toChars(String s) {
		char a[] = s.toCharArray();
		// A one-char input gets an extra XOR with the fifth key before decrypt runs.
		if (a.length == 1) {
			a[0] ^= 'L';
		}
		return a;
	}

	@Override
	char decodeByte(byte nextCharCode) {
		char nextChar;
		// A differences table takes priority. Otherwise an encoded font returns the byte's toInt
		// value and any other font returns a space.
		if (hasDifferences) {
			nextChar = differences.decode(nextCharCode);
		} else {
			if (encoded) {
				nextChar = (char) toInt(nextCharCode);
			} else {
				nextChar = ' ';
			}
		}
		return nextChar;
	}

	@Override
	String decodeText(TextRun run) {
		String decodedString;
		int mode = 1;
		// Mode 0 means the run carries raw data, passed through decodeData. Mode 1 decodes from
		// the run's text instead.
		byte[] data = prepareData(run.getData());
		if (run.hasDataFlag()) {
			data = decodeData(data);
			mode = 0;
		}
		if (encoded && !composite) {
			switch (mode) {
			case 0:
				if (hasDifferences) {
					decodedString = differences.decode(data);
				} else {
					if (encodingName.equals(getAlternateEncodingName())) {
						decodedString = bytesToString(data);
					} else {
						try {
							decodedString = new String(data, java.nio.charset.StandardCharsets.ISO_8859_1.name());
						} catch (Exception ex) {
							throw new MergerException(strings[0]);
						}
					}
				}
				break;

			default:
				if (hasDifferences) {
					decodedString = differences.decode(run.getText());
				} else {
					if (encodingName.equals(getAlternateEncodingName())) {
						decodedString = convertText(run.getText());
					} else {
						// This calls the String overload, not this method, so there is no
						// recursion.
						decodedString = decodeText(run.getText());
					}
				}
				break;

			}
		} else {
			if (composite) {
				// The prepared bytes are stored back on the run because the CID decoder reads them
				// from the run.
				run.setData(data);
				decodedString = toUnicode.decode(run, this);
			} else {
				if (encodingName != null
						&& (encodingName.equals(strings[3]) 
								|| encodingName.equals(strings[2]))) {
					decodedString = identityDecoder.toText(data);
				} else {
					try {
						decodedString = new String(data,
								strings[1]);
					} catch (Exception ex) {
						throw new MergerException(strings[0]);
					}
				}
			}
		}
		return decodedString;
	}

	/**
	 * Walks the font dictionary's entries to set the decoding state. A recognized named encoding
	 * sets stop, which ends the walk. If the font is then neither encoded nor composite, the font
	 * name from key 42320626 is compared with strings[5] and strings[4] to pick a symbol decoder.
	 */
	void parseFontDict(ResourceSource resource, DictionaryEntry fontEntry) {
		DictionaryEntry entry;
		boolean stop;
		DictionaryObject fontDict = null;
		stop = false;
		String keyName = null;
		int tracing = PdfDocument.tracing;
		if (fontEntry.getValue() instanceof IndirectReference) {
			fontDict = (DictionaryObject) fontEntry.getValue().resolve(resource);
		}
		entry = fontDict.getFirstEntry();
		while (entry != null) {
			switch (entry.getKey().getNumber()) {

			case 42320626:
				if (!(entry.getValue() instanceof NameObject)) {
					break;
				}
				keyName = ((NameObject) entry.getValue()).getName();
				reset();
				font = super.getFont();
				if (tracing == 0)
					break;
				// fall through

			case 95985731:
				if (entry.getValue() instanceof NameObject) {
					encodingName = ((NameObject) entry.getValue()).getName();
					if (!encodingName.equals(getDefaultEncodingName())
							&& !encodingName.equals(getAlternateEncodingName())) {
						break;
					}
					encoded = true;
					stop = true;
					if (tracing == 0)
						break;
				}
				// A value that is not a name is resolved to a dictionary and passed to
				// readDifferences.
				fontDict = (DictionaryObject) entry.getValue().resolve(resource);
				if (fontDict == null) {
					break;
				}
				readDifferences(fontDict, resource);
				if (tracing == 0)
					break;
				// fall through

			case 598973023:
				fontDict = (DictionaryObject) entry.getValue().resolve(resource);
				if (fontDict == null) {
					break;
				}
				readDifferences(fontDict, resource);
				if (tracing == 0)
					break;
				// fall through

			case 338928268:
				// The resolved value is used as a filtered stream whose decoded bytes feed the CID
				// decoder. Setting composite clears encoded, so decodeText takes the composite
				// branch.
				if (entry.getValue() instanceof IndirectReference) {
					fontDict = (DictionaryObject) entry.getValue().resolve(
							resource);
					composite = true;
					encoded = false;
					toUnicode = new CidFontDecoder(
							((FilteredStream) fontDict).getDecodedBytes());
				}
				break;

			default:
				break;
			}
			// After stop, later entries are never read, so a composite entry after a recognized
			// named encoding has no effect.
			if (stop)
				break;
			entry = entry.getNext();
		}
		if (!encoded && !composite) {
			if (keyName.equals(strings[5])) {
				encodingName = strings[3];
				identityDecoder = new SymbolEncoding(keyName);
				// With tracing at zero, a strings[5] match returns here, so strings[4] is not
				// checked.
				if (tracing == 0)
					return;
			}
			if (keyName.equals(strings[4])) {
				encodingName = strings[2];
				identityDecoder = new SymbolEncoding(keyName);
			}
		}
	}

	@Override
	boolean isSingleByteEncoded() {
		return encoded;
	}

	@Override
	boolean hasFontDictionary() {
		return composite;
	}

	@Override
	Font getFont() {
		return font != null ? font : super.getFont();
	}
}
