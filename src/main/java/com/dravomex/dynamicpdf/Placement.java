/*
 * Defines five layout placements as Enums instances, one static constant per VAR_ value from 0 to
 * 4, each created through the private constructor. The labels array, filled at class
 * initialization by passing each literal through toCharArray and then decodeString, supplies the
 * names that getName returns and toString repeats; equals compares only the int values.
 */
package com.dravomex.dynamicpdf;

/**
 * Specifies the layout of one element 
 * with respect to the neighboring elements and the parent element.
 */
public class Placement extends com.dravomex.dynamicpdf.Enums
{
    /**
     * Five entries, one per placement; getName reads them in the order 1, 0, 4, 3, 2 for values 0
     * to 4.
     */
    private static String[] labels = new String[]{com.dravomex.dynamicpdf.Placement.decodeString(com.dravomex.dynamicpdf.Placement.toCharArray("")), com.dravomex.dynamicpdf.Placement.decodeString(com.dravomex.dynamicpdf.Placement.toCharArray("")), com.dravomex.dynamicpdf.Placement.decodeString(com.dravomex.dynamicpdf.Placement.toCharArray("")), com.dravomex.dynamicpdf.Placement.decodeString(com.dravomex.dynamicpdf.Placement.toCharArray("")), 
        com.dravomex.dynamicpdf.Placement.decodeString(com.dravomex.dynamicpdf.Placement.toCharArray(""))};
    /**
     * The value for Placement.Block
     */
    public static final int VAR_BLOCK = 0;
    /**
     * The value for Placement.Inline
     */
    public static final int VAR_INLINE = 1;
    /**
     * The value for Placement.Before
     */
    public static final int VAR_BEFORE = 2;
    /**
     * The value for Placement.Start
     */
    public static final int VAR_START = 3;
    /**
     * The value for Placement.End
     */
    public static final int VAR_END = 4;
    /**
     * Each constant wraps the VAR_ value of the same name, so BLOCK.getValue() is 0 and
     * END.getValue() is 4.
     */
    public static final com.dravomex.dynamicpdf.Placement BLOCK = new com.dravomex.dynamicpdf.Placement(com.dravomex.dynamicpdf.Placement.VAR_BLOCK);
    public static final com.dravomex.dynamicpdf.Placement INLINE = new com.dravomex.dynamicpdf.Placement(com.dravomex.dynamicpdf.Placement.VAR_INLINE);
    public static final com.dravomex.dynamicpdf.Placement BEFORE = new com.dravomex.dynamicpdf.Placement(com.dravomex.dynamicpdf.Placement.VAR_BEFORE);
    public static final com.dravomex.dynamicpdf.Placement START = new com.dravomex.dynamicpdf.Placement(com.dravomex.dynamicpdf.Placement.VAR_START);
    public static final com.dravomex.dynamicpdf.Placement END = new com.dravomex.dynamicpdf.Placement(com.dravomex.dynamicpdf.Placement.VAR_END);

    /**
     * A one-char literal is XORed with 30 (0x1e), the same key decodeString applies at positions
     * 4, 9, 14 and so on; other lengths pass through untouched.
     */
    private static char[] toCharArray(String s)
    {
        char[] T = s.toCharArray();
        if (T.length == 1)
            T[0] ^= 30;
        return T;
    }

    /**
     * Position i uses key i % 5 into 0x31, 0x78, 0x16, 0x33, 0x1e; for instance a char 0x41 at
     * index 1 becomes 0x41 ^ 0x78 = 0x39. The array is changed in place and the string is
     * interned.
     */
    private static String decodeString(char[] T)
    {
        for (int l = T.length, i = 0; l > i; ++i)
        {
            switch (i % 5)
            {
                case 0:
                    T[i] ^= 0x31;
                    break;
                case 1:
                    T[i] ^= 0x78;
                    break;
                case 2:
                    T[i] ^= 0x16;
                    break;
                case 3:
                    T[i] ^= 0x33;
                    break;
                default:
                    T[i] ^= 0x1e;
            }
        }
        return new String(T).intern();
    }

    private Placement( int var )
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
            case VAR_BLOCK:
                return labels[1];
            case VAR_INLINE:
                return labels[0];
            case VAR_BEFORE:
                return labels[4];
            case VAR_START:
                return labels[3];
            case VAR_END:
                return labels[2];
        }
        // Reached only for a value with no case above, which is returned as decimal text.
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
     * Returns whether or not the specified object is equal to the Placement Enums.
     */
    public boolean equals(Object var)
    {
        return ((var instanceof Placement) && ((Placement)var).getValue() == getValue());
    }

}
