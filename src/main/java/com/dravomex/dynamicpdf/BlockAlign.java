package com.dravomex.dynamicpdf;

/**
Specifies how to align a block of text within its area.

<ul>
 <li>"before" 	Places the first line of the text box at the start of the row.</li>
<li>"middle" 	Places the middle of the text box at the vertical middle of the row.</li>
<li>"after" 	Places the last line of the text box at the end of the row.</li>
<li>"justify" 	Justifies the text box vertically.</li>
</ul>

*/

public class BlockAlign extends Enums {
	
	
	/**
	Places the first line of a text box at the start of the row.
	**/
	public final static int VAR_BEFORE = 0;
	
	/**
	Places the middle of the text box at the vertical middle of the row.
	**/
	public final static int VAR_MIDDLE = 1;
	
	/**
	Places the last line of the text box at the end of the row.
	**/
	public final static int VAR_AFTER = 2;
	
	/**
	Justifies the text box vertically.
	**/
	public final static int VAR_JUSTIFY = 3;
	
	private static String[] strings = {
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars("")),
		decryptString(toXorChars(""))
	};
	/**
	Places the first line of a text box at the start of the row.
	**/
	public final static BlockAlign BEFORE = new BlockAlign(0);
	/**
	Places the middle of the text box at the vertical middle of the row.
	**/
	public final static BlockAlign MIDDLE = new BlockAlign(1);
	/**
	Places the last line of the text box at the end of the row.
	**/
	public final static BlockAlign AFTER = new BlockAlign(2);
	/**
	Justifies the text box vertically.
	**/
	public final static BlockAlign JUSTIFY = new BlockAlign(3);
	
	private BlockAlign(int value) {
		super(value);
		return;
	}
	
	private static String decryptString(char[] chars) {
		int length = chars.length;
		for (int i=0; length>i; i++) {
			chars[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 120 : 77 : 65 : 126 : 73;

		}
		return (new String(chars)).intern();
	}
	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length > 0) chars[0] ^= (chars.length == 1 ? 120 : 0);
		return chars;
	}
	@Override
	public boolean equals(Object object) {
		return object instanceof BlockAlign && ((BlockAlign)object).getValue()==this.getValue();
	}
	@Override
	public String getName() {
	String result;
		switch (this.getValue()) {
			case 0 : result=strings[2]; break;
			case 1 : result=strings[0]; break;
			case 2 : result=strings[3]; break;
			case 3 : result=strings[1]; break;
			default : result=String.valueOf(this.getValue());
		}
	return result;
	}
	@Override
	public String toString() {
	return this.getName();
	}
}
