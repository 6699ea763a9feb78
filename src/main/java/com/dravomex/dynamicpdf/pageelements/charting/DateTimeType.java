package com.dravomex.dynamicpdf.pageelements.charting;

import com.dravomex.dynamicpdf.Enums;

/** 
/* Represents the type of date/time interval.
 */
public class DateTimeType extends Enums {
	/**
	 * Year interval.
	 */
	public static final DateTimeType YEAR = new DateTimeType(0);
	
	/**
	 * Month interval.
	 */
	public static final DateTimeType MONTH = new DateTimeType(1);
	
	/**
	 * Day interval.
	 */
	public static final DateTimeType DAY = new DateTimeType(2);
	
	/**
	 * Hour interval.
	 */
	public static final DateTimeType HOUR = new DateTimeType(3);
	
	/**
	 * Minute interval.
	 */
	public static final DateTimeType MINUTE = new DateTimeType(4);
	
	/**
	 * Second interval.
	 */
	public static final DateTimeType SECOND = new DateTimeType(5);
	
	/**
	 * The date time type is not defined.
	 */
	public static final DateTimeType UNDEFINED = new DateTimeType(6);
	
	private static String decode (char[] s) {
		for (int i = 0, n = s.length; n > i; i++) {
			char c = s[i];
			switch ((i % 5)) {
				case 0: c ^= 'C'; break;
				case 1: c ^= 'z'; break;
				case 2: c ^= '\\'; break;
				case 3: c ^= 0x2c; break;
				default : c ^= '3';
			}
			
			s[i] = c;
		}
		
		return new String(s).intern();
	}
	
	private static char[] toChars (String s) {
		char[] c = s.toCharArray();
		
		if (c.length == 1) {
			c[0] ^= 0x33;
		}
		return c;
	}
	
	private static String[] names = {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};
	
	/*
	 * intializes the values
	 */
	private DateTimeType(int value) {
		super(value);
	}
	
	/**
	 * Returns a <b>boolean</b> value indicating if the specified <b>Object</b> is equal to this <b>DateTimeType</b> object.
	 * @param obj The <b>Object</b> to compare with this <b>DateTimeType</b> object.
	 * @return <b>true</b> if <b>obj</b> is a <b>DateTimeType</b> object and has the same value as this <b>DateTimeType</b> object; <b>otherwise</b>, <b>false</b>.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof DateTimeType && ((DateTimeType)obj).getValue() == this.getValue()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns a <b>String</b> representing the name of this <b>DateTimeType</b> object.
	 * @return A <b>String</b> representing the name of this <b>DateTimeType</b> object.
	 */
	public String getName() {
		String selectedValue = "";
		
		switch (this.getValue()) {
			case VAR_SECOND: selectedValue = names[6]; break;
			case VAR_MINUTE: selectedValue = names[5]; break;
			case VAR_YEAR: selectedValue = names[1]; break;
			case VAR_UNDEFINED: selectedValue = names[4]; break;
			case VAR_MONTH: selectedValue = names[0]; break;
			case VAR_HOUR: selectedValue = names[2]; break;
			case VAR_DAY: selectedValue = names[3]; break;
			default: selectedValue = String.valueOf(this.getValue());
		}
		
		return selectedValue;
	}
	
	/**
	 * Returns a <b>String</b> representing the name of this <b>DateTimeType</b> object.
	 * @return A <b>String</b> representing the name of this <b>DateTimeType</b> object.
	 */
	public String toString() {
		return this.getName();
	}
	
	/**
	 * Constant representing the year
	 */
	public static final int VAR_YEAR = 0;
	
	/**
	 * Constant representing the month
	 */
	public static final int VAR_MONTH = 1;
	
	/**
	 * Constant representing the day
	 */
	public static final int VAR_DAY = 2;
	
	/**
	 * Constant representing the hour
	 */
	public static final int VAR_HOUR = 3;
	
	/**
	 * Constant representing the minute
	 */
	public static final int VAR_MINUTE = 4;
	
	/**
	 * Constant representing the second
	 */
	public static final int VAR_SECOND = 5;
	
	/**
	 * Constant representing the undefined
	 */
	public static final int VAR_UNDEFINED = 6;
}
