package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.io.DocumentWriter;

import java.nio.charset.StandardCharsets;

/**
 * Writes the ToUnicode CMap of an embedded font: for each glyph used, the character it stands for,
 * so that the text can be read back from the document. The stream is followed by the object that
 * holds its length.
 */
class GlyphSetWriter
{
	private boolean[] glyphsUsed;
	private char[] glyphToUnicode;

	GlyphSetWriter(boolean[] glyphsUsed, char[] glyphToUnicode)
	{
		this.glyphsUsed = glyphsUsed;
		this.glyphToUnicode = glyphToUnicode;
	}

	private static String hex(int value)
	{
		// 0x10000 | value forces five hex digits; dropping the first leaves four, zero-padded:
		// 0x41 gives <0041>.
		String digits = Integer.toHexString(0x10000 | value).toUpperCase();
		return "<" + digits.substring(1) + ">";
	}

	String getCMap()
	{
		StringBuilder mappings = new StringBuilder();
		StringBuilder cmap = new StringBuilder();
		cmap.append("/CIDInit /ProcSet findresource begin\n12 dict begin\nbegincmap\n");
		cmap.append("/CIDSystemInfo << /Registry (Adobe) /Ordering (UCS) /Supplement 0 >> def\n");
		cmap.append("/CMapName /Adobe-Identity-UCS def\n/CMapType 2 def\n");
		cmap.append("1 begincodespacerange\n<0000> <FFFF>\nendcodespacerange\n");
		int count = 0;
		// The shorter array bounds the loop, so neither is read past its end.
		int length = Math.min(glyphsUsed.length, glyphToUnicode.length);
		// Glyph 0 is skipped; so are unused glyphs and those with no character.
		for (int glyph = 1; glyph < length; glyph++)
		{
			if (!glyphsUsed[glyph] || glyphToUnicode[glyph] == 0)
				continue;
			mappings.append(hex(glyph)).append(' ').append(hex(glyphToUnicode[glyph])).append('\n');
			// a bfchar section holds at most 100 mappings
			if (++count == 100)
			{
				cmap.append("100 beginbfchar\n").append(mappings).append("endbfchar\n");
				mappings.setLength(0);
				count = 0;
			}
		}
		// The last, partly filled section.
		if (count > 0)
			cmap.append(count).append(" beginbfchar\n").append(mappings).append("endbfchar\n");
		cmap.append("endcmap\nCMapName currentdict /CMap defineresource pop\nend\nend\n");
		return cmap.toString();
	}

	void writeTo(DocumentWriter writer)
	{
		byte[] data = getCMap().getBytes(StandardCharsets.US_ASCII);
		writer.writeBeginObject();
		writer.writeDictionaryOpen();
		writer.writeName(Font.nameLength());
		// /Length refers to the object written after the stream, since the compressed size is
		// known only once it is written.
		writer.writeReference(writer.getObjectNumber(1));
		writer.writeName(Font.nameFilter());
		writer.writeName(Font.nameFlateDecode());
		writer.writeDictionaryClose();
		int length = writer.writeStreamWithCompression(data, data.length);
		writer.writeEndObject();
		writer.writeBeginObject();
		// The object that /Length points to.
		writer.writeNumber(length);
		writer.writeEndObject();
	}
}
