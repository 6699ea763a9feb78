package com.dravomex.dynamicpdf;

import java.util.Base64;

/** Base64 encoding and decoding (RFC 4648, standard alphabet with padding). */
public class Base64Codec {

    private Base64Codec() {
    }

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        // Throws IllegalArgumentException on text that is not valid Base64.
        return Base64.getDecoder().decode(text);
    }
}
