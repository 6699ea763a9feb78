/*
 * Describes a Unicode font that the document refers to by name without embedding it, with fixed
 * metrics and widths. Text is encoded by Encoder.getUnicode, and draw writes three objects, which
 * matches getRequiredPdfObjects: a Type0 font dictionary, a CIDFontType2 dictionary and a font
 * descriptor. Each dictionary references the next object through writer.getObjectNumber(1), so the
 * three must be written in this order.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * <p>Base font that supports unicode</p>
 */
public class UnicodeCidFont
  extends Font
{
  /**
   * Index 0 is the font name returned by getName, index 1 the CIDSystemInfo Ordering and index 2
   * its Registry.
   */
  private static String[] decodedNames = new String[]{ decode(toChars("")), decode(toChars("")),
      decode(toChars(""))
    };

  private static byte[] baseFontName = {};
  // the predefined CMap of two byte UCS-2 codes that Encoder.getUnicode() writes
  private static byte[] encodingName = {'U', 'n', 'i', 'J', 'I', 'S', '-', 'U', 'C', 'S', '2', '-', 'H'};
  private String fontName;

  /**
   * default constructor
   */
  public UnicodeCidFont()
  {
    super(Encoder.getUnicode());
    this.fontName = UnicodeCidFont.decodedNames[0];
  }

  /**
   * @return String : the font name
   */
  @Override
  public String getName()
  {
    return this.fontName;
  }

  /**
   * @see Font#getAscender()
   */
  @Override
  public short getAscender()
  {
    return 880;
  }

  /**
   * @see Font#getDescender()
   */
  @Override
  public short getDescender()
  {
    return -120;
  }

  /**
   * @see Font#getGlyphWidth(char)
   */
  @Override
  public int getGlyphWidth(char c)
  {
    // Characters from space up to 0xFF are half width; control characters and everything above
    // 0xFF are full width. For example 'A' gives 500, a tab gives 1000 and a kana character gives
    // 1000.
    if (((c <= '\u00ff' ? 1 : 0) & (c < ' ' ? 0 : 1)) != 0)
      return 500;
    return 1000;
  }

  /**
   * @see Font#getLineBreaker()
   */
  @Override
  public LineBreaker getLineBreaker()
  {
    return LineBreaker.getUniversal();
  }

  /**
   * @see Font#getRequiredPdfObjects()
   */
  @Override
  public int getRequiredPdfObjects()
  {
    // Must equal the number of objects draw writes, three.
    return 3;
  }

  /**
   * @see Font#draw(DocumentWriter)
   */
  @Override
  public void draw(DocumentWriter writer)
  {
    writer.writeBeginObject();
    writer.writeDictionaryOpen();
    writer.writeName(Resource.text_Type);
    writer.writeName(Resource.text_Font);
    writer.writeName(Resource.text_SubType);
    writer.writeName(Font.text_Type0);
    writer.writeName(Font.text_BaseFont);
    writer.writeName(baseFontName);
    writer.writeName(Font.text_Encoding);
    writer.writeName(encodingName);
    writer.writeName(Font.text_DescendantFonts);
    writer.writeArrayOpen();
    writer.writeReference(writer.getObjectNumber(1));
    writer.writeArrayClose();
    writer.writeDictionaryClose();
    writer.writeEndObject();
    writer.writeBeginObject();
    writer.writeDictionaryOpen();
    writer.writeName(Resource.text_Type);
    writer.writeName(Resource.text_Font);
    writer.writeName(Resource.text_SubType);
    writer.writeName(Font.text_CIDFontType2);
    writer.writeName(Font.text_BaseFont);
    writer.writeName(baseFontName);
    writer.writeName(Font.text_CIDSystemInfo);
    writer.writeDictionaryOpen();
    writer.writeName(Font.text_Registry);
    writer.writeText(decodedNames[2]);
    writer.writeName(Font.text_Ordering);
    writer.writeText(decodedNames[1]);
    writer.writeName(Font.text_Supplement);
    // Supplement is written as 1.
    writer.writeNumber1();
    writer.writeDictionaryClose();
    writer.writeName(Font.text_FontDescriptor);
    writer.writeReference(writer.getObjectNumber(1));
    // 87 is the character 'W'
    writer.writeName((byte)87);
    writer.writeArrayOpen();
    // In the range form of W, each group is first CID, last CID and width: CIDs 1 to 95 and 8094
    // to 8190 are 500 wide, and every other CID falls back to DW 1000.
    writer.writeNumber1();
    writer.writeNumber(95);
    writer.writeNumber(500);
    writer.writeNumber(8094);
    writer.writeNumber(8190);
    writer.writeNumber(500);
    writer.writeArrayClose();
    writer.writeName(Font.text_DW);
    writer.writeNumber(1000);
    writer.writeDictionaryClose();
    writer.writeEndObject();
    writer.writeBeginObject();
    writer.writeDictionaryOpen();
    writer.writeName(Resource.text_Type);
    writer.writeName(Font.text_FontDescriptor);
    // The top of the bounding box equals the 880 ascender that getAscender returns.
    writer.writeName(Font.text_FontBBox);
    writer.writeArrayOpen();
    writer.writeNumber(-6);
    writer.writeNumber(-145);
    writer.writeNumber(1003);
    writer.writeNumber(880);
    writer.writeArrayClose();
    writer.writeDictionaryClose();
    writer.writeEndObject();
  }

  // XOR-decodes the obfuscated string constants
  private static String decode(char[] chars)
  {
    int length = chars.length;
    for (int i = 0; length > i; i++)
    {
      char c = chars[i];
      int key;
      switch (i % 5)
      {
      case 0:
        key = 92;
        break;
      case 1:
        key = 33;
        break;
      case 2:
        key = 64;
        break;
      case 3:
        key = 89;
        break;
      default:
        key = 117;
      }
      chars[i] = (char)(key ^ c);
    }
    return new String(chars).intern();
  }

  private static char[] toChars(String value)
  {
    char[] chars = value.toCharArray();
    // Only a one-character input has its character changed with a fixed key; longer inputs are
    // returned unchanged.
    if (chars.length == 1)
      chars[0] = (char)(117 ^ chars[0]);
    return chars;
  }

  /**
   * @see com.dravomex.dynamicpdf.Font#getAscenderValue()
   */
  @Override
  public short getAscenderValue()
  {
    return getAscender();
  }

  /**
   * @see com.dravomex.dynamicpdf.Font#getDescenderValue()
   */
  @Override
  public short getDescenderValue()
  {
    return getDescender();
  }
}
