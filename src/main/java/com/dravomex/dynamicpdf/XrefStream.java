package com.dravomex.dynamicpdf;

import java.io.IOException;
import java.io.InputStream;

/**
 * The status part of a time stamp response (a DER sequence whose first element is the status integer).
 */
class XrefStream {
    /**
     * -1 means no status has been read.
     */
    private int count = -1;

    /** Reads the sequence's content of the given length and keeps its status integer. */
    void readFrom(InputStream input, int length) throws IOException {
        byte[] content = new byte[length];
        int read = 0;
        // A read can return fewer bytes than asked, so the loop repeats. At the end of the stream
        // it stops early, leaving the rest zero.
        while (read < length) {
            int n = input.read(content, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        // Tag 2 is INTEGER, and content[1] is taken as a short-form length. At least tag, length
        // and one byte are needed; otherwise the status stays -1.
        if (read >= 3 && content[0] == 2) {
            int size = content[1] & 0xff;
            int value = 0;
            // The bytes are read big-endian and bounded by what was read. For example, 02 01 02
            // gives 2.
            for (int i = 0; i < size && 2 + i < read; i++) {
                value = (value << 8) | (content[2 + i] & 0xff);
            }
            count = value;
        }
    }

    /** The status: 0 granted, 1 granted with modifications, other values a refusal. */
    int getCount() {
        return count;
    }
}
