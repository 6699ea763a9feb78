package com.dravomex.dynamicpdf;

/**
 * Represents the function that the tagged element is expected to fill within 
 * the content of the page or document.
 */
public class Role extends com.dravomex.dynamicpdf.Enums
{
    private static String[] labels = new String[]{com.dravomex.dynamicpdf.Role.decodeString(com.dravomex.dynamicpdf.Role.toCharArray("")), com.dravomex.dynamicpdf.Role.decodeString(com.dravomex.dynamicpdf.Role.toCharArray("")), com.dravomex.dynamicpdf.Role.decodeString(com.dravomex.dynamicpdf.Role.toCharArray("")), com.dravomex.dynamicpdf.Role.decodeString(com.dravomex.dynamicpdf.Role.toCharArray(""))};
    /**
     * The value for Role.RB
     */
    public static final int VAR_RB = 0;
    /**
     * The value for Role.CB
     */
    public static final int VAR_CB = 1;
    /**
     * The value for Role.PB
     */
    public static final int VAR_PB = 2;
    /**
     * The value for Role.TV
     */
    public static final int VAR_TV = 3;
    /**
     * The options form widget.
     */
    public static final com.dravomex.dynamicpdf.Role RB = new com.dravomex.dynamicpdf.Role(com.dravomex.dynamicpdf.Role.VAR_RB);
    /**
     * The check box form widget.
     */
    public static final com.dravomex.dynamicpdf.Role CB = new com.dravomex.dynamicpdf.Role(com.dravomex.dynamicpdf.Role.VAR_CB);
    /**
     * The push button form widget.
     */
    public static final com.dravomex.dynamicpdf.Role PB = new com.dravomex.dynamicpdf.Role(com.dravomex.dynamicpdf.Role.VAR_PB);
    /**
     * The text box form widget.
     */
    public static final com.dravomex.dynamicpdf.Role TV = new com.dravomex.dynamicpdf.Role(com.dravomex.dynamicpdf.Role.VAR_TV);

    private static char[] toCharArray(String s)
    {
        char[] T = s.toCharArray();
        if (T.length == 1)
            T[0] ^= 38;
        return T;
    }

    private static String decodeString(char[] T)
    {
        for (int l = T.length, i = 0; l > i; ++i)
        {
            switch (i % 5)
            {
                case 0:
                    T[i] ^= 0x38;
                    break;
                case 1:
                    T[i] ^= 0x5e;
                    break;
                case 2:
                    T[i] ^= 0x75;
                    break;
                case 3:
                    T[i] ^= 0x61;
                    break;
                default:
                    T[i] ^= 0x26;
            }
        }
        return new String(T).intern();
    }

    private Role( int var )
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
            case VAR_RB:
                return labels[3];
            case VAR_CB:
                return labels[2];
            case VAR_PB:
                return labels[0];
            case VAR_TV:
                return labels[1];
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
     * Returns whether or not the specified object is equal to the Role Enums.
     */
    public boolean equals(Object var)
    {
        return ((var instanceof Role) && ((Role)var).getValue() == getValue());
    }

}
