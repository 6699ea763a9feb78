/*
 * Parses the subsections of a classic cross-reference table into an IndirectObjectTable. The
 * source is read one byte ahead through current. Each subsection's two-number header is read from
 * the source, then its entries are read as one block into buffer and scanned by position.
 * Afterwards the source is moved to just past the last entry, so the next header or keyword can be
 * read.
 */
package com.dravomex.dynamicpdf.merger;

class XrefTableReader {
    XrefTableReader(RandomAccessSource source) {
        this.source = source;
        // Skips three bytes and loads the first lookahead byte, which readCurrentNumber expects in
        // current.
        source.skip(3);
        this.current = source.read();
    }

    private int readNumber() {
        int num = 0;
        if (PdfObject.skipChecks)
            this.position += 1;
        while (this.buffer[this.position] == 48)
            this.position += 1;
        while ((toUnsigned(this.buffer[this.position]) >= 48) && (toUnsigned(this.buffer[this.position]) <= 57)) {
            num = num * 10 + toUnsigned(this.buffer[this.position]) - 48;
            this.position += 1;
        }
        return num;
    }

    private int toUnsigned(byte b) {
        int tb = b;
        if (b < 0)
            return tb + 256;
        return tb;
    }

    private int readCurrentNumber() {
        int num = 0;
        if (PdfObject.skipChecks)
            this.current = this.source.read();
        int tc = this.current;
        // Bytes below 33 are skipped as whitespace; a negative read value stops the skip.
        while ((tc < 33) && (tc >= 0)) {
            this.current = this.source.read();
            tc = this.current;
        }
        while (tc == 48) {
            this.current = this.source.read();
            tc = this.current;
        }
        while ((tc >= 48) && (tc <= 57)) {
            num = num * 10 + tc - 48;
            this.current = this.source.read();
            tc = this.current;
        }
        return num;
    }

    private void skipWhitespace() {
        int tc = this.current;
        while ((tc > 0) && (tc <= 32)) {
            this.current = this.source.read();
            tc = this.current;
        }
    }

    private boolean isDigit() {
        int tc = this.current;
        return (tc >= 48) && (tc <= 57);
    }

    void readSections(IndirectObjectTable table) {
        readSection(table);
        if (PdfObject.skipChecks)
            readSection(table);
        // More subsections follow as long as the lookahead byte is a digit, since each header
        // begins with one.
        while (isDigit())
            readSection(table);
    }

    void readSection(IndirectObjectTable table) {
        boolean skipChecks = PdfObject.skipChecks;
        int id = readCurrentNumber();
        int total = readCurrentNumber();
        int count = id + total;
        table.ensureCapacity(count);
        // Entries are nominally 20 bytes, so 3 entries reserve 60 bytes; 19-byte lines make this
        // read run past the section.
        this.buffer = new byte[total * 20];
        skipWhitespace();
        // skipWhitespace has already consumed the first byte of the first entry into current, so
        // the file pointer steps back one byte to include it.
        this.source.seek(this.source.getFilePointer() - 1);
        this.source.read(this.buffer, 0, this.buffer.length);
        this.position = 0;
        int i = id;
        // index of the last byte of the current 20-byte entry line
        int lineEnd = 18;
        int j = 0;
        int lastGeneration = 0;
        if (skipChecks || i < count) {
            do {
                // A slot already set by an earlier section is kept, and only the cursor moves on.
                if (table.getIndirectObject(i) == null) {
                    boolean inUse = this.buffer[(this.position + 17)] == 110;
                    if (inUse) {
                        int offset = readNumber();
                        ParsedObjectSlot xre = new ParsedObjectSlot(i, table.getDocument(), offset);
                        table.setEntryIfAbsent(xre, i);
                        // For entry "0000000017 00000 n", readNumber stops at position 10, and
                        // these 9 bytes bring position to 19.
                        this.position += 9;
                        // lastGeneration holds the last in-use offset in this section; when the
                        // offset repeats, the previous slot's offset is reset to 0.
                        if ((lastGeneration == offset) && (i - 1 > id))
                            ((ParsedObjectSlot) table.getIndirectObject(i - 1)).setOffset(0);
                        lastGeneration = offset;
                    }
                    if (!inUse || skipChecks) {
                        this.position += 19;
                        if (skipChecks) this.position += 19;
                    }
                } else {
                    this.position += 19;
                }
                if (this.buffer[this.position] < 48) this.position += 1;
                // a line ending in a single newline byte is only 19 bytes long
                if (this.buffer[lineEnd] == 10) {
                    j++;
                    lineEnd += 19;
                    if (skipChecks) lineEnd += 20;
                } else {
                    lineEnd += 20;
                }
                i++;
            } while (i < count);
        }
        if (j > 0) {
            // Steps back one byte for each 19-byte line, undoing the over-read.
            this.source.seek(this.source.getFilePointer() - j);
        }
        this.current = this.source.read();
        // Leaves current on the next non-space byte so that readSections can test it with isDigit.
        skipWhitespace();
        this.lastCount = id;
    }

    private RandomAccessSource source;
    private int position = 0;
    private int current = 0;
    private boolean ended = false;
    private byte[] buffer;
    private int lastCount = -1;

    boolean isEnded() {
        return this.ended;
    }

    int getLastCount() {
        return this.lastCount;
    }
}
