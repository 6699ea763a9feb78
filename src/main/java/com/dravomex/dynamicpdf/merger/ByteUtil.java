package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Font;

import java.nio.charset.Charset;

/**
 * The base of the font decoders that turn the strings of a page's content stream into text: the
 * standard (WinAnsi) and alternate (MacRoman) single-byte encodings and the byte helpers they share.
 */
abstract class ByteUtil {
    private static final String DEFAULT_ENCODING = "WinAnsiEncoding";
    private static final String ALTERNATE_ENCODING = "MacRomanEncoding";

    static int toInt(byte b) {
        // Maps -128..-1 onto 128..255: (byte) 0xE9 is -23, which gives 233.
        return b < 0 ? b + 256 : b;
    }

    /** Decodes one character code. */
    abstract char decodeByte(byte code);

    /** Decodes the character of a hexadecimal code. */
    char decodeHexChar(String hexCode) {
        // The cast keeps only the low eight bits, so "1E9" decodes like "E9". Text that is not
        // hexadecimal throws NumberFormatException.
        return decodeByte((byte) Integer.parseInt(hexCode, 16));
    }

    /** Decodes the text of a run of the content stream. */
    abstract String decodeText(TextRun run);

    /** Whether the font uses a one-byte encoding. */
    abstract boolean isSingleByteEncoded();

    /** Whether the font is a composite font with a descendant font dictionary. */
    abstract boolean hasFontDictionary();

    /** The font whose metrics place the text; a decoder without a font of its own uses Helvetica. */
    Font getFont() {
        return Font.getHelvetica();
    }

    String getDefaultEncodingName() {
        return DEFAULT_ENCODING;
    }

    String getAlternateEncodingName() {
        return ALTERNATE_ENCODING;
    }

    /** Returns the bytes of a string operand without its delimiters, its escapes resolved. */
    byte[] prepareData(byte[] data) {
        if (data == null) {
            return new byte[0];
        }
        int start = 0;
        int end = data.length;
        // The closing delimiter is stripped only when an opening one was found.
        if (end > 0 && (data[0] == '(' || data[0] == '<')) {
            start++;
            if (end > start && (data[end - 1] == ')' || data[end - 1] == '>')) {
                end--;
            }
        }
        byte[] result = new byte[end - start];
        int n = 0;
        for (int i = start; i < end; i++) {
            byte b = data[i];
            // Escapes are resolved only when the operand starts with '('; hex strings are copied
            // byte for byte.
            if (b == '\\' && i + 1 < end && data[0] == '(') {
                byte c = data[++i];
                switch (c) {
                    case 'n': b = '\n'; break;
                    case 'r': b = '\r'; break;
                    case 't': b = '\t'; break;
                    case 'b': b = '\b'; break;
                    case 'f': b = '\f'; break;
                    default:
                        // Octal escapes take one to three digits: \351 gives 233, stored as the
                        // byte -23.
                        if (c >= '0' && c <= '7') {
                            int value = c - '0';
                            for (int k = 0; k < 2 && i + 1 < end && data[i + 1] >= '0' && data[i + 1] <= '7'; k++) {
                                value = value * 8 + (data[++i] - '0');
                            }
                            b = (byte) value;
                        } else {
                            // Any other escaped byte stands for itself, so \( \) and \\ give the
                            // bare character.
                            b = c;
                        }
                        break;
                }
            }
            result[n++] = b;
        }
        // The result was sized for the unescaped length; escapes shorten it, and then it is
        // trimmed.
        if (n == result.length) {
            return result;
        }
        byte[] trimmed = new byte[n];
        System.arraycopy(result, 0, trimmed, 0, n);
        return trimmed;
    }

    /** Turns hexadecimal digits into the bytes they stand for; other data stays as it is. */
    byte[] decodeData(byte[] data) {
        int digits = 0;
        for (int i = 0; i < data.length; i++) {
            int c = data[i];
            if (Character.digit(c, 16) >= 0) {
                digits++;
            } else if (c > 32) {
                return data;
            }
        }
        // An odd digit count ends in a high nibble only: "ABC" gives 0xAB, 0xC0.
        byte[] result = new byte[(digits + 1) / 2];
        int n = 0;
        for (int i = 0; i < data.length; i++) {
            int value = Character.digit(data[i], 16);
            if (value >= 0) {
                if (n % 2 == 0) {
                    result[n / 2] = (byte) (value << 4);
                } else {
                    result[n / 2] |= (byte) value;
                }
                n++;
            }
        }
        return result;
    }

    /** Decodes text of the standard encoding. */
    String decodeText(String text) {
        // ISO-8859-1 turns each char back into its byte, with chars above 255 becoming '?', before
        // windows-1252 decodes them.
        return text == null ? "" : new String(text.getBytes(Charset.forName("ISO-8859-1")), Charset.forName("windows-1252"));
    }

    /** Decodes text of the alternate encoding. */
    String convertText(String text) {
        return text == null ? "" : bytesToString(text.getBytes(Charset.forName("ISO-8859-1")));
    }

    /** Decodes bytes of the alternate encoding. */
    String bytesToString(byte[] data) {
        // Falls back to ISO-8859-1 on a runtime without x-MacRoman.
        Charset charset = Charset.isSupported("x-MacRoman") ? Charset.forName("x-MacRoman") : Charset.forName("ISO-8859-1");
        return new String(data, charset);
    }
}
