package com.dravomex.dynamicpdf;

/**
 * The text rendering mode.
 */
public final class TextRenderingMode extends Enums {

	//the text rendering mode is to fill
	public static final int VAR_FILL = 0;
	//the text rendering mode is to stroke
	public static final int VAR_STROKE = 1;
	//the text rendering mode is to fill and stroke
	public static final int VAR_FILL_AND_STROKE = 2;
	//the text rendering mode is invisible
	public static final int VAR_INVISIBLE = 3;

	/**
	 * the text rendering names.
	 */
	private static String[] names ={
		decrypt(toKeyChars("")),
		decrypt(toKeyChars("")),
		decrypt(toKeyChars("")),
		decrypt(toKeyChars(""))
		};


	//the text rendering mode is to fill
	public static final TextRenderingMode FILL = new TextRenderingMode(VAR_FILL);
	//the text rendering mode is to stroke
	public static final TextRenderingMode STROKE = new TextRenderingMode(VAR_STROKE);
	//the text rendering mode is to fill and stroke
	public static final TextRenderingMode FILL_AND_STROKE = new TextRenderingMode(VAR_FILL_AND_STROKE);
	//the text rendering mode is invisible
	public static final TextRenderingMode INVISIBLE = new TextRenderingMode(VAR_INVISIBLE);

	/**
	 * Constructs a new text rendering mode.
	 *
	 * @param value the text rendering mode value.
	 */
	private TextRenderingMode(int value){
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
				case 0: c=(char)(50^keyChars[i]); break;
				case 1: c=(char)(64^keyChars[i]); break;
				case 2: c=(char)(113^keyChars[i]); break;
				case 3: c=(char)(65^keyChars[i]); break;
				default: c=(char)(28^keyChars[i]); break;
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
			keyChars[0]^=(char)28;
		}
		return keyChars;
	}

	/**
	 * Determines if the specified object is equal to this <code>TextRenderingMode</code> object.
	 *
	 * @param obj the <code>TextRenderingMode</code> object to compare.
	 * @return a <code>boolean</code> value indicating if the specified object equals this <code>TextRenderingMode</code> object.
	 */
	@Override
	public boolean equals(final Object obj) {
		return (obj instanceof TextRenderingMode) && (((TextRenderingMode)obj).getValue()==this.getValue());
	}

	/**
	 * Gets a string representation of the text rendering mode.
	 *
	 * @return the string representation of the text rendering mode.
	 */
	@Override
	public String getName() {
		String name;
		switch (getValue()) {
			case VAR_FILL: name=names[3]; break;
			case VAR_STROKE: name=names[2]; break;
			case VAR_FILL_AND_STROKE: name=names[1]; break;
			case VAR_INVISIBLE: name=names[0]; break;
			default: name=String.valueOf(getValue());
		}
		return name;
	}

	/**
	 * Gets a string representation of the text rendering mode.
	 *
	 * @return the string representation of the text rendering mode.
	 */
	@Override
	public String toString() {
		return getName();
	}

}
