package com.dravomex.dynamicpdf;

/**
 * Metin dekorasyon türleri için numaralandırmalar.
 */
public class TextDecorationType extends Enums {

    /**
     * Metin dekorasyonu için hiçbir çizginin çizilmeyeceğini belirten değer.
     * <p>
     * Sayısal değeri: 0
     * </p>
     */
    public static final int VAR_NONE = 0;
    /**
     * Metin dekorasyonu için harflerin altından çizgi çekileceğini belirten değer.
     * <p>
     * Sayısal değeri: 1
     * </p>
     */
    public static final int VAR_UNDERLINE = 1;
    /**
     * Metin dekorasyonu için harflerin üstünden çizgi çekileceğini belirten değer.
     * <p>
     * Sayısal değeri: 2
     * </p>
     */
    public static final int VAR_OVERLINE = 2;
    /**
     * Metin dekorasyonu için harflerin ortasından çizgi çekileceğini belirten değer.
     * <p>
     * Sayısal değeri: 3
     * </p>
     */
    public static final int VAR_LINETHROUGH = 3;

    /**
     * Metin dekorasyonu için hiçbir çizginin çizilmeyeceğini belirten numaralandırma.
     * <p>
     * Sayısal değeri: 0
     * </p>
     */
    public static final TextDecorationType NONE = new TextDecorationType(VAR_NONE);
    /**
     * Metin dekorasyonu için harflerin altından çizgi çekileceğini belirten numaralandırma.
     * <p>
     * Sayısal değeri: 1
     * </p>
     */
    public static final TextDecorationType UNDERLINE = new TextDecorationType(VAR_UNDERLINE);
    /**
     * Metin dekorasyonu için harflerin üstünden çizgi çekileceğini belirten numaralandırma.
     * <p>
     * Sayısal değeri: 2
     * </p>
     */
    public static final TextDecorationType OVERLINE = new TextDecorationType(VAR_OVERLINE);
    /**
     * Metin dekorasyonu için harflerin ortasından çizgi çekileceğini belirten numaralandırma.
     * <p>
     * Sayısal değeri: 3
     * </p>
     */
    public static final TextDecorationType LINETHROUGH = new TextDecorationType(VAR_LINETHROUGH);


    private static String[] labels = {
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars(""))};

    private TextDecorationType(final int value) {
        super(value);
    }

    private static char[] toChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 'N';
        return chars;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TextDecorationType && ((TextDecorationType) obj).getValue() == getValue();
    }

    // Gizlenmiş adları dönen bir XOR anahtarıyla çözer.
    private static String decrypt(final char[] chars) {
        int i = 0;
        final int len = chars.length;
        while (len > i) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = '/';
                    break;
                case 1:
                    mask = 'z';
                    break;
                case 2:
                    mask = '7';
                    break;
                case 3:
                    mask = 'r';
                    break;
                default:
                    mask = 'N';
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
            case VAR_NONE:
                value = labels[0];
                break;
            case VAR_UNDERLINE:
                value = labels[2];
                break;
            case VAR_OVERLINE:
                value = labels[1];
                break;
            case VAR_LINETHROUGH:
                value = labels[3];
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
