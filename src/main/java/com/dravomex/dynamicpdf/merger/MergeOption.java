/*
 * Enumerates three merge options as singleton instances carrying the ints 0 to 2, with equality by
 * that int and a display name taken from the names table.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Enums;

final class MergeOption extends Enums
{
    /**
     * Built once at class load; getName reads index 1 for FIRST, 0 for SECOND and 2 for THIRD, so
     * the order here differs from the value order.
     */
    private static String[] names = new String[]
    {
        decodeChars(toXorChars("")),
        decodeChars(toXorChars("")),
        decodeChars(toXorChars(""))
    };

	public static final int VAR_FIRST = 0;
	public static final int VAR_SECOND = 1;
	public static final int VAR_THIRD = 2;
    public static final MergeOption FIRST = new MergeOption(VAR_FIRST);
    public static final MergeOption SECOND = new MergeOption(VAR_SECOND);
    public static final MergeOption THIRD = new MergeOption(VAR_THIRD);

	private MergeOption(int val) 
	{
		super(val);
	}

	// XORs each character with a key that cycles every five characters.
	private static String decodeChars(char[] chars)
	{
		int xor = 77;
		int len = chars.length;
		
		for ( int i = 0; len > i; i++ )
		{
			switch( i % 5 )
			{
				case 0 : xor = 99; break;
				case 1 : xor = 94; break;
				case 2 : xor = 120; break;
				case 3 : xor = 127; break;
				default : xor = 77;
			}
			chars[i] = (char)((int)chars[i] ^ xor);
		}
		return new String(chars).intern();	
	}
	
	private static char[] toXorChars(String str)
	{
		// A single-character input is XORed with 77 here and then with 99 at index 0 in
		// decodeChars, so it is changed twice.
		char[] chars = str.toCharArray();

		if ( chars.length == 1 )
			chars[0] ^= 77;
		
		return chars;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if ( obj instanceof MergeOption )		
			return ((MergeOption)obj).getValue() == this.getValue() ; 
		return false;
	}

	@Override
	public String getName() 
	{
		switch ( getValue() )
		{
			case VAR_FIRST : return names[1];
			case VAR_SECOND : return names[0];
			case VAR_THIRD : return names[2];
			default : return String.valueOf(getValue());
		}
	}

	@Override
	public String toString() 
	{
		return getName();
	}
}
