/*
 * Defines four fixed page edges (codes 0 to 3), each wrapping an int code held by the Enums base.
 * Instances are equal when their codes match. getName and toString both turn a code into a name
 * from a static table, or into decimal digits when the code has no entry.
 */
package com.dravomex.dynamicpdf;

public final class Edge extends Enums {

	public static final int VAR_TOP = 0;
	public static final int VAR_BOTTOM = 1;
	public static final int VAR_LEFT = 2;
	public static final int VAR_RIGHT = 3;
	/**
	 * Built once at class load; the private constructor keeps these four instances the only ones.
	 */
	public static final Edge TOP = new Edge(
			Edge.VAR_TOP);
	public static final Edge BOTTOM = new Edge(
			Edge.VAR_BOTTOM);
	public static final Edge LEFT = new Edge(
			Edge.VAR_LEFT);
	public static final Edge RIGHT = new Edge(
			Edge.VAR_RIGHT);
	private static String strings[] = {
			decode(prepareChars("")),
			decode(prepareChars("")),
			decode(prepareChars("")),
			decode(prepareChars(""))
	};

	private Edge(int i) {
		super(i);
	}

	/**
	 * Each char is XORed with the key entry at its position modulo 5, so positions 0 and 5 share
	 * key 111. The result is interned.
	 */
	private static String decode(char chars[]) {
		int i = chars.length;
		for (int j = 0; i > j; j++)
			chars[j] ^= ((char[])(new char[] {111, 70, 58, 101, 11})) [j % 5];

		return(new String(chars)).intern();
	}

	/**
	 * Applies an extra one-char XOR only when the input has exactly one char.
	 */
	private static char[] prepareChars(String s) {
		char chars[] = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= '\013';
		return chars;
	}

	public boolean equals(Object obj) {
		return(obj instanceof Edge)
				&&((Edge) obj).getValue() == getValue();
	}

	public String getName() {
		String s;
        // Code 0 reads the last table entry, and codes 1 to 3 read entries 0 to 2. An unknown
        // code, such as 7, comes back as "7".
        switch (getValue()) {
		case 0:
			s = strings[3];
			break;
		case 1:
			s = strings[0];
			break;
		case 2:
			s = strings[1];
			break;
		case 3:
			s = strings[2];
			break;
		default:
			s = String.valueOf(getValue());
			break;
		}
		return s;
	}

	public String toString() {
		return getName();
	}
}
