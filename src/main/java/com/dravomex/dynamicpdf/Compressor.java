package com.dravomex.dynamicpdf;

/**
 * Encodes a DER SEQUENCE around already encoded elements.
 */
class Compressor {
    Compressor() {
    }

    /** Wraps the encoded elements in a SEQUENCE. */
    static byte[] compress(byte[] elements) {
        // 0x30 is the DER SEQUENCE tag; the elements must already be DER encoded and concatenated.
        return new TlvEncoder().encode((byte) 0x30, elements);
    }

    byte[] encode(byte[] elements) {
        return compress(elements);
    }
}
