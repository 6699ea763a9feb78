package com.dravomex.dynamicpdf.pageelements.barcoding;

import com.dravomex.dynamicpdf.io.PageWriter;

/** The <b>EAN-13 + 2</b> barcode is an <b>Ean13</b> barcode with a two-digit supplemental value.
 * @see Ean13
 */
public class Ean13Sup2 extends Ean13
{
	/**
	 * Instantiates a <b>Ean13Sup2</b> object.
	 * @param value             The data with which to encode the barcode.
	 * @param x                 The x-coordinate for the barcode.
	 * @param y                 The y-coordinate for the barcode.
	 */
	public Ean13Sup2(String value, float x, float y)
	{
		this(value, x, y, 1f);
	}

	/**
	 * Instantiates a <b>Ean13Sup2</b> object.
	 * @param value             The data with which to encode the barcode.
	 * @param x                 The x-coordinate for the barcode.
	 * @param y                 The y-coordinate for the barcode.
	 * @param xDimension        The x-dimension in points of the barcode.
	 */
	public Ean13Sup2(String value, float x, float y, float xDimension)
	{
		this(value.substring(0, value.length() - 2), value.substring(value
				.length() - 2, value.length()), x, y, xDimension);
	}

	/**
	 * Instantiates a <b>Ean13Sup2</b> object.
	 * @param mainValue             The data with which to encode the barcode.
	 * @param supplementalValue     The supplemental value with which to encode the barcode.
	 * @param x                     The x-coordinate for the barcode.
	 * @param y                     The y-coordinate for the barcode.
	 */
	public Ean13Sup2(String mainValue, String supplementalValue, float x,
			float y)
	{
		this(mainValue, supplementalValue, x, y, 1f);
	}

	/**
	 * Instantiates a <b>Ean13Sup2</b> object.
	 * @param mainValue             The data with which to encode the barcode.
	 * @param supplementalValue     The supplemental value with which to encode the barcode.
	 * @param x                     The x-coordinate for the barcode.
	 * @param y                     The y-coordinate for the barcode.
	 * @param xDimension            The x-dimension in points of the barcode.
	 */
	public Ean13Sup2(String mainValue, String supplementalValue, float x,
			float y, float xDimension)
	{
		super(mainValue, x, y, xDimension);
		this.supplementalValue = supplementalValue;
	}

	/**
	 * Draws the <b>Ean13Sup2</b> Barcode.
	 * @param pageWriter Instance of PageWriter.
	 * @throws InvalidValueBarCodeException if the supplemental value does not have 2 characters.
	 */
	protected void drawBarCode(PageWriter pageWriter)
	{
		if (this.supplementalValue.length() != 2)
		{
			throw new InvalidValueBarCodeException(errorMessage);
		}

		char[] supplementChars = this.supplementalValue.toCharArray();

		super.drawBarCode(pageWriter);

		super.drawSupplement2(pageWriter, supplementChars, getX()
				+ (getXDimension() * 113f));
		super.drawSupplement2Text(pageWriter, supplementChars, getX()
				+ (getXDimension() * 120f));
	}

	/**
	 * Gets the supplemental value.
	 */
	public String getSupplementalValue()
	{
		return supplementalValue;
	}

	/**
	 * Gets the width of the symbol.
	 */
	public float getSymbolWidth()
	{
		return getXDimension() * 133f;
	}

	/**
	 * Sets the supplemental value.
	 * @param value             The supplemental value with which to encode the barcode.
	 */
	public void setSupplementalValue(String value)
	{
		this.supplementalValue = value;
	}

	private String supplementalValue;

	private static String errorMessage = decryptString(toXorChars(""));
	private static String decryptString(char[] cArr)
	{
		int cArrLen = cArr.length;
		for (int i = 0; i < cArrLen; i++)
		{
			char c = cArr[i];
			int k1 = 0;
			switch (i % 5)
			{
				case 0:
					k1 = 35;
					break;
				case 1:
					k1 = 100;
					break;
				case 2:
					k1 = 71;
					break;
				case 3:
					k1 = 88;
					break;
				default:
					k1 = 64;
					break;
			}
			cArr[i] = (char)(c ^ k1);
		}
		return new String(cArr).intern();
	}
	private static char[] toXorChars(String s){
		char[] res = s.toCharArray();
		
		if(res.length == 1)
			res[0] = (char)(res[0] ^ 64);
		
		return res;
	}
}
