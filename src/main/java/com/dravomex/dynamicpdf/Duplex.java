/*
 * Defines four fixed duplex modes (codes 1 to 4), each wrapping an int code held by the Enums
 * base. Equality compares codes only. getName maps each code to an entry in a static name table
 * and falls back to the decimal code for any other value. toString returns the same text as
 * getName.
 */
package com.dravomex.dynamicpdf;

public class Duplex extends Enums {

	public static final int VAR_NONE = 1;
	public static final int VAR_SIMPLEX = 2;
	public static final int VAR_DUPLEXFLIPSHORTEDGE = 3;
	public static final int VAR_DUPLEXFLIPLONGEDGE = 4;
	/**
	 * Each public instance is created once when the class loads. The constructor is private, so no
	 * outside code can add further modes.
	 */
	public static final Duplex NONE = new Duplex(
			Duplex.VAR_NONE);
	public static final Duplex SIMPLEX = new Duplex(
			Duplex.VAR_SIMPLEX);
	public static final Duplex DUPLEXFLIPSHORTEDGE = new Duplex(
			Duplex.VAR_DUPLEXFLIPSHORTEDGE);
	public static final Duplex DUPLEXFLIPLONGEDGE = new Duplex(
			Duplex.VAR_DUPLEXFLIPLONGEDGE);
	private static String strings[] = {
			decode(prepareChars("")),
			decode(prepareChars("")),
			decode(prepareChars("")),
			decode(prepareChars(""))
	};

	private Duplex(int i) {
		super(i);
	}

	/**
	 * XORs each char in place with a five-char key chosen by position modulo 5 (position 6 uses
	 * key entry 1), then interns the result.
	 */
	private static String decode(char chars[]) {
		int i = chars.length;
		for (int j = 0; i > j; j++)
			chars[j] ^= ((char[]) (new char[] {
					95, 85, 7, 36, 107
			})) [j % 5];

		return (new String(chars)).intern();
	}

	/**
	 * Only a one-char input gets an extra XOR here; longer inputs reach decode unchanged.
	 */
	private static char[] prepareChars(String s) {
		char chars[] = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= '\u006B';
		return chars;
	}

	public boolean equals(Object obj) {
		return(obj instanceof Duplex)
				&&((Duplex) obj).getValue() == getValue();
	}

	public String getName() {
		String s;
        // The case order does not follow the table order: code 3 reads strings[0] and code 1 reads
        // strings[3]. Any other code, such as 9, returns "9".
        switch (getValue()) {
		case 3:
			s = strings[0];
			break;
		case 4:
			s = strings[1];
			break;
		case 2:
			s = strings[2];
			break;
		case 1:
			s = strings[3];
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
