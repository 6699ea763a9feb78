package com.dravomex.dynamicpdf.pageelements.barcoding;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.TagType;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.ICoordinate;
import com.dravomex.dynamicpdf.pageelements.TaggablePageElement;

/** Represents a two-dimensional barcode page element. */
public abstract class Dim2Barcode extends TaggablePageElement implements ICoordinate
{
	private float angle;

	private Color color = Grayscale.getBlack();

	private float x = 0;

	private float xDimension;

	private float y = 0;

	Dim2Barcode(float x, float y) {
		this.x = x;
		this.y = y;
        super.setRequiredLicenseLevel(3);
	}

	/* No license check is performed here. */
	@Override
	protected void checkLicense(long key)
	{
	}

	/** Gets the type of element. */
	@Override
	public byte getType3()
	{
		return 33;
	}

	/* Creates a figure structure element if no tag is set, then writes the tag. */
	void writeTag(PageWriter iTextWriter)
	{
		if (getTag() == null)
		{
			setTag(new StructureElement(TagType.getFigure(), true));
			((StructureElement) getTag()).setOrder(getTagOrder());
		}

		getTag().writeBegin(iTextWriter, this);

	}
	/**
	 * Draws the barcode using the PageWriter.
	 * @param pageWriter
	 */
	@Override
	public abstract void draw(PageWriter pageWriter);

	/**
	 * Gets the angle in degrees at which the barcode will be rotated.
	 */
	public float getAngle()
	{
		return angle;
	}

	/**
	 * Gets the color of the barcode.
	 */
	public Color getColor()
	{
		return this.color;
	}

	/**
	 * Gets the height of the symbol.
	 */
	public abstract float getSymbolHeight();

	/**
	 * Gets the width of the symbol.
	 */
	public abstract float getSymbolWidth();

	/**
	 * Gets the x-position of the barcode.
	 * 
	 * @see com.dravomex.dynamicpdf.pageelements.ICoordinate#getX()
	 */
	@Override
	public float getX()
	{
		return x;
	}

	/**
	 * Gets the size of the module in points.
	 */
	public float getXDimension()
	{
		return xDimension;
	}

	/**
	 * Gets the size of the module in millimeters.
	 */
	public float getXDimensionMilliMeters()
	{
		return getXDimension() * 0.35277777777777777777777777777778f;
	}

	/**
	 * Gets the size of the module in mils.
	 */
	public float getXDimensionMils()
	{
		return getXDimension() * 13.88888888888888888888888888888888888888888889f;
	}

	/**
	 * Gets the number of modules per centimeter.
	 */
	public float getXDimensionsPerCentiMeter()
	{
		return 28.346456692913385826771653543307f / xDimension;
	}

	/**
	 * Gets the number of modules per inch.
	 */
	public float getXDimensionsPerInch()
	{
		return 72f / this.xDimension;
	}

	/**
	 * Gets the y-position of the barcode.
	 * 
	 * @see com.dravomex.dynamicpdf.pageelements.ICoordinate#getY()
	 */
	@Override
	public float getY()
	{
		return y;
	}

	/**
	 * Sets the angle at which the barcode will be rotated.
	 * 
	 * @param value
	 *            A float value that represents the rotation in degrees.
	 */
	public void setAngle(float value)
	{
		this.angle = value;
	}

	/**
	 * Sets the color of the barcode.
	 * 
	 * @param value
	 *            A Color value that represents the color of the barcode.
	 */
	public void setColor(Color value)
	{
		this.color = value;
	}

	/**
	 * Sets the x-position of the barcode.
	 * 
	 * @see com.dravomex.dynamicpdf.pageelements.ICoordinate#setX(float)
	 */
	@Override
	public void setX(float value)
	{
		this.x = value;
	}

	/**
	 * Sets the size of the module in points.
	 * 
	 * @param value
	 *            A float value that represents the size of the module in
	 *            points.
	 */
	public void setXDimension(float value)
	{
		this.xDimension = value;
	}

	/**
	 * Sets the size of the module in millimeters.
	 * 
	 * @param milliMeters
	 *            A float value that represents the size of the module in
	 *            millimeters.
	 */
	public void setXDimensionMilliMeters(float milliMeters)
	{
		setXDimension(milliMeters / 0.35277777777777777777777777777778f);
	}

	/**
	 * Sets the size of the module in mils.
	 * 
	 * @param value
	 *            A float value that represents the size of the module in mils.
	 */
	public void setXDimensionMils(float value)
	{
		setXDimension(value / 13.888888888888888888888888888888888888888888f);
	}

	/**
	 * Sets the number of modules per centimeter.
	 * 
	 * @param value
	 *            A float value that represents the number of modules per
	 *            centimeter.
	 */
	public void setXDimensionsPerCentiMeter(float value)
	{
		this.xDimension = 28.346456692913385826771653543307f / value;
	}

	/**
	 * Sets the number of modules per inch.
	 * 
	 * @param value
	 *            A float value that represents the number of modules per
	 *            inch.
	 */
	public void setXDimensionsPerInch(float value)
	{
		this.xDimension = 72f / value;
	}

	/**
	 * Sets the y-position of the barcode.
	 * 
	 * @see com.dravomex.dynamicpdf.pageelements.ICoordinate#setY(float)
	 */
	@Override
	public void setY(float value)
	{
		this.y = value;
	}
}
