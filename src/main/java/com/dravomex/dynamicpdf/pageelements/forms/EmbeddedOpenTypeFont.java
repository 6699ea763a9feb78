/*
 * Embeds an OpenType font in the output as a simple font with one-byte codes 0 to 255. draw writes
 * four objects in a fixed order: the font dictionary with its widths array, the font descriptor,
 * the compressed font file stream, and a standalone number holding the value returned by the
 * stream write. That count matches getRequiredPdfObjects. Metrics and names are read from the
 * wrapped OpenTypeFont, whose outline type chooses between the TrueType and Type1 name sets; the
 * line breaker is only held and handed back.
 */
package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.text.LineBreaker;
import com.dravomex.dynamicpdf.text.OpenTypeFont;

public class EmbeddedOpenTypeFont extends Font {
	/**
	 * Each name array here holds plain ASCII bytes written as a PDF name; filterNames spells
	 * Length1, the key for the uncompressed font file size.
	 */
	private static byte[] filterNames;

	private static byte[] outlineNameA;

	private static byte[] outlineNameB;

	private static byte[] encodingNameA;

	private static byte[] encodingNameB;

	/**
	 * Zero-length array, written as the value of the Encoding key.
	 */
	private static byte[] encodingName;

	static {
		EmbeddedOpenTypeFont.filterNames = new byte[]{'L', 'e', 'n', 'g', 't', 'h', '1'};
		EmbeddedOpenTypeFont.outlineNameA = new byte[]{'F', 'o', 'n', 't', 'F', 'i', 'l', 'e', '2'};
		EmbeddedOpenTypeFont.outlineNameB = new byte[]{'F', 'o', 'n', 't', 'F', 'i', 'l', 'e', '3'};
		EmbeddedOpenTypeFont.encodingNameA = new byte[]{'T', 'r', 'u', 'e', 'T', 'y', 'p', 'e'};
		EmbeddedOpenTypeFont.encodingNameB = new byte[]{'T', 'y', 'p', 'e', '1', 'C'};
		EmbeddedOpenTypeFont.encodingName = new byte[0];
	}

	OpenTypeFont font;

	LineBreaker lineBreaker;

	/**
	 * The base Font is built from the wrapped font's encoder, so character encoding follows the
	 * OpenTypeFont.
	 */
	public EmbeddedOpenTypeFont(final OpenTypeFont font,
			final LineBreaker lineBreaker) {
		super(font.getEncoder());
		this.font = font;
		this.lineBreaker = lineBreaker;
	}

	private void writeWidths(final DocumentWriter documentWriter) {
		documentWriter.writeBeginObject();
		documentWriter.writeDictionaryOpen();
		documentWriter.writeName(Font.textTypeKey());
		documentWriter.writeName(Font.textFont());
		documentWriter.writeName(Font.textSubtype());
		// Outline type 0 writes the TrueType subtype name and type 1 writes the Type1 name; any
		// other value writes no subtype name.
		subtype: {
			if (this.font.getOutLineType().getValue() == 0) {
				documentWriter.writeName(EmbeddedOpenTypeFont.encodingNameA);
				if (!FormElement.skipFlag) {
					break subtype;
				}
			}
			if (this.font.getOutLineType().getValue() == 1) {
				documentWriter.writeName(Font.text_Type1);
			}
		}
		documentWriter.writeName(Font.textBaseFont());
		documentWriter.writeName(this.font.getName());
		documentWriter.writeName(Font.text_FirstChar);
		documentWriter.writeNumber0();
		documentWriter.writeName(Font.text_LastChar);
		documentWriter.writeNumber(255);
		documentWriter.writeName(Font.text_FontDescriptor);
		documentWriter.writeReference(documentWriter.getObjectNumber(1));
		documentWriter.writeName(Font.textEncoding());
		documentWriter.writeName(EmbeddedOpenTypeFont.encodingName);
		documentWriter.writeName(Font.text_Widths);
		documentWriter.writeArrayOpen();
		// Widths for character codes 0-255; a code without a glyph takes the width of code 0
		final short[] array = new short[256];
		int code = 0;
		int nextCode = 0;
		int advance;
		if (FormElement.skipFlag) {
			code = 0;
			advance = 0;
		} else {
			nextCode = 0;
			advance = 1;
		}
		// Works as a small state machine: when advance is set, it moves to nextCode, or stops
		// after code 255 by closing the array, dictionary and object; otherwise it looks up the
		// current code and writes its width.
		while (true) {
			if (advance != 0) {
				if (nextCode >= 256) {
					documentWriter.writeArrayClose();
					documentWriter.writeDictionaryClose();
					documentWriter.writeEndObject();
					return;
				}
				code = nextCode;
				advance = 0;
				continue;
			}
			int glyph;
			int checkBounds;
			if (FormElement.skipFlag) {
				glyph = 0;
				checkBounds = 0;
			} else {
				glyph = 0;
				checkBounds = 1;
			}
			// Scans the glyph indices in order; with skipFlag false, the first glyph whose char
			// code equals code supplies the advance width, and the scan ends at the end of the
			// char code array if none matches. For example, char codes {32, 65} with widths {250,
			// 600} give code 65 the width 600.
			while (true) {
				if (checkBounds == 0) {
					if (this.font.getFontData().getCharMap().getCharCodes()[glyph] == code) {
						array[code] = this.font.getFontData().getMetrics()
								.getAdvanceWidths()[glyph];
						if (!FormElement.skipFlag) {
							break;
						}
					}
					++glyph;
					checkBounds = 1;
					continue;
				}
				if (glyph >= this.font.getFontData().getCharMap().getCharCodes().length) {
					break;
				}
				checkBounds = 0;
			}
			// Code 0 keeps its own value even when it is zero, and a glyph whose real width is 0
			// is replaced as well. With the example above, code 66 gets array[0], which is 0
			// because no glyph maps to code 0.
			if (code > 0 && array[code] == 0) {
				array[code] = array[0];
			}
			documentWriter.writeNumber(array[code]);
			nextCode = code + 1;
			advance = 1;
		}
	}

