package com.dravomex.dynamicpdf;

/**
Specifies the style of a border.
*/

public class BorderStyleAttribute extends Enums {
	
	
	/**
	Sets the border style to 'none'.
	**/
	public final static int VAR_NONE = 0;
	
	/**
	Sets the border style to 'hidden'.
	**/
	public final static int VAR_HIDDEN = 1;
	
	/**
	Sets the border style as a series of dots.
	**/
	public final static int VAR_DOTTED = 2;
	
	/**
	Sets the border style as a series of dashes.
	**/
	public final static int VAR_DASHED = 3;
	
	/**
	Sets the border style to a solid line.
	**/
	public final static int VAR_SOLID = 4;
	
	/**
	Sets the border style to a double line.
	**/
	public final static int VAR_DOUBLE = 5;
	
	/**
	Sets the border style to a three-dimensional grooved look.
	**/
	public final static int VAR_GROOVE = 6;
	
	/**
	Sets the border style to a three-dimensional ridged look.
	**/
	public final static int VAR_RIDGE = 7;
	
	/**
	Sets the border style to a three-dimensional inset look.
	**/
	public final static int VAR_INSET = 8;
	
	/**
	Sets the border style to a three-dimensional outset look.
	**/
	public final static int VAR_OUTSET = 9;
	
	private static String[] strings = {
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars(""))
	};
	/**
	Sets the border style to 'none'.
	**/
	public final static BorderStyleAttribute NONE = new BorderStyleAttribute(0);
	/**
	Sets the border style to 'hidden'.
	**/
	public final static BorderStyleAttribute HIDDEN = new BorderStyleAttribute(1);
	/**
	Sets the border style as a series of dots.
	**/
	public final static BorderStyleAttribute DOTTED = new BorderStyleAttribute(2);
	/**
	Sets the border style as a series of dashes.
	**/
	public final static BorderStyleAttribute DASHED = new BorderStyleAttribute(3);
	/**
	Sets the border style to a solid line.
	**/
	public final static BorderStyleAttribute SOLID = new BorderStyleAttribute(4);
	/**
	Sets the border style to a double line.
	**/
	public final static BorderStyleAttribute DOUBLE = new BorderStyleAttribute(5);
	/**
	Sets the border style to a three-dimensional grooved look.
	**/
	public final static BorderStyleAttribute GROOVE = new BorderStyleAttribute(6);
	/**
	Sets the border style to a three-dimensional ridged look.
	**/
	public final static BorderStyleAttribute RIDGE = new BorderStyleAttribute(7);
	/**
	Sets the border style to a three-dimensional inset look.
	**/
	public final static BorderStyleAttribute INSET = new BorderStyleAttribute(8);
	/**
	Sets the border style to a three-dimensional outset look.
	**/
	public final static BorderStyleAttribute OUTSET = new BorderStyleAttribute(9);
	
	private BorderStyleAttribute(int value) {
		super(value);
		return;
	}
	
	private static String decryptString(char[] chars) {
		int length = chars.length;
		for (int i=0; length>i; i++) {
			chars[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 20 : 44 : 120 : 73 : 92;

		}
		return (new String(chars)).intern();
	}
	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length > 0) chars[0] ^= (chars.length == 1 ? 20 : 0);
		return chars;
	}
	@Override
	public boolean equals(Object object) {
		return object instanceof BorderStyleAttribute && ((BorderStyleAttribute)object).getValue()==this.getValue();
	}
	@Override
	public String getName() {
	String result;
		switch (this.getValue()) {
			case 0 : result=strings[1]; break;
			case 1 : result=strings[7]; break;
			case 2 : result=strings[0]; break;
			case 3 : result=strings[8]; break;
			case 4 : result=strings[6]; break;
			case 5 : result=strings[3]; break;
			case 6 : result=strings[2]; break;
			case 7 : result=strings[5]; break;
			case 8 : result=strings[4]; break;
			case 9 : result=strings[9]; break;
			default : result=String.valueOf(this.getValue());
		}
	return result;
	}
	@Override
	public String toString() {
	return this.getName();
	}
}
