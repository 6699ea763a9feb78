package com.dravomex.dynamicpdf.xmp;

import com.dravomex.dynamicpdf.Enums;

final class XmpOption extends Enums {

	static final int LOW_VALUE = 0;

	static final int MEDIUM_VALUE = 1;

	static final int HIGH_VALUE = 2;

	private XmpOption(int value) {
		super(value);
	}

	static final XmpOption LOW = new XmpOption(LOW_VALUE);

	static final XmpOption MEDIUM = new XmpOption(MEDIUM_VALUE);

	static final XmpOption HIGH = new XmpOption(HIGH_VALUE);

	/**
	 * Determines whether the specified <code>Object</code> is equal to this
	 * <code>XmpOption</code>
	 * 
	 * @param obj
	 *            An <code>Object</code> to compare with this
	 *            <code>XmpOption</code>.
	 * 
	 * @return true if the <code>Object</code> is an <code>XmpOption</code> and
	 *         has the same value as this <code>XmpOption</code>; otherwise,
	 *         false.
	 */
	@Override
	public boolean equals(Object obj) {
		return (obj instanceof XmpOption
				&& ((XmpOption) obj).getValue() == getValue());

	}

	/**
	 * Retrieves the name of this <code>XmpOption</code>.
	 * 
	 * @return The name of this <code>XmpOption</code>.
	 */
	@Override
	public String getName() {
		String name;
		switch (getValue()) {
		case LOW_VALUE:
			name = strings[0];
			break;
		case MEDIUM_VALUE:
			name = strings[1];
			break;
		case HIGH_VALUE:
			name = strings[2];
			break;
		default:
			name = String.valueOf(getValue());
			break;
		}

		return name;
	}

	/**
	 * Returns the name of this <code>XmpOption</code>.
	 * 
	 * @return The name of this <code>XmpOption</code>.
	 */
	@Override
	public String toString() {
		return getName();
	}

	private static String[] strings = { decrypt(toChars("")), //0
			decrypt(toChars("")), //1
			decrypt(toChars("")) }; //2

	private static char[] toChars(String str) { 
		char[] charArray = str.toCharArray();
		if(charArray.length == 1){
			charArray[0] ^= (char)86;
		}
		return charArray;
	}
	
	private static String decrypt(char[] strChars) {
		for (int i = 0, j = strChars.length; j > i; ++i) {
			char c = strChars[i];
			int key;
			switch (i % 5) {
			case 0:
				key = (int) 'd';
				break;
			case 1:
				key = (int) 'B';
				break;
			case 2:
				key = (int) 'a';
				break;
			case 3:
				key = (int) '\u0006';
				break;
			default:
				key = (int) 'V';
				break;
			}
			strChars[i] = (char) (c ^ key);
		}
		return (new java.lang.String(strChars)).intern();
	}
}
