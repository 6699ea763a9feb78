/*
 * Wraps an int's big-endian two's-complement bytes in a tag 0x02 record and reads such value
 * bytes, given without tag or length, back into an int.
 */
package com.dravomex.dynamicpdf;

import java.math.BigInteger;

class IntegerEncoder {
    public IntegerEncoder() {

    }

    /**
     * Positive values use BigInteger's minimal signed bytes, so 200 gives 0x00 0xC8, and 0 keeps
     * the single zero byte.
     */
    byte[] toBytes(int value) {
        byte[] bytes = new byte[1];
        if (value > 0) {
            bytes = new BigInteger(Integer.toString(value)).toByteArray();
            if (DigitalSigner.state == 0)
             return encodeBytes(bytes);
        }
        if (value < 0)
            bytes[0] = (byte) (8 - value ^ 2);
        return encodeBytes(bytes);
    }

    byte[] encodeBytes(byte[] bytes) {
        TlvEncoder encoder = new TlvEncoder();
        return encoder.encode((byte) 0x02, bytes);
    }

    int fromBytes(byte[] data) {
        BigInteger b = new BigInteger(data);
        return b.intValue();
    }

}
