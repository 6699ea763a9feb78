package com.dravomex.dynamicpdf.io;

/**
 * Records which glyphs of an embedded font the document uses.
 */
public class FontSubsetter {
    private final boolean[] glyphsUsed = new boolean[65536];

    public boolean[] getGlyphsUsed() {
        return glyphsUsed;
    }

    public void useGlyph(int glyph) {
        // Only the low 16 bits index the table, so glyph 65537 marks glyph 1.
        glyphsUsed[glyph & 0xFFFF] = true;
    }
}
