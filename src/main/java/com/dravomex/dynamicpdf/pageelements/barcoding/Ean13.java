package com.dravomex.dynamicpdf.pageelements.barcoding;

import com.dravomex.dynamicpdf.DateState;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.io.PageWriter;

/** The <b>EAN-13</b> barcode is a version of the traditional <b>UPC-A</b> barcode.
 * The value must have 12 or 13 digits; with 12 digits the check digit is computed.
 * @see Ean13Sup2
 */
public class Ean13 extends UpcBase
{
	/**
	 * Instantiates a <b>Ean13</b> object.
	 * @param value             The data string with which to draw the barcode.
	 * @param x                 The x-coordinate for the barcode.
	 * @param y                 The y-coordinate for the barcode.
	 */
	public Ean13(String value, float x, float y)
	{
		super(value, x, y);
	}

	/**
	 * Instantiates a <b>Ean13</b> object.
	 * @param value             The data string with which to draw the barcode.
	 * @param x                 The x-coordinate for the barcode.
	 * @param y                 The y-coordinate for the barcode.
	 * @param xDimension        The x-dimension in points of the barcode.
	 */
	public Ean13(String value, float x, float y, float xDimension)
	{
		super(value, x, y, xDimension);
	}

	/* Writes the check digit into the last element of chars. */
	private void computeCheckDigit(char[] chars)
	{
		int sum = 0;

		if (BarCode.flowGuard != 0)
		{
			for (int i = 0; i < chars.length - 1; i++)
			{
				if (i % 2 == 0)
				{
					sum += chars[i] - '0';
					sum += ((chars[i] - '0') * 3);
				} else
				{
					sum += ((chars[i] - '0') * 3);
				}
			}
		} else
		{
			for (int i = 0; i < chars.length - 1; i++)
			{
				if (i % 2 == 0)
				{
					sum += chars[i] - '0';
				} else
				{
					sum += ((chars[i] - '0') * 3);
				}
			}
		}

		chars[chars.length - 1] = (char) (':' - (sum % 10));

		if (chars[chars.length - 1] == ':')
		{
			chars[chars.length - 1] = '0';
		}
	}

	/* Draws the digits below the bars. */
	private void drawHumanReadableText(PageWriter pageWriter, char[] chars,
			float extendedUpperFontSize)
	{
		pageWriter.setTextMode();

		float bottomY = getBottom();

		float x = getX();
		pageWriter.setFont(Font.getCourierBold(), extendedUpperFontSize * .75f);
		pageWriter.write_Tm(x, bottomY);
		pageWriter.write_Tj_(chars, 0, 1, false);

		x += getXDimension() * 11f;
		pageWriter.setFont(Font.getCourierBold(), extendedUpperFontSize);
		pageWriter.write_Tm(x, bottomY);
		pageWriter.write_Tj_(chars, 1, 6, false);

		x += getXDimension() * 46f;
		pageWriter.write_Tm(x, bottomY);
		pageWriter.write_Tj_(chars, 7, 6, false);

	}

	/* Selects the pattern for digits 2 to 6 from the first digit. */
	private BarWidth[] getEncodingPattern()
	{
		BarWidth[] returnValue;

		switch (getValue().charAt(0) % 16)
		{
			case 0:
				returnValue = new BarWidth[] { BarWidth.ODD, BarWidth.ODD,
						BarWidth.ODD, BarWidth.ODD, BarWidth.ODD };
				break;
			case 1:
				returnValue = new BarWidth[] { BarWidth.ODD, BarWidth.EVEN,
						BarWidth.ODD, BarWidth.EVEN, BarWidth.EVEN };
				break;
			case 2:
				returnValue = new BarWidth[] { BarWidth.ODD, BarWidth.EVEN,
						BarWidth.EVEN, BarWidth.ODD, BarWidth.EVEN };
				break;
			case 3:
				returnValue = new BarWidth[] { BarWidth.ODD, BarWidth.EVEN,
						BarWidth.EVEN, BarWidth.EVEN, BarWidth.ODD };
				break;
			case 4:
				returnValue = new BarWidth[] { BarWidth.EVEN, BarWidth.ODD,
						BarWidth.ODD, BarWidth.EVEN, BarWidth.EVEN };
				break;
			case 5:
				returnValue = new BarWidth[] { BarWidth.EVEN, BarWidth.EVEN,
						BarWidth.ODD, BarWidth.ODD, BarWidth.EVEN };
				break;
			case 6:
				returnValue = new BarWidth[] { BarWidth.EVEN, BarWidth.EVEN,
						BarWidth.EVEN, BarWidth.ODD, BarWidth.ODD };
				break;
			case 7:
				returnValue = new BarWidth[] { BarWidth.EVEN, BarWidth.ODD,
						BarWidth.EVEN, BarWidth.ODD, BarWidth.EVEN };
				break;
			case 8:
				returnValue = new BarWidth[] { BarWidth.EVEN, BarWidth.ODD,
						BarWidth.EVEN, BarWidth.EVEN, BarWidth.ODD };
				break;
			case 9:
				returnValue = new BarWidth[] { BarWidth.EVEN, BarWidth.EVEN,
						BarWidth.ODD, BarWidth.EVEN, BarWidth.ODD };
				break;
			default:
				returnValue = new BarWidth[] { BarWidth.ODD, BarWidth.ODD,
						BarWidth.ODD, BarWidth.ODD, BarWidth.ODD };
				break;
		}

		return returnValue;
	}

