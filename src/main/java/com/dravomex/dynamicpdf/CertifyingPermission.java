package com.dravomex.dynamicpdf;

public final class CertifyingPermission extends Enums {
	/** Contains a value that specifies no changes to the document are allowed. */
	public static final int VAR_NOCHANGESALLOWED = 1;
	/** Contains a value that specifies form filling is allowed. */
	public static final int VAR_ALLOWFORMFILLING = 2;
	/** Contains a value that specifies form filling and annotations are allowed. */
	public static final int VAR_ALLOWFORMFILLINGANDANNOTATION = 3;
	
	private static String[] names = {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
	};
	/** Specifies no changes to the document are allowed. */
	public final static CertifyingPermission NOCHANGESALLOWED = new CertifyingPermission(VAR_NOCHANGESALLOWED);
	/** Specifies form filling is allowed. */
	public final static CertifyingPermission ALLOWFORMFILLING = new CertifyingPermission(VAR_ALLOWFORMFILLING);
	/** Specifies form filling and annotations are allowed. */
	public final static CertifyingPermission ALLOWFORMFILLINGANDANNOTATION = new CertifyingPermission(VAR_ALLOWFORMFILLINGANDANNOTATION);

	public CertifyingPermission(int value) {super(value);}
	
	private static String decode(char[] arr) {
		for(int i = 0, len = arr.length; i < len; i++) {
			arr[i] ^= i % 5 == 0? 110 : 
			i % 5 == 1? 72 :
			i % 5 == 2? 72 :
			i % 5 == 3? 10 : 
			37;
		}
		return new String(arr).intern();
	}
	private static char[] toChars(String str) {
		char[] chars = str.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= 37;
		}
		return chars;
	}
	public boolean equals(Object test) {
		return test instanceof CertifyingPermission &&
			((CertifyingPermission)test).getValue() == getValue();
	}
	/** @return Name of the enumerated value. */
	public String getName() {
		String ret;
		switch(getValue()) {
			case VAR_NOCHANGESALLOWED: ret = names[0]; break;
			case VAR_ALLOWFORMFILLING: ret = names[1]; break;
			case VAR_ALLOWFORMFILLINGANDANNOTATION: ret = names[2]; break;
			default: ret = String.valueOf(getValue());
		}
		return ret;
	}
	public String toString() {return getName();}
}
