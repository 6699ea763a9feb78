package com.dravomex.dynamicpdf.xmp;

import com.dravomex.dynamicpdf.XmlEscaper;

import java.net.URL;

/**
 * Represents XMP Rights Management schema.
 */
public class RightsManagementSchema extends XmpSchema {

	private URL certificate;
	private CopyrightStatus status = CopyrightStatus.UNKNOWN;
	private XmpArray owner;
	private XmpLangAltList usageTerms;
	private URL webStatement;

	private static String[] names = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
	
	private static String decode(final char[] encr){
  		int len = encr.length;
  		int[] keys = {50, 5, 36, 33, 90};
  		for(int i=0; i<len; ++i){
  			char ec = encr[i];
  			char res = (char)(keys[i%keys.length] ^ ec);
  			encr[i] = res;
  		}
  		return (new String(encr)).intern();
  	}
  	
  	private static char[] toChars(final String text){
  		char[] ret = text.toCharArray();
  		int fix = 90;
  		if(ret.length == 1) {
  			ret[0] = (char)(fix^ret[0]);
  		}
  		return ret;
  	}
	
	/**
	 * Draws this object.
	 * @param xw Instance of XmpWriter that prepares XMP data for rendering.
	 */
	@Override
    protected void draw(XmpWriter xw){
		xw.beginDescription(names[6], names[9], " ");
		if(certificate != null) {
			xw.draw(new StringBuffer().append(names[4]).append(XmlEscaper.escape(certificate.toString())).append(names[1]).toString());
		}
		if(status != CopyrightStatus.UNKNOWN) {
			xw.draw(names[11]);
			if(status == CopyrightStatus.COPYRIGHTED) {
				xw.draw(true);
				if(XmpDataType.guard != 0) {
					xw.draw(false);	
				}
			}else {
				xw.draw(false);
			}
			xw.draw(names[3]);
		}
		if(owner != null){
			xw.draw(names[10]);
			owner.draw(xw);
			xw.draw(names[7]);
		}
		if(usageTerms != null){
			xw.draw(names[5]);
			usageTerms.draw(xw);
			xw.draw(names[2]);
		}
		if(webStatement != null) {
			xw.draw(new StringBuffer().append(names[8]).append(XmlEscaper.escape(webStatement.toString())).append(names[0]).toString());
		}
		xw.endDescription();
	}
	
	/**
	 * Gets url to a rights management certificate.
	 * @return URL that points to an external rights-management certificate.
	 */
	public URL getCertificate(){
		return certificate;
	}
	
	/**
	 * Returns if the marked property is set true.
	 * @return True if the copyright status is COPYRIGHTED; otherwise false.
	 */
	public boolean getMarked(){
		return (status == CopyrightStatus.COPYRIGHTED);
	}

	/**
	 * Gets the copyright status.
	 * @return The current CopyrightStatus.
	 */
	public CopyrightStatus getMarked2(){
		return status;
	}
	
	/**
	 * Contains the name of owner.
	 * @return XmpArray that holds the owners.
	 */
	public XmpArray getOwner(){
		if(owner == null) {
			owner = new XmpArray(XmpOption.MEDIUM);
		}
		return owner;
	}
	
	/**
	 * Contains the text alternatives that describe the copyright and terms of usage.
	 * @return XmpLangAltList that represents list of language alternatives.
	 */
	public XmpLangAltList getUsageTerms(){
		if(usageTerms == null) {
			usageTerms = new XmpLangAltList();
		}
		return usageTerms;
	}
	
	/**
	 * Gets web address that describes the copyright and terms of usage.
	 * @return URL that points to a web statement describing the copyright terms and usage for this object.
	 */
	public URL getWebStatemet(){
		return webStatement;
	}
	
	/** 
	* Sets url to a rights management certificate.
	* @param value URL that points to an external rights-management certificate.
	*/
	public void setCertificate(URL value){
		certificate = value;
	}
	
	/**
	 * Sets if the marked property is set true.
	 * @param value True, to mark copyright status; false, to mark copyright status as free of copyright.
	 */
	public void setMarked(boolean value){
		if(value) {
			status = CopyrightStatus.COPYRIGHTED;
			if(XmpDataType.guard == 0) {
				return;
			}
		}
		status = CopyrightStatus.PUBLICDOMAIN;
	}

	/**
	 * Sets the copyright status.
	 * @param value The new CopyrightStatus.
	 */
	public void setMarked2(CopyrightStatus value){
		status = value;
	}
	
	/**
	 * Sets web address that describes the copyright and terms of usage.
	 * @param value URL that points to a web statement describing the copyright terms and usage for this object.
	 */
	public void setWebStatemet(URL value){
		webStatement = value;
	}
}
