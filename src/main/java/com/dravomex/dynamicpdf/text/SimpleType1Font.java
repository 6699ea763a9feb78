/*
 * Defines a tiny Type3 font whose character codes 97 to 100 ('a' to 'd') draw fixed shapes 500
 * units wide. draw writes seven consecutive PDF objects, matching getRequiredPdfObjects: the font
 * dictionary, its Differences encoding, a dictionary naming the four glyph procedures, and the
 * four procedure streams. The metric overrides return constants that match the widths written in
 * the dictionary.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * Small built-in font with fixed metrics for the glyphs 'a' to 'd'.
 */
public class SimpleType1Font extends Font {

	/**
	 * The name is produced at class load by xorDecode, which XORs each character with a key chosen
	 * by its position modulo 5.
	 */
	private static String fontName = xorDecode(toXorChars(""));
	private static byte[] subtypeName = new byte[]{'T', 'y', 'p', 'e', '3'};
	/**
	 * These byte arrays spell the keys actually written: fontBBoxName is written as the FontMatrix
	 * key and fontMatrixName as the CharProcs key.
	 */
	private static byte[] fontBBoxName = new byte[]{'F', 'o', 'n', 't', 'M', 'a', 't', 'r', 'i', 'x'};
	private static byte[] fontMatrixName = new byte[]{'C', 'h', 'a', 'r', 'P', 'r', 'o', 'c', 's'};
	private static byte[] differencesName = new byte[]{'D', 'i', 'f', 'f', 'e', 'r', 'e', 'n', 'c', 'e', 's'};
	private static byte[] firstGlyphName = new byte[]{'a'};
	private static byte[] secondGlyphName = new byte[]{'b'};
	private static byte[] thirdGlyphName = new byte[]{'c'};
	private static byte[] fourthGlyphName = new byte[]{'d'};
	private static LetterByteEncoder defaultSettings = new LetterByteEncoder();
	// the glyphs are plain shapes in the 500-unit width: a ring (circle), a disc and a square (for c and d)
	private static String discPath = "500 0 0 0 500 600 d1 400 250 m 400 333 333 400 250 400 c 167 400 100 333 100 250 c 100 167 167 100 250 100 c 333 100 400 167 400 250 c ";
	/**
	 * The ring is two circles of radius 150 and 90 around (250,250), drawn as four Bézier arcs
	 * each and filled with the even-odd rule f*, so the inner circle is left as a hole.
	 */
	private static byte[] streamData1 = flate(discPath + "340 250 m 340 300 300 340 250 340 c 200 340 160 300 160 250 c 160 200 200 160 250 160 c 300 160 340 200 340 250 c f*");
	private static byte[] streamData2 = flate(discPath + "f");
	/**
	 * A 300×300 filled square at (100,100). It stays uncompressed, so its stream dictionary
	 * carries no filter.
	 */
	private static byte[] streamData3 = "500 0 0 0 500 600 d1 100 100 300 300 re f".getBytes();
	/**
	 * Glyph 'd' reuses the very same bytes as 'c', so both draw the square.
	 */
	private static byte[] streamData4 = streamData3;

	public SimpleType1Font() {
		super(defaultSettings);
	}

	/** A glyph procedure deflated, as its /FlateDecode dictionary says. */
	private static byte[] flate(String glyph) {
		// Passing glyph.length() as the byte count holds because the procedure strings are plain
		// ASCII, one byte per character.
		return DocumentWriter.deflate(glyph.getBytes(), glyph.length(), java.util.zip.Deflater.DEFAULT_COMPRESSION);
	}

	private static String xorDecode(char[] chars) {
		  int i=0;
		  int key;
		  for(int length=chars.length;length>i;i++) {
		     int decodedChar=chars[i];

		     switch(i%5) {
		     	case 0:
		     		key=(byte)77;
		     		break;
		     	case 1:
		     		key=(byte)26;
		     		break;
		     	case 2:
		     		key=(byte)46;
		     		break;
		     	case 3:
		     		key=(byte)85;
		     		break;
		     	default:
		     		key=(byte)113;
		     }

		     chars[i]=(char)(decodedChar^key);
		  }

		  return (new String(chars)).intern();
		}

	private static char[] toXorChars(String tag) {
		char[] chars=tag.toCharArray();
		if(chars.length==1) {
			chars[0]^=113;
		}
		return chars;
	}
	
