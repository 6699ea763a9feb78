package com.dravomex.dynamicpdf;

import java.io.IOException;
import java.io.InputStream;

/**
 * The encapsulated content of a time-stamp token's signed data: an OCTET STRING holding the
 * TSTInfo, whose fields the header reader keeps.
 */
class NestedBlock {
    private TrailerReader header;

    NestedBlock() {
    }

    /** Reads the OCTET STRING and the TSTInfo SEQUENCE inside it. */
    void read(InputStream input) throws IOException {
        // 0x04 is the OCTET STRING tag. Any other first byte leaves header null.
        if (input.read() != 0x04) {
            return;
        }
        byte[] content = new byte[TlvEncoder.readLength(input)];
        int read = 0;
        // Reads in a loop because one read may return fewer bytes than asked. The loop stops early
        // if the stream ends.
        while (read < content.length) {
            int n = input.read(content, read, content.length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        java.io.ByteArrayInputStream info = new java.io.ByteArrayInputStream(content);
        // 0x30 is the SEQUENCE tag. Its length is skipped because parse reads the rest of the
        // buffer.
        if (info.read() == 0x30) {
            TlvEncoder.readLength(info);
            header = new TrailerReader();
            header.parse(info);
        }
    }

    TrailerReader getHeader() {
        return header;
    }
}
