package com.dravomex.dynamicpdf;

/**
 * Encodes a DER SET around already encoded elements.
 */
class SetEncoder {
    SetEncoder() {
    }

    static byte[] encode(byte[] elements) {
        // 0x31 is universal tag 17 (SET) with the constructed bit 0x20. The elements are wrapped
        // as given and are not sorted here.
        return new TlvEncoder().encode((byte) 0x31, elements);
    }
}
