package com.dravomex.dynamicpdf.forms;

import com.dravomex.dynamicpdf.Enums;

public final class SignatureFlags extends Enums 
{
	private SignatureFlags(int value) {super(value);}

	private static String[] names = new String[] {
		decodeString(stringToChars("")), decodeString(stringToChars("")),
		decodeString(stringToChars(""))
	};

	public static final SignatureFlags NONE = new SignatureFlags(0);
	public static final int VAR_NONE = 0;
	public static final SignatureFlags SIGNATURE_EXISTS = new SignatureFlags(1);
	public static final int VAR_SIGNATURE_EXISTS = 1;
	public static final SignatureFlags APPEND_ONLY = new SignatureFlags(2);
	public static final int VAR_APPEND_ONLY = 2;

	/**
	 * Compares this object to the specified object.
	 * 
	 * @param obj Object to compare to the current object.
	 * 
	 * @return true if the objects are equivalent,
	 *              otherwise false.
	 */
	public boolean equals(Object obj)
	{
		boolean rvalue;
		rvalue = obj instanceof SignatureFlags && (((SignatureFlags)obj).getValue() == getValue());
		return rvalue;
	}

	/**
	 * Returns a string containing the name of the enumerations.
	 * 
	 * @return name of current enumerations.
	 */
	public String getName()
	{
		String rvalue;
		switch(getValue())
		{
		case 0:
			rvalue = names[1];
			break;
		case 1:
			rvalue = names[0];
			break;
		case 2:
			rvalue = names[2];
			break;
		default:
			rvalue = String.valueOf(getValue());
			break;
		}
		return rvalue;
	}

	/**
	 * Returns a string containing the name of the enumerations.
	 *
	 * @return name of current enumerations.
	 */
	public String toString()
	{
		return getName();
	}

	private static char[] stringToChars(java.lang.String X) {
		char[] rvalue;
		rvalue = X.toCharArray();
		rvalue = rvalue.length == (byte)1 ? new char[]{(char)((rvalue[0] ^ 0x2f))} : rvalue;
		return rvalue;
	}

	private static String decodeString(char[] M)
	{
		char[] rvalue = M;
		for(int i = 0, j = rvalue.length; i < j; i++){
			int I;
			switch(i%5){
				case 0: I=0x54;break;
				case 1: I=0x4d;break;
				case 2: I=0x6e;break;
				case 3: I=0x43;break;
				default: I=0x2f;break;
			}
			rvalue[i]^=I;
		}
		return new String(rvalue).intern();
	}

}
