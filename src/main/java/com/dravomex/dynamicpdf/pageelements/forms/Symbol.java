/*
 * Defines six check-box symbols as Enums instances, each wrapping a fixed code, with a
 * package-private int copy of each code. The constructor is private, so only the six constants are
 * created. getName maps each code to an entry of labels, built once in the static block, and
 * returns the decimal value for any other code.
 */
package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.Enums;

public final class Symbol extends Enums {
	/**
	 * Indexed by getName; the entries must stay aligned with its case mapping.
	 */
	private static String[] labels;

	public static final Symbol CHECK = new Symbol(52);
	public static final Symbol CIRCLE = new Symbol(108);
	public static final Symbol CROSS = new Symbol(56);
	public static final Symbol DIAMOND = new Symbol(117);
	public static final Symbol SQUARE = new Symbol(110);
	public static final Symbol STAR = new Symbol(72);

	static {
		Symbol.labels = new String[] { decrypt(prepare("")),
				decrypt(prepare("")), decrypt(prepare("")),
				decrypt(prepare("")), decrypt(prepare("")),
				decrypt(prepare("")) };
	}

	/**
	 * Same scheme as AnnotationFlags.decrypt with its own five position keys: each character is
	 * XORed in place and the result is interned.
	 */
	private static String decrypt(char[] charArray) {
		for (int length = charArray.length, i = 0; length > i; ++i) {
			int n = 65;
			switch (i % 5) {
			case 0:
				n = 68;
				break;
			case 1:
				n = 119;
				break;
			case 2:
				n = 5;
				break;
			case 3:
				n = 72;
				break;
			case 4:
				n = 75;
				break;
			}
			charArray[i] = (char) (charArray[i] ^ n);
		}
		return new String(charArray).intern();
	}

	/**
	 * Alters only a single-character input by one XOR; any other length is returned as is.
	 */
	private static char[] prepare(String str) {
		char[] charArray = str.toCharArray();
		if (charArray.length == 1) {
			final char c = charArray[0];
			final int n = 75;
			charArray[0] = (char) (c ^ n);
		}
		return charArray;
	}

	static final int checkValue = 52;

	static final int circleValue = 108;

	static final int crossValue = 56;

	static final int diamondValue = 117;

	static final int squareValue = 110;

	static final int starValue = 72;

	private Symbol(final int value) {
		super(value);
	}

	@Override
	public boolean equals(final Object o) {
		// Compares wrapped codes, so two instances with the same code are equal.
		return o instanceof Symbol && ((Symbol) o).getValue() == this.getValue();
	}

	@Override
	public String getName() {
		String s = null;
		switch (this.getValue()) {
		case 52:
			s = Symbol.labels[4];
			break;

		case 108:
			s = Symbol.labels[1];
			break;

		case 56:
			s = Symbol.labels[0];
			break;

		case 110:
			s = Symbol.labels[5];
			break;

		case 72:
			s = Symbol.labels[2];
			break;

		case 117:
			s = Symbol.labels[3];
			break;

		default:
			s = String.valueOf(this.getValue());
			break;
		}
		return s;
	}

	@Override
	public String toString() {
		return this.getName();
	}
}
