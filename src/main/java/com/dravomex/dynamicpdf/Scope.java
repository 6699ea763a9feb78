package com.dravomex.dynamicpdf;

/**
 * Represents the scope of cell content for table header cells.
 */
public class Scope extends com.dravomex.dynamicpdf.Enums
{
    private static String[] labels = new String[]{com.dravomex.dynamicpdf.Scope.decodeString(com.dravomex.dynamicpdf.Scope.toCharArray("")), com.dravomex.dynamicpdf.Scope.decodeString(com.dravomex.dynamicpdf.Scope.toCharArray("")), com.dravomex.dynamicpdf.Scope.decodeString(com.dravomex.dynamicpdf.Scope.toCharArray(""))};
    /**
     * The value for Scope.Row
     */
    public static final int VAR_ROW = 0;
    /**
     * The value for Scope.Column
     */
    public static final int VAR_COLUMN = 1;
    /**
     * The value for Scope.Both
     */
    public static final int VAR_BOTH = 2;
    /**
     * Indicates that the table cell applies to all cells in the table (both header 
     * and data) across the row containing the cell.
     */
    public static final com.dravomex.dynamicpdf.Scope ROW = new com.dravomex.dynamicpdf.Scope(com.dravomex.dynamicpdf.Scope.VAR_ROW);
    /**
     * Indicates that the table cell applies to all cells in the table (both header 
     * and data) down the column containing the cell.
     */
    public static final com.dravomex.dynamicpdf.Scope COLUMN = new com.dravomex.dynamicpdf.Scope(com.dravomex.dynamicpdf.Scope.VAR_COLUMN);
    /**
     * Indicates that the table cell applies to all cells in both the row and the 
     * column containing the cell.
     */
    public static final com.dravomex.dynamicpdf.Scope BOTH = new com.dravomex.dynamicpdf.Scope(com.dravomex.dynamicpdf.Scope.VAR_BOTH);

    private static char[] toCharArray(String s)
    {
        char[] T = s.toCharArray();
        if (T.length == 1)
            T[0] ^= 95;
        return T;
    }

    private static String decodeString(char[] T)
    {
        for (int l = T.length, i = 0; l > i; ++i)
        {
            switch (i % 5)
            {
                case 0:
                    T[i] ^= 0x24;
                    break;
                case 1:
                    T[i] ^= 0x46;
                    break;
                case 2:
                    T[i] ^= 0x27;
                    break;
                case 3:
                    T[i] ^= 0x2b;
                    break;
                default:
                    T[i] ^= 0x5f;
            }
        }
        return new String(T).intern();
    }

    private Scope( int var )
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
            case VAR_ROW:
                return labels[2];
            case VAR_COLUMN:
                return labels[1];
            case VAR_BOTH:
                return labels[0];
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
     * Returns whether or not the specified object is equal to the Scope Enums.
     */
    public boolean equals(Object var)
    {
        return ((var instanceof Scope) && ((Scope)var).getValue() == getValue());
    }

}
