/*
 * Converts object identifiers between dotted text and DER. Encoding folds the first two arcs into
 * one subidentifier, writes each subidentifier in base 128 and wraps the bytes in an OBJECT
 * IDENTIFIER element (tag 0x06). Decoding reads only the content bytes, with no tag or length.
 */
package com.dravomex.dynamicpdf;

import java.io.ByteArrayOutputStream;

/**
 * Encodes an object identifier given in dotted form ("1.2.840.113549.1.7.2") as DER, and
 * decodes one.
 */
class StringEncoder {
    StringEncoder() {
    }

    byte[] encode(String identifier) {
        String[] parts = identifier.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first two arcs share one subidentifier, so at least two parts are needed: "1.2.840"
        // starts with 1*40+2 = 42.
        writeBase128(out, Long.parseLong(parts[0]) * 40 + Long.parseLong(parts[1]));
        for (int i = 2; i < parts.length; i++) {
            writeBase128(out, Long.parseLong(parts[i]));
        }
        return new TlvEncoder().encode((byte) 0x06, out.toByteArray());
    }

    private static void writeBase128(ByteArrayOutputStream out, long value) {
        int groups = 1;
        while ((value >> (7 * groups)) != 0) {
            groups++;
        }
        for (int i = groups - 1; i > 0; i--) {
            // Every 7-bit group but the last carries 0x80 to show more follow: 840 is 6*128+72, so
            // it becomes 0x86 0x48.
            out.write((int) ((value >> (7 * i)) & 0x7F) | 0x80);
        }
        out.write((int) (value & 0x7F));
    }

    /** The dotted form of the content bytes of an object identifier. */
    static String decode(byte[] content) {
        StringBuilder text = new StringBuilder();
        long value = 0;
        boolean first = true;
        for (int i = 0; i < content.length; i++) {
            value = (value << 7) | (content[i] & 0x7F);
            if ((content[i] & 0x80) == 0) {
                if (first) {
                    // The first subidentifier is split back into two arcs: 42 gives 1.2, and
                    // anything from 80 up gives 2 and the rest, so 100 gives 2.20.
                    long head = Math.min(value / 40, 2);
                    text.append(head).append('.').append(value - head * 40);
                    first = false;
                } else {
                    text.append('.').append(value);
                }
                value = 0;
            }
        }
        return text.toString();
    }
}
