package com.dravomex.dynamicpdf;

/**
 * The vertical alignment.
 */
public final class VAlign extends Enums {
	
	//top vertical alignment
	public static final int VAR_TOP = 1;
	//center vertical alignment
	public static final int VAR_CENTER = 2;
	//bottom vertical alignment
	public static final int VAR_BOTTOM = 3;
	
	/**
	 * the vertical alignment names.
	 */
	private static String[] names ={
		decrypt(toKeyChars("")),
		decrypt(toKeyChars("")),
		decrypt(toKeyChars(""))
		};
	
	//top vertical alignment
	public static final VAlign TOP = new VAlign(VAR_TOP);
	//center vertical alignment
	public static final VAlign CENTER = new VAlign(VAR_CENTER);
	//bottom vertical alignment
	public static final VAlign BOTTOM = new VAlign(VAR_BOTTOM);
	
	/**
	 * Constructs a new vertical alignment.
	 * @param value the vertical alignment value.
	 */
	private VAlign(int value){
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
				case 0: c=(char)(110^keyChars[i]); break;
				case 1: c=(char)(53^keyChars[i]); break;
				case 2: c=(char)(83^keyChars[i]); break;
				case 3: c=(char)(84^keyChars[i]); break;
				default: c=(char)(114^keyChars[i]); break;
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
			keyChars[0]^=(char)114;
		}
		return keyChars;
	}
	
	/**
	 * Determines if the specified object is equal to the <code>VAlign</code> object.
	 * @param obj the <code>VAlign</code> object to compare.
	 * @return whether the specified object is equal to the <code>VAlign</code> object.
	 */
	@Override
	public boolean equals(final Object obj){
		return (obj instanceof VAlign) && (((VAlign)obj).getValue()==this.getValue());
	}
	
	/**
	 * Gets a string representation of the vertical alignment.
	 * @return the string representation of the vertical alignment.
	 */
	@Override
	public String getName() {
		String name;
		switch (getValue()){
			case VAR_TOP: name=names[0]; break;
			case VAR_CENTER: name=names[2]; break;
			case VAR_BOTTOM: name=names[1]; break;
			default: name = String.valueOf(getValue());
		}
		return name;
	}
	
	/**
	 * Gets a string representation of the vertical alignment.
	 * @return the string representation of the vertical alignment.
	 */
	@Override
	public String toString(){
		return getName();
	}
	
}
