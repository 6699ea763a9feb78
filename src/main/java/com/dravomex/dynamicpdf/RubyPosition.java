/*
 * Defines four ruby text positions as Enums instances with values 0 to 3, one static constant each
 * from the private constructor. The labels array, built at class initialization through
 * toCharArray and decodeString, holds the names that getName hands out per value; toString returns
 * getName and equals compares values.
 */
package com.dravomex.dynamicpdf;

/**
 * Represents the ruby text position as related to the corresponding base text.
 */
public class RubyPosition extends com.dravomex.dynamicpdf.Enums
{
    /**
     * Four slots, read by getName as 1, 2, 3, 0 for BEFORE, AFTER, WARICHU, INLINE.
     */
    private static String[] labels = new String[]{com.dravomex.dynamicpdf.RubyPosition.decodeString(com.dravomex.dynamicpdf.RubyPosition.toCharArray("")), com.dravomex.dynamicpdf.RubyPosition.decodeString(com.dravomex.dynamicpdf.RubyPosition.toCharArray("")), com.dravomex.dynamicpdf.RubyPosition.decodeString(com.dravomex.dynamicpdf.RubyPosition.toCharArray("")), com.dravomex.dynamicpdf.RubyPosition.decodeString(com.dravomex.dynamicpdf.RubyPosition.toCharArray(""))};
    public static final int VAR_BEFORE = 0;
    public static final int VAR_AFTER = 1;
    public static final int VAR_WARICHU = 2;
    public static final int VAR_INLINE = 3;
    public static final com.dravomex.dynamicpdf.RubyPosition BEFORE = new com.dravomex.dynamicpdf.RubyPosition(com.dravomex.dynamicpdf.RubyPosition.VAR_BEFORE);
    public static final com.dravomex.dynamicpdf.RubyPosition AFTER = new com.dravomex.dynamicpdf.RubyPosition(com.dravomex.dynamicpdf.RubyPosition.VAR_AFTER);
    public static final com.dravomex.dynamicpdf.RubyPosition WARICHU = new com.dravomex.dynamicpdf.RubyPosition(com.dravomex.dynamicpdf.RubyPosition.VAR_WARICHU);
    public static final com.dravomex.dynamicpdf.RubyPosition INLINE = new com.dravomex.dynamicpdf.RubyPosition(com.dravomex.dynamicpdf.RubyPosition.VAR_INLINE);

    /**
     * XORs a lone char with 47 (0x2f), the key that decodeString uses again at positions 4, 9 and
     * later; longer or empty literals are returned unchanged.
     */
    private static char[] toCharArray(String s)
    {
        char[] T = s.toCharArray();
        if (T.length == 1)
            T[0] ^= 47;
        return T;
    }

    /**
     * Keys by i % 5 are 0x55, 0x1e, 0x06, 0x63, 0x2f, so a char 0x31 at index 3 becomes 0x31 ^
     * 0x63 = 0x52. The array is changed in place and the result is interned.
     */
    private static String decodeString(char[] T)
    {
        for (int l = T.length, i = 0; l > i; ++i)
        {
            switch (i % 5)
            {
                case 0:
                    T[i] ^= 0x55;
                    break;
                case 1:
                    T[i] ^= 0x1e;
                    break;
                case 2:
                    T[i] ^= 0x6;
                    break;
                case 3:
                    T[i] ^= 0x63;
                    break;
                default:
                    T[i] ^= 0x2f;
            }
        }
        return new String(T).intern();
    }

    private RubyPosition( int var )
    {
        super(var);
    }

    /**
     * Returns the name of the Enums.
     */
    public String getName()
    {
        switch (getValue())
        {
            case VAR_BEFORE:
                return labels[1];
            case VAR_AFTER:
                return labels[2];
            case VAR_WARICHU:
                return labels[3];
            case VAR_INLINE:
                return labels[0];
        }
        // Values outside 0 to 3 fall through to their decimal text, e.g. 5 gives "5".
        return java.lang.String.valueOf(getValue());
    }

    /**
     * Returns a human-readable name of the Enums.
     */
    public String toString()
    {
        return getName();
    }

    /**
     * Returns whether or not the specified object is equal to the RubyPosition Enums.
     */
    public boolean equals(Object var)
    {
        // True only for another RubyPosition holding the same int value.
        return ((var instanceof RubyPosition) && ((RubyPosition)var).getValue() == getValue());
    }

}
