package com.dravomex.dynamicpdf.pageelements.charting;

import com.dravomex.dynamicpdf.Enums;

/** Defines the vertical position of labels.
 */
public final class DataLabelLocation extends Enums {
	/**
	 * Labels are placed based on point. For vertical bar charts, labels are placed at the top of each bar. For horizontal bar charts, labels are placed on the base of each bar.
	 */
	public static final DataLabelLocation END = new DataLabelLocation(0);

	/**
	 * Labels are placed in the middle of each bar.
	 */
	public static final DataLabelLocation MIDDLE = new DataLabelLocation(1);

	/**
	 * Labels are placed on the base of each bar. For vertical bar charts, labels are placed under the bar. For horizontal bar charts, labels are placed at the start of each bar.
	 */
	public static final DataLabelLocation BASE = new DataLabelLocation(2);

	/**
	 * Label location is automatically determined based on the position of the labels.
	 */
	public static final DataLabelLocation DEFAULT = new DataLabelLocation(3);

	private static String decode (char[] s) {
		for (int i = 0, n = s.length; n > i; i++) {
			char c = s[i];
			switch ((i % 5)) {
				case 0: c ^= 'O'; break;
				case 1: c ^= '#'; break;
				case 2: c ^= 'u'; break;
				case 3: c ^= 'b'; break;
				default : c ^= ' ';
			}

			s[i] = c;
		}

		return new String(s).intern();
	}

	private static char[] toChars (String s) {
		char[] c = s.toCharArray();

		if (c.length == 1) {
			c[0] ^= 0x20;
		}
		return c;
	}

	private static String[] names = {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};

	private DataLabelLocation(int value) {
		super(value);
	}

	/**
	 * Returns a <b>boolean</b> value indicating if the specified <b>Object</b> is equal to this <b>DataLabelLocation</b> object.
	 * @param obj The <b>Object</b> to compare with this <b>DataLabelLocation</b> object.
	 * @return <b>true</b> if <b>obj</b> is a <b>DataLabelLocation</b> object and has the same value as this <b>DataLabelLocation</b> object; <b>otherwise</b>, <b>false</b>.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof DataLabelLocation && ((DataLabelLocation)obj).getValue() == this.getValue()) {
			return true;
		}

		return false;
	}

	/**
	 * Returns a <b>String</b> representing the name of this <b>DataLabelLocation</b> object.
	 * @return A <b>String</b> representing the name of this <b>DataLabelLocation</b> object.
	 */
	public String getName() {
		String selectedValue = "";

		switch (this.getValue()) {
			case VAR_MIDDLE: selectedValue = names[3]; break;
			case VAR_END: selectedValue = names[0]; break;
			case VAR_DEFAULT: selectedValue = names[2]; break;
			case VAR_BASE: selectedValue = names[1]; break;
			default: selectedValue = String.valueOf(this.getValue());
		}

		return selectedValue;
	}

	/**
	 * Returns a <b>String</b> representing the name of this <b>DataLabelLocation</b> object.
	 * @return A <b>String</b> representing the name of this <b>DataLabelLocation</b> object.
	 */
	public String toString() {
		return this.getName();
	}

	/**
	 * Constant representing the end aligned
	 */
	public static final int VAR_END = 0;

	/**
	 * Constant representing the middle aligned
	 */
	public static final int VAR_MIDDLE = 1;

	/**
	 * Constant representing the base aligned
	 */
	public static final int VAR_BASE = 2;

	/**
	 * Constant representing the default aligned
	 */
	public static final int VAR_DEFAULT = 3;
}
