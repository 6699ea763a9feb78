package com.dravomex.dynamicpdf.xmp;

import com.dravomex.dynamicpdf.Enums;

/**
 * Defines the valid PDF/A file format standards.
 */
public final class PdfAStandard extends Enums {

	/**
	 * Convert object to string representation.
	 * @return Name of the standard.
	 */
	@Override
    public String toString(){
		return getName();
	}
	/**
	 * Compares two standards by their values.
	 * @return True if the object is a PdfAStandard with the same value.
	 */
	@Override
	public boolean equals(Object obj){
		if(obj instanceof PdfAStandard && ((PdfAStandard)obj).getValue() == this.getValue()) {
			return true;
		} else {
			return false;
		}
	}

	private PdfAStandard(int value){
		super(value);
	}

	@Override
	public String getName(){
		String result;
		switch(this.getValue()){
			case   VAR_PDF_A_1a_2005 : result = label;
				break;
			case   VAR_PDF_A_1b_2005 : result = label;
				break;
			default : result = String.valueOf(this.getValue());
		}
		return result;
	}

	private static String label = decode(toChars(""));

	/**
	* Represents the PDF/A-1a:2005 file format standard.
	*/
	public static final PdfAStandard PDF_A_1a_2005 = new PdfAStandard(0);
	/**
	 * Represents the PDF/A-1b:2005 file format standard.
	 */
	public static final PdfAStandard PDF_A_1b_2005 = new PdfAStandard(1);
	public static final int VAR_PDF_A_1a_2005 = 0;
	public static final int VAR_PDF_A_1b_2005 = 1;

	private static String decode(final char[] encr){
  		int len = encr.length;
  		int[] keys = {28, 35, 115, 123, 76};
  		for(int i=0; i<len; ++i){
  			char ec = encr[i];
  			char res = (char)(keys[i%keys.length] ^ ec);
  			encr[i] = res;
  		}
  		return (new String(encr)).intern();
  	}
  	
  	private static char[] toChars(final String text){
  		char[] ret = text.toCharArray();
  		int fix = 76;
  		if(ret.length == 1) {
  			ret[0] = (char)(fix^ret[0]);
  		}
  		return ret;
  	}
}
