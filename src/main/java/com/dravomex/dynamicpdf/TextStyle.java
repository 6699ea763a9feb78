package com.dravomex.dynamicpdf;

/**
 * The text style.
 */
public final class TextStyle extends Enums {

	public static final int VAR_REGULAR = 0;
	public static final int VAR_ITALIC = 1;
	public static final int VAR_BOLD = 2;
	public static final int VAR_BOLD_ITALIC = 3;

	/**
	 * the text style names.
	 */
	private static String[] names ={
		decrypt(toKeyChars("")),
		decrypt(toKeyChars("")),
		decrypt(toKeyChars("")),
		decrypt(toKeyChars(""))
		};

	public static final TextStyle REGULAR = new TextStyle(VAR_REGULAR);
	public static final TextStyle ITALIC = new TextStyle(VAR_ITALIC);
	public static final TextStyle BOLD = new TextStyle(VAR_BOLD);
	public static final TextStyle BOLD_ITALIC = new TextStyle(VAR_BOLD_ITALIC);

	/**
	 * Constructs a new text style.
	 *
	 * @param value the text style value.
	 */
	private TextStyle(int value){
		super(value);
	}

	/**
	 * Decrypts the given character array and interns the resulting String.
	 * @param keyChars the character array to decrypt.
	 * @return the string representation of <code>keyChars</code>.
	 */
	private static String decrypt(char[] keyChars){
		int length = keyChars.length;
		for (int i=0;length>i;i++){
			char c;
			switch (i%5){
				case 0: c=(char)(78^keyChars[i]); break;
				case 1: c=(char)(85^keyChars[i]); break;
				case 2: c=(char)(65^keyChars[i]); break;
				case 3: c=(char)(69^keyChars[i]); break;
				default: c=(char)(57^keyChars[i]); break;
			}
			keyChars[i]=c;
		}
		return new String(keyChars).intern();
	}

	/**
	 * Converts the given String to a char array.
	 * @param strChars the string to convert.
	 * @return a char array representation of <code>strChars</code>.
	 */
	private static char[] toKeyChars(String strChars){
		char[] keyChars = strChars.toCharArray();
		if (keyChars.length==1){
			keyChars[0]^=(char)57;
		}
		return keyChars;
	}
	
	/**
	 * Determines if the specified object is equal to this <code>TextStyle</code> object.
	 *
	 * @param obj the <code>TextStyle</code> object to compare.
	 * @return a <code>boolean</code> value indicating if the specified object equals this <code>TextStyle</code> object.
	 */
	@Override
	public boolean equals(final Object obj) {
		return (obj instanceof TextStyle) && (((TextStyle)obj).getValue()==this.getValue());
	}

	/**
	 * Gets a string representation of the text style.
	 *
	 * @return the string representation of the text style.
	 */
	@Override
	public String getName() {
		String name;
		switch (getValue()) {
			case VAR_REGULAR: name=names[3]; break;
			case VAR_ITALIC: name=names[2]; break;
			case VAR_BOLD: name=names[1]; break;
			case VAR_BOLD_ITALIC: name=names[0]; break;
			default: name=String.valueOf(getValue());
		}
		return name;
	}
	
	/**
	 * Gets a string representation of the text style.
	 *
	 * @return the string representation of the text style.
	 */
	@Override
	public String toString() {
		return getName();
	}

}
