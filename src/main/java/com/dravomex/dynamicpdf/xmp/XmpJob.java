package com.dravomex.dynamicpdf.xmp;

import com.dravomex.dynamicpdf.XmlEscaper;

import java.net.URL;

/**
 * Represents collection of information about cooperating jobs.
 */
public class XmpJob extends XmpCollection{

	private String[] values;
	private int count = 0;

	
	private void ensureCapacity(int size){
	      int fl = values.length-count;
		  if(fl < size) {
		     String[] newItems = new String[values.length * 2];
		     System.arraycopy(values, 0, newItems, 0, values.length);
		     values = newItems;
		  }
	}
	
	private void writeEntries(XmpWriter xmpWriter){
		int i=0;
		int j=0;
		if(XmpDataType.guard != 0 || j < size()){
		  do {
			  xmpWriter.draw(names[4]);
			  xmpWriter.draw(new StringBuffer().append(names[2]).append(XmlEscaper.escape(values[i++])).append(names[6]).toString());
			  xmpWriter.draw(new StringBuffer().append(names[0]).append(XmlEscaper.escape(values[i++])).append(names[1]).toString());
			  xmpWriter.draw(new StringBuffer().append(names[8]).append(XmlEscaper.escape(values[i++])).append(names[3]).toString());
			  xmpWriter.draw(names[7]);
			  xmpWriter.draw(names[5]);
			  j++;
		  } while (j < size());
		}
	}
	
	
	/**
	 * Initializes new instance of the XmpJob class.
	 */
	XmpJob(){}	
	
	/**
	 * Adds job entry to collection (that is represented by the XmpJob object).
	 * @param name Name of the job.
	 * @param id Id of the job as used by the job management system.
	 * @param url Link to to the job definition as maintained by the job-tracking system.
	 */
	public void add(String name, String id, URL url){
		if(values == null) {
	    	 values = new String[3];
	    }
		ensureCapacity(3);
		values[count++] = name;
	    values[count++] = id;
	    if(url != null){
	    	values[count++] = url.toString();
	    	if(XmpDataType.guard == 0) {
	    		return;
	    	}
	    }
	    values[count++] = "";
	}

	/**
	 * Draws this object.
	 * @param xw Instance of XmpWriter that prepares XMP data for rendering.
	 */
	@Override
	public void draw(XmpWriter xw) {
		if(values != null){
			xw.draw(names[9]);
			writeEntries(xw);
			xw.draw(names[10]);
		}
	}

	/**
	 * Gets number of entries in job collection.
	 * @return Number of entries in job collection.
	 */
	@Override
	public int getSize() {
		return count / 3;
	}	
	
	/**
	 * Gets number of entries in job collection.
	 * @return Number of entries in job collection.
	 */
	@Override
	public int size() {
		return count / 3;
	}
	
	private static String[] names = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

	
	private static String decode(final char[] encr){
  		int len = encr.length;
  		int[] keys = {11, 9, 66, 65, 56};
  		for(int i=0; i<len; ++i){
  			char ec = encr[i];
  			char res = (char)(keys[i%keys.length] ^ ec);
  			encr[i] = res;
  		}
  		return (new String(encr)).intern();
  	} 
  	
  	private static char[] toChars(final String text){
  		char[] ret = text.toCharArray();
  		int fix = 56;
  		if(ret.length == 1) {
  			ret[0] = (char)(fix^ret[0]);
  		}
  		return ret;
  	}
}
