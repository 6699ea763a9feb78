/*
 * Defines three constants on top of Enums, holding the values 0 to 2 from the VAR_ fields. The
 * static block builds the name table first, then the constants. getName reads the entry matching
 * the value, gives the decimal form for any other value, and toString returns that name. Two
 * instances are equal when both are this type with the same value.
 */
package com.dravomex.dynamicpdf.pageelements.barcoding;

import com.dravomex.dynamicpdf.Enums;

public class QrCodeFnc1 extends Enums
{
    public static final int VAR_GS1 = 0;
    public static final int VAR_INDUSTRY = 1;
    public static final int VAR_NONE = 2;
    public static final QrCodeFnc1 GS1;
    public static final QrCodeFnc1 INDUSTRY;
    public static final QrCodeFnc1 NONE;
    /**
     * Entries are in value order: value 0 reads entry 0, up to value 2.
     */
    private static String[] strings;

    static
    {
        String[] decoded = new String[3];
        decoded[0] = decodeString(decodeChars(""));
        decoded[1] = decodeString(decodeChars(""));
        decoded[2] = decodeString(decodeChars(""));
        QrCodeFnc1.strings = decoded;
        GS1 = new QrCodeFnc1(QrCodeFnc1.VAR_GS1);
        INDUSTRY = new QrCodeFnc1(QrCodeFnc1.VAR_INDUSTRY);
        NONE = new QrCodeFnc1(QrCodeFnc1.VAR_NONE);
    }

    private QrCodeFnc1(final int value)
    {
        super(value);
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 (11, 98, 40, 31, 43) and interns
     * the result.
     */
    private static String decodeString(final char[] chars)
    {
        for (int length = chars.length, i = 0; length > i; ++i)
        {
            final char c = chars[i];
            int key;
            switch (i % 5)
            {
                case  0:
                {
                    key = 11;
                }
                break;
                case  1 :
                {
                    key = 98;
                }
                break;
                case  2 :
                {
                    key = 40;
                }
                break;
                case  3 :
                {
                    key = 31;
                }
                break;
                default:
                {
                    key = 43;
                }
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * A one-char text is first XORed with 43, the index-4 key, then with 11 in decodeString.
     */
    private static char[] decodeChars(final String text)
    {
        final char[] chars = text.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 43;
        }
        return chars;
    }

    @Override
    public boolean equals(final java.lang.Object object)
    {
        // Equality rests on the integer value alone, not on identity.
        return object instanceof com.dravomex.dynamicpdf.pageelements.barcoding.QrCodeFnc1 && ((com.dravomex.dynamicpdf.pageelements.barcoding.QrCodeFnc1) object).getValue() == this.getValue();
    }

    @Override
    public java.lang.String getName()
    {
        final String name;
        switch (this.getValue())
        {
            case  0:
            {
                name = QrCodeFnc1.strings[0];
            }
            break;
            case  1 :
            {
                name = QrCodeFnc1.strings[1];
            }
            break;
            case  2 :
            {
                name = QrCodeFnc1.strings[2];
            }
            break;
            default:
            {
                // Any value other than 0, 1 or 2 is named by its decimal digits.
                name = String.valueOf(this.getValue());
            }
        }
        return name;
    }

    @Override
    public java.lang.String toString()
    {
        return this.getName();
    }
}
