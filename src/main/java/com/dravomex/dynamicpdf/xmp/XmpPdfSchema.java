package com.dravomex.dynamicpdf.xmp;

import com.dravomex.dynamicpdf.XmlEscaper;

class XmpPdfSchema extends XmpSchema {
	@Override
	protected void draw(XmpWriter writer) {

		writer.beginDescription(strings[3], strings[4], " ");

		if (writer.getKeywords() != null) {
			writer.draw(strings[0]
					+ XmlEscaper.escape(writer.getKeywords()) + strings[6]);
		}

		writer.draw(strings[7] + writer.getPdfVersion()
				+ strings[2]);

		writer.draw(strings[5]
				+ XmlEscaper.escape(writer.getProducer()) + strings[1]);

		writer.endDescription();

	}

	private static String[] strings = {

	decrypt(toChars("")), //0

			decrypt(toChars("")), //1

			decrypt(toChars("")), //2

			decrypt(toChars("")), //3

			decrypt(toChars("")), //4

			decrypt(toChars("")), //5

			decrypt(toChars("")), //6

			decrypt(toChars("")) }; //7
	
	private static char[] toChars(String str) {
		char[] charArray = str.toCharArray();
		if(charArray.length == 1){
			charArray[0] ^= (char)58;
		}
		return charArray;
	}
		
	private static String decrypt(char[] strChars) {
		for (int i = 0, j = strChars.length; j > i; ++i) {
			char c = strChars[i];
			int key;
			switch (i % 5) {
			case 0:
				key = (int) '\u0004';
				break;
			case 1:
				key = (int) '\u000e';
				break;
			case 2:
				key = (int) '\u0011';
				break;
			case 3:
				key = (int) '@';
				break;
			default:
				key = (int) ':';
				break;
			}
			strChars[i] = (char) (c ^ key);
		}
		return (new java.lang.String(strChars)).intern();
	}

}
