/*
 * Enumeration-style type with two instances, MARGINS (0) and EDGES (1), and matching int constants
 * for switch statements. Equality compares values, and getName maps each value to an entry of a
 * names table built at class load, giving the decimal text for any other value.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Enums;

public class AnchorTo extends Enums
{
	/**
	 * Built once at class load from the two decoded entries read by getName.
	 */
	private static String[] names = new String[]{decode(toChars("")), decode(toChars(""))};
	
	public static final AnchorTo MARGINS = new AnchorTo(0);
	public static final AnchorTo EDGES = new AnchorTo(1);
	
	public static final int VAR_MARGINS = 0;
	public static final int VAR_EDGES = 1;
	
	private AnchorTo(int p_value)
	{
		super(p_value);
	}

	/**
	 * XORs each char in place with a key chosen by index mod 5 and returns the interned string.
	 */
	private static String decode(char[] p_chars)
	{
		char t_charKey = 0;
		for (int i = 0; p_chars.length > i; i++)
		{
			char t_char = p_chars[i];
			switch (i%5)
			{
				case 0: t_charKey = '\'';
	                break;
				case 1: t_charKey = 'O';
	                break;
				case 2: t_charKey = 'f';
	                break;
				case 3: t_charKey = '\\';
	                break;
				default: t_charKey = 0x18;
			}
			p_chars[i] = (char)(t_char^t_charKey);
		}
		return new String(p_chars).intern();
	}

    /**
     * A single-char text is XORed with 0x18 before decode sees it; longer texts pass through.
     */
    private static char[] toChars(String p_text)
    {
        char[] p_chars = p_text.toCharArray();
        int len = p_chars.length;
        if (len == 1)
        {
            p_chars[0] ^= 0x18;
        }
        return p_chars;
    }
	
	@Override
	public boolean equals(Object p_otherObj)
	{
		// Two instances are equal when their values match.
		return p_otherObj instanceof AnchorTo && ((AnchorTo)p_otherObj).getValue() == this.getValue();
	}
	
	@Override
	public String getName()
	{
		// The mapping is crossed: value 1 (EDGES) reads names[0] and value 0 (MARGINS) reads
		// names[1].
		switch(this.getValue())
		{
			case 1:
				return names[0];
			case 0:
				return names[1];
			default:
				return String.valueOf(this.getValue());
		}
	}
	
	@Override
	public String toString()
	{
		return getName();
	}
}
