/*
 * Defines named annotation flag values as instances of the shared Enums base, each wrapping 0 or a
 * single power of two, with matching int constants for the same values. getName maps each of the
 * eight known values to an entry of labels, which the static block fills once at class load, and
 * falls back to the decimal value for anything else. equals and toString both work from the
 * wrapped value.
 */
package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.Enums;

public final class AnnotationFlags extends Enums {
	/**
	 * Filled by the static block after the constants above are created; getName picks entries by
	 * fixed index, so the entry order and the case-to-index mapping must change together.
	 */
	private static String[] labels;

	public static final AnnotationFlags NONE = new AnnotationFlags(0);

	public static final AnnotationFlags INVISIBLE = new AnnotationFlags(1);

	public static final AnnotationFlags HIDDEN = new AnnotationFlags(2);

	public static final AnnotationFlags PRINT = new AnnotationFlags(4);

	public static final AnnotationFlags NO_ZOOM = new AnnotationFlags(8);

	public static final AnnotationFlags NO_ROTATE = new AnnotationFlags(16);

	public static final AnnotationFlags NO_VIEW = new AnnotationFlags(32);

	public static final AnnotationFlags READ_ONLY = new AnnotationFlags(64);

	static {
		AnnotationFlags.labels = new String[] { decrypt(prepare("")),
				decrypt(prepare("")), decrypt(prepare("")),
				decrypt(prepare("")), decrypt(prepare("")),
				decrypt(prepare("")), decrypt(prepare("")),
				decrypt(prepare("")) };
	}

	/**
	 * XORs each character in place with one of five keys chosen by its position mod 5, then
	 * returns the interned result.
	 */
	private static String decrypt(char[] charArray) {
		for (int length = charArray.length, i = 0; length > i; ++i) {
			int n = 65;
			switch (i % 5) {
			case 0:
				n = 11;
				break;
			case 1:
				n = 82;
				break;
			case 2:
				n = 121;
				break;
			case 3:
				n = 122;
				break;
			case 4:
				n = 13;
				break;
			}
			charArray[i] = (char) (charArray[i] ^ n);
		}
		return new String(charArray).intern();
	}

	/**
	 * Only a one-character input is altered, by a single XOR; any other length is returned
	 * unchanged.
	 */
	private static char[] prepare(String str) {
		char[] charArray = str.toCharArray();
		if (charArray.length == 1) {
			final char c = charArray[0];
			final int n = 13;
			charArray[0] = (char) (c ^ n);
		}
		return charArray;
	}

	public static final int VAR_INVISIBLE = 1;

	public static final int VAR_HIDDEN = 2;

	public static final int VAR_PRINT = 4;

	public static final int VAR_NO_ZOOM = 8;

	public static final int VAR_NO_ROTATE = 16;

	public static final int VAR_NO_VIEW = 32;

	public static final int VAR_READ_ONLY = 64;

	public static final int VAR_NONE = 0;

	/**
	 * Public, so values other than the constants, such as combined flags, can be created.
	 */
	public AnnotationFlags(final int value) {
		super(value);
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof AnnotationFlags
				&& ((AnnotationFlags) o).getValue() == this.getValue();
	}

	@Override
	public String getName() {
		String s = null;
		// Only exact single values match; a combination such as HIDDEN plus PRINT, value 6,
		// reaches the default branch and is named "6".
		switch (this.getValue()) {
		case 1:
			s = AnnotationFlags.labels[6];
			break;

		case 2:
			s = AnnotationFlags.labels[7];
			break;

		case 4:
			s = AnnotationFlags.labels[0];
			break;

		case 8:
			s = AnnotationFlags.labels[2];
			break;

		case 16:
			s = AnnotationFlags.labels[4];
			break;

		case 0:
			s = AnnotationFlags.labels[3];
			break;

		case 32:
			s = AnnotationFlags.labels[5];
			break;

		case 64:
			s = AnnotationFlags.labels[1];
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
