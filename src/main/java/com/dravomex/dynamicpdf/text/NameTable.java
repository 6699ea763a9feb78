/*
 * Extracts a font name from a name table and can copy the table bytes to a GlyphTarget. The
 * constructor reads a record count at offset 2 and a string-storage offset at offset 4. It then
 * scans 12-byte records from offset 6 in up to three passes, each keeping the first match: name id
 * 6 with platform 3 and encoding 1, then name id 6 with encoding 0, then name id 4 with encoding
 * 1. A later pass runs only while the name is still empty, and the bytes are released once
 * scanning ends.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.io.RandomReader;

import java.io.UnsupportedEncodingException;

public class NameTable extends BinaryFontTable
{
    /**
     * Filled once at class load by decode; index 0 prefixes error messages and index 1 names the
     * charset used to read record strings.
     */
    private static String[] strings = new String[2];

    static
    {
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
    }

    /**
     * Keeps its initial value when no record matches any of the three passes.
     */
    private String name = "";

    public NameTable(RandomReader reader, byte[] replacementData, int offset)
    {
        super(reader, replacementData, offset);
        int i = 6;
        int storageOffset = super.readUInt(4);
        // The bound is the count times 12, compared against the record offset; with 3 records the
        // bound is 36 and the offsets visited are 6, 18 and 30.
        int recordsEnd = super.readUInt(2) * 12;
        // When forceLoops is set, the body runs once even if the bound is not above 6.
        if (GlyphTarget.forceLoops || i < recordsEnd)
        {
            do
            {
                // Record fields at offsets 0, 2, 6, 8 and 10 are platform id, encoding id, name
                // id, string length and string offset, following the OpenType name record layout.
                if (super.readUInt(i + 6) == 6 && super.readUInt(i) == 3 && super.readUInt(i + 2) == 1)
                {
                    try
                    {
                        // The string starts at the storage offset plus the record's own offset; it
                        // is trimmed and every space is removed, and break keeps the first
                        // matching record.
                        name = new String(super.getData(), storageOffset + super.readUInt(i + 10), super.readUInt(i + 8), strings[1]).trim().replaceAll(" ", "");
                        break;
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        // Rethrows the charset failure as a GeneratorException whose message is
                        // the prefix string followed by the exception text.
                        throw new GeneratorException(strings[0] + e);
                    }
                }
                i += 12;
            } while (i < recordsEnd);
        }
        // each search starts again at the first name record
        i = 6;
        // Second pass, run only when the first found nothing: name id 6 with encoding 0 instead of
        // 1.
        if (name.length() == 0 && (GlyphTarget.forceLoops || i < recordsEnd))
        {
            do
            {
                if (super.readUInt(i + 6) == 6 && super.readUInt(i) == 3 && super.readUInt(i + 2) == 0)
                {
                    try
                    {
                        name = new String(super.getData(), storageOffset + super.readUInt(i + 10), super.readUInt(i + 8), strings[1]).trim().replaceAll(" ", "");
                        break;
                    }
                    catch (UnsupportedEncodingException e2)
                    {
                        throw new GeneratorException(strings[0] + e2);
                    }
                }
                i += 12;
            } while (i < recordsEnd);
        }
        i = 6;
        // Last fallback: name id 4 with platform 3 and encoding 1.
        if (name.length() == 0 && (GlyphTarget.forceLoops || i < recordsEnd))
        {
            do
            {
                if (super.readUInt(i + 6) == 4 && super.readUInt(i) == 3 && super.readUInt(i + 2) == 1)
                {
                    try
                    {
                        name = new String(super.getData(), storageOffset + super.readUInt(i + 10), super.readUInt(i + 8), strings[1]).trim().replaceAll(" ", "");
                        break;
                    }
                    catch (UnsupportedEncodingException e3)
                    {
                        throw new GeneratorException(strings[0] + e3);
                    }
                }
                i += 12;
            } while (i < recordsEnd);
        }
        // Frees the table bytes once scanning ends; getName still works because name is held as
        // its own String.
        super.releaseData();
    }

    /**
     * XORs each character, in place, with one of five keys chosen by its index modulo 5, then
     * returns the interned result.
     */
    private static String decode(char[] cArr)
    {
        int l = cArr.length;
        for (int i = 0; l > i; i++)
        {
            char c = cArr[i];
            int i2 = 1;
            switch (i % 5)
            {
                case 0:
                    i2 = 43;
                    break;
                case 1:
                    i2 = 79;
                    break;
                case 2:
                    i2 = 110;
                    break;
                case 3:
                    i2 = 57;
                    break;
            }
            cArr[i] = (char) (c ^ i2);
        }
        return (new String(cArr)).intern();
    }

    /**
     * A one-character input is first XORed with the default key; longer inputs pass through
     * unchanged.
     */
    private static char[] toChars(String s)
    {
        char[] cArr = s.toCharArray();
        if (cArr.length == 1)
        {
            cArr[0] = (char) (cArr[0] ^ 1);
        }
        return cArr;
    }

    /**
     * Starts a table on the writer and writes the current table bytes as they are.
     */
    void writeTo(GlyphTarget writer)
    {
        writer.beginTable();
        writer.write(super.getData());
    }

    public String getName()
    {
        return name;
    }
}
