package com.dravomex.dynamicpdf;

/**
 * Encodes bytes as a DER OCTET STRING.
 */
class DataEncoder {
    DataEncoder() {
    }

    byte[] encode(byte[] data) {
        // 0x04 is the DER OCTET STRING tag; the bytes go in unchanged.
        return new TlvEncoder().encode((byte) 0x04, data);
    }
}
