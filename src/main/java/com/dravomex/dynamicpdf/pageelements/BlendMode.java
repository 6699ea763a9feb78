/*
 * Enumeration-style type for twelve blend modes, NORMAL through EXCLUSION with values 0 to 11,
 * plus matching int constants for use in switch statements. The private constructor means only
 * these twelve instances exist. Equality compares the wrapped value, so any two instances with one
 * value are equal. getName turns a value into its text through a fixed, non-sequential table of
 * indexes into the names array, which is built once when the class loads; toString returns the
 * same text.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Enums;

public final class BlendMode extends Enums
{
	/**
	 * Twelve entries, one per mode, in the order that getName's index table expects, not the order
	 * of the values.
	 */
	private static String[] names = new String[]{ decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")) };
    
    public static final BlendMode NORMAL = new BlendMode(0);
    public static final BlendMode MULTIPLY = new BlendMode(1);
    public static final BlendMode SCREEN = new BlendMode(2);
    public static final BlendMode OVERLAY = new BlendMode(3);
    public static final BlendMode DARKEN = new BlendMode(4);
    public static final BlendMode LIGHTEN = new BlendMode(5);
    public static final BlendMode COLORDODGE = new BlendMode(6);
    public static final BlendMode COLORBURN = new BlendMode(7);
    public static final BlendMode HARDLIGHT = new BlendMode(8);
    public static final BlendMode SOFTLIGHT = new BlendMode(9);
    public static final BlendMode DIFFERENCE = new BlendMode(10);
    public static final BlendMode EXCLUSION = new BlendMode(11);
    
    public static final int VAR_NORMAL = 0;
    public static final int VAR_MULTIPLY = 1;
    public static final int VAR_SCREEN = 2;
    public static final int VAR_OVERLAY = 3;
    public static final int VAR_DARKEN = 4;
    public static final int VAR_LIGHTEN = 5;
    public static final int VAR_COLORDODGE = 6;
    public static final int VAR_COLORBURN = 7;
    public static final int VAR_HARDLIGHT = 8;
    public static final int VAR_SOFTLIGHT = 9;
    public static final int VAR_DIFFERENCE = 10;
    public static final int VAR_EXCLUSION = 11;
    
    /**
     * Private, so the constants below are the only instances.
     */
    private BlendMode(int p_value)
    {
        super(p_value);
    }
    
    /**
     * XORs each char in place with a key chosen by index mod 5 and returns the interned string.
     */
    private static String decode(char[] p_chars)
    {
        char t_charKey = 0;
        int len = p_chars.length;
        for (int i = 0; len>i; i++)
        {
            char t_char = p_chars[i];
            switch (i%5)
            {
                case 0: t_charKey = 'G';
                    break;
                case 1: t_charKey = 'q';
                    break;
                case 2: t_charKey = 'j';
                    break;
                case 3: t_charKey = 'L';
                    break;
                default: t_charKey = 0x1b;
            }
            p_chars[i] = (char)(t_char^t_charKey);
        }
        return new String(p_chars).intern();
    }

    /**
     * A single-char text is XORed with 0x1b before decode; longer texts pass through.
     */
    private static char[] toChars(String p_text)
    {
        char[] p_chars = p_text.toCharArray();
        int len = p_chars.length;
        if (len == 1)
        {
            p_chars[0] ^= 0x1b;
        }
        return p_chars;
    }
    
    @Override
    public boolean equals(Object p_otherObj)
    {
        // Instances are compared by value, not by identity.
        return p_otherObj instanceof BlendMode && ((BlendMode)p_otherObj).getValue() == this.getValue();
    }
    
    @Override
    public String getName()
    {
        // Each of the twelve names indexes is used exactly once; for example NORMAL (0) reads
        // names[6] and MULTIPLY (1) reads names[8].
        String t_name;
        switch(this.getValue())
        {
            case VAR_NORMAL:
                t_name = names[6];
                break;
            case VAR_COLORDODGE:
                t_name = names[0];
                break;
            case VAR_SCREEN:
                t_name = names[2];
                break;
            case VAR_OVERLAY:
                t_name = names[10];
                break;
            case VAR_HARDLIGHT:
                t_name = names[1];
                break;
            case VAR_DIFFERENCE:
                t_name = names[5];
                break;
            case VAR_EXCLUSION:
                t_name = names[3];
                break;
            case VAR_SOFTLIGHT:
                t_name = names[4];
                break;
            case VAR_MULTIPLY:
                t_name = names[8];
                break;
            case VAR_DARKEN:
                t_name = names[7];
                break;
            case VAR_LIGHTEN:
                t_name = names[11];
                break;
            case VAR_COLORBURN:
                t_name = names[9];
                break;
            default:
                // Values outside 0 to 11 would give their decimal text, e.g. 12 gives "12".
                t_name = String.valueOf(this.getValue());
                break;
        }
        return t_name;
    }
    
    @Override
    public String toString()
    {
        // Same text as getName.
        return getName();
    }
}
