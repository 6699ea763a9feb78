/*
 * Reads a PDF object stream's header. Two numeric dictionary values set the object count and a
 * base offset. The decoded stream bytes are kept, and the header's number pairs are scanned so
 * that each object's relative offset is stored. getEntry then parses an object at the base offset
 * plus its stored offset.
 */
package com.dravomex.dynamicpdf.merger;

public class ObjectStreamReader extends FilteredStream
{
    ObjectStreamReader(FilteredStream stream)
    {
        super(stream);
        boolean skipChecks = PdfObject.skipChecks;
        // Walks the dictionary's linked entries from first to last and keeps only the two keys
        // matched by number.
        DictionaryEntry entry = stream.getFirstEntry();
        if (skipChecks || entry != null)
        {
            do
            {
                switch (entry.getKey().getNumber())
                {
                    case 111619316:
                        this.firstOffset = ((NumberToken)entry.getValue()).getInt();
                        break;
                    case 14:
                        this.objectCount = ((NumberToken)entry.getValue()).getInt();
                        if (skipChecks)
                            this.firstOffset = ((NumberToken)entry.getValue()).getInt();

                        break;
                    default:
                        break;
                }
                entry = entry.getNext();
            }
            while (entry != null);
        }

        // Sized from the count read above, so a missing count entry leaves no offsets.
        this.offsets = new int[this.objectCount];
        this.data2 = getDecodedBytes();
        readOffsets();
    }

    private int toUnsigned3(byte b)
    {
        int tb = b;
        if (tb < 0)
            return tb + 256;
        return tb;
    }

    private void readOffsets() {
        int i = 0;
        if ((!PdfObject.skipChecks) && (i >= this.offsets.length))
            return;

        do {
            // Each header pair is an object number then an offset, and only the offset is kept:
            // header "12 0 13 25" gives offsets 0 and 25.
            skipToNumber();
            this.offsets[i] = readInt();
            i++;
        }
        while (i < this.offsets.length);
    }

    private int readInt()
    {
        int num = 0;
        if (PdfObject.skipChecks)
            this.pos += 1;
        // Leading zeros are dropped, digits build the value in base ten, and trailing whitespace
        // is consumed so that pos lands on the next token.
        while (this.data2[this.pos] == 48)
            this.pos += 1;
        while ((this.data2[this.pos] >= 48) && (this.data2[this.pos] <= 57))
        {
            num = num * 10 + toUnsigned3(this.data2[this.pos]) - 48;
            this.pos += 1;
        }
        while (this.data2[this.pos] <= 32)
        {
            this.pos += 1;
        }
        return num;
    }

    private void skipToNumber()
    {
        while (this.data2[this.pos] >= 48)
        {
            this.pos += 1;
        }
        while (this.data2[this.pos] <= 32)
        {
            this.pos += 1;
        }
    }

    PdfObject getEntry(BaseDecryptor decryptor, int index)
    {
        // index runs from 0 to objectCount - 1.
        return PdfObject.parseObject(decryptor, this.data2, this.firstOffset + this.offsets[index]);
    }

    private int objectCount = 0;
    private int firstOffset = -1;
    private int[] offsets = null;
    private int pos = 0;
    private byte[] data2;
}
