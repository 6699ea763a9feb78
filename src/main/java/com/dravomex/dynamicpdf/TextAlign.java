package com.dravomex.dynamicpdf;

/**
 * Metin hizalamaları için varsayılan numaralandırmalar.
 * <p>
 * Bu sabitler kullanılarak metin hizalama işlemleri yapılabilir.
 * </p>
 */

public final class TextAlign extends Enums {

    /**
     * Ortalanmış hizalamanın sayısal değeri.
     * <p>
     * Sayısal değeri: 2
     * </p>
     */
    public static final int VAR_CENTER = 2;
    /**
     * Sola dayalı hizalamanın sayısal değeri.
     * <p>
     * Sayısal değeri: 1
     * </p>
     */
    public static final int VAR_LEFT = 1;
    /**
     * Tam iki yana yaslamanın sayısal değeri.
     * <p>
     * Sayısal değeri: 5
     * </p>
     */
    public static final int VAR_FULL_JUSTIFY = 5;
    /**
     * İki yana yaslamanın sayısal değeri.
     * <p>
     * Sayısal değeri: 4
     * </p>
     */
    public static final int VAR_JUSTIFY = 4;
    /**
     * Sağa dayalı hizalamanın sayısal değeri.
     * <p>
     * Sayısal değeri: 3
     * </p>
     */
    public static final int VAR_RIGHT = 3;


    private static String[] labels = {
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars(""))};

    private TextAlign(final int value) {
        super(value);
    }

    /**
     * Metin ortalanmış olacaktır.
     */
    public static final TextAlign CENTER = new TextAlign(VAR_CENTER);

    /**
     * Metin tam olarak iki yana yaslanmış olacaktır.
     */
    public static final TextAlign FULL_JUSTIFY = new TextAlign(VAR_FULL_JUSTIFY);

    /**
     * Metin sola dayalı olacaktır.
     */
    public static final TextAlign LEFT = new TextAlign(VAR_LEFT);

    /**
     * Metin iki yana yaslanmış olacaktır.
     */
    public static final TextAlign JUSTIFY = new TextAlign(VAR_JUSTIFY);

    /**
     * Metin sağa dayalı olacaktır.
     */
    public static final TextAlign RIGHT = new TextAlign(VAR_RIGHT);
    private static char[] toChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '%';
        return chars;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TextAlign && ((TextAlign) obj).getValue() == getValue();
    }

    // Gizlenmiş adları dönen bir XOR anahtarıyla çözer.
    private static String decrypt(final char[] chars) {
        int i = 0;
        final int len = chars.length;
        while (len > i) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 'G';
                    break;
                case 1:
                    mask = '+';
                    break;
                case 2:
                    mask = '\\';
                    break;
                case 3:
                    mask = 8;
                    break;
                default:
                    mask = '%';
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
        switch (getValue()) {
            case VAR_CENTER:
                value = labels[0];
                break;
            case VAR_JUSTIFY:
                value = labels[2];
                break;
            case VAR_FULL_JUSTIFY:
                value = labels[3];
                break;
            case VAR_LEFT:
                value = labels[1];
                break;
            case VAR_RIGHT:
                value = labels[4];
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
