/*
 * Defines five resource kinds as Enums instances whose int values are 0, 32, 64, 96 and 112, one
 * static constant each, built through the private constructor. Their names come from the labels
 * array, filled at class initialization through toCharArray and decodeString. getName picks one
 * per value with a switch and falls back to the number as text; toString repeats getName, and
 * equals matches on value alone.
 */
package com.dravomex.dynamicpdf;

/**
 * Specifies the resource type.
 */
public class ResourceType extends com.dravomex.dynamicpdf.Enums
{
    /**
     * Slot order is unrelated to the values: getName uses slots 1, 2, 4, 0, 3 for 0, 32, 64, 96,
     * 112.
     */
    private static String[] labels = new String[]{com.dravomex.dynamicpdf.ResourceType.decodeString(com.dravomex.dynamicpdf.ResourceType.toCharArray("")), com.dravomex.dynamicpdf.ResourceType.decodeString(com.dravomex.dynamicpdf.ResourceType.toCharArray("")), com.dravomex.dynamicpdf.ResourceType.decodeString(com.dravomex.dynamicpdf.ResourceType.toCharArray("")), com.dravomex.dynamicpdf.ResourceType.decodeString(com.dravomex.dynamicpdf.ResourceType.toCharArray("")), 
        com.dravomex.dynamicpdf.ResourceType.decodeString(com.dravomex.dynamicpdf.ResourceType.toCharArray(""))};
    /**
     * The value for ResourceType.PageContents
     */
    public static final int VAR_PAGECONTENTS = 0;
    /**
     * The value for ResourceType.Annotation
     */
    public static final int VAR_ANNOTATION = 32;
    /**
     * The value for ResourceType.Default
     */
    public static final int VAR_DEFAULT = 64;
    /**
     * The value for ResourceType.XObject
     */
    public static final int VAR_XOBJECT = 96;
    /**
     * The value for ResourceType.Font
     */
    public static final int VAR_FONT = 112;
    /**
     * Page Contents.
     */
    public static final com.dravomex.dynamicpdf.ResourceType PAGECONTENTS = new com.dravomex.dynamicpdf.ResourceType(com.dravomex.dynamicpdf.ResourceType.VAR_PAGECONTENTS);
    /**
     * Annotation.
     */
    public static final com.dravomex.dynamicpdf.ResourceType ANNOTATION = new com.dravomex.dynamicpdf.ResourceType(com.dravomex.dynamicpdf.ResourceType.VAR_ANNOTATION);
    /**
     * Default.
     */
    public static final com.dravomex.dynamicpdf.ResourceType DEFAULT = new com.dravomex.dynamicpdf.ResourceType(com.dravomex.dynamicpdf.ResourceType.VAR_DEFAULT);
    /**
     * XObject.
     */
    public static final com.dravomex.dynamicpdf.ResourceType XOBJECT = new com.dravomex.dynamicpdf.ResourceType(com.dravomex.dynamicpdf.ResourceType.VAR_XOBJECT);
    /**
     * Font.
     */
    public static final com.dravomex.dynamicpdf.ResourceType FONT = new com.dravomex.dynamicpdf.ResourceType(com.dravomex.dynamicpdf.ResourceType.VAR_FONT);

    /**
     * XORs the only char of a one-char literal with 34 (0x22), matching decodeString's key for
     * positions 4, 9 and so on; any other length is returned as is.
     */
    private static char[] toCharArray(String s)
    {
        char[] T = s.toCharArray();
        if (T.length == 1)
            T[0] ^= 34;
        return T;
    }

    /**
     * Keys cycle through 0x64, 0x46, 0x62, 0x49, 0x22 by position; index 6 gives 6 % 5 = 1 and so
     * key 0x46. Each char is changed in place, then the string is interned.
     */
    private static String decodeString(char[] T)
    {
        for (int l = T.length, i = 0; l > i; ++i)
        {
            switch (i % 5)
            {
                case 0:
                    T[i] ^= 0x64;
                    break;
                case 1:
                    T[i] ^= 0x46;
                    break;
                case 2:
                    T[i] ^= 0x62;
                    break;
                case 3:
                    T[i] ^= 0x49;
                    break;
                default:
                    T[i] ^= 0x22;
            }
        }
        return new String(T).intern();
    }

    private ResourceType( int var )
    {
        super(var);
    }

    /**
     * Returns the name of the Enums.
     */
    public String getName()
    {
        // The values are not consecutive, so a number between them such as 48 matches no case and
        // reaches the fallback, which returns "48".
        switch (getValue())
        {
            case VAR_PAGECONTENTS:
                return labels[1];
            case VAR_ANNOTATION:
                return labels[2];
            case VAR_DEFAULT:
                return labels[4];
            case VAR_XOBJECT:
                return labels[0];
            case VAR_FONT:
                return labels[3];
        }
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
     * Returns whether or not the specified object is equal to the ResourceType Enums.
     */
    public boolean equals(Object var)
    {
        // Equal only to another ResourceType with the same int value; an Enums of another kind
        // carrying 64 is not equal to DEFAULT.
        return ((var instanceof ResourceType) && ((ResourceType)var).getValue() == getValue());
    }

}
