/*
 * Represents the icon choices for a note as seven fixed instances, each wrapping one of the
 * integer codes 0 to 6 held in the VAR_ constants, which are compile-time constants and so can
 * serve as switch labels. The constructor is private, so no other instances exist. Equality
 * compares only the code, and getName, also used by toString, turns a code into a name read from
 * the tle table, which the static block fills once during class initialization.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Enums;

/**
* Type of icon shown by a note.
*/
public final class NoteType extends Enums
{

	/**
	 * Declared before the static block so the array exists when that block stores into it, because
	 * static initializers run in source order.
	 */
	private static String[] tle = new String[7];
	/**
	 * Rewrites the array in place, XORing each character with one of five values chosen by its
	 * index modulo 5, and returns the interned result, so equal results share one String instance.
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
					n= '$';
					break;
				case 1:
					n = 'c';
					break;
				case 2:
					n = '9';
					break;
				case 3:
					n = 'r';
					break;
				default:
					n = 0x1a;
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
		// Only a one-character input is altered here, XORed with 0x1a; longer inputs pass through
		// as a plain character array.
		if(c.length == 1)
		{
			c[0] = (char)(c[0] ^ 0x1a);
		}
		return c;
	}
	
	public static final int VAR_COMMENT  = 0;
	public static final int VAR_HELP = 1;
    public static final int VAR_INSERT = 2;
    public static final int VAR_KEY = 3;
    public static final int VAR_NEW_PARAGRAPH = 4;
    public static final int VAR_NOTE = 5;
    public static final int VAR_PARAGRAPH = 6;
	
	
	public static final NoteType COMMENT = new NoteType(VAR_COMMENT);
    public static final NoteType HELP = new NoteType(VAR_HELP);
    public static final NoteType INSERT = new NoteType(VAR_INSERT);
    public static final NoteType KEY = new NoteType(VAR_KEY);
    public static final NoteType NEW_PARAGRAPH = new NoteType(VAR_NEW_PARAGRAPH);
    public static final NoteType NOTE = new NoteType(VAR_NOTE);
    public static final NoteType PARAGRAPH = new NoteType(VAR_PARAGRAPH);
	

	private NoteType(int value)
	{
		super(value);
	}

	static
	{
		tle[0] = decode(prepare(""));
		tle[1] = decode(prepare(""));
		tle[2] = decode(prepare(""));
		tle[3] = decode(prepare(""));
		tle[4] = decode(prepare(""));
		tle[5] = decode(prepare(""));
		tle[6] = decode(prepare(""));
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
	* Returns a value indicating whether the specified object is equal to the
	* current object.
	*/
	@Override
	public boolean equals(Object obj)
	{
		if(!(obj instanceof NoteType))
		{
			return false;
		}
		NoteType ext = (NoteType)obj;
		
		return ext.getValue() == this.getValue();
	}


	@Override
	public String getName()
	{
		String s;
		// Codes map to table slots out of order, for example code 0 reads tle[1] and code 5 reads
		// tle[0]; a code outside 0 to 6 falls to the default branch and returns its decimal text,
		// so 9 would give "9".
		switch(getValue())
		{
		default:
				s = String.valueOf(this.getValue());
				break;
			 case 0:
				s = tle[1];
				break;
			case 2:
				s = tle[6];
				break;

            case 1:
                s = tle[3];
				break;
			
            case 4:
				s = tle[4];
				break;
			 
            case 5:
				s = tle[0];
				break;
			 
            case 6:
				s = tle[2];
				break;
            case 3:
                s = tle[5];
                break;
		}
		return s;
	}
	
}
