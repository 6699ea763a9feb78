/*
 * Reads a table that starts with a 16-bit format and a 16-bit count, followed by count LookupTable
 * records parsed in sequence from byte 4.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.IntRef;
import com.dravomex.dynamicpdf.io.RandomReader;

public class LookupTable2 extends BinaryFontTable {
    private int format;
    private int count;
    LookupTable[] entries;

    public LookupTable2(
            RandomReader reader,
            byte[] input,
            int offset,
            int baseOffset) {
        super(reader, input, offset);
        format = readUInt(0);
        count = readUInt(2);
        int i = 0;
        // entries stays null when the count is 0. Otherwise, every record shares one IntRef
        // starting at 4, so any advance one record makes carries over to the next.
        if (count > 0) {

            entries = new LookupTable[count];
            IntRef localOffset = new IntRef(4);
            do {
                entries[i] = new LookupTable(this, baseOffset, localOffset);
                i++;
            } while (i < count);
        }
    }

    public LookupTable[] getEntries() {
        return entries;
    }
}
