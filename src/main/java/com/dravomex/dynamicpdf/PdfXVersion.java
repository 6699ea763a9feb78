/*
 * Defines eight PDF/X variant constants as int-backed Enums instances, each built once from a VAR_
 * value through the private constructor. At class initialization the labels array is filled first
 * by running each string literal through toCharArray and then decodeString, which apply
 * per-character XOR keys. getName maps an instance's value onto one of those labels, toString
 * hands back the same string, and equals treats two PdfXVersion objects as equal when their int
 * values match.
 */
package com.dravomex.dynamicpdf;

/**
 * Represents the variations of the PDF/X standard.
 */
public class PdfXVersion extends com.dravomex.dynamicpdf.Enums
{
    /**
     * Static fields initialize in textual order, so this array is ready before any constant below
     * exists. getName uses each of the eight slots exactly once, and the slot order does not
     * follow the VAR_ numbering.
     */
    private static String[] labels = new String[]{com.dravomex.dynamicpdf.PdfXVersion.decodeString(com.dravomex.dynamicpdf.PdfXVersion.toCharArray("")), com.dravomex.dynamicpdf.PdfXVersion.decodeString(com.dravomex.dynamicpdf.PdfXVersion.toCharArray("")), com.dravomex.dynamicpdf.PdfXVersion.decodeString(com.dravomex.dynamicpdf.PdfXVersion.toCharArray("")), com.dravomex.dynamicpdf.PdfXVersion.decodeString(com.dravomex.dynamicpdf.PdfXVersion.toCharArray("")), 
        com.dravomex.dynamicpdf.PdfXVersion.decodeString(com.dravomex.dynamicpdf.PdfXVersion.toCharArray("")), com.dravomex.dynamicpdf.PdfXVersion.decodeString(com.dravomex.dynamicpdf.PdfXVersion.toCharArray("")), com.dravomex.dynamicpdf.PdfXVersion.decodeString(com.dravomex.dynamicpdf.PdfXVersion.toCharArray("")), com.dravomex.dynamicpdf.PdfXVersion.decodeString(com.dravomex.dynamicpdf.PdfXVersion.toCharArray(""))};
    /**
     * The value for PdfXversion.PdfX1_1999
     */
    public static final int VAR_PDF_X_1_1999 = 0;
    /**
     * The value for PdfXversion.PdfX1_2001
     */
    public static final int VAR_PDF_X_1_2001 = 1;
    /**
     * The value for PdfXversion.PdfX1a_2001
     */
    public static final int VAR_PDF_X_1a_2001 = 2;
    /**
     * The value for PdfXversion.PdfX1a_2003
     */
    public static final int VAR_PDF_X_1a_2003 = 3;
    /**
     * The value for PdfXversion.PdfX2_2003
     */
    public static final int VAR_PDF_X_2_2003 = 4;
    /**
     * The value for PdfXversion.PdfX3_2002
     */
    public static final int VAR_PDF_X_3_2002 = 5;
    /**
     * The value for PdfXversion.PdfX3_2003
     */
    public static final int VAR_PDF_X_3_2003 = 6;
    /**
     * The value for PdfXversion.None
     */
    public static final int VAR_NONE = 7;
    /**
     * Not a PDF/X file
     */
    public static final com.dravomex.dynamicpdf.PdfXVersion NONE = new com.dravomex.dynamicpdf.PdfXVersion(com.dravomex.dynamicpdf.PdfXVersion.VAR_NONE);
    /**
     * PDF/X-1:1999
     */
    public static final com.dravomex.dynamicpdf.PdfXVersion PDF_X_1_1999 = new com.dravomex.dynamicpdf.PdfXVersion(com.dravomex.dynamicpdf.PdfXVersion.VAR_PDF_X_1_1999);
    /**
     * PDF/X-1:2001
     */
    public static final com.dravomex.dynamicpdf.PdfXVersion PDF_X_1_2001 = new com.dravomex.dynamicpdf.PdfXVersion(com.dravomex.dynamicpdf.PdfXVersion.VAR_PDF_X_1_2001);
    /**
     * PDF/X-1a:2001
     */
    public static final com.dravomex.dynamicpdf.PdfXVersion PDF_X_1a_2001 = new com.dravomex.dynamicpdf.PdfXVersion(com.dravomex.dynamicpdf.PdfXVersion.VAR_PDF_X_1a_2001);
    /**
     * PDF/X-1a:2003
     */
    public static final com.dravomex.dynamicpdf.PdfXVersion PDF_X_1a_2003 = new com.dravomex.dynamicpdf.PdfXVersion(com.dravomex.dynamicpdf.PdfXVersion.VAR_PDF_X_1a_2003);
    /**
     * PDF/X-2:2003
     */
    public static final com.dravomex.dynamicpdf.PdfXVersion PDF_X_2_2003 = new com.dravomex.dynamicpdf.PdfXVersion(com.dravomex.dynamicpdf.PdfXVersion.VAR_PDF_X_2_2003);
    /**
     * PDF/X-3:2003
     */
    public static final com.dravomex.dynamicpdf.PdfXVersion PDF_X_3_2003 = new com.dravomex.dynamicpdf.PdfXVersion(com.dravomex.dynamicpdf.PdfXVersion.VAR_PDF_X_3_2003);
    /**
     * PDF/X-3:2002
     */
    public static final com.dravomex.dynamicpdf.PdfXVersion PDF_X_3_2002 = new com.dravomex.dynamicpdf.PdfXVersion(com.dravomex.dynamicpdf.PdfXVersion.VAR_PDF_X_3_2002);

