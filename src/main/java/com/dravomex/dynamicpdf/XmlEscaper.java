/*
 * Escapes a string for XML. The four characters <, >, " and & are replaced by lookupStrings
 * entries, and every char above 0x7e becomes a prefix entry followed by its decimal code.
 */
package com.dravomex.dynamicpdf;

public class XmlEscaper {
    private static String[] lookupStrings = new String[] {
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars(""))
    };

    /**
     * input must not be null; with DateState.state at 0 an empty string returns empty at once.
     * Chars are UTF-16 units, so é (233) becomes the prefix plus "233", and a character outside
     * the BMP gives two numbers, one per surrogate. Control characters and the single quote pass
     * through unchanged.
     */
    public static String escape(String input) {
        final int Zero = DateState.state;
        StringBuffer escaped = new StringBuffer();
        int i = 0;
        if (Zero == 0 && i >= input.length()) {
            return escaped.toString();
        }
        do {
            char c = input.charAt(i);
            // with a non-zero flag each case falls through to the next
            switch (c) {
                case '<':
                    escaped.append(lookupStrings[2]);
                    if (Zero == 0) break;
                case '>':
                    escaped.append(lookupStrings[1]);
                    if (Zero == 0) break;
                case '\"':
                    escaped.append(lookupStrings[0]);
                    if (Zero == 0) break;
                case '&':
                    escaped.append(lookupStrings[3]);
                    if (Zero == 0) break;
                default:
                    if (c > 0x7e) {
                        escaped.append(lookupStrings[4] + (int)c + "");
                        if (Zero != 0) {
                            escaped.append(c);
                        }
                    } else {
                        escaped.append(c);
                    }
            }
            i++;
        } while (i < input.length());
        return escaped.toString();
    }
    
    /**
     * Same position-modulo-5 XOR scheme as the other classes, with this class's keys.
     */
    private static String xorDecode(char[] input) {
        final int a5 = 3 % 5;
        final int mod5 = 5;
        for (int i = 0, l = input.length; i < l; i++) {
            int xorKey;            
            switch (i % mod5) {
                case 0: xorKey = 0x16; break;
                case 1: xorKey = 0x4B; break;
                case 2: xorKey = 0x18; break;
                case a5: xorKey = 0xD; break;
                default: xorKey = 0x65; break;
            }
            input[i] ^= xorKey;
        }
        
        return new String(input).intern();
    }
    
    private static char[] stringToChars(String input) {
        char[] result = input.toCharArray();

        if (result.length == 1) { // short strings get an extra XOR on the first character
            result[0] ^= 0x65;
        }
        return result;
    }
}
