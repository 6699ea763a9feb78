package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.FileStreamInput;
import com.dravomex.dynamicpdf.io.FontSubsetter;
import com.dravomex.dynamicpdf.io.RandomReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * A TrueType or OpenType (CFF) font read from a file. The document embeds it as a Type 0 font whose
 * program holds just the glyphs that its text uses; the text is written as glyph ids.
 */
public class OpenTypeFont extends Font implements IFontSubsettable
{
	private OpenTypeFontBase fontData;

	public OpenTypeFont(String filePath) throws FileNotFoundException
	{
		this(open(filePath));
	}

	private OpenTypeFont(OpenTypeFontBase fontData)
	{
		super(new GlyphEncoder(fontData));
		this.fontData = fontData;
	}

	private static OpenTypeFontBase open(String filePath) throws FileNotFoundException
	{
		// The reader is closed as soon as parsing ends, even when it fails, so parseFont must read
		// everything the font needs later.
		RandomReader reader = new FileStreamInput(new FileInputStream(filePath));
		try
		{
			return OpenTypeFontBase.parseFont(reader);
		}
		finally
		{
			reader.close();
		}
	}

	public OpenTypeFontBase getFontData()
	{
		return fontData;
	}

	public OpenTypeFontBase getFontFile()
	{
		return fontData;
	}

	public OutLineType getOutLineType()
	{
		return fontData.getOutlineType();
	}

	private int getGlyph(char c)
	{
		// Indexed by the char itself; glyph 0 means the font has no glyph for it.
		return fontData.getLocaTable().getUnicodeToGlyphIndexs()[c];
	}

	public int getGlyphWidth(char c)
	{
		int glyph = getGlyph(c);
		short[] widths = fontData.getHmtxTable().getAdvanceWidths();
		// Missing characters, and glyphs past the end of the advance width array, count as zero
		// width.
		return glyph == 0 || glyph >= widths.length ? 0 : widths[glyph];
	}

	public float getKerning(char first, char second)
	{
		return fontData.getKerning(first, second);
	}

	public short getAscender()
	{
		return fontData.getAscender();
	}

	public short getDescender()
	{
		return fontData.getDescender();
	}

	public short getLineGap()
	{
		return fontData.getLineGap();
	}

	/**
	 * The font's name in a form field's resources: its subset's name, apart from the whole copy of the
	 * font that the field's form embeds under the plain name.
	 */
	public String getResourceName()
	{
		return new String(fontData.getFontProgram(), java.nio.charset.StandardCharsets.ISO_8859_1) + getName();
	}

		public short getUnderlinePosition()
	{
		return fontData.getUnderlinePosition();
	}

	public short getUnderlineThickness()
	{
		return fontData.getUnderlineThickness();
	}

	public LineBreaker getLineBreaker()
	{
		return LineBreaker.getDefault();
	}

	public String getName()
	{
		return fontData.getFontName();
	}

	public int getRequiredPdfObjects()
	{
		return fontData.isEmbeddable() ? 9 : 5;
	}

	public void draw(DocumentWriter writer)
	{
		fontData.draw(writer, this);
	}

	/**
	 * Writes each character as the two byte id of its glyph and marks the glyph used; characters that
	 * the font lacks are left out.
	 */
	private static class GlyphEncoder extends Encoder
	{
		private char[] glyphs;

		GlyphEncoder(OpenTypeFontBase fontData)
		{
			super(false);
			glyphs = fontData.getLocaTable().getUnicodeToGlyphIndexs();
		}

		public byte[] encode(FontSubsetter subsetter, char[] text, int offset, int length, boolean rightToLeft)
		{
			// Two bytes per character at most; characters without a glyph shrink the result.
			byte[] bytes = new byte[length * 2];
			int count = 0;
			for (int i = 0; i < length; i++)
			{
				// For right to left text the characters are read from the end, so the glyphs come
				// out in reverse order.
				int glyph = glyphs[text[rightToLeft ? offset + length - 1 - i : offset + i]];
				if (glyph == 0)
					continue;
				// With no subsetter the glyphs are encoded but not marked used.
				if (subsetter != null)
					subsetter.useGlyph(glyph);
				bytes[count++] = (byte) (glyph >> 8);
				bytes[count++] = (byte) glyph;
			}
			// Copies only when characters were dropped.
			return count == bytes.length ? bytes : java.util.Arrays.copyOf(bytes, count);
		}
	}
}
