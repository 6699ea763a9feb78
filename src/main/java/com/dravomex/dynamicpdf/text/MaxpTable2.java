/*
 * Reads a glyph count at byte offset 4 and copies the whole table to a GlyphTarget as entry 5,
 * together with its byte length.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.RandomReader;

public class MaxpTable2 extends BinaryFontTable
{
    /**
     * Runs once super() has loaded the bytes; this class never releases them, and draw depends on
     * that.
     */
    private int numberOfGlyphs = super.readUInt(4);

    public MaxpTable2(RandomReader reader, byte[] replacementData, int offset)
    {
        super(reader, replacementData, offset);
    }

    public void draw(GlyphTarget target)
    {
        target.beginTable();
        target.addTableEntry(5, super.getData().length);
        target.write(super.getData());
    }

    public int getNumberOfGlyphs()
    {
        return numberOfGlyphs;
    }
}
