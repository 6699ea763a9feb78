package com.dravomex.dynamicpdf;

/**
 * Controls how the document page size correlates to tray selection.
 */
public class PickTrayByPdfSize extends com.dravomex.dynamicpdf.Enums
{
    private static String[] labels = new String[]{com.dravomex.dynamicpdf.PickTrayByPdfSize.decodeString(com.dravomex.dynamicpdf.PickTrayByPdfSize.toCharArray("")), com.dravomex.dynamicpdf.PickTrayByPdfSize.decodeString(com.dravomex.dynamicpdf.PickTrayByPdfSize.toCharArray("")), com.dravomex.dynamicpdf.PickTrayByPdfSize.decodeString(com.dravomex.dynamicpdf.PickTrayByPdfSize.toCharArray(""))};
    /**
     * The value for PickTrayByPdfSize.ViewerDefault
     */
    public static final int VAR_VIEWERDEFAULT = 1;
    /**
     * The value for PickTrayByPdfSize.Yes
     */
    public static final int VAR_YES = 2;
    /**
     * The value for PickTrayByPdfSize.No
     */
    public static final int VAR_NO = 3;
    /**
     * The viewer default will be used.
     */
    public static final com.dravomex.dynamicpdf.PickTrayByPdfSize VIEWERDEFAULT = new com.dravomex.dynamicpdf.PickTrayByPdfSize(com.dravomex.dynamicpdf.PickTrayByPdfSize.VAR_VIEWERDEFAULT);
    /**
     * The tray underdocument's page size will be picked.
     */
    public static final com.dravomex.dynamicpdf.PickTrayByPdfSize YES = new com.dravomex.dynamicpdf.PickTrayByPdfSize(com.dravomex.dynamicpdf.PickTrayByPdfSize.VAR_YES);
    /**
     * The tray under the document's page size shall not be picked.
     */
    public static final com.dravomex.dynamicpdf.PickTrayByPdfSize NO = new com.dravomex.dynamicpdf.PickTrayByPdfSize(com.dravomex.dynamicpdf.PickTrayByPdfSize.VAR_NO);

    private static char[] toCharArray(String s)
    {
        char[] T = s.toCharArray();
        if (T.length == 1)
            T[0] ^= 3;
        return T;
    }

    private static String decodeString(char[] T)
    {
        for (int l = T.length, i = 0; l > i; ++i)
        {
            switch (i % 5)
            {
                case 0:
                    T[i] ^= 0x44;
                    break;
                case 1:
                    T[i] ^= 0x25;
                    break;
                case 2:
                    T[i] ^= 0x4a;
                    break;
                case 3:
                    T[i] ^= 0x13;
                    break;
                default:
                    T[i] ^= 0x3;
            }
        }
        return new String(T).intern();
    }

    private PickTrayByPdfSize( int var )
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
            case VAR_VIEWERDEFAULT:
                return labels[0];
            case VAR_YES:
                return labels[1];
            case VAR_NO:
                return labels[2];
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
     * Returns whether or not the specified object is equal to the PickTrayByPdfSize Enums.
     */
    public boolean equals(Object var)
    {
        return ((var instanceof PickTrayByPdfSize) && ((PickTrayByPdfSize)var).getValue() == getValue());
    }

}
