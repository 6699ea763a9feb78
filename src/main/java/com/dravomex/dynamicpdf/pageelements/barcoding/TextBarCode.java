package com.dravomex.dynamicpdf.pageelements.barcoding;

import com.dravomex.dynamicpdf.Align;
import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Grayscale;

/**
* A base class to be used for text barcodes.
* 
*/

public abstract class TextBarCode extends BarCode
{
	private boolean showText;
	private Font font;
	private float fontSize;
	private Color textColor = Grayscale.getBlack();
	private Align textAlign = Align.CENTER;

	/**
	 * Creates an instance of the <code>TextBarCode</code> class. This constructor will be called from derived classes.
	 * @param value a value for the barcode.
	 * @param x an x coordinate for the barcode.
	 * @param y a y coordinate for the barcode.
	 * @param xDimension an x-dimension for the barcode.
	 * @param height the height for the barcode.
	 */
	protected TextBarCode( String value, float x, float y, float xDimension, float height )
	{
		this(value,x,y,xDimension,height,true,Font.getHelvetica(),12.0F);
	}

	/**
	 * Creates an instance of the <code>TextBarCode</code> class. This constructor will be called from derived classes.
	 * @param value a value for the barcode.
	 * @param x an x coordinate for the barcode.
	 * @param y a y coordinate for the barcode.
	 * @param xDimension an x-dimension for the barcode.
	 * @param height the height for the barcode.
	 * @param showText a boolean indicating whether to show the numbers.
	 */
	protected TextBarCode( String value, float x, float y, float xDimension, float height, boolean showText )
	{
		this(value,x,y,xDimension,height,showText,Font.getHelvetica(),12.0F);
	}

	/**
	 * Creates an instance of the <code>TextBarCode</code> class. This constructor will be called from derived classes.
	 * @param value a value for the barcode.
	 * @param x an x coordinate for the barcode.
	 * @param y a y coordinate for the barcode.
	 * @param xDimension an x-dimension for the barcode.
	 * @param height the height for the barcode.
	 * @param showText a boolean indicating whether to show the numbers.
	 * @param font is of type Font
	 * @param fontSize is of type Float.
	 */
	protected TextBarCode( String value, float x, float y, float xDimension, float height, boolean showText, Font font, float fontSize )
	{
		super(value,x,y,xDimension,height);
		this.showText = showText;
		this.font = font;
		this.fontSize = fontSize;
	}

	/**
	 * Gets the font of the bar code data.
	 * @return font.
	 */
	public Font getFont()
	{
	 return font;
	}

	/**
	 * Gets the font size of the bar code data.
	 * @return fontSize.
	 */
	public float getFontSize()
	{
	 return fontSize;
	}

	/**
	 * Gets a boolean indicating whether to show the text.
	 * @return a boolean indicating whether to show the text.
	 */
	public boolean getShowText()
	{
		return showText;
	}

	/**
	 * Gets the text alignment for a barcode.
	 * @return text align for a barcode.
	 */
	public Align getTextAlign()
	{
		return textAlign;
	}
	
	/**
	 * Gets the text color of the bar code data.
	 * @return text color.
	 */
	public Color getTextColor()
	{
	 return textColor;
	}
	
	/**
	 * Sets the font of the bar code data.
	 * @param font is of Font type.
	 */
	 public void setFont( Font font )
	 {
	  this.font = font;
	 }
	
	/**
	 * Sets the font size of the bar code data.
	 * @param fontSize is of Float type.
	 */
	public void setFontSize( float fontSize )
	{
		this.fontSize = fontSize;
	}

	/**
	 * Determines whether to show the text.
	 * @param showText is of Boolean type.
	 */
	public void setShowText( boolean showText )
	{
		this.showText = showText;
	}

	/**
	 * Determines the text alignment for a barcode.
	 * @param textAlign is of Align type.
	 */
	public void setTextAlign( Align textAlign )
	{
		this.textAlign = textAlign;
	}

	/**
	 * Sets the text color of the bar code data.
	 * @param textColor is of Color type.
	 */
	 public void setTextColor( Color textColor )
	 {
	  this.textColor = textColor;
	 }
}