	/**
	 * The font bounding box also supplies Ascent (yMax) and Descent (yMin), and StemV is written
	 * as 0. The font file key is FontFile2 for outline type 0 or FontFile3 for type 1, and is
	 * followed by a reference.
	 */
	private void writeDescriptor(final DocumentWriter documentWriter) {
		documentWriter.writeBeginObject();
		documentWriter.writeDictionaryOpen();
		documentWriter.writeName(Font.text_Type);
		documentWriter.writeName(Font.textFontDescriptorType());
		documentWriter.writeName(Font.textFlags());
		documentWriter.writeNumber(32);
		documentWriter.writeName(Font.textFontName());
		documentWriter.writeName(this.font.getName());
		documentWriter.writeName(Font.textFontBBox());
		documentWriter.writeArrayOpen();
		documentWriter.writeNumber(this.font.getFontData().getBoundingBox().getXMin());
		documentWriter.writeNumber(this.font.getFontData().getBoundingBox().getYMin());
		documentWriter.writeNumber(this.font.getFontData().getBoundingBox().getXMax());
		documentWriter.writeNumber(this.font.getFontData().getBoundingBox().getYMax());
		documentWriter.writeArrayClose();
		documentWriter.writeName(Font.textItalicAngle());
		documentWriter.writeNumber(this.font.getFontData().getPostScriptInfo().getItalicAngle());
		documentWriter.writeName(Font.textAscent());
		documentWriter.writeNumber(this.font.getFontData().getBoundingBox().getYMax());
		documentWriter.writeName(Font.textDescent());
		documentWriter.writeNumber(this.font.getFontData().getBoundingBox().getYMin());
		documentWriter.writeName(Font.textCapHeight());
		documentWriter.writeNumber(this.font.getFontData().getCapHeight());
		documentWriter.writeName(Font.textStemV());
		documentWriter.writeNumber0();
		fontFile: {
			if (this.font.getOutLineType().getValue() == 0) {
				documentWriter.writeName(EmbeddedOpenTypeFont.outlineNameA);
				if (!FormElement.skipFlag) {
					break fontFile;
				}
			}
			if (this.font.getOutLineType().getValue() == 1) {
				documentWriter.writeName(EmbeddedOpenTypeFont.outlineNameB);
			}
		}
		documentWriter.writeReference(documentWriter.getObjectNumber(1));
		documentWriter.writeDictionaryClose();
		documentWriter.writeEndObject();
	}

	@Override
	public void draw(final DocumentWriter documentWriter) {
		this.writeWidths(documentWriter);
		this.writeDescriptor(documentWriter);
		documentWriter.writeBeginObject();
		documentWriter.writeDictionaryOpen();
		documentWriter.writeName(Font.textLength());
		documentWriter.writeReference(documentWriter.getObjectNumber(1));
		documentWriter.writeName(Resource.text_Filter);
		documentWriter.writeName(Resource.text_FlateDecode);
		// Length1 carries the size of the font file data as given, before compression.
		documentWriter.writeName(EmbeddedOpenTypeFont.filterNames);
		documentWriter.writeLength(this.font.getFontData().getFontFileData().length);
		// Only outline type 1 gets a stream Subtype, written with encodingNameB.
		if (this.font.getOutLineType().getValue() == 1) {
			documentWriter.writeName(Font.textSubtype());
			documentWriter.writeName(EmbeddedOpenTypeFont.encodingNameB);
		}
		documentWriter.writeDictionaryClose();
		// Compresses and writes the whole font file; the returned value is kept for the number
		// object that follows.
		final int writeStreamWithCompression = documentWriter
				.writeStreamWithCompression(this.font.getFontData().getFontFileData(),
						this.font.getFontData().getFontFileData().length);
		documentWriter.writeEndObject();
		// The stream length is written as its own object after the stream
		documentWriter.writeBeginObject();
		documentWriter.writeNumber(writeStreamWithCompression);
		documentWriter.writeEndObject();
		if (FormElement.skipFlag) {
			++Resource.count;
		}
	}

	/**
	 * Ascender, descender, glyph widths and underline metrics all come straight from the wrapped
	 * font.
	 */
	@Override
	public short getAscender() {
		return this.font.getAscender();
	}

	@Override
	public short getDescender() {
		return this.font.getDescender();
	}

	@Override
	public int getGlyphWidth(final char c) {
		return this.font.getGlyphWidth(c);
	}

	@Override
	public LineBreaker getLineBreaker() {
		return this.lineBreaker;
	}

	@Override
	public String getName() {
		return this.font.getName();
	}

	/**
	 * Must stay equal to the number of objects draw begins: widths, descriptor, font file and
	 * length.
	 */
	@Override
	public int getRequiredPdfObjects() {
		return 4;
	}

	@Override
	public String getFontName() {
		return this.getName();
	}

	@Override
	public short getUnderlinePosition() {
		return this.font.getUnderlinePosition();
	}

	@Override
	public short getUnderlineThickness() {
		return this.font.getUnderlineThickness();
	}
}
