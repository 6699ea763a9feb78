package com.dravomex.dynamicpdf.pageelements.barcoding;

import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * The <code>UpcVersionASup2</code> class represents a UPC version A bar code with a 2 digit supplement. 
 * The UPC version A bar code with a 2 digit supplement has a length of 14 characters with 13 numeric characters and 1 check digit. 
 * The last 2 characters are reserved for the supplement. 
 */
 public class UpcVersionASup2 extends UpcVersionA
 {
 private String supplementalValue;
 
	private static String errorMessage = decryptString( toXorChars( "" ) );

 /**
 * Creates an instance of the <code>UpcVersionASup2</code> class, specifying the <code>value</code>, <code>x</code> coordinate, and <code>y</code> coordinate.
 * @param value the value for the bar code, this contains the supplemental value.
 * @param x the x coordinate for the bar code.
 * @param y the y coordinate for the bar code.
 */
 public UpcVersionASup2( String value, float x, float y )
 {
  this(value,x,y,1f);
 }

 /**
 * Creates an instance of the <code>UpcVersionASup2</code> class, specifying the <code>value</code>, <code>x</code> coordinate, <code>y</code> coordinate, and <code>xDimension</code>.
 * @param value the value for the bar code, this contains the supplemental value.
 * @param x the x coordinate for the bar code.
 * @param y the y coordinate for the bar code.
 * @param xDimension the x dimension for the bar code.
 */
 public UpcVersionASup2( String value, float x, float y, float xDimension )
 {
  this(value.substring(0,value.length() - 2),value.substring(value.length() - 2),x,y,xDimension);
 }

 /**
 * Creates an instance of the <code>UpcVersionASup2</code> class, specifying the <code>value</code>, <code>x</code> coordinate, <code>y</code> coordinate, and <code>supplementalValue</code>.
 * @param value the value for the bar code.
 * @param supplementalValue the supplemental value for the bar code.
 * @param x the x coordinate for the bar code.
 * @param y the y coordinate for the bar code.
 */
 public UpcVersionASup2( String value, String supplementalValue, float x, float y )
 {
  this(value,supplementalValue,x,y,1f);
 }

 /**
 * Creates an instance of the <code>UpcVersionASup2</code> class, specifying the <code>value</code>, <code>x</code> coordinate, <code>y</code> coordinate, 
 * <code>xDimension</code>, and <code>supplementalValue</code> for the <code>UpcVersionASup2</code> object.
 * @param value the value for the bar code.
 * @param supplementalValue the supplemental value for the bar code.
 * @param x the x coordinate for the bar code.
 * @param y the y coordinate for the bar code.
 * @param xDimension the x dimension for the bar code.
 */
 public UpcVersionASup2( String value, String supplementalValue, float x, float y, float xDimension )
 {
  super(value,x,y,xDimension);
  this.supplementalValue = supplementalValue;
 }

 private static String decryptString(char[] encodedChars) {
		int length  = encodedChars.length;
		for (int i = 0; i < length; i++) {
			switch(i % 5) {
				case 0:encodedChars[i]^=0x2d;break;
				case 1:encodedChars[i]^=0x4b;break;
				case 2:encodedChars[i]^=0x7c;break;
				case 3:encodedChars[i]^=0x46;break;
				default:encodedChars[i]^=0x33;break;
			}
		}

		return (new String(encodedChars)).intern();
	}

	private static char[] toXorChars(String s) {
		char[] xorChars = s.toCharArray();

		if (xorChars.length == 1) {
			xorChars[0]^=0x33;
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
  if (supplementalValue.length() != 2)
  {
   throw new InvalidValueBarCodeException(errorMessage);
  }

  char[] chars = supplementalValue.toCharArray();

  super.drawBarCode(pageWriter);

  super.drawSupplement2(pageWriter, chars, getX() + getXDimension() * 113f);
  super.drawSupplement2Text(pageWriter, chars, getX() + getXDimension() * 120f);
 }

 /**
 * Gets the supplemental value of the <code>UpcVersionASup2</code> object.
 * @return the supplemental value of the <code>UpcVersionASup2</code> object.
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
 return getXDimension() * 133f;
}

 /**
 * Sets the supplemental value of the <code>UpcVersionASup2</code> object.
 * @param supplementalValue the supplemental value of the <code>UpcVersionASup2</code> object.
 */
 public void setSupplementalValue( String supplementalValue )
 {
  this.supplementalValue = supplementalValue;
 }
 }
