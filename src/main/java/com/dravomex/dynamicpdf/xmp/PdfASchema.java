package com.dravomex.dynamicpdf.xmp;

/**
 * Represents PDF/A schema object:
 * <example of an algorithm>
 * <pre>
 * PdfASchema pdfaSchema = new PdfASchema(PdfAStandard.PDF_A_1b_2005);
 * </pre>
 * </example>
 */
public class PdfASchema extends XmpSchema {

	private PdfAStandard standard = PdfAStandard.PDF_A_1b_2005;
	private static String[] names = { decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")) };
	
	private static String decode(final char[] encr){
  		int len = encr.length;
  		int[] keys = {123, 76, 112, 16, 26};
  		for(int i=0; i<len; ++i){
  			char ec = encr[i];
  			char res = (char)(keys[i%keys.length] ^ ec);
  			encr[i] = res;
  		}
  		return (new String(encr)).intern();
  	}
  	
  	private static char[] toChars(final String text){
  		char[] ret = text.toCharArray();
  		int fix = 26;
  		if(ret.length == 1) {
  			ret[0] = (char)(fix^ret[0]);
  		}
  		return ret;
  	}

	/**
	 * Initializes new instance of the PdfASchema:
	 * <example of an algorithm>
	 * <pre>
	 * PdfASchema pdfaSchema = new PdfASchema(PdfAStandard.PDF_A_1b_2005);
	 * </pre>
	 * </example>
	 * @param standard Type of PDF/A to be applied
	 */
	public PdfASchema(PdfAStandard standard){
		this.standard = standard;
	}
	
	/**
     * Marks this schema as a PDF/A schema.
     * @return Always true.
     */
    @Override
    public boolean isPdfASchema(){
		return true;
	}

	/**
	 * Gets the type of PDF/A schema.
	 * @return The PDF/A standard applied by this schema.
	 */
	public PdfAStandard getStandard() {
		return standard;
	}

	/**
	 * Draws this object.
	 * @param xw Instance of XmpWriter that prepares XMP data for rendering.
	 */
	@Override
	protected void draw(XmpWriter xw) {
		xw.beginDescription(names[4], names[0], " ");
		if(standard == PdfAStandard.PDF_A_1a_2005){
			xw.draw(names[3]);
			xw.draw(names[1]);
			if(XmpDataType.guard != 0) {
				xw.draw(names[3]);
				xw.draw(names[2]);
			}
		}else{
			xw.draw(names[3]);
			xw.draw(names[2]);
		}
		xw.endDescription();
	}
}
