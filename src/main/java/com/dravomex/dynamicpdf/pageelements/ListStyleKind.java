/*
 * Defines six fixed instances of an integer enumeration built on Enums and compared by value.
 * getName maps each value to an entry of a name table that is built at class load by XOR-decoding
 * string literals, and toString returns that name.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Enums;

final class ListStyleKind extends Enums
{
	private ListStyleKind(final int value){ super(value); }

/**
 * Decodes in place: each char is XORed with a key picked by its index modulo 5 (0x06 when the
 * remainder is 4), so the argument array is overwritten. The result is interned so equal names
 * share one String.
 */
private static String decodeChars(char[] encodedChars)
{
	int length = encodedChars.length;

	for (int i = 0; length > i; i++)
	{
		int key = 0x06;
		switch (i % 5)
		{
			case 0:
				key = 0x46;
				break;
			case 1:
				key = 0x5c;
				break;
			case 2:
				key = 0x38;
				break;
			case 3:
				key = 0x1b;
				break;
		}

		encodedChars[i] = (char)(encodedChars[i] ^ key);
	}

	return new String(encodedChars) . intern();
}

/**
 * Applies a one-char XOR with 0x06 first; longer inputs pass through unchanged to decodeChars.
 */
private static char[] toDecodedChars(String encodedChars)
{
	char[] encodedCharArray = encodedChars.toCharArray();
	if (encodedCharArray.length == 1)
	{
		encodedCharArray[0] = (char) (encodedCharArray[0] ^ 0x06);
	}
	return encodedCharArray;
}

private static String[] encodedNames =
{
	decodeChars(toDecodedChars("")),
	decodeChars(toDecodedChars("")),
	decodeChars(toDecodedChars("")),
	decodeChars(toDecodedChars("")),
	decodeChars(toDecodedChars("")),
	decodeChars(toDecodedChars("")),
};

	public boolean equals(final Object o)
	{
		return o instanceof ListStyleKind && ((ListStyleKind) o) . getValue() == getValue();
	}

	public static final int VALUE_0 = 0;

	public static final int VALUE_1 = 1;

	public static final int VALUE_2 = 2;

	public static final int VALUE_3 = 3;

	public static final int VALUE_4 = 4;

	public static final int VALUE_5 = 5;

	/**
	 * The table order differs from the value order, so values map to slots as listed. A value
	 * outside 0 to 5 returns its decimal digits.
	 */
	public java.lang.String getName()
	{
		switch (getValue())
		{
			case VALUE_0: return encodedNames[0];
			case VALUE_1: return encodedNames[2];
			case VALUE_2: return encodedNames[4];
			case VALUE_3: return encodedNames[3];
			case VALUE_4: return encodedNames[5];
			case VALUE_5: return encodedNames[1];
		}
		return String.valueOf(getValue());
	}

	public java.lang.String toString() {return getName(); }

	public static final ListStyleKind KIND_0 = new ListStyleKind(0);

	public static final ListStyleKind KIND_1 = new ListStyleKind(1);

	public static final ListStyleKind KIND_2 = new ListStyleKind(2);

	public static final ListStyleKind KIND_3 = new ListStyleKind(3);

	public static final ListStyleKind KIND_4 = new ListStyleKind(4);

	public static final ListStyleKind KIND_5 = new ListStyleKind(5);

}
