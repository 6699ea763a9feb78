/*
 * Defines five ruby text alignments as Enums instances with values 0 to 4, one static constant
 * each, made through the private constructor. Names come from the labels array, filled at class
 * initialization by toCharArray and decodeString. getName maps each value to a slot, toString
 * returns the same string, and equals matches by value.
 */
package com.dravomex.dynamicpdf;

/**
 * Represents the alignment for ruby text.
 */
public class RubyAlign extends com.dravomex.dynamicpdf.Enums
{
    /**
     * getName reads these in the order 1, 0, 4, 2, 3 for START through DISTRIBUTE, and each slot
     * is used once.
     */
    private static String[] labels = new String[]{com.dravomex.dynamicpdf.RubyAlign.decodeString(com.dravomex.dynamicpdf.RubyAlign.toCharArray("")), com.dravomex.dynamicpdf.RubyAlign.decodeString(com.dravomex.dynamicpdf.RubyAlign.toCharArray("")), com.dravomex.dynamicpdf.RubyAlign.decodeString(com.dravomex.dynamicpdf.RubyAlign.toCharArray("")), com.dravomex.dynamicpdf.RubyAlign.decodeString(com.dravomex.dynamicpdf.RubyAlign.toCharArray("")), 
        com.dravomex.dynamicpdf.RubyAlign.decodeString(com.dravomex.dynamicpdf.RubyAlign.toCharArray(""))};
    /**
     * Values run from 0 to 4 with no gaps, and each constant below wraps the value of the same
     * name.
     */
    public static final int VAR_START = 0;
    public static final int VAR_CENTER = 1;
    public static final int VAR_END = 2;
    public static final int VAR_JUSTIFY = 3;
    public static final int VAR_DISTRIBUTE = 4;
    public static final com.dravomex.dynamicpdf.RubyAlign START = new com.dravomex.dynamicpdf.RubyAlign(com.dravomex.dynamicpdf.RubyAlign.VAR_START);
    public static final com.dravomex.dynamicpdf.RubyAlign CENTER = new com.dravomex.dynamicpdf.RubyAlign(com.dravomex.dynamicpdf.RubyAlign.VAR_CENTER);
    public static final com.dravomex.dynamicpdf.RubyAlign END = new com.dravomex.dynamicpdf.RubyAlign(com.dravomex.dynamicpdf.RubyAlign.VAR_END);
    public static final com.dravomex.dynamicpdf.RubyAlign JUSTIFY = new com.dravomex.dynamicpdf.RubyAlign(com.dravomex.dynamicpdf.RubyAlign.VAR_JUSTIFY);
    public static final com.dravomex.dynamicpdf.RubyAlign DISTRIBUTE = new com.dravomex.dynamicpdf.RubyAlign(com.dravomex.dynamicpdf.RubyAlign.VAR_DISTRIBUTE);

    /**
     * Only a literal of exactly one char is changed, XORed with 8, which is also decodeString's
     * key at positions 4, 9 and onward.
     */
    private static char[] toCharArray(String s)
    {
        char[] T = s.toCharArray();
        if (T.length == 1)
            T[0] ^= 8;
        return T;
    }

    /**
     * Example: a char 0x61 at index 0 is XORed with 0x5c and becomes 0x3d; index 5 uses the same
     * key again, since 5 % 5 = 0.
     */
    private static String decodeString(char[] T)
    {
        for (int l = T.length, i = 0; l > i; ++i)
        {
            switch (i % 5)
            {
                case 0:
                    T[i] ^= 0x5c;
                    break;
                case 1:
                    T[i] ^= 0x40;
                    break;
                case 2:
                    T[i] ^= 0x2a;
                    break;
                case 3:
                    T[i] ^= 0x41;
                    break;
                default:
                    T[i] ^= 0x8;
            }
        }
        return new String(T).intern();
    }

    private RubyAlign( int var )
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
            case VAR_START:
                return labels[1];
            case VAR_CENTER:
                return labels[0];
            case VAR_END:
                return labels[4];
            case VAR_JUSTIFY:
                return labels[2];
            case VAR_DISTRIBUTE:
                return labels[3];
        }
        // Any value other than 0 to 4 comes back as its decimal text.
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
     * Returns whether or not the specified object is equal to the RubyAlign Enums.
     */
    public boolean equals(Object var)
    {
        // Value-only comparison, limited to RubyAlign objects.
        return ((var instanceof RubyAlign) && ((RubyAlign)var).getValue() == getValue());
    }

}
