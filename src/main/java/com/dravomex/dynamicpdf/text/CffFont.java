/*
 * Writes a CFF-outlined OpenType font into the PDF as a Type0 composite font whose only descendant
 * is a CIDFontType0 font. draw emits the objects in a fixed sequence: the Type0 font dictionary,
 * the glyph set written by GlyphSetWriter, the CIDFont dictionary with its W widths array, and the
 * font descriptor. When the font is embeddable it then adds the font program stream, the CIDSet
 * stream and that stream's length object. Each dictionary points at objects written after it
 * through writer.getObjectNumber, and the same argument names different objects in different
 * dictionaries, so these calls must stay in this order. The font subsetter set at the start of
 * draw supplies the used-glyph flags that every later step reads.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.io.DocumentWriter;

public class CffFont extends OpenTypeFontBase
{
  /**
   * Filled once by the static block; index 1 is written as the CIDSystemInfo Registry and index 0
   * as its Ordering.
   */
  private static String[] decodedNames;
  /**
   * Built once per instance by createSubsetTag and passed to every writer method as the prefix for
   * the font's name.
   */
  private byte[] fontProgram = createSubsetTag();
  /**
   * Must be set through setFontTable before draw runs on an embeddable font, because draw calls
   * writeFont on it.
   */
  private CffFont2 fontTable;

  @Override
  public void draw(DocumentWriter writer, OpenTypeFont font)
  {
    // Type0 font dictionary first, since later objects are numbered relative to the order in which
    // objects are written.
    writeFontDictionary(writer, this.fontProgram);
    // setFontSubsetter is called here, before any getFontSubsetter call below, so the used-glyph
    // flags exist when the widths and the CIDSet are written.
    GlyphSetWriter glyphSetWriter = new GlyphSetWriter(writer.setFontSubsetter(font).getGlyphsUsed(), getLocaTable().getGlyphIndexToUnicodes());
    glyphSetWriter.writeTo(writer);
    writeWidths(writer, this.fontProgram);
    writeFontDescriptor(writer, this.fontProgram);
    // Non-embeddable fonts stop after the descriptor, which then has no FontFile3 or CIDSet entry
    // either.
    if (isEmbeddable())
    {
      // The buffer gets the used-glyph flags so the font table can drop glyphs that were never
      // used when subsetting is allowed.
      ContentBuffer buffer = new ContentBuffer(writer.getFontSubsetter().getGlyphsUsed());
      // isSubsettable decides whether the whole font program or only the used glyphs are written.
      this.fontTable.writeFont(buffer, isSubsettable());
      buffer.writeObject(writer);
      // CIDSet stream object; its Length is an indirect reference because the compressed size is
      // known only after the stream has been written.
      writer.writeBeginObject();
      writer.writeDictionaryOpen();
      writer.writeName(Font.nameLength());
      writer.writeReference(writer.getObjectNumber(1));
      writer.writeName(Font.nameFilter());
      writer.writeName(Font.nameFlateDecode());
      writer.writeDictionaryClose();
      // The bitmap has one bit per glyph, set for each glyph the subsetter marked as used.
      byte[] bitmap = buildGlyphsUsedBitmap(writer);
      // The returned length is the byte count after compression, which the next object records.
      int streamLength = writer.writeStreamWithCompression(bitmap, bitmap.length);
      writer.writeEndObject();
      // Resolves the indirect Length reference written in the CIDSet dictionary above.
      writer.writeBeginObject();
      writer.writeLength(streamLength);
      writer.writeEndObject();
    }
  }

  @Override
  public byte[] getFontProgram()
  {
    return this.fontProgram;
  }

  @Override
  public OutLineType getOutlineType()
  {
    return OutLineType.POST_SCRIPT_OUTLINE;
  }

  CffFont2 getFontTable()
  {
    return this.fontTable;
  }

  /**
   * Writes the FontDescriptor: flags, prefixed font name, bounding box from the head table, italic
   * angle from the post table, ascent, descent, cap height and StemV. Flags 32 sets the PDF
   * Nonsymbolic bit. When the font is embeddable it also points at the font program stream as
   * FontFile3 and at the CIDSet stream.
   */
  private void writeFontDescriptor(DocumentWriter writer, byte[] subsetTag)
  {
    writer.writeBeginObject();
    writer.writeDictionaryOpen();
    writer.writeName(Font.nameType());
    writer.writeName(Font.nameFontDescriptor());
    writer.writeName(Font.nameFlags());
    writer.writeNumber(32);
    writer.writeName(Font.nameFontName());
    if (isEmbeddable())
    {
      // An embedded subset is named with the subset tag in front of the font name, so it is not
      // mistaken for the full font.
      writer.writeName(subsetTag, getFontName().getBytes());
      if (guardFlag)
        writer.writeName(getFontName().getBytes());
    }
    else
    {
      writer.writeName(getFontName().getBytes());
    }
    writer.writeName(Font.nameFontBBox());
    writer.writeArrayOpen();
    writer.writeNumber(getHeadTable().getXMin());
    writer.writeNumber(getHeadTable().getYMin());
    writer.writeNumber(getHeadTable().getXMax());
    writer.writeNumber(getHeadTable().getYMax());
    writer.writeArrayClose();
    writer.writeName(Font.nameItalicAngle());
    writer.writeNumber(getPostTable().getItalicAngle());
    writer.writeName(Font.nameAscent());
    writer.writeNumber(getAscender());
    writer.writeName(Font.nameDescent());
    writer.writeNumber(getDescender());
    writer.writeName(Font.nameCapHeight());
    writer.writeNumber(getCapHeight());
    writer.writeName(Font.nameStemV());
    // StemV is written as 0.
    writer.writeNumber0();
    if (isEmbeddable())
    {
      writer.writeName(fontFile3Name);
      writer.writeReference(writer.getObjectNumber(1));
      writer.writeName(Font.nameCidSet());
      writer.writeReference(writer.getObjectNumber(3));
    }
    writer.writeDictionaryClose();
    writer.writeEndObject();
  }

  /**
   * Writes the CIDFontType0 dictionary with a default width (DW) of 1000 and a W array that lists
   * only used glyphs. A run in W starts at a used glyph whose advance differs from 1000 and then
   * takes in every following used glyph, whatever its width. For example, if glyphs 3, 4 and 5 are
   * used with widths 500, 1000 and 600 and glyph 6 is unused, the array gets "3 [500 1000 600]".
   * If the font has no glyphs, W is empty.
   */
  private void writeWidths(DocumentWriter writer, byte[] subsetTag)
  {
    int i = 0;
    boolean guard = guardFlag;
    writer.writeBeginObject();
    writer.writeDictionaryOpen();
    writer.writeName(Font.nameType());
    writer.writeName(Font.nameFont());
    writer.writeName(Font.nameSubtype());
    writer.writeName(Font.nameCidFontType0());
    writer.writeName(Font.nameBaseFont());
    if (isEmbeddable())
    {
      writer.writeName(subsetTag, getFontName().getBytes());
      if (guard)
        writer.writeName(getFontName().getBytes());
    }
    else
    {
      writer.writeName(getFontName().getBytes());
    }
    // CIDSystemInfo names the character collection; Supplement is written as 0.
    writer.writeName(Font.nameCidSystemInfo());
    writer.writeDictionaryOpen();
    writer.writeName(Font.nameRegistry());
    writer.writeText(decodedNames[1]);
    writer.writeName(Font.nameOrdering());
    writer.writeText(decodedNames[0]);
    writer.writeName(Font.nameSupplement());
    writer.writeNumber0();
    writer.writeDictionaryClose();
    writer.writeName(Font.nameFontDescriptor());
    writer.writeReference(writer.getObjectNumber(1));
    writer.writeName(Font.nameDw());
    writer.writeNumber(1000);
    // 87 is the character 'W'
    writer.writeName((byte)87);
    writer.writeArrayOpen();
    int glyphCount = getMaxpTable().getNumberOfGlyphs();
    // When checkIndex is nonzero, the loop first checks whether i has run past the glyph count
    // and, if so, closes W and the dictionary.
    int checkIndex = guard ? 0 : 1;
    // writes the widths that differ from 1000 as runs of consecutive used glyphs
    while (true)
    {
      if (checkIndex != 0)
      {
        if (i >= glyphCount)
        {
          writer.writeArrayClose();
          writer.writeDictionaryClose();
          writer.writeEndObject();
          return;
        }
        checkIndex = 0;
        continue;
      }
      // Unused glyphs, and used glyphs with the default width, start no run; the DW value of 1000
      // covers them.
      if (writer.getFontSubsetter().getGlyphsUsed()[i] && getHmtxTable().getAdvanceWidths()[i] != 1000)
      {
        // Each run is written as the first glyph index followed by an array of consecutive widths.
        writer.writeNumber(i);
        writer.writeArrayOpen();
        writer.writeNumber(getHmtxTable().getAdvanceWidths()[i]);
        int checkNext = guard ? 0 : 1;
        while (true)
        {
          if (checkNext != 0)
          {
            // The run grows only while the next index is inside the font and that glyph is used;
            // the bound check comes first so the used array is not read past the glyph count.
            if (i + 1 < getMaxpTable().getNumberOfGlyphs() && writer.getFontSubsetter().getGlyphsUsed()[i + 1])
            {
              checkNext = 0;
              continue;
            }
            writer.writeArrayClose();
            break;
          }
          short[] advances = getHmtxTable().getAdvanceWidths();
          // i moves onto each glyph added to the run, so the outer loop continues after the last
          // glyph of the run.
          i++;
          writer.writeNumber(advances[i]);
          checkNext = 1;
        }
      }
      i++;
      checkIndex = 1;
    }
  }

  /**
   * A one-character input has its character changed with a fixed key; any other input is returned
   * as its plain characters.
   */
  private static char[] xorDecode(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1)
      chars[0] = (char)(0x2F ^ chars[0]);
    return chars;
  }

  // XOR-decodes the obfuscated string constants
  private static String toXorChars(char[] chars)
  {
    int length = chars.length;
    for (int i = 0; length > i; i++)
    {
      char c = chars[i];
      int key;
      // The key is picked by the character's position modulo 5, so the same character decodes
      // differently at different positions.
      switch (i % 5)
      {
      case 0:
        key = 87;
        break;
      case 1:
        key = 83;
        break;
      case 2:
        key = 63;
        break;
      case 3:
        key = 74;
        break;
      default:
        key = 47;
      }
      chars[i] = (char)(key ^ c);
    }
    // Interning makes equal decoded strings share one instance.
    return new String(chars).intern();
  }

  void setFontTable(CffFont2 fontTable)
  {
    this.fontTable = fontTable;
  }

  /**
   * Writes the Type0 font dictionary with Identity encoding, a ToUnicode reference and a
   * one-element DescendantFonts array pointing at the CIDFont dictionary that writeWidths
   * produces.
   */
  private void writeFontDictionary(DocumentWriter writer, byte[] subsetTag)
  {
    writer.writeBeginObject();
    writer.writeDictionaryOpen();
    writer.writeName(Font.nameType());
    writer.writeName(Font.nameFont());
    writer.writeName(Font.nameSubtype());
    writer.writeName(Font.nameType0());
    writer.writeName(Font.nameBaseFont());
    if (isEmbeddable())
    {
      writer.writeName(subsetTag, getFontName().getBytes());
      if (guardFlag)
        writer.writeName(getFontName().getBytes());
    }
    else
    {
      writer.writeName(getFontName().getBytes());
    }
    writer.writeName(Font.nameEncoding());
    writer.writeName(identityEncodingName);
    writer.writeName(toUnicodeName);
    writer.writeReference(writer.getObjectNumber(1));
    writer.writeName(Font.nameDescendantFonts());
    writer.writeArrayOpen();
    writer.writeReference(writer.getObjectNumber(3));
    writer.writeArrayClose();
    writer.writeDictionaryClose();
    writer.writeEndObject();
  }

  static
  {
    // Runs once at class load, so every instance shares the same Registry and Ordering strings.
    decodedNames = new String[] { toXorChars(xorDecode("")), toXorChars(xorDecode("")) };
  }
}
