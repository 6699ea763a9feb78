/*
 * Defines the field flag values as typed constants, each paired with a plain int copy that can
 * serve as a switch case label. Every nonzero value is a single power of two, so flags can be
 * combined by OR into one int and wrapped with the public constructor. getName and toString turn a
 * value into a name from a table built once at class load by stringToChars and decodeString.
 * Equality depends only on the numeric value.
 */
package com.dravomex.dynamicpdf.forms;

import com.dravomex.dynamicpdf.Enums;

public final class FormFieldFlags extends Enums 
{
	public FormFieldFlags(int value) {super(value);}

	/**
	 * Filled during static initialization before the constants below, since static initializers
	 * run in textual order. Entries are looked up by the fixed indexes in getName, not in
	 * declaration order.
	 */
	private static String[] names = new String[] {
		decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
		decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
		decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
		decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
		decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars(""))
	};

	/**
	 * Each flag's value is one bit. For example, 4096 is 1 << 12 and 134217728 is 1 << 27, so no
	 * two single flags overlap.
	 */
	public static final FormFieldFlags NONE = new FormFieldFlags(0);
	public static final int VAR_NONE = 0;
	public static final FormFieldFlags READONLY = new FormFieldFlags(1);
	public static final int VAR_READONLY = 1;
	public static final FormFieldFlags REQUIRED = new FormFieldFlags(2);
	public static final int VAR_REQUIRED = 2;
	public static final FormFieldFlags NOEXPORT = new FormFieldFlags(4);
	public static final int VAR_NOEXPORT = 4;
	public static final FormFieldFlags MULTILINE = new FormFieldFlags(4096);
	public static final int VAR_MULTILINE = 4096;
	public static final FormFieldFlags PASSWORD = new FormFieldFlags(8192);
	public static final int VAR_PASSWORD = 8192;
	public static final FormFieldFlags NOTOGGLETOOFF = new FormFieldFlags(16384);
	public static final int VAR_NOTOGGLETOOFF = 16384;
	public static final FormFieldFlags RADIO = new FormFieldFlags(32768);
	public static final int VAR_RADIO = 32768;
	public static final FormFieldFlags PUSHBUTTON = new FormFieldFlags(65536);
	public static final int VAR_PUSHBUTTON = 65536;
	public static final FormFieldFlags COMBO = new FormFieldFlags(131072);
	public static final int VAR_COMBO = 131072;
	public static final FormFieldFlags EDIT = new FormFieldFlags(262144);
	public static final int VAR_EDIT = 262144;
	public static final FormFieldFlags SORT = new FormFieldFlags(524288);
	public static final int VAR_SORT = 524288;
	public static final FormFieldFlags FILESELECT = new FormFieldFlags(1048576);
	public static final int VAR_FILESELECT = 1048576;
	public static final FormFieldFlags MULTISELECT = new FormFieldFlags(2097152);
	public static final int VAR_MULTISELECT = 2097152;
	public static final FormFieldFlags DONOTSPELLCHECK = new FormFieldFlags(4194304);
	public static final int VAR_DONOTSPELLCHECK = 4194304;
	public static final FormFieldFlags DONOTSCROLL = new FormFieldFlags(8388608);
	public static final int VAR_DONOTSCROLL = 8388608;
	public static final FormFieldFlags COMB = new FormFieldFlags(16777216);
	public static final int VAR_COMB = 16777216;
	public static final FormFieldFlags RADIOSINUNISON = new FormFieldFlags(33554432);
	public static final int VAR_RADIOSINUNISON = 33554432;
	public static final FormFieldFlags COMMITONSELCHANGE = new FormFieldFlags(67108864);
	public static final int VAR_COMMITONSELCCHANGE = 67108864;
	public static final FormFieldFlags RICHTEXT = new FormFieldFlags(134217728);
	public static final int VAR_RICHTEXT = 134217728;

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
		// Compares only the wrapped ints, so new FormFieldFlags(2) equals REQUIRED even though
		// they are different objects.
		boolean rvalue;
		rvalue = obj instanceof FormFieldFlags && (((FormFieldFlags)obj).getValue() == getValue());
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
		// Only zero or the value of a single defined flag has a table entry. For example, 2
		// selects names[7], while READONLY combined with REQUIRED gives 3, which matches no case
		// and falls to the default.
		switch(getValue())
		{
		case 0:
			rvalue = names[8];
			break;
		case 1:
			rvalue = names[19];
			break;
		case 2:
			rvalue = names[7];
			break;
		case 4:
			rvalue = names[11];
			break;
		case 4096:
			rvalue = names[10];
			break;
		case 8192:
			rvalue = names[1];
			break;
		case 16384:
			rvalue = names[18];
			break;
		case 32768:
			rvalue = names[12];
			break;
		case 65536:
			rvalue = names[15];
			break;
		case 131072:
			rvalue = names[6];
			break;
		case 262144:
			rvalue = names[0];
			break;
		case 524288:
			rvalue = names[14];
			break;
		case 1048576:
			rvalue = names[16];
			break;
		case 2097152:
			rvalue = names[2];
			break;
		case 4194304:
			rvalue = names[5];
			break;
		case 8388608:
			rvalue = names[4];
			break;
		case 16777216:
			rvalue = names[9];
			break;
		case 33554432:
			rvalue = names[3];
			break;
		case 67108864:
			rvalue = names[17];
			break;
		case 134217728:
			rvalue = names[13];
			break;
		default:
			// Unnamed or combined values are shown as their decimal number, so 4098 (REQUIRED with
			// MULTILINE) becomes "4098".
			rvalue = String.valueOf(getValue());
			break;
		}
		return rvalue;
	}

	private static char[] stringToChars(java.lang.String X) {
		char[] rvalue;
		rvalue = X.toCharArray();
		// Only a one-character input is altered here, by XOR with 0x3a. Longer or empty inputs
		// pass through unchanged, and decodeString then applies its own key on top.
		rvalue = rvalue.length == (byte)1 ? new char[]{(char)((rvalue[0] ^ 0x3a))} : rvalue;
		return rvalue;
	}

	private static String decodeString(char[] M)
	{
		char[] rvalue = M;
		for(int i = 0, j = rvalue.length; i < j; i++){
			int I;
			// The key repeats every five positions, so position 7 uses 7 % 5 = 2 and key 0x3d, and
			// position 10 wraps back to 0x5a.
			switch(i%5){
				case 0: I=0x5a;break;
				case 1: I=0x3b;break;
				case 2: I=0x3d;break;
				case 3: I=0x27;break;
				default: I=0x3a;break;
			}
			// The array passed in is changed in place rather than copied.
			rvalue[i]^=I;
		}
		// Interning makes equal decoded names share one String instance.
		return new String(rvalue).intern();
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

	}
