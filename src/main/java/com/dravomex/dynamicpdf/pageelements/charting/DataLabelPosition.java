package com.dravomex.dynamicpdf.pageelements.charting;

import com.dravomex.dynamicpdf.Enums;

/** 
/* Defines the horizontal position of chart data labels.
 */
public final class DataLabelPosition extends Enums {
	/**
	 * Labels are positioned on the left.
	 */
	public static final DataLabelPosition LEFT = new DataLabelPosition(0);
	
	/**
	 * Labels are positioned on the right.
	 */
	public static final DataLabelPosition RIGHT = new DataLabelPosition(1);
	
	/**
	 * Labels are positioned above the series data. Applies only to vertical bar charts and line charts.
	 */
	public static final DataLabelPosition ABOVE = new DataLabelPosition(2);
	
	/**
	 * Labels are positioned below the series data. Applies only to vertical bar charts and line charts.
	 */
	public static final DataLabelPosition BELOW = new DataLabelPosition(3);
	
	/**
	 * Labels are displayed in the center of the series data. This enumeration value applies only to bar charts and pie charts.
	 */
	public static final DataLabelPosition CENTER = new DataLabelPosition(4);
	
	/**
	 * Position is automatically determined based on the position of the labels on the chart.
	 */
	public static final DataLabelPosition AUTO = new DataLabelPosition(5);
	
	private static String decode (char[] s) {
		for (int i = 0, n = s.length; n > i; i++) {
			char c = s[i];
			switch ((i % 5)) {
				case 0: c ^= 'a'; break;
				case 1: c ^= '_'; break;
				case 2: c ^= 'k'; break;
				case 3: c ^= 0x1b; break;
				default : c ^= 'j';
			}
			
			s[i] = c;
		}
		
		return new String(s).intern();
	}
	
	private static char[] toChars (String s) {
		char[] c = s.toCharArray();
		
		if (c.length == 1) {
			c[0] ^= 0x6a;
		}
		return c;
	}
	
	private static String[] names = {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};
	
	/*
	 * intializes the value
	 */
	private DataLabelPosition(int value) {
		super(value);
	}
	
	/**
	 * Returns a <b>boolean</b> value indicating if the specified <b>Object</b> is equal to this <b>DataLabelPosition</b> object.
	 * @param obj The <b>Object</b> to compare with this <b>DataLabelPosition</b> object.
	 * @return <b>true</b> if <b>obj</b> is a <b>DataLabelPosition</b> object and has the same value as this <b>DataLabelPosition</b> object; <b>otherwise</b>, <b>false</b>.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof DataLabelPosition && ((DataLabelPosition)obj).getValue() == this.getValue()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns a <b>String</b> representing the name of this <b>DataLabelPosition</b> object.
	 * @return A <b>String</b> representing the name of this <b>DataLabelPosition</b> object.
	 */
	public String getName() {
		String selectedValue = "";
		
		switch (this.getValue()) {
			case VAR_RIGHT: selectedValue = names[1]; break;
			case VAR_BELOW: selectedValue = names[2]; break;
			case VAR_CENTER: selectedValue = names[0]; break;
			case VAR_AUTO: selectedValue = names[5]; break;
			case VAR_ABOVE: selectedValue = names[3]; break;
			case VAR_LEFT: selectedValue = names[4]; break;
			default: selectedValue = String.valueOf(this.getValue());
		}
		
		return selectedValue;
	}
	
	/**
	 * Returns a <b>String</b> representing the name of this <b>DataLabelPosition</b> object.
	 * @return A <b>String</b> representing the name of this <b>DataLabelPosition</b> object.
	 */
	public String toString() {
		return this.getName();
	}
	
	/**
	 * Constant representing the left position
	 */
	public static final int VAR_LEFT = 0;
	
	/**
	 * Constant representing the right position
	 */
	public static final int VAR_RIGHT = 1;
	
	/**
	 * Constant representing the above position
	 */
	public static final int VAR_ABOVE = 2;
	
	/**
	 * Constant representing the below position
	 */
	public static final int VAR_BELOW = 3;
	
	/**
	 * Constant representing the centre position
	 */
	public static final int VAR_CENTER = 4;
	
	/**
	 * Constant representing the auto position
	 */
	public static final int VAR_AUTO = 5;
}
