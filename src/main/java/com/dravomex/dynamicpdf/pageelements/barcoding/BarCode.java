package com.dravomex.dynamicpdf.pageelements.barcoding;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.TagType;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.TaggablePageElement;

import java.util.BitSet;

/** Base class of the one-dimensional bar code page elements. */
public abstract class BarCode extends TaggablePageElement
{
	/** Guard flags read by the bar code loops; they stay 0. */
	static int flowGuard = 0;
	static int controlFlag = 0;
	static int flowMode = 0;

	private String value;
	private float x;
	private float y;
	private float height;
	private float xDimension;
	private float angle;
	/**
	 * Bars are black unless a colour is set.
	 */
	private Color color = Grayscale.getBlack();

	/**
	 * Creates a bar code.
	 * @param value the value of the bar code.
	 * @param x the x coordinate of the bar code.
	 * @param y the y coordinate of the bar code.
	 * @param height the height of the bars.
	 * @param xDimension the width of the narrowest bar.
	 */
	protected BarCode(String value, float x, float y, float height, float xDimension)
	{
		this.value = value;
		this.x = x;
		this.y = y;
		this.height = height;
		this.xDimension = xDimension;
	}

	/** Draws the bars of the bar code. */
	protected abstract void drawBarCode(PageWriter pageWriter);

	/** Gets the width of the symbol. */
	public abstract float getSymbolWidth();

	/** Draws the bar code, rotated about its position by its angle. */
	@Override
	public void draw(PageWriter pageWriter)
	{
		// The base class draws first, before any rotation is set.
		super.draw(pageWriter);
		// The rotation is about (x, y) and is reset afterwards, so later elements on the page are
		// not rotated.
		if (angle != 0)
		{
			pageWriter.setDimensionsSimpleRotate(x, y, angle);
			drawBarCode(pageWriter);
			pageWriter.resetDimensions();
		}
		else
		{
			drawBarCode(pageWriter);
		}
	}

	/* Creates a figure structure element if no tag is set, then writes the tag. */
	void writeTag(PageWriter pageWriter)
	{
		if (getTag() == null)
		{
			// Without a tag, the bar code is tagged as a figure with its own tag order.
			setTag(new StructureElement(TagType.getFigure(), true));
			((StructureElement) getTag()).setOrder(getTagOrder());
		}
		getTag().writeBegin(pageWriter, this);
	}

	/**
	 * Packs the modules of a bar code into the rows of a one bit image, each row
	 * starting on a byte boundary; a set bit is a light module.
	 * @param bits the modules, row after row.
	 * @param count the number of modules.
	 * @param width the modules of a row.
	 * @param rows the number of rows.
	 */
	static byte[] createImageData(BitSet bits, int count, int width, int rows)
	{
		// Each row is padded to whole bytes: a width of 10 takes 2 bytes a row, the last 6 bits
		// unused.
		int rowBytes = (width + 7) / 8;
		byte[] data = new byte[rowBytes * rows];
		// Modules past width * rows are ignored even when count is larger.
		for (int i = 0; i < count && i < width * rows; i++)
		{
			if (bits.get(i))
			{
				int row = i / width;
				int column = i % width;
				// The leftmost module is the high bit: column 9 goes to byte 1 with mask 0x40.
				data[row * rowBytes + column / 8] |= (byte) (0x80 >>> (column % 8));
			}
		}
		return data;
	}

	@Override
	public byte getType3()
	{
		return 32;
	}

	public float getAngle()
	{
		return angle;
	}

	public Color getColor()
	{
		return color;
	}

	public float getHeight()
	{
		return height;
	}

	public String getValue()
	{
		return value;
	}

	public float getX()
	{
		return x;
	}

	public float getXDimension()
	{
		return xDimension;
	}

	public float getY()
	{
		return y;
	}

	public void setAngle(float angle)
	{
		this.angle = angle;
	}

	public void setColor(Color color)
	{
		this.color = color;
	}

	public void setHeight(float height)
	{
		this.height = height;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setX(float x)
	{
		this.x = x;
	}

	public void setXDimension(float xDimension)
	{
		this.xDimension = xDimension;
	}

	public void setY(float y)
	{
		this.y = y;
	}
}
