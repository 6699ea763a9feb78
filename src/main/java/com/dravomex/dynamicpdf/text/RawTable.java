/*
 * Holds a font table's bytes without parsing them and writes them whole to a TableWriter.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.RandomReader;

class RawTable extends BaseFontTable
{
    RawTable(RandomReader reader, byte[] replacementData, int offset)
    {
        super(reader, replacementData, offset);
    }

    /**
     * Entry 6 is recorded with the byte length before the bytes themselves are written.
     */
    void writeTo(TableWriter writer)
    {
        writer.beginTable();
        writer.addTableEntry(6, super.getData().length);
        writer.write(super.getData());
    }
}
