/*
 * Enumeration-style type over Enums with two constants, PDF_X (value 0) and PDF_A (value 1).
 * getName maps each value to an entry of the `strings` table, and toString delegates to it.
 */
package com.dravomex.dynamicpdf;

public class OutputIntentVersion extends Enums {
    private static String[] strings = {
            decode(toCharArray("")),
            decode(toCharArray(""))};
    /**
     * Mirror the integer values given to the two constants.
     */
    public static final int VAR_PDF_X = 0;
    public static final int VAR_PDF_A = 1;
    public static final OutputIntentVersion PDF_X = new OutputIntentVersion(0);
    public static final OutputIntentVersion PDF_A = new OutputIntentVersion(1);

    /**
     * Private, so PDF_X and PDF_A are the only instances.
     */
    private OutputIntentVersion(int i) {
        super(i);
    }

    // XORs each character with a key that repeats every five positions.
    private static String decode(char[] ss) {
        // Uses the key cycle 48, 19, 54, 3, 62; a single-character literal ends up with a net key
        // of 48 ^ 62 = 14 after toCharArray.
        int len = ss.length;
        for (int i = 0; len > i; i++) {
            char c = ss[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 62;
                    break;
            }
            ss[i] = (char) (key ^ c);
        }
        return new String(ss).intern();
    }

    private static char[] toCharArray(String s) {
        char[] ss = s.toCharArray();
        if (ss.length == 1) {
            ss[0] = (char) (ss[0] ^ 62);
        }
        return ss;
    }

    @Override
    public String getName() {
        // Value 0 (PDF_X) maps to entry 1 and value 1 (PDF_A) to entry 0; any other value would
        // come back as its number in text.
        switch (getValue()) {
            case 0:
                return strings[1];
            case 1:
                return strings[0];
            default:
                return String.valueOf(getValue());
        }
    }

    @Override
    public String toString() {
        return getName();
    }
}
