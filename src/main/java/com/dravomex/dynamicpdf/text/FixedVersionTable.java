/*
 * Keeps a font table's fixed-point version after its raw bytes are released.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.RandomReader;

public class FixedVersionTable extends BaseFontTable
{
    /**
     * Field initializers run after super() returns and before releaseData(), so the bytes at
     * offset 4 are still readable here.
     */
    private float version = readFixed(4);

    FixedVersionTable(RandomReader reader, byte[] replacementData, int offset)
    {
        super(reader, replacementData, offset);
        super.releaseData();
    }

    public float getVersion()
    {
        return version;
    }
}
