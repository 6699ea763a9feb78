package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.io.FontSubsetter;

/**
 * Turns text into the character codes of a font.
 */
public abstract class Encoder {
    /** Guard flag read by the fonts; it stays 0. */
    public static int guardValue = 0;

    /**
     * Entry i is the character of code 128 + i; 0 marks a code that has no character.
     */
    private static final char[] WIN_ANSI_HIGH = {
        '\u20AC', 0, '\u201A', '\u0192', '\u201E', '\u2026', '\u2020', '\u2021',
        '\u02C6', '\u2030', '\u0160', '\u2039', '\u0152', 0, '\u017D', 0,
        0, '\u2018', '\u2019', '\u201C', '\u201D', '\u2022', '\u2013', '\u2014',
        '\u02DC', '\u2122', '\u0161', '\u203A', '\u0153', 0, '\u017E', '\u0178'};

    private static Encoder winAnsi = null;
    private static Encoder builtIn = null;
    private static Encoder unicode = null;

    private final boolean singleByte;

    protected Encoder(boolean singleByte) {
        this.singleByte = singleByte;
    }

    /**
     * Encodes length characters of text from offset; rightToLeft writes them in reverse order.
     */
    public abstract byte[] encode(FontSubsetter subsetter, char[] text, int offset, int length, boolean rightToLeft);

    /** Whether each character takes one byte. */
    public boolean isSingleByte() {
        return singleByte;
    }

    /** The WinAnsiEncoding of the Latin standard fonts; characters it lacks are left out. */
    public static Encoder getWinAnsi() {
        // Made on first use and shared by every font that asks.
        if (winAnsi == null) {
            winAnsi = new SingleByteEncoder(true);
        }
        return winAnsi;
    }

    /** The built-in encoding of Symbol and ZapfDingbats: character codes 0-255 as they are. */
    public static Encoder getBuiltIn() {
        if (builtIn == null) {
            builtIn = new SingleByteEncoder(false);
        }
        return builtIn;
    }

    /** Two bytes a character, big-endian UCS-2. */
    public static Encoder getUnicode() {
        if (unicode == null) {
            unicode = new Encoder(false) {
                @Override
                public byte[] encode(FontSubsetter subsetter, char[] text, int offset, int length, boolean rightToLeft) {
                    byte[] b = new byte[length * 2];
                    for (int i = 0; i < length; i++) {
                        // rightToLeft reads from the end: i = 0 takes the character at offset +
                        // length - 1.
                        char c = text[rightToLeft ? offset + length - 1 - i : offset + i];
                        // High byte first; characters outside the Basic Multilingual Plane arrive
                        // as two surrogate chars and take 4 bytes.
                        b[2 * i] = (byte) (c >> 8);
                        b[2 * i + 1] = (byte) c;
                    }
                    return b;
                }
            };
        }
        return unicode;
    }

    /**
     * The WinAnsiEncoding code of a character, or -1 when the encoding lacks it.
     */
    public static int toWinAnsi(char c) {
        // Codes 32 to 126 and 160 to 255 are the characters themselves; 128 to 159 come only from
        // the table.
        if (c >= 32 && c < 127 || c >= 160 && c <= 255) {
            return c;
        }
        for (int i = 0; i < WIN_ANSI_HIGH.length; i++) {
            // Without the c != 0 test, the character 0 would match a hole and give 129.
            if (WIN_ANSI_HIGH[i] == c && c != 0) {
                return 128 + i;
            }
        }
        return -1;
    }

    private static class SingleByteEncoder extends Encoder {
        private final boolean winAnsiCodes;

        SingleByteEncoder(boolean winAnsiCodes) {
            super(true);
            this.winAnsiCodes = winAnsiCodes;
        }

        @Override
        public byte[] encode(FontSubsetter subsetter, char[] text, int offset, int length, boolean rightToLeft) {
            byte[] b = new byte[length];
            int n = 0;
            for (int i = 0; i < length; i++) {
                char c = text[rightToLeft ? offset + length - 1 - i : offset + i];
                int code = winAnsiCodes ? toWinAnsi(c) : (c <= 255 ? c : -1);
                // Characters with no code are dropped, so 5 characters with one missing give 4
                // bytes.
                if (code >= 0) {
                    b[n++] = (byte) code;
                }
            }
            if (n == length) {
                return b;
            }
            // The array is trimmed only when something was dropped.
            byte[] t = new byte[n];
            System.arraycopy(b, 0, t, 0, n);
            return t;
        }
    }
}