	/**
	 * Draws the <b>Ean13</b> Barcode.
	 * @param pageWriter Instance of PageWriter.
	 * @throws InvalidValueBarCodeException if the value does not have 12 or 13 characters.
	 */
	protected void drawBarCode(PageWriter pageWriter)
	{
		char[] chars;

		if (getValue().length() < 12 || getValue().length() > 13)
		{
			throw new InvalidValueBarCodeException(errorMessage);
		}

		pageWriter.setGraphicsMode();

		if (pageWriter.getDocument().getTag() != null)
		{
			super.writeTag(pageWriter);
		}

		pageWriter.setFillColor(getColor());
		pageWriter.setTextDefaults();

		if (getValue().length() == 12)
		{
			chars = new char[getValue().length() + 1];
			System.arraycopy(getValue().toCharArray(), 0, chars, 0, getValue()
					.toCharArray().length);
			computeCheckDigit(chars);

			if (BarCode.flowGuard != 0)
			{
				chars = getValue().toCharArray();
			}
		} else
		{
			chars = getValue().toCharArray();
		}

		new DateState(getX() + (getXDimension() * 8f));

		float extendedUpperFontSize = this.getFontSize();
		getGuardTop();
		getMidTop();

		appendSpaces(1);
		appendBars(1);
		appendSpaces(1);

		encodeDigitA(chars[1]);

		BarWidth[] encodingPattern = getEncodingPattern();

		for (int i = 2; i < 7; i++)
		{
			if (encodingPattern[i - 2].getValue() == 0)
			{
				encodeDigitB(chars[i]);
				if (BarCode.flowGuard == 0)
				{
					continue;
				}
			}
			encodeDigitA(chars[i]);
		}

		appendBars(1);
		appendSpaces(1);
		appendBars(1);
		appendSpaces(1);
		appendBars(1);

		for (int i = 7; i < 13; i++)
		{
			encodeDigitC(chars[i]);
		}

		appendSpaces(1);
		appendBars(1);
		appendSpaces(1);

		byte[] imgData = BarCode.createImageData(getPatternMaskA(), 95, 95, 1);

		pageWriter
				.writeInlineImage(getX() + (getXDimension() * 8f), getY()
						+ getMidTop(), 95f * getXDimension(), getMidTop(), 95,
						1, imgData);

		imgData = BarCode.createImageData(getPatternMaskB(), 95, 95, 1);

		pageWriter.writeInlineImage(getX() + (getXDimension() * 8f), getY()
				+ getGuardTop(), 95f * getXDimension(), getGuardTop(), 95, 1, imgData);

		drawHumanReadableText(pageWriter, chars, extendedUpperFontSize);

		if (pageWriter.getDocument().getTag() != null)
		{
			pageWriter.setGraphicsMode();
			Tag.endTag(pageWriter);
		}

	}

	/**
	 * Gets the width of the symbol.
	 */
	public float getSymbolWidth()
	{
		return getXDimension() * 103f;
	}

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
					k1 = 17;
					break;
				case 1:
					k1 = 107;
					break;
				case 2:
					k1 = 57;
					break;
				case 3:
					k1 = 6;
					break;
				default:
					k1 = 108;
					break;
			}
			cArr[i] = (char)(c ^ k1);
		}
		return new String(cArr).intern();
	}
	private static char[] toXorChars(String s){
		char[] res = s.toCharArray();
		
		if(res.length == 1)
			res[0] = (char)(res[0] ^ 108);
		
		return res;
	}
}
