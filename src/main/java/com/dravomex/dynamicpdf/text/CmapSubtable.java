/*
 * Holds one character-map subtable and serializes it into a ContentBuffer. Format 0 is written as
 * the format byte followed by the raw glyph id bytes. Any other format is written as the format
 * byte, a two-byte language, three bytes per segment and a two-byte extra value. getSize reports
 * the matching byte count for formats 0 and 3.
 */
package com.dravomex.dynamicpdf.text;

class CmapSubtable
{
	private byte format;
	
	private int extra;

	private int language;
	
	private byte[] glyphIdArray;
	
	private CmapEntry[] segments;

	CmapSubtable(byte format) {
		this.format = format;
	}

	void setGlyphIdArray(byte[] bytes) {
		glyphIdArray = bytes;
	}

	void setSegments(CmapEntry[] entries) {
		segments = entries;
	}

	// Format byte, then either the glyph ids (format 0) or language, segments and trailer.
	void writeTo(com.dravomex.dynamicpdf.text.ContentBuffer writer) {
		int i = 0;
		boolean guard=OpenTypeFontBase.guardFlag;
		
		writer.writeByte(format);
		
		if (format == 0) {
			// With guardFlag false the loop runs only for a non-empty array, writing each glyph id
			// byte once in order.
			if(guard||i<glyphIdArray.length) {
				do {
					writer.writeByte(glyphIdArray[i]);
					i++;
				} while(i<glyphIdArray.length);
			}
		} else {
			writer.writeShort(language);
			if(guard||i<segments.length) {
				do {
					// Each segment takes three bytes: its first value as a short, then its second
					// as a single byte.
					writer.writeShort(segments[i].getFirst());
					writer.writeByte(segments[i].getSecond());
					i++;
				} while(i<segments.length);
			}
			writer.writeShort(extra);
		}
	}

	/**
	 * Sizes follow writeTo's layout. For format 3 with 4 segments: 1 format byte + 2 language +
	 * 4×3 + 2 extra = 17. A format 0 subtable with no glyph array, or any other format, yields 1.
	 */
	int getSize() {
		if (format == 0) {
			if (glyphIdArray != null)
				return glyphIdArray.length + 1;
		} else if (format == 3 && segments != null)
			return (segments.length * 3) + 5;
		return 1;
	}

	void setLanguage(int language) {
		this.language = language;
	}

	void setExtra(int extra) {
		this.extra = extra;
	}

	int getLanguage()
	{
		return language;
	}
	
	int getExtra() {
		return extra;
	}

	byte getFormat() {
		return format;
	}

	byte[] getGlyphIdArray() {
		return glyphIdArray;
	}

	CmapEntry[] getSegments() {
		return segments;
	}
}
