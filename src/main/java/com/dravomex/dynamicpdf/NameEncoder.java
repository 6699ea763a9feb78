package com.dravomex.dynamicpdf;

import java.io.IOException;
import java.io.InputStream;

/**
 * An algorithm identifier: a SEQUENCE of the algorithm's object identifier and NULL
 * parameters.
 */
class NameEncoder {
    private String name;

    NameEncoder() {
    }

    NameEncoder(String name) {
        this.name = name;
    }

    /**
     * The last byte is left at 0, so the parameters follow the identifier as 0x05 0x00, a NULL of
     * length zero.
     */
    byte[] encode() {
        byte[] identifier = new StringEncoder().encode(name);
        byte[] content = new byte[identifier.length + 2];
        System.arraycopy(identifier, 0, content, 0, identifier.length);
        content[identifier.length] = 0x05;
        return Compressor.compress(content);
    }

    /** Reads the content of the SEQUENCE: the identifier, then NULL parameters if present. */
    void readFrom(InputStream input) throws IOException {
        // 0x06 is the OBJECT IDENTIFIER tag. Any other first byte ends the read with name
        // unchanged.
        if (input.read() != 0x06) {
            return;
        }
        byte[] content = new byte[TlvEncoder.readLength(input)];
        input.read(content, 0, content.length);
        name = StringEncoder.decode(content);
        if (input.markSupported()) {
            // Marks the stream so the byte after the identifier can be put back when it is not a
            // NULL. Without mark support, no NULL is read.
            input.mark(2);
            if (input.read() != 0x05) {
                input.reset();
                return;
            }
            // Consumes the NULL's length byte.
            input.read();
        }
    }

    String getName() {
        return name;
    }
}
