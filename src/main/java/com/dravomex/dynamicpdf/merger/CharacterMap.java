/*
 * Turns one-byte codes into characters in two stages: a code listed in the differences table is
 * looked up by its glyph name, either in a shared name table or by a "uni"/"u" hexadecimal name.
 * Any code that stage cannot resolve is decoded as a single byte through the charset chosen at
 * construction. The name table is built once on first use and shared by every instance.
 */
package com.dravomex.dynamicpdf.merger;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Maps the one-byte character codes of a simple font to text: through the glyph names of the font's
 * /Differences array, else through its base encoding.
 */
class CharacterMap {
    // The glyph names of the printable ASCII characters, from code 32 on.
    private static final String ASCII_NAMES = "space exclam quotedbl numbersign dollar percent ampersand quotesingle "
            + "parenleft parenright asterisk plus comma hyphen period slash zero one two three four five six seven "
            + "eight nine colon semicolon less equal greater question at A B C D E F G H I J K L M N O P Q R S T U V "
            + "W X Y Z bracketleft backslash bracketright asciicircum underscore grave a b c d e f g h i j k l m n o "
            + "p q r s t u v w x y z braceleft bar braceright asciitilde";
    /**
     * Built lazily by getNames and shared across instances; null until the first name lookup.
     */
    private static HashMap names = null;

    /**
     * Keys are Integer code values 0 to 255, values are glyph names; null means every code goes
     * straight to the charset.
     */
    private Hashtable differences;
    private Charset charset;

    CharacterMap() {
        this(null, null);
    }

    /**
     * Any encoding name other than "MacRomanEncoding", including null, or a runtime without
     * x-MacRoman support, falls back to windows-1252.
     */
    CharacterMap(Hashtable differences, String encodingName) {
        this.differences = differences;
        String name = encodingName == null ? "" : encodingName;
        if (name.equals("MacRomanEncoding") && Charset.isSupported("x-MacRoman")) {
            charset = Charset.forName("x-MacRoman");
        } else {
            charset = Charset.forName("windows-1252");
        }
    }

    /**
     * Synchronized so that concurrent first calls build the table only once; entry i of the list
     * maps to code 32 + i, so "space" is 32 and "A" is 65.
     */
    private static synchronized HashMap getNames() {
        if (names == null) {
            names = new HashMap();
            String[] list = ASCII_NAMES.split(" ");
            for (int i = 0; i < list.length; i++) {
                names.put(list[i], new Integer(32 + i));
            }
            names.put("quoteright", new Integer(0x2019));
            names.put("quoteleft", new Integer(0x2018));
            names.put("bullet", new Integer(0x2022));
            names.put("endash", new Integer(0x2013));
            names.put("emdash", new Integer(0x2014));
            names.put("quotedblleft", new Integer(0x201C));
            names.put("quotedblright", new Integer(0x201D));
            names.put("ellipsis", new Integer(0x2026));
            names.put("fi", new Integer(0xFB01));
            names.put("fl", new Integer(0xFB02));
            names.put("Euro", new Integer(0x20AC));
        }
        return names;
    }

    /** Returns the Unicode value of a glyph name, or -1 when it is not known. */
    int getCode(String glyphName) {
        if (glyphName == null || glyphName.length() == 0) {
            return -1;
        }
        Integer known = (Integer) getNames().get(glyphName);
        if (known != null) {
            return known.intValue();
        }
        try {
            // "uni" names use only the four hex digits after the prefix, so "uni00410042" gives
            // 0x41; a name that fails to parse returns -1.
            if (glyphName.startsWith("uni") && glyphName.length() >= 7) {
                return Integer.parseInt(glyphName.substring(3, 7), 16);
            }
            // Covers "u" plus four to six hex digits; a non-hex name such as "uacute" throws and
            // returns -1.
            if (glyphName.startsWith("u") && glyphName.length() >= 5 && glyphName.length() <= 7) {
                return Integer.parseInt(glyphName.substring(1), 16);
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return -1;
    }

    char decode(byte code) {
        // Bytes are signed in Java, so -110 becomes 146, the key the differences table uses.
        int value = code < 0 ? code + 256 : code;
        if (differences != null) {
            Object name = differences.get(new Integer(value));
            if (name != null) {
                int unicode = getCode(name.toString());
                if (unicode >= 0) {
                    return (char) unicode;
                }
            }
        }
        // Reached when there is no differences entry or its glyph name is unknown.
        return new String(new byte[]{code}, charset).charAt(0);
    }

    String decode(byte[] codes) {
        StringBuffer text = new StringBuffer(codes.length);
        for (int i = 0; i < codes.length; i++) {
            text.append(decode(codes[i]));
        }
        return text.toString();
    }

    String decode(String codes) {
        StringBuffer text = new StringBuffer();
        if (codes != null) {
            for (int i = 0; i < codes.length(); i++) {
                // Each character is cast to byte, so only its low eight bits are decoded.
                text.append(decode((byte) codes.charAt(i)));
            }
        }
        return text.toString();
    }
}
