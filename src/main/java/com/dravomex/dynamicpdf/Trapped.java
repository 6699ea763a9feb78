package com.dravomex.dynamicpdf;

/**
 * whether the document has been modified to include trapping information.
 */
public class Trapped extends Enums {

	//the trapping status is unknown.
	public static final int VAR_UNKNOWN = 0;
	//the document has been trapped.
	public static final int VAR_TRUE = 1;
	//the document has not been trapped.
	public static final int VAR_FALSE = 2;

	/**
	 * the trapping status names.
	 */
	private static String[] names ={
		decrypt(toKeyChars("")),
		decrypt(toKeyChars("")),
		decrypt(toKeyChars(""))
		};


	/**
	 * Unknown trapping status, which may have be trapped.
	 */
	public static final Trapped UNKNOWN = new Trapped(VAR_UNKNOWN);

	/**
	 * Document trapped status, which has been trapped.
	 */
	public static final Trapped TRUE = new Trapped(VAR_TRUE);

	/**
	 * Document trapped status, which has not been trapped.
	 */
	public static final Trapped FALSE = new Trapped(VAR_FALSE);

	/**
	 * Constructs a new trapping status.
	 *
	 * @param value the trapping status value.
	 */
	private Trapped(final int value){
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
				case 0: c=(char)(33^keyChars[i]); break;
				case 1: c=(char)(99^keyChars[i]); break;
				case 2: c=(char)(1^keyChars[i]); break;
				case 3: c=(char)(98^keyChars[i]); break;
				default: c=(char)(115^keyChars[i]); break;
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
			keyChars[0]^=(char)115;
		}
		return keyChars;
	}

	/**
	 * Determines if the specified object is equal to this <code>Trapped</code> object.
	 *
	 * @param obj the <code>Trapped</code> object to compare.
	 * @return a <code>boolean</code> value indicating if the specified object equals the <code>Trapped</code> object.
	 */
	@Override
	public boolean equals(final Object obj){
		return (obj instanceof Trapped) && (((Trapped)obj).getValue()==this.getValue());
	}

	/**
	 * Gets a string representation of the Trapped.
	 * @return the string representation of the Trapped.
	 */
	@Override
	public String getName() {
		String name;
		switch (getValue()){
			case VAR_UNKNOWN: name=names[2]; break;
			case VAR_TRUE: name=names[0]; break;
			case VAR_FALSE: name=names[1]; break;
			default: name = String.valueOf(getValue());
		}
		return name;
	}

	/**
	 * Gets a string representation of the Trapped value.
	 * @return the string representation of the Trapped value.
	 */
	@Override
	public String toString(){
		return getName();
	}

}
