package com.dravomex.dynamicpdf.pageelements.barcoding;

import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * The <code>UpcVersionASup5</code> class represents a UPC version A bar code with a 5 digit supplement. 
 * The UPC version A bar code with a 5 digit supplement has a length of 17 characters. It consists of 11 numeric characters, 1 check digit, and a 5 digit supplement. The last 5 characters are reserved for the supplement. 
 */
 public class UpcVersionASup5 extends UpcVersionA
 {
 private String supplementalValue;
 private static String errorMessage = decryptString( toXorChars( "" ) );

 /**
 * Creates an instance of the <code>UpcVersionASup5</code> class, specifying the <code>value</code>, <code>x</code> coordinate, and <code>y</code> coordinate.
 * @param value the value for the bar code, this contains the supplemental value.
 * @param x the x coordinate for the bar code.
 * @param y the y coordinate for the bar code. 
 */
 public UpcVersionASup5( String value, float x, float y )
 {
  this(value,x,y,1f);
 }

 /**
 * Creates an instance of the <code>UpcVersionASup5</code> class, specifying the <code>value</code>, <code>x</code> coordinate, <code>y</code> coordinate, and <code>xDimension</code>.
 * @param value the value for the bar code, this contains the supplemental value.
 * @param x the x coordinate for the bar code.
 * @param y the y coordinate for the bar code.
 * @param xDimension the x dimension for the bar code. 
 */
 public UpcVersionASup5( String value, float x, float y, float xDimension )
 {
  this(value.substring(0,value.length() - 5),value.substring(value.length() - 5),x,y,xDimension);
 }

 /**
 * Creates an instance of the <code>UpcVersionASup5</code> class, specifying the <code>value</code>, <code>x</code> coordinate, <code>y</code> coordinate, and <code>supplementalValue</code>.
 * @param value the value for the bar code.
 * @param supplementalValue the supplemental value for the bar code.
 * @param x the x coordinate for the bar code.
 * @param y the y coordinate for the bar code. 
 */
 public UpcVersionASup5( String value, String supplementalValue, float x, float y )
 {
  this(value,supplementalValue,x,y,1f);
 }

 /**
 * Creates an instance of the <code>UpcVersionASup5</code> class, specifying the <code>value</code>, <code>x</code> coordinate, <code>y</code> coordinate, 
 * <code>xDimension</code>, and <code>supplementalValue</code>.
 * @param value the value for the bar code. 
 * @param supplementalValue the supplemental value for the bar code. 
 * @param x the x coordinate for the bar code.
 * @param y the y coordinate for the bar code.
 * @param xDimension the x dimension for the bar code. 
 */
 public UpcVersionASup5( String value, String supplementalValue, float x, float y, float xDimension )
 {
  super(value,x,y,xDimension);
  this.supplementalValue = supplementalValue;
 }
 


private static String decryptString(char[] encodedChars) {
		int length  = encodedChars.length;
		for (int i = 0; i < length; i++) {
			switch(i % 5) {
				case 0:encodedChars[i]^=0x0a;break;
				case 1:encodedChars[i]^=0x2a;break;
				case 2:encodedChars[i]^=0x3a;break;
				case 3:encodedChars[i]^=0x38;break;
				default:encodedChars[i]^=0x63;break;
			}
		}

		return (new String(encodedChars)).intern();
	}

	private static char[] toXorChars(String s) {
		char[] xorChars = s.toCharArray();

		if (xorChars.length == 1) {
			xorChars[0]^=0x63;
		}

		return xorChars;
	}
	
	
 /**
 * Draws a BarCode with the specified PageWriter object.
 * @param pageWriter the PageWriter object to draw with.
 */
 @Override
 protected void drawBarCode( PageWriter pageWriter )
 {
  if (supplementalValue.length() != 5)
  {
   throw new InvalidValueBarCodeException(errorMessage);
  }

  char[] chars = supplementalValue.toCharArray();

  super.drawBarCode(pageWriter);
  super.drawSupplement5(pageWriter,chars,getX() + getXDimension() * 113f);
  super.drawSupplement5Text(pageWriter,chars,getX() + getXDimension() * 125f);
 }

 /**
 * Gets the supplemental value of the <code>UpcVersionASup5</code> object.
 * @return the supplemental value of the <code>UpcVersionASup5</code> object.
 */
 public String getSupplementalValue()
 {
  return supplementalValue;
 }

 /** 
 * Gets the width of the BarCode symbol.
 * @return the width of the BarCode symbol.
 */
 @Override
 public float getSymbolWidth()
 {
  return getXDimension() * 160f;
 }

 /** 
 * Sets the supplemental value of the <code>UpcVersionASup5</code> object.
 * @param supplementalValue the supplemental value of the <code>UpcVersionASup5</code> object.
 */
 public void setSupplementalValue( String supplementalValue )
 {
  this.supplementalValue = supplementalValue;
 }
}
