/*
 * Defines five enumeration constants on top of Enums, holding the integers 0 to 4 from the VAR_
 * fields. The static block fills the name table before creating the constants. getName maps a
 * value to its table entry and falls back to the decimal number for any other value. Equality is
 * by type and integer value, and toString returns the name.
 */
package com.dravomex.dynamicpdf.pageelements.barcoding;

import com.dravomex.dynamicpdf.Enums;

public class QrCodeEncoding extends Enums
{
    public static final int VAR_NUMERIC = 0;
    public static final int VAR_ALPHANUMERIC = 1;
    public static final int VAR_BYTE = 2;
    public static final int VAR_KANJI = 3;
    public static final int VAR_AUTO = 4;
    public static final QrCodeEncoding NUMERIC;
    public static final QrCodeEncoding ALPHANUMERIC;
    public static final QrCodeEncoding BYTE;
    public static final QrCodeEncoding KANJI;
    public static final QrCodeEncoding AUTO;
    /**
     * Entries are not in value order: values 0, 1, 2, 3 and 4 read entries 4, 2, 3, 1 and 0.
     */
    private static String[] strings;

    static
    {
        String[] decoded = new String[5];
        decoded[0] = decodeString(decodeChars(""));
        decoded[1] = decodeString(decodeChars(""));
        decoded[2] = decodeString(decodeChars(""));
        decoded[3] = decodeString(decodeChars(""));
        decoded[4] = decodeString(decodeChars(""));
        QrCodeEncoding.strings = decoded;
        NUMERIC = new QrCodeEncoding(QrCodeEncoding.VAR_NUMERIC);
        ALPHANUMERIC = new QrCodeEncoding(QrCodeEncoding.VAR_ALPHANUMERIC);
        BYTE = new QrCodeEncoding(QrCodeEncoding.VAR_BYTE);
        KANJI = new QrCodeEncoding(QrCodeEncoding.VAR_KANJI);
        AUTO = new QrCodeEncoding(QrCodeEncoding.VAR_AUTO);
    }

    /**
     * Private, so the static block's five constants are the only instances this class makes.
     */
    private QrCodeEncoding(final int value)
    {
        super(value);
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 (42, 28, 6, 46, 60) and interns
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
                    key = 42;
                }
                break;
                case  1 :
                {
                    key = 28;
                }
                break;
                case  2 :
                {
                    key = 6;
                }
                break;
                case  3 :
                {
                    key = 46;
                }
                break;
                default:
                {
                    key = 60;
                }
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * A one-char text gets an extra XOR with 60 before decodeString applies its index-0 key of 42.
     */
    private static char[] decodeChars(final String text)
    {
        final char[] chars = text.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 60;
        }
        return chars;
    }

    @Override
    public boolean equals(final java.lang.Object object)
    {
        // Compares only the integer value, so two instances holding the same value are equal
        // whether or not they are the same object.
        return object instanceof com.dravomex.dynamicpdf.pageelements.barcoding.QrCodeEncoding && ((com.dravomex.dynamicpdf.pageelements.barcoding.QrCodeEncoding) object).getValue() == this.getValue();
    }

    @Override
    public java.lang.String getName()
    {
        final String name;
        switch (this.getValue())
        {
            case  0:
            {
                name = QrCodeEncoding.strings[4];
            }
            break;
            case  1 :
            {
                name = QrCodeEncoding.strings[2];
            }
            break;
            case  2 :
            {
                name = QrCodeEncoding.strings[3];
            }
            break;
            case  3 :
            {
                name = QrCodeEncoding.strings[1];
            }
            break;
            case  4 :
            {
                name = QrCodeEncoding.strings[0];
            }
            break;
            default:
            {
                // A value with no table entry prints as its number, for example 7 gives "7".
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
