/*
 * Formats dates into strings through one shared SimpleDateFormat: the two utcDate methods apply a
 * caller pattern and the time zone named by patterns[0], while w3cDate applies patterns[1] and
 * inserts a colon before the last two characters of the result. Every public method is
 * synchronized because each call reconfigures the shared formatter before formatting with it.
 */
package com.dravomex.dynamicpdf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatKt {
	private static String[] patterns = {decode(toCharBuffer("")),
			decode(toCharBuffer(""))};
	/**
	 * Shared by all calls; w3cDate sets no time zone, so it formats in whichever zone the
	 * formatter last received.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat();
	
	public static synchronized String utcDate(String format) {
		formatter.applyPattern(format);
		TimeZone timezone = TimeZone.getTimeZone(patterns[0]);
		formatter.setTimeZone(timezone);
		return formatter.format(new Date());
	}
	
	public static synchronized String utcDate(String format, Date value) {
		formatter.applyPattern(format);
		TimeZone timezone = TimeZone.getTimeZone(patterns[0]);
		formatter.setTimeZone(timezone);
		return formatter.format(value);
	}
	
	public static synchronized String w3cDate(Date value) {
		int i = DateState.counter;
		
		formatter.applyPattern(patterns[1]);
		StringBuffer buffer = new StringBuffer(formatter.format(value));
		// Insert the colon into the time zone offset
		String formatted = (buffer.length() < 2 ? buffer : buffer.insert(buffer.length() - 2, ':')).toString();
		
		if (Resource.count != 0) {
			i += 1;
			DateState.counter = i;
		}
		
		return formatted;
	}
	
	/**
	 * Each character is XORed with one of five key characters picked by its index modulo 5, and
	 * the resulting string is interned.
	 */
	private static String decode(char[] chars) {
		int count = chars.length;
		
		for (int i = 0; count > i; i++) {
			char c = chars[i];
			int key;
			
			switch (i % 5) {
				case 0: key = '^';
					break;
				case 1: key = '^';
					break;
				case 2: key = '<';
					break;
				case 3: key = 'D';
					break;
				default: key = '_';
			}
			
			chars[i] = (char)(key ^ c);
		}
		
		return new String(chars).intern();
	}

	private static char[] toCharBuffer(String key) {
		char[] chars = key.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x5f;
		return chars;
	}
}
