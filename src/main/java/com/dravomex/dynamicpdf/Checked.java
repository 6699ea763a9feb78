package com.dravomex.dynamicpdf;

public class Checked extends Enums {
	/** Contains a value that specifies that the field is selected. */
	public static final int VAR_ON = 0;
	/** Contains a value that specifies that the field is not selected. */
	public static final int VAR_OFF = 1;
	/** Contains a value that specifies that the field is in the neutral state. */
	public static final int VAR_NEUTRAL = 2;
	
	private static String[] names = {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
	};
	/** Specifies the field is selected. */
	public final static Checked ON = new Checked(VAR_ON);
	/** Specifies the field is not selected. */
	public final static Checked OFF = new Checked(VAR_OFF);
	/** Specifies the field is in the neutral state. */
	public final static Checked NEUTRAL = new Checked(VAR_NEUTRAL);

	private Checked(int value) {super(value);}
	
	private static String decode(char[] arr) {
		for(int i = 0, len = arr.length; i < len; i++) {
			arr[i] ^= i % 5 == 0? 52 : 
			i % 5 == 1? 81 :
			i % 5 == 2? 121 :
			i % 5 == 3? 88 : 
			118;
		}
		return new String(arr).intern();
	}
	private static char[] toChars(String str) {
		char[] chars = str.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= 118;
		}
		return chars;
	}
	public boolean equals(Object test) {
		return test instanceof Checked &&
			((Checked)test).getValue() == getValue();
	}
	/** @return Name of the enumerated value. */
	public String getName() {
		String ret;
		switch(getValue()) {
			case VAR_ON: ret = names[2]; break;
			case VAR_OFF: ret = names[1]; break;
			case VAR_NEUTRAL: ret = names[0]; break;
			default: ret = String.valueOf(getValue());
		}
		return ret;
	}
	public String toString() {return getName();}
}
