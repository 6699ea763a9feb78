/*
 * Turns the bytes of text runs into strings for one font, using state that parseFontDict sets from
 * the font dictionary: the encoded and composite flags, an optional differences table and a CID
 * decoder. Unlike the other font decoder it has no symbol-decoder path, and unknown single-byte
 * data falls back to ISO-8859-1. As there, several switch cases fall through only when
 * PdfDocument.tracing is non-zero.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Font;

import java.util.Hashtable;

class PlainFontDecoder extends ByteUtil {
	private static String[] strings = { decrypt(toChars("")),
			decrypt(toChars(""))
	};

	private boolean encoded = false;

	private boolean composite = false;

	private boolean hasDifferences = false;

	private CharacterMap differences = null;

	private CidFontDecoder toUnicode = null;

	private Font font = null;

	private String encodingName = null;

	/**
	 * Fills a code-to-name table from the array under key 909148531. For [32 /a /b 40 /c] with
	 * tracing at zero it yields {32:a, 33:b, 40:c} and sets encoded at the end. A matching name
	 * under key 738839499 sets encodingName and encoded.
	 */
	private void readDifferences(DictionaryObject object, ResourceSource resource) {
		int tracing;
		Hashtable table = null;
		tracing = PdfDocument.tracing;
		DictionaryEntry nxtentry = object.getFirstEntry();
		for (; nxtentry != null; nxtentry = nxtentry.getNext()) {

			switch (nxtentry.getKey().getNumber()) {

			case 60954087:
				if (tracing == 0)
					continue;
				break;

			case 738839499:
				if (nxtentry.getValue() instanceof NameObject) {
					encodingName = ((NameObject) nxtentry.getValue()).getName();
					if (!encodingName.equals(getDefaultEncodingName())
							&& !encodingName.equals(getAlternateEncodingName())) {
						continue;
					}
					encoded = true;
					if (tracing == 0)
						continue;
				}
				DictionaryObject eObject = (DictionaryObject) nxtentry.getValue().resolve(resource);
				if (tracing == 0)
					continue;
				break;

			case 909148531:
				break;

			default:
				continue;
			}

			// A single table collects every array and becomes a CharacterMap, together with the
			// last encodingName seen.
			if (table == null) {
				table = new Hashtable();
			}
			ArrayObject items = (ArrayObject) nxtentry.getValue().resolve(resource);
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
								new Integer(((NumberToken) items
										.getItem(i)).getInt()),
								((NameObject) items.getItem(i + 1))
										.getName());
						code = ((NumberToken) items.getItem(i)).getInt();
						i += 2;
						if (tracing == 0) {
							checkEnd = true;
							continue;
						}
					}
					table.put(new Integer(code + 1), ((NameObject) items.getItem(i)).getName());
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

	/**
	 * Uses the same in-place XOR scheme as the other decoder, with five numeric keys cycling by
	 * position mod 5, and then interns the result.
	 */
	private static String decrypt(char[] aa) {
		int end = aa.length;
		int k = 0;
		while (end > k) {
			char c = aa[k];
			int s;
			switch (k % 5) {
			case 0: // '\0'
				s = 73;
				break;

			case 1: // '\001'
				s = 70;
				break;

			case 2: // '\002'
				s = 76;
				break;

			case 3: // '\003'
				s = 33;
				break;

			default:
				s = 28;
				break;
			}

			aa[k] = (char) (c ^ s);
			k++;
		}
		return new String(aa).intern();
	}

	private static char[] toChars(String a) {
		char[] classic = a.toCharArray();
		if (classic.length == 1) {
			// A one-char input gets an extra XOR with the fifth key, 0x1c.
			classic[0] ^= 0x1c;
		}
		return classic;
	}

	@Override
	char decodeByte(byte n) {
		char ret;
		// Without a differences table, the byte's toInt value is returned whether or not the font
		// is encoded.
		if (hasDifferences) {
			ret = differences.decode(n);
		} else {
			if (encoded) {
				ret = (char) toInt(n);
			} else {
				ret = (char) toInt(n);
			}
		}
		return ret;
	}

	@Override
	String decodeText(TextRun run) {
		String text;
		int mode = 1;
		byte[] data = prepareData(run.getData());
		if (run.hasDataFlag()) {
			data = decodeData(data);
			mode = 0;
		}
		// Only two cases return early: an encoded font with differences, and a composite font. An
		// encoded font without differences and a plain font both fall through to the generic
		// decoding below.
		if (encoded && !composite) {
			if (hasDifferences) {
				return mode == 0 ? differences.decode(data) : differences.decode(run
						.getText());
			}
		} else if (composite) {
			// The CID decoder reads the prepared bytes back from the run.
			run.setData(data);
			return toUnicode.decode(run, this);
		}
		if (mode == 0) {
			try {
				text = new String(data, java.nio.charset.StandardCharsets.ISO_8859_1.name());
			} catch (Exception e) {
				throw new MergerException(strings[0]);
			}
		} else {
			// This calls the String overload, not this method.
			text = decodeText(run.getText());
		}
		return text;
	}

	/**
	 * Walks the font dictionary's entries to set the decoding state, and stops at the first
	 * recognized named encoding. Unlike the other decoder it does not keep the font's name, so
	 * nothing is chosen after the loop.
	 */
	void parseFontDict(ResourceSource resource, DictionaryEntry fontEntry) {

		DictionaryObject fontDict = null;
		DictionaryEntry entry;
		boolean stop = false;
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
				((NameObject) entry.getValue()).getName();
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
				if (!(entry.getValue() instanceof IndirectReference)) {
					break;
				}
				fontDict = (DictionaryObject) entry.getValue().resolve(
						resource);
				// Composite clears encoded, so decodeText uses the CID decoder.
				composite = true;
				encoded = false;
				toUnicode = new CidFontDecoder(
						((FilteredStream) fontDict).getDecodedBytes());
				if (tracing == 0)
					break;
				// fall through

			case 57205859:
				fontDict = (DictionaryObject) entry.getValue().resolve(resource);
				break;

			default:
				break;
			}
			if (stop) {
				break;
			}
			entry = entry.getNext();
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
