/*
 * Defines four text-alignment attribute instances on top of Enums, holding values 0 to 3, and
 * names them through a label table decoded once when the class loads. getName switches on the
 * value to choose a label slot and falls back to the decimal value for anything else, and toString
 * returns getName. equals compares only the values.
 */
package com.dravomex.dynamicpdf;

/**
 * Metin hizalama öznitelikleri için varsayılan numaralandırmalar.
 */
public class TextAlignAttribute extends Enums {
    /**
     * This table is read only by getName, whose slot choice does not follow value order.
     */
    private static String[] labels = {
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars(""))};

    /**
     * Metin başlangıca hizalanacaktır.
     */
    public static final TextAlignAttribute START = new TextAlignAttribute(0);
    /**
     * Metin ortalanacaktır.
     */
    public static final TextAlignAttribute CENTER = new TextAlignAttribute(1);
    /**
     * Metin sona hizalanacaktır.
     */
    public static final TextAlignAttribute END = new TextAlignAttribute(2);
    /**
     * Metin iki yana yaslanacaktır.
     */
    public static final TextAlignAttribute JUSTIFY = new TextAlignAttribute(3);
    /**
     * Başlangıca hizalamanın sayısal değeri.
     * <p>
     * Sayısal değeri: 0
     * </p>
     */
    public static final int VAR_START = 0;
    /**
     * Ortalamanın sayısal değeri.
     * <p>
     * Sayısal değeri: 1
     * </p>
     */
    public static final int VAR_CENTER = 1;
    /**
     * Sona hizalamanın sayısal değeri.
     * <p>
     * Sayısal değeri: 2
     * </p>
     */
    public static final int VAR_END = 2;
    /**
     * İki yana yaslamanın sayısal değeri.
     * <p>
     * Sayısal değeri: 3
     * </p>
     */
    public static final int VAR_JUSTIFY = 3;

    /**
     * The constructor is private, so instances are created only inside this class, and the value
     * is handed to Enums as given.
     */
    private TextAlignAttribute(final int value) {
        super(value);
    }

    private static char[] toChars(final String s) {
        final char[] chars = s.toCharArray();
        // A one-character input is XORed with 'e' (0x65) here, and decrypt then applies 'y'
        // (0x79), giving a net mask of 0x1C.
        if (chars.length == 1)
            chars[0] ^= 'e';
        return chars;
    }

    @Override
    public boolean equals(Object obj) {
        // Any two instances of this class with the same value are equal, regardless of identity.
        return obj instanceof TextAlignAttribute && ((TextAlignAttribute) obj).getValue() == getValue();
    }

    // Gizlenmiş adları dönen bir XOR anahtarıyla çözer.
    private static String decrypt(final char[] chars) {
        int i = 0;
        final int len = chars.length;
        while (len > i) {
            int mask;
            // The key cycles every five characters through 'y', 'o', 'Z', 'S' and 'e'. For
            // example, position 6 gives 6 % 5 = 1, so the mask is 'o'.
            switch (i % 5) {
                case 0:
                    mask = 'y';
                    break;
                case 1:
                    mask = 'o';
                    break;
                case 2:
                    mask = 'Z';
                    break;
                case 3:
                    mask = 'S';
                    break;
                default:
                    mask = 'e';
                    break;
            }
            chars[i] = (char) (mask ^ chars[i]);
            i++;
        }
        return new String(chars).intern();
    }

    @Override
    public String getName() {
        String value;
        // The value-to-slot mapping is out of order: START (0) reads labels[1] and CENTER (1)
        // reads labels[3]. Any other value, such as 7, returns "7".
        switch (getValue()) {
            case VAR_CENTER:
                value = labels[3];
                break;
            case VAR_JUSTIFY:
                value = labels[2];
                break;
            case VAR_END:
                value = labels[0];
                break;
            case VAR_START:
                value = labels[1];
                break;
            default:
                value = String.valueOf(getValue());
                break;
        }
        return value;
    }

    @Override
    public String toString() {
        return getName();
    }
}
