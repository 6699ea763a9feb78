package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.FontSubsetter;

import java.util.HashMap;

/**
 * Encodes text as the two-byte glyph ids of a TrueType font and, for text extraction, maps a glyph id
 * back to its character.
 */
public class TrueTypeFontEncoder extends Encoder {
    /**
     * Maps character to glyph id. Adding the same character again replaces its id.
     */
    private final HashMap glyphs = new HashMap();
    /**
     * Maps glyph id back to character. When two characters share a glyph id, the one added last is
     * returned.
     */
    private final HashMap characters = new HashMap();

    public TrueTypeFontEncoder() {
        super(false);
    }

    /** Records the glyph id of a character. */
    public void addGlyph(char c, int glyphId) {
        glyphs.put(new Character(c), new Integer(glyphId));
        characters.put(new Integer(glyphId), new Character(c));
    }

    /** Returns the character of a glyph id, or a space when the glyph is not known. */
    public char getUnicodeValue(int glyphId) {
        Character c = (Character) characters.get(new Integer(glyphId));
        return c == null ? ' ' : c.charValue();
    }

    @Override
    public byte[] encode(FontSubsetter subsetter, char[] text, int offset, int length, boolean rightToLeft) {
        // Two bytes per character, high byte first: glyph id 0x0123 gives 0x01, 0x23. A character
        // with no glyph is written as id 0.
        byte[] b = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            // With rightToLeft the run is read from its last character, so the bytes come out in
            // reverse order.
            Integer glyph = (Integer) glyphs.get(new Character(text[rightToLeft ? offset + length - 1 - i : offset + i]));
            int id = glyph == null ? 0 : glyph.intValue();
            // Only the low 16 bits of the id are kept.
            b[2 * i] = (byte) (id >> 8);
            b[2 * i + 1] = (byte) id;
        }
        return b;
    }
}
