/*
 * Holds one page width, height and unit and writes them into an XMP packet through an XmpWriter.
 * Values come either from the three-argument constructor, which XmpWriter.getLargestPageSize uses,
 * or from the package-private setters after the no-argument constructor. draw opens a description,
 * writes width, height and unit, each framed by two table entries, and then writes a closing
 * entry.
 */
package com.dravomex.dynamicpdf.xmp;

public class XmpPageSize extends XmpDataType {

	private float width;
	private float height;
	private String unit;

	void setWidth(float width) {
		this.width = width;
	}

	void setUnit(String unit) {
		this.unit = unit;
	}

	void setHeight(float height) {
		this.height = height;
	}

	XmpPageSize() {

	}

	XmpPageSize(float width, float height, String unit) {
		this.width = width;
		this.height = height;
		this.unit = unit;
	}

	@Override
	public void draw(XmpWriter writer) {
		writer.beginDescription(strings[6], strings[8]);
		// Floats are concatenated through Float.toString, so a width of 612 is written as "612.0".
		writer.draw(strings[2] + width + strings[7]);
		writer.draw(strings[0] + height + strings[4]);
		writer.draw(strings[3] + unit + strings[1]);
		// The description is closed with strings[5] directly rather than through endDescription,
		// so no newline follows it here.
		writer.draw(strings[5]);

	}

	public float getHeight() {
		return this.height;
	}

	public String getUnit() {
		return this.unit;
	}

	public float getWidth() {
		return this.width;
	}

	private static String[] strings = { decrypt(toChars("")), //0
			decrypt(toChars("")), //1
			decrypt(toChars("")), //2
			decrypt(toChars("")), //3
			decrypt(toChars("")), //4
			decrypt(toChars("")), //5
			decrypt(toChars("")), //6
			decrypt(toChars("")), //7
			decrypt(toChars("")) }; //8
	
	private static char[] toChars(String str) {
		char[] charArray = str.toCharArray();
		if(charArray.length == 1){
			charArray[0] ^= (char)37;
		}
		return charArray;
	}
		
	/**
	 * Each char is XORed in place with one of five key chars chosen by its index mod 5, for
	 * example index 7 uses 'v', and the result is interned.
	 */
	private static String decrypt(char[] strChars) {
		for (int i = 0, j = strChars.length; j > i; ++i) {
			char c = strChars[i];
			int key;
			switch (i % 5) {
			case 0:
				key = (int) '\'';
				break;
			case 1:
				key = (int) '*';
				break;
			case 2:
				key = (int) 'v';
				break;
			case 3:
				key = (int) 'o';
				break;
			default:
				key = (int) '%';
				break;
			}
			strChars[i] = (char) (c ^ key);
		}
		return (new java.lang.String(strChars)).intern();
	}
}
