package com.dravomex.dynamicpdf.pageelements.charting;

import com.dravomex.dynamicpdf.Enums;

/* Represents the orientation of the line chart on the ChartArea plot area.
 */
public final class LayOut extends Enums {
	
	/**
	 * Positions the chart orientation horizontally.
	 */
	public static final LayOut HORIZONTAL = new LayOut(0);
	
	/**
	 * Positions the chart orientation vertically.
	 */
	public static final LayOut VERTICAL = new LayOut(1);
	
	private static String decode (char[] s) {
		for (int i = 0, n = s.length; n > i; i++) {
			char c = s[i];
			switch ((i % 5)) {
				case 0: c ^= 0x37; break;
				case 1: c ^= '['; break;
				case 2: c ^= ' '; break;
				case 3: c ^= 'D'; break;
				default : c ^= 'i';
			}
			
			s[i] = c;
		}
		
		return new String(s).intern();
	}
	
	private static char[] toChars (String s) {
		char[] c = s.toCharArray();
		
		if (c.length == 1) {
			c[0] ^= 0x69;
		}
		return c;
	}
	
	private static String[] names = {
		decode(toChars("")),
		decode(toChars(""))
	};
	
	/*
	 * initializes the value
	 */
	private LayOut(int value) {
		super(value);
	}
	
	/**
	 * Returns a <b>boolean</b> value indicating if the specified <b>Object</b> is equal to this <b>LayOut</b> object.
	 * @param obj The <b>Object</b> to compare with this <b>LayOut</b> object.
	 * @return <b>true</b> if <b>obj</b> is a <b>LayOut</b> object and has the same value as this <b>LayOut</b> object; <b>otherwise</b>, <b>false</b>.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof LayOut && ((LayOut)obj).getValue() == this.getValue()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns a <b>String</b> representing the name of this <b>LayOut</b> object.
	 * @return A <b>String</b> representing the name of this <b>LayOut</b> object.
	 */
	public String getName() {
		String selectedValue = "";
		
		switch (this.getValue()) {
			case VAR_VERTICAL: selectedValue = names[1]; break;
			case VAR_HORIZONTAL: selectedValue = names[0]; break;
			default: selectedValue = String.valueOf(this.getValue());
		}
		
		return selectedValue;
	}
	
	/**
	 * Returns a <b>String</b> representing the name of this <b>LayOut</b> object.
	 * @return A <b>String</b> representing the name of this <b>LayOut</b> object.
	 */
	public String toString() {
		return this.getName();
	}
	
	/**
	 * Constant representing the horizontal orientation
	 */
	public static final int VAR_HORIZONTAL = 0;
	
	/**
	 * Constant representing the vertical orientation
	 */
	public static final int VAR_VERTICAL = 1;
}
