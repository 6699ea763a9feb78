package com.dravomex.dynamicpdf.xmp;

import com.dravomex.dynamicpdf.XmlEscaper;

import java.util.ArrayList;

/**
 * Represents an XMP language alternative data type.
 */
public class XmpLangAltList extends XmpCollection{
	
	private String defaultValue = "";
	private ArrayList entries;
	
	private static String[] names = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

	private static String decode(final char[] encr){
  		int len = encr.length;
  		int[] keys = {55, 59, 108, 11, 48};
  		for(int i=0; i<len; ++i){
  			char ec = encr[i];
  			char res = (char)(keys[i%keys.length] ^ ec);
  			encr[i] = res;
  		}
  		return (new String(encr)).intern();
  	}
  	
  	private static char[] toChars(final String text){
  		char[] ret = text.toCharArray();
  		int fix = 48;
  		if(ret.length == 1) {
  			ret[0] = (char)(fix^ret[0]);
  		}
  		return ret;
  	}

	/**
	 * Initializes new instance of the class XmpLangAltList.
	 */
	XmpLangAltList(){}
	
	/**
	 * Adds new entry to the list of language alternatives (that is represented by the XmpLangAltList object).
	 * @param language ID matching IETF's BCP 47, Tags for Identifying Languages.
	 * @param value Language alternative description for object.
	 */
	public void addLang(String language, String value){
		if(entries == null) {
			entries = new ArrayList();
		}
		entries.add(new LangAltEntry(language, value));
	}
	
	/**
	 * Draws this object.
	 * @param xw Instance of XmpWriter that prepares XMP data for rendering.
	 */
	@Override
	public void draw(XmpWriter xw) {
		xw.draw(names[4]);
		if(defaultValue.equals("") && xw.getTitle() != null){
			defaultValue = xw.getTitle();
		}
		xw.draw(new StringBuffer().append(names[3]).append(XmlEscaper.escape(defaultValue)).append(names[2]).toString());
		if(entries != null){
			int idx = 0;
			if(XmpDataType.guard != 0 || idx < entries.size()){
			  do {
				  LangAltEntry entry = (LangAltEntry)entries.get(idx);
				  xw.draw(new StringBuffer().append(names[0]).append(entry.getLanguage()).append(names[5]).append(XmlEscaper.escape(entry.getValue())).append(names[2]).toString());
					idx++;
			  } while (idx < entries.size());
			}
		}
		xw.draw(names[1]);
	}
	
	/**
	 * Gets number of entries in the list of language alternatives, that is in the XmpLangAltList object.
	 * @return Number of entries in the list of alternative languages.
	 */
	@Override
	public int getSize() {
		return entries == null ? 0 : entries.size();
	}
	
	public void setDefault(String value){
		defaultValue = value;
	}

	@Override
	public int size() {
		return entries == null ? 0 : entries.size();
	}
}
