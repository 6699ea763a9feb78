/*
 * Defines six alignment codes for chart data labels, each as an int constant and as a shared
 * instance holding the same code in the Enums base class. getName maps a code to an entry of a
 * static name table whose entries pass through toKeyChars and then decrypt when the class loads,
 * and equality compares codes only.
 */
package com.dravomex.dynamicpdf.pageelements.charting;

import com.dravomex.dynamicpdf.Enums;

final class DataLabelAlign2 extends Enums {
    public static final int VALUE_AUTO = 5;
    public static final int VALUE_CENTER = 2;
    public static final int VALUE_JUSTIFY = 4;
    public static final int VALUE_LEFT = 1;
    public static final int VALUE_NONE = 0;
    public static final int VALUE_RIGHT = 3;

    public final static DataLabelAlign2 AUTO = new DataLabelAlign2(5);
    public final static DataLabelAlign2 CENTER = new DataLabelAlign2(2);
    public final static DataLabelAlign2 JUSTIFY = new DataLabelAlign2(4);
    public final static DataLabelAlign2 LEFT = new DataLabelAlign2(1);
    public final static DataLabelAlign2 NONE = new DataLabelAlign2(0);
    public final static DataLabelAlign2 RIGHT = new DataLabelAlign2(3);


    private static String[] labels =
            {
                    decrypt(toKeyChars("")),
                    decrypt(toKeyChars("")),
                    decrypt(toKeyChars("")),
                    decrypt(toKeyChars("")),
                    decrypt(toKeyChars("")),
                    decrypt(toKeyChars("")),
            };

    private int value;

    private DataLabelAlign2(int value) {
        super(value);
    }


    /**
     * XORs each character in place with a key chosen by index % 5, so the key repeats every five
     * characters, and returns the interned string; the passed array is overwritten.
     */
    private static String decrypt(char[] chars) {
        for (int index = 0, length = chars.length; length > index; ++index) {
            char current = chars[index];
            char key;
            switch (index % 5) {
                default:
                    key = 'F';
                    break;
                case 0:
                    key = 'Z';
                    break;
                case 1:
                    key = '9';
                    break;
                case 2:
                    key = 'c';
                    break;
                case 3:
                    key = 'N';
            }
            chars[index] = (char)(current ^ key);
        }
        return (new String(chars)).intern();
    }

    /**
     * Only a one-character input is XORed with 70 first; inputs of any other length pass through
     * as they are.
     */
    private static char[] toKeyChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 70);
        }

        return chars;
    }

    @Override
    public boolean equals(Object other) {
        // Any two instances with the same code are equal, whichever constant they came from.
        return ((other instanceof DataLabelAlign2)) && ((DataLabelAlign2)other).getValue() == this.getValue();
    }

    @Override
    public String getName()
    {
        // Table order differs from code order, e.g. code 3 reads labels[5] and code 5 reads
        // labels[0]; an unknown code such as 7 returns "7".
        switch (this.getValue())
        {
            case VALUE_NONE:
                return labels[1];
            case VALUE_LEFT:
                return labels[2];
            case VALUE_CENTER:
                return labels[3];
            case VALUE_RIGHT:
                return labels[5];
            case VALUE_JUSTIFY:
                return labels[4];
            case VALUE_AUTO:
                return labels[0];
            default:
                return String.valueOf(this.getValue());
        }
    }

    @Override
    public String toString() {
        return this.getName();
    }
}