    /**
     * Only a literal of exactly one char is changed, XORed with 0x55, which is also decodeString's
     * key at positions 4, 9 and onward. Such a char is XORed twice: for example 0x75 becomes 0x20
     * here, then 0x10 after the position-0 key 0x30.
     */
    private static char[] toCharArray(String s)
    {
        char[] T = s.toCharArray();
        if (T.length == 1)
            T[0] ^= 0x55;
        return T;
    }

    /**
     * XORs every char in place with a key chosen by its position, so the keys repeat every five
     * chars. Running the same pass twice restores the input, because XOR undoes itself. Interning
     * lets equal labels share one String instance.
     */
    private static String decodeString(char[] T)
    {
        for (int l = T.length, i = 0; l > i; ++i)
        {
            // Example: a char at index 7 has 7 % 5 = 2 and gets key 0xb, while indexes 4 and 9
            // fall to the default key 0x55.
            switch (i % 5)
            {
                case 0:
                    T[i] ^= 0x30;
                    break;
                case 1:
                    T[i] ^= 0xc;
                    break;
                case 2:
                    T[i] ^= 0xb;
                    break;
                case 3:
                    T[i] ^= 0x59;
                    break;
                default:
                    T[i] ^= 0x55;
            }
        }
        return new String(T).intern();
    }

    /**
     * Private, so the constants above are built here; the value goes to the Enums constructor and
     * is read back through getValue.
     */
    private PdfXVersion( int var )
    {
        super(var);
    }

    /**
     * Returns the name of the Enums.
     */
    public String getName()
    {
        // For example, VAR_NONE (7) returns labels[4].
        switch (getValue())
        {
            case VAR_PDF_X_1_1999:
                return labels[3];
            case VAR_PDF_X_1_2001:
                return labels[2];
            case VAR_PDF_X_1a_2001:
                return labels[1];
            case VAR_PDF_X_1a_2003:
                return labels[5];
            case VAR_NONE:
            	return labels[4];
            case VAR_PDF_X_2_2003:
                return labels[7];
            case VAR_PDF_X_3_2003:
                return labels[0];
            case VAR_PDF_X_3_2002:
                return labels[6];
        }
        // Reached when getValue matches no case above; the number is then returned as decimal
        // text, e.g. 9 gives "9".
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
     * Returns whether or not the specified object is equal to the PdfXVersion Enums.
     */
    public boolean equals(Object var)
    {
        // Compares only the int values, so null or another Enums type holding the same number is
        // never equal.
        return ((var instanceof PdfXVersion) && ((PdfXVersion)var).getValue() == getValue());
    }

}
