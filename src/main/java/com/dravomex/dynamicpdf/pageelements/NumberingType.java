/*
 * Represents ordered-list numbering styles as eight fixed instances wrapping the integer codes 0
 * to 7 from the VAR_ constants; the constructor is private, so only these instances exist. Two
 * instances are equal when their codes match. getName, also used by toString, returns a name read
 * from the tle table, which the static block fills during class initialization.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Enums;

/**
* Specifies the numbering style used in ordered lists.
*/
public final class NumberingType extends Enums
{
	private static String[] tle = new String[8];
	/**
	 * Transforms the characters in place by XORing each with a value picked by its index modulo 5,
	 * then returns the interned string.
	 */
	private static String decode(char[] toDecrypt)
	{
		int i = toDecrypt.length;
		for(int idx=0; i>idx; idx++)
		{
			char c = toDecrypt[idx];
			int n=0;
			switch (idx%5)
			{
				case 0:
					n= '9';
					break;
				case 1:
					n = ']';
					break;
				case 2:
					n = 0x7f;
					break;
				case 3:
					n = 'k';
					break;
				default:
					n = 0x1e;
					break;
			}
			n ^= c;
			toDecrypt[idx] = (char)n;
		}
		return (new String(toDecrypt)).intern();
	}
		
	/**
	* Returns a character array from the string.
	*/
	private static char[] prepare(String f)
	{
		char c[] = f.toCharArray();
		// A single-character input is XORed with 0x1e before decode runs; other inputs are
		// returned unchanged as character arrays.
		if(c.length == 1)
		{
			c[0] = (char)(c[0] ^ 0x1e);
		}
		return c;
	}
	

	public static final int VAR_NUMERIC = 0;
    public static final int VAR_ALPHABETIC_LOWER_CASE = 1;
    public static final int VAR_ALPHABETIC_UPPER_CASE = 2;
    public static final int VAR_SHORTENED_ALPHABETIC_LOWER_CASE = 3;
	public static final int VAR_SHORTENED_ALPHABETIC_UPPER_CASE  = 4;
    public static final int VAR_ROMAN_LOWER_CASE = 5;
    public static final int VAR_ROMAN_UPPER_CASE = 6;
    public static final int VAR_NONE = 7;
	
	
	public static final NumberingType NUMERIC = new NumberingType(VAR_NUMERIC);
    public static final NumberingType ALPHABETIC_LOWER_CASE = new NumberingType(VAR_ALPHABETIC_LOWER_CASE);
    public static final NumberingType ALPHABETIC_UPPER_CASE = new NumberingType(VAR_ALPHABETIC_UPPER_CASE);
    public static final NumberingType SHORTENED_ALPHABETIC_LOWER_CASE = new NumberingType(VAR_SHORTENED_ALPHABETIC_LOWER_CASE);
	public static final NumberingType SHORTENED_ALPHABETIC_UPPER_CASE = new NumberingType(VAR_SHORTENED_ALPHABETIC_UPPER_CASE);
    public static final NumberingType ROMAN_LOWER_CASE = new NumberingType(VAR_ROMAN_LOWER_CASE);
    public static final NumberingType ROMAN_UPPER_CASE = new NumberingType(VAR_ROMAN_UPPER_CASE);
    public static final NumberingType NONE = new NumberingType(VAR_NONE);
	

	/**
	 * Runs after tle is allocated and after the constant instances above are created, since static
	 * initializers execute top to bottom.
	 */
	static
	{
		tle[0] = decode(prepare(""));
		tle[1] = decode(prepare(""));
		tle[2] = decode(prepare(""));
		tle[3] = decode(prepare(""));
		tle[4] = decode(prepare(""));
		tle[5] = decode(prepare(""));
		tle[6] = decode(prepare(""));
        tle[7] = decode(prepare(""));
	}

	private NumberingType(int value)
	{
		super(value);
	}


	/**
	* Returns a string that represents the current object.
	*/
	@Override
	public String toString()
	{
		return getName();
	}
	
	
	/**
	* Returns a value indicating whether the specified object is equal to
	* the current object.
	*/
	@Override
	public boolean equals(Object obj)
	{
		// Any argument that is not a NumberingType, including null, gives false, because
		// instanceof is false for null.
		if(!(obj instanceof NumberingType))
		{
			return false;
		}
		NumberingType ext = (NumberingType)obj;
		
		return ext.getValue() == this.getValue();
	}

	@Override
	public String getName()
	{
		String s;
		// The code picks a tle slot in an order that differs from the codes themselves, for
		// example code 0 reads tle[5] and code 7 reads tle[4]; a code outside 0 to 7 falls to the
		// default branch and returns its number as text.
		switch(getValue())
		{
		 default:
				s = String.valueOf(this.getValue());
				break;
			 case 1:
				s = tle[7];
				break;
			 case 2:
				s = tle[1];
				break;
			 case 3:
                s = tle[6];
				break;
			 case 4:
                s = tle[0];
				break;
			 case 5:
                s = tle[3];
				break;
			 case 6:
                s = tle[2];
				break;
			 case 0:
				s = tle[5];
				break;
			 case 7:
				s = tle[4];
				break;
		}
		return s;
	}
	
}