	@Override
	public void draw(DocumentWriter writer) {
		int guard=Encoder.guardValue;
		// Object one is the font dictionary itself. Its FontBBox [0 0 500 600] matches the d1
		// bounding box in every glyph stream.
		writer.writeBeginObject();
		writer.writeDictionaryOpen();
		writer.writeName(Resource.text_Type);
		writer.writeName(Resource.text_Font);
		writer.writeName(Resource.text_SubType);
		writer.writeName(subtypeName);
		writer.writeName(text_FontBBox);
		writer.writeArrayOpen();
		writer.writeNumber0();
		writer.writeNumber0();
		writer.writeNumber(500);
		writer.writeNumber(600);
		writer.writeArrayClose();
		writer.writeName(fontBBoxName);
		writer.writeArrayOpen();
		// A matrix of [0.001 0 0 0.001 0 0] maps 1000 glyph units to one text-space unit, so each
		// 500-unit advance is half an em.
		writer.writeNumberColor(0.001f);
		writer.writeNumber0();
		writer.writeNumber0();
		writer.writeNumberColor(0.001f);
		writer.writeNumber0();
		writer.writeNumber0();
		writer.writeArrayClose();
		writer.writeName(text_Encoding);
		writer.writeReference(writer.getObjectNumber(1));
		writer.writeName(fontMatrixName);
		writer.writeReference(writer.getObjectNumber(2));
		writer.writeName(text_FirstChar);
		// FirstChar 97 and LastChar 100 cover four codes, one per entry in the Widths array that
		// follows.
		writer.writeNumber(97);
		writer.writeName(text_LastChar);
		writer.writeNumber(100);
		writer.writeName(text_Widths);
		writer.writeArrayOpen();
		writer.writeNumber(500);
		writer.writeNumber(500);
		writer.writeNumber(500);
		writer.writeNumber(500);
		writer.writeArrayClose();
		writer.writeDictionaryClose();
		writer.writeEndObject();
		writer.writeBeginObject();
		writer.writeDictionaryOpen();
		writer.writeName(Resource.text_Type);
		writer.writeName(text_Encoding);
		writer.writeName(differencesName);
		writer.writeArrayOpen();
		// Differences starting at 97 assign the glyph names a, b, c and d to codes 97 to 100.
		writer.writeNumber(97); 
		writer.writeName(firstGlyphName); 
		writer.writeName(secondGlyphName); 
		writer.writeName(thirdGlyphName);
		writer.writeName(fourthGlyphName);
		writer.writeArrayClose();
		writer.writeDictionaryClose();
		writer.writeEndObject();
		writer.writeBeginObject();
		writer.writeDictionaryOpen();
		// Each glyph name is mapped to a reference to its procedure stream.
		writer.writeName(firstGlyphName);
		writer.writeReference(writer.getObjectNumber(1));
		writer.writeName(secondGlyphName);
		writer.writeReference(writer.getObjectNumber(2));
		writer.writeName(thirdGlyphName);
		writer.writeReference(writer.getObjectNumber(3));
		writer.writeName(fourthGlyphName);
		writer.writeReference(writer.getObjectNumber(4));
		writer.writeDictionaryClose();
		writer.writeEndObject();
		writer.writeBeginObject();
		writer.writeDictionaryOpen();
		// The first two procedures were deflated when the class loaded, so their dictionaries
		// declare FlateDecode and the compressed length.
		writer.writeName(Resource.text_Filter);
		writer.writeName(Resource.text_FlateDecode);
		writer.writeName(Resource.text_Length);
		writer.writeLength(streamData1.length);
		writer.writeDictionaryClose();
		writer.writeStream(streamData1, 0, streamData1.length);
		writer.writeEndObject();
		writer.writeBeginObject();
		writer.writeDictionaryOpen();
		writer.writeName(Resource.text_Filter);
		writer.writeName(Resource.text_FlateDecode);
		writer.writeName(Resource.text_Length);
		writer.writeLength(streamData2.length);
		writer.writeDictionaryClose();
		writer.writeStream(streamData2, 0, streamData2.length);
		writer.writeEndObject();
		writer.writeBeginObject();
		writer.writeDictionaryOpen();
		writer.writeName(Resource.text_Length);
		writer.writeLength(streamData3.length);
		writer.writeDictionaryClose();
		writer.writeStream(streamData3, 0, streamData3.length);
		writer.writeEndObject();
		writer.writeBeginObject();
		writer.writeDictionaryOpen();
		writer.writeName(Resource.text_Length);
		writer.writeLength(streamData4.length);
		writer.writeDictionaryClose();
		writer.writeStream(streamData4, 0, streamData4.length);
		writer.writeEndObject();
		
		if(guard != 0)
			Resource.count++;
	}

	@Override
	public short getAscender() {
		return 800;
	}

	@Override
	public short getDescender() {
		return 50;
	}

	@Override
	public int getGlyphWidth(char c) {
		// Each of 'a' to 'd' is 500 units wide, matching the Widths array. Any other character has
		// width 0.
		return c >= 'a' && c <= 'd' ? 500 : 0;
	}
	
	@Override
	public LineBreaker getLineBreaker() {
		return LineBreaker.getLatin();
	}

	@Override
	public short getLineGap() {
		return 0;
	}

	@Override
	public String getName() {
		return fontName;
	}

	@Override
	public int getRequiredPdfObjects() {
		// Seven, one for each writeBeginObject call in draw.
		return 7;
	}

	@Override
	public short getAscenderValue() {
	    return this.getAscender();
	}
	
	@Override
	public short getDescenderValue() {
        return this.getDescender();
	}
}
