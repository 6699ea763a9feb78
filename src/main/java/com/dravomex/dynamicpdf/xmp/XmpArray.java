package com.dravomex.dynamicpdf.xmp;

import com.dravomex.dynamicpdf.DateFormatKt;
import com.dravomex.dynamicpdf.XmlEscaper;

import java.util.Date;

/**
 * Represents an XMP array data type.
 */
public class XmpArray extends XmpCollection {

	private XmpOption type;
	private String[] items;
	private int count = 0;
	
	private void ensureCapacity(int size){
	      int fl = items.length-count;
		  if(fl < size) {  
	         String[] newItems = new String[items.length * 2];
	         System.arraycopy(items, 0, newItems, 0, items.length);
	         items = newItems;
	      }
	}
	
	private void writeItems(XmpWriter xmpWriter){
		int i = 0;
		if(XmpDataType.guard != 0 || i < count){  
	      do {
	         xmpWriter.draw(names[6]);
	         xmpWriter.draw(XmlEscaper.escape(items[i]));
	         xmpWriter.draw(names[7]);
	         i++;
	      } while (i < count);
		}
	}

	/**
	 * Initializes new instance of the XmpArray class.
	 */
	XmpArray(XmpOption type){
		this.type = type;
	}
	
	/**
	 * Adds element to the array that is represented by the XmpArray object.
	 * @param value String that represents object value.
	 */
	public void add(String value){
		if(items == null) {
	    	  items = new String[1];
	    }
		ensureCapacity(1);
	    items[count++] = value; 
	}
	
	/**
	 * Adds element to the array that is represented by the XmpArray object.
	 * @param value Date that represents object value.
	 */
	public void add(Date value){
		if(items == null) {
	    	 items = new String[1];
	    }
		ensureCapacity(1);
		items[count++] = DateFormatKt.w3cDate(value);
	}
	
	/**
	 * Draws this object.
	 * @param xw Instance of XmpWriter that prepares XMP data for rendering.
	 */
	@Override
	public void draw(XmpWriter xw) {
		if(items != null){
			int i = type.getValue();
			switch(i){
				case 0 : 
					xw.draw(names[5]);
					writeItems(xw);
					xw.draw(names[4]);
					if(XmpDataType.guard == 0) {
						return;
					}
					// falls through
				case 1 : 
					xw.draw(names[2]);
					writeItems(xw);
					xw.draw(names[1]);
					if(XmpDataType.guard == 0) {
						return;
					}
					break;
				case 2 :
					break;
				default : return;
			}
			xw.draw(names[0]);
			writeItems(xw);
			xw.draw(names[3]);
		}
	}
	
	/**
	 * Gets number of items in the array that is represented by the XmpArray object.
	 * @return Number of items in the array that is represented by the XmpArray object.
	 */
	@Override
	public int getSize() { 
		  return count; 
	}
	
	/**
	 * Gets number of items in the array that is represented by the XmpArray object.
	 * @return Number of items in the array that is represented by the XmpArray object.
	 */
	@Override
	public int size() { 
		return count; 
	}
	private static String[] names = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

	private static String decode(final char[] encr){
  		int len = encr.length;
  		int[] keys = {23, 91, 18, 76, 127};
  		for(int i=0; i<len; ++i){
  			char ec = encr[i];
  			char res = (char)(keys[i%keys.length] ^ ec);
  			encr[i] = res;
  		}
  		return (new String(encr)).intern();
  	}
  	
  	private static char[] toChars(final String text){
  		char[] ret = text.toCharArray();
  		int fix = 127;
  		if(ret.length == 1) {
  			ret[0] = (char)(fix^ret[0]);
  		}
  		return ret;
  	}
}
