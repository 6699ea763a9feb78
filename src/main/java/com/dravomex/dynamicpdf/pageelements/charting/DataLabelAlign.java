package com.dravomex.dynamicpdf.pageelements.charting;

import com.dravomex.dynamicpdf.Enums;

/** 
/* Defines the horizontal alignment of labels in relation to the labels axis.
 */
public final class DataLabelAlign extends Enums {
	/**
	 * Aligns the labels to the left of the axis.
	 */
	public static final DataLabelAlign LEFT = new DataLabelAlign(1);
	
	/**
	 * Aligns the labels at the center of the axis.
	 */
	public static final DataLabelAlign CENTER = new DataLabelAlign(2);
	
	/**
	 * Aligns the labels to the right of the axis.
	 */
	public static final DataLabelAlign RIGHT = new DataLabelAlign(3);
	
	/**
	 * Aligns the labels so that the text is justified.
	 */
	public static final DataLabelAlign JUSTIFY = new DataLabelAlign(4);
	
	/**
	 * Alignment is automatically determined based on the position of the labels.
	 */
	public static final DataLabelAlign AUTO = new DataLabelAlign(5);
	
	private static String decode (char[] s) {
		for (int i = 0, n = s.length; n > i; i++) {
			char c = s[i];
			switch ((i % 5)) {
				case 0: c ^= 'L'; break;
				case 1: c ^= '3'; break;
				case 2: c ^= 0x07; break;
				case 3: c ^= '('; break;
				default : c ^= '2';
			}
			
			s[i] = c;
		}
		
		return new String(s).intern();
	}
	
	private static char[] toChars (String s) {
		char[] c = s.toCharArray();
		
		if (c.length == 1) {
			c[0] ^= 0x32;
		}
		return c;
	}
	
	private static String[] names = {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};
	
	/*
	 * initializes the value
	 */
	private DataLabelAlign(int value) {
		super(value);
	}
	
	/**
	 * Returns a <b>boolean</b> value indicating if the specified <b>Object</b> is equal to this <b>DataLabelAlign</b> object.
	 * @param obj The <b>Object</b> to compare with this <b>DataLabelAlign</b> object.
	 * @return <b>true</b> if <b>obj</b> is a <b>DataLabelAlign</b> object and has the same value as this <b>DataLabelAlign</b> object; <b>otherwise</b>, <b>false</b>.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof DataLabelAlign && ((DataLabelAlign)obj).getValue() == this.getValue()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns a <b>String</b> representing the name of this <b>DataLabelAlign</b> object.
	 * @return A <b>String</b> representing the name of this <b>DataLabelAlign</b> object.
	 */
	public String getName() {
		String selectedValue = "";
		
		switch (this.getValue()) {
			case VAR_JUSTIFY: selectedValue = names[2]; break;
			case VAR_AUTO: selectedValue = names[1]; break;
			case VAR_RIGHT: selectedValue = names[3]; break;
			case VAR_LEFT: selectedValue = names[0]; break;
			case VAR_CENTER: selectedValue = names[4]; break;
			default: selectedValue = String.valueOf(this.getValue());
		}
		
		return selectedValue;
	}
	
	/**
	 * Returns a <b>String</b> representing the name of this <b>DataLabelAlign</b> object.
	 * @return A <b>String</b> representing the name of this <b>DataLabelAlign</b> object.
	 */
	public String toString() {
		return this.getName();
	}
	
	/**
	 * Constant representing the left aligned
	 */
	public static final int VAR_LEFT = 1;
	
	/**
	 * Constant representing the center aligned
	 */
	public static final int VAR_CENTER = 2;
	
	/**
	 * Constant representing the right aligned
	 */
	public static final int VAR_RIGHT = 3;
	
	/**
	 * Constant representing the justify aligned
	 */
	public static final int VAR_JUSTIFY = 4;
	
	/**
	 * Constant representing the auto aligned
	 */
	public static final int VAR_AUTO = 5;
}
