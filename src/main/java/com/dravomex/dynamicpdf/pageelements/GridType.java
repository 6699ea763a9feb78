/*
 * Defines four fixed instances on the Enums base, each wrapping one int code, and names each from
 * a static table built once at class load by decoding character arrays. equals compares codes, so
 * any two instances with the same code count as equal, and toString returns the same text as
 * getName.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Enums;

public final class GridType extends Enums
{
	private static String[] encodedStrings;

	public static final int VAR_DECIMAL = 0;
	public static final int VAR_STANDARD = 1;
	public static final int VAR_METRIC = 2;
	public static final int VAR_PRINT = 3;

	public static final GridType DECIMAL = new GridType(VAR_DECIMAL);
	public static final GridType STANDARD = new GridType(VAR_STANDARD);
	public static final GridType METRIC = new GridType(VAR_METRIC);
	public static final GridType PRINT = new GridType(VAR_PRINT);

	private GridType(int value)
	{
		super(value);
	}

	/**
	 * Rewrites the array in place, XORing each char with a key picked by its position modulo 5;
	 * position 4 keeps the starting key 0x17. The result is interned, so equal decoded names share
	 * one String instance.
	 */
	private static String decodeString(char[] enc)
	{
		int len = enc.length;
		for(int i = 0; i < len; ++i)
		{
			int idx = i % 5;
			char currentChar = enc[i];
			int xor = 0x17;

			switch(idx)
			{
				case 0:
					xor = 0x12;
					break;
				case 1:
					xor = 0xe;
					break;
				case 2:
					xor = 0x4b;
					break;
				case 3:
					xor = 0x41;

			}

			currentChar ^= xor;
			enc[i] = currentChar;
		}

		return new String(enc).intern();
	}

	private static char[] toCharKeys(String s)
	{
		char[] result = s.toCharArray();
		// Only a one-character input gets this extra XOR before decoding; longer inputs pass
		// through unchanged.
		if(result.length == 1)
		{
			result[0] ^= 0x17;
		}

		return result;
	}

	static
	{
		encodedStrings = new String[]{
				decodeString(toCharKeys("")),
				decodeString(toCharKeys("")),
				decodeString(toCharKeys("")),
				decodeString(toCharKeys(""))
		};
	}

	/**
	 * @suppress
	 */
	@Override
	public boolean equals(Object value)
	{
		return (( (value instanceof GridType) &&
			(((GridType)value).getValue() == this.getValue())));
	}

	/**
	 * @suppress
	 */
	@Override
	public String getName()
	{
		String result = null;
		switch(this.getValue())
		{
			// Table slots do not follow the constant numbering: PRINT (3) reads slot 2 and METRIC
			// (2) reads slot 3, so reordering the table in the static block swaps those two names.
			case VAR_DECIMAL:
				result = encodedStrings[0];
				break;
			case VAR_STANDARD:
				result = encodedStrings[1];
				break;
			case VAR_PRINT:
				result = encodedStrings[2];
				break;
			case VAR_METRIC:
				result = encodedStrings[3];
				break;
			default:
				result = String.valueOf(this.getValue());
		}

		return result;
	}

	/**
	 * @suppress
	 */
	@Override
	public String toString()
	{
		return getName();
	}
}
