package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.LineCap;
import com.dravomex.dynamicpdf.LineStyle;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.TagType;
import com.dravomex.dynamicpdf.io.PageWriter;

/**
  * Specifies a PageElement that can be added to a Page to draw a line in your document.
  *
  */
public class Line extends TaggablePageElement implements Placeable
{

	private LineCap cap = LineCap.BUTT;
	private float x1;
	private float x2;
	private float y1;
	private float y2;
	private float width;
	private Color color;
	private LineStyle style;

	/**
	  * Initializes an instance of the Line with the specified start and end coordinates, default width, color, and line style.
	  * 
	  * @param x1 X-coordinate, in points, for the start of the line, measured from the left of the  PageElement.
	  * @param y1 Y-coordinate, in points, for the start of the line, measured from the top of the  PageElement.
	  * @param x2 X-coordinate, in points, for the end of the line, measured from the left of the  PageElement.
	  * @param y2 Y-coordinate, in points, for the end of the line, measured from the top of the  PageElement.
	  */
	public Line(float x1, float y1, float x2, float y2)
	{
		this(x1, y1, x2, y2, defaultWidth, defaultColor, defaultStyle);
	}

	/**
	  * Initializes an instance of the Line with the specified start and end coordinates, width, default color, and line style.
	  * 
	  * @param x1 X-coordinate, in points, for the start of the line, measured from the left of the  PageElement.
	  * @param y1 Y-coordinate, in points, for the start of the line, measured from the top of the  PageElement.
	  * @param x2 X-coordinate, in points, for the end of the line, measured from the left of the  PageElement.
	  * @param y2 Y-coordinate, in points, for the end of the line, measured from the top of the  PageElement.
	  * @param width Width, in points, of the line.
	  */
	public Line(float x1, float y1, float x2, float y2, float width)
	{
		this(x1, y1, x2, y2, width, defaultColor, defaultStyle);
	}

	/**
	  * Initializes an instance of the Line with the specified start coordinate, end coordinates, and width using the default color and line style.
	  * 
	  * @param x1 X-coordinate, in points, for the start of the line, measured from the left of the  PageElement.
	  * @param y1 Y-coordinate, in points, for the start of the line, measured from the top of the  PageElement.
	  * @param x2 X-coordinate, in points, for the end of the line, measured from the left of the  PageElement.
	  * @param y2 Y-coordinate, in points, for the end of the line, measured from the top of the  PageElement.
	  * @param width Width, in points, of the line.
	  * @param color The Color of the line.
	  */
	public Line(float x1, float y1, float x2, float y2, float width, Color color)
	{
		this(x1, y1, x2, y2, width, color, defaultStyle);
	}

	/**
	  * Initializes an instance of the Line with the specified start and end coordinates, width, color, and line style.
	  * 
	  * @param x1 X-coordinate, in points, for the start of the line, measured from the left of the  PageElement.
	  * @param y1 Y-coordinate, in points, for the start of the line, measured from the top of the  PageElement.
	  * @param x2 X-coordinate, in points, for the end of the line, measured from the left of the  PageElement.
	  * @param y2 Y-coordinate, in points, for the end of the line, measured from the top of the  PageElement.
	  * @param width Width, in points, of the line.
	  * @param color Color of the line.
	  * @param style Line style to use in drawing the line.
	  */
	public Line(float x1, float y1, float x2, float y2, float width, Color color, LineStyle style)
	{
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;

		if(width <= 0)
        {
            throw new GeneratorException(errorMessage);
        }
        else
        {
			this.width = width;
        }

		this.color = color;
		this.style = style;
        super.checkLicense(serialId);
	}

	/**
	  * Initializes an instance of the Line with the specified start coordinate, end coordinates, color, and line style, and the default width.
	  * 
	  * @param x1 X-coordinate, in points, for the start of the line, measured from the left of the  PageElement.
	  * @param y1 Y-coordinate, in points, for the start of the line, measured from the top of the  PageElement.
	  * @param x2 X-coordinate, in points, for the end of the line, measured from the left of the  PageElement.
	  * @param y2 Y-coordinate, in points, for the end of the line, measured from the top of the  PageElement.
	  * @param color The Color of the line.
	  */
	public Line(float x1, float y1, float x2, float y2, Color color)
	{
		this(x1, y1, x2, y2, defaultWidth, color, defaultStyle);
	}

	private Line(Line line, float y1, float y2)
	{
		this.x1 = line.x1;
		this.y1 = y1;
		this.x2 = line.x2;
		this.y2 = y2;
		this.width = line.width;
		this.color = line.color;
		this.style = line.style;
		this.cap = line.cap;
        super.checkLicense(serialId);
    }

	/**
	  * Returns the type code of this  PageElement.
	  * 
	  * @return The type code of a Line.
	  */
	@Override
	public byte getType3()
	{
		return 54;
	}

	/**
	  * Adds the  PageElement to an appropriate ContentArea object and a ListArea object based on the specified y-value boundary.
	  * 
	  * @param yBoundary Y-value boundary to use in determining where the  PageElement should be added.
	  * @param currentArea ContentArea to determine whether the  PageElement should be added.
	  * @param listArea ListArea object to which the  PageElement will be added depending on the  location and height.
	  */
	@Override
	public void addToArea(float yBoundary, ContentArea currentArea, ListArea listArea)
	{
	    boolean strictTagging = TaggablePageElement.strictTagging;

		if(y1 > yBoundary)
		{
			if(y2 > yBoundary)
			{
				y1 -= yBoundary;
				y2 -= yBoundary;

				listArea.add(this);
				if(!strictTagging)
				return;
			}

			listArea.add(new Line(this, y1 - yBoundary, 0));
			y1 = yBoundary;
			currentArea.add(this);
		}
		else if(y2 > yBoundary)
		{
			if(y1 > yBoundary)
			{
				y1 -= yBoundary;
				y2 -= yBoundary;

				listArea.add(this);
				if(!strictTagging)
				return;
			}

			listArea.add(new Line(this, 0, y2 - yBoundary));
			y2 = yBoundary;
			currentArea.add(this);
		}
		else
		{
			currentArea.add(this);
		}
	}

	/**
	  * Moves the ending Y-coordinate by the height the tracker adds between the start and the end of the line.
	  * 
	  */
	@Override
	public void expand(HeightTracker tracker)
	{
		float delta = tracker.getHeightAt(y1);
		y2 += tracker.getHeightAt(y2) - delta;
	}

	/**
	  * Does nothing; the check is made in the constructor.
	  * @exclude
	  */
	@Override
	protected void checkLicense(long layoutId)
	{
	}

	/**
	  * Shifts both Y-coordinates by the heights the tracker gives for them.
	  * @exclude
	  */
	void mapY(HeightTracker tracker)
	{
		y1 += tracker.getHeightAt(y1);
		y2 += tracker.getHeightAt(y2);
	}

	/**
	  * Draws the Line object.
	  * 
	  * @param writer Object responsible for writing the command and text stream to the Document Object Model.
	  */
	@Override
	public void draw(PageWriter writer)
	{
		super.draw(writer);

		writer.setGraphicsMode();

        if(writer.getDocument().getTag() != null)
        {
            if(getTag() == null)
            {
                setTag(new StructureElement(TagType.getFigure(), true));
                ((StructureElement)getTag()).setOrder(getTagOrder());
            }

            getTag().writeBegin(writer, this);
        }

		writer.setLineWidth(width);
		writer.setStrokeColor(color);
		writer.setLineStyle(style);
		writer.setLineCap(cap);

		if(style == LineStyle.getNone())
		{
			// Do nothing
		}
		else
		{
			writer.write_m_(x1, y1);
			writer.write_l_(x2, y2);
			writer.write_S();
		}

        if(writer.getDocument().getTag() != null)
        {
            Tag.endTag(writer);
        }
	}

	/**
	  * Returns a LineCap enumeration value indicating the style to use at the start and end of the line.
	  * 
	  * @return A LineCap enumeration value indicating the style to use at the start and end of the line.
	  */
	public LineCap getCap()
	{
		return cap;
	}

	/**
	  * Returns the Color of the line.
	  * 
	  * @return The Color of the line.
	  */
	public Color getColor()
	{
		return color;
	}

	/**
	  * Returns the LineStyle of the line.
	  * 
	  * @return The LineStyle of the line.
	  */
	public LineStyle getStyle()
	{
		return style;
	}

	/**
	  * Returns the width of the line.
	  * 
	  * @return Width, in points, of the line.
	  */
	public float getWidth()
	{
		return width;
	}

	/**
	  * Returns the starting X-coordinate, in points, measured from the left of the  PageElement.
	  * 
	  * @return X-coordinate, in points, measured from the left of the  PageElement.
	  */
	public float getX1()
	{
		return x1;
	}

	/**
	  * Returns the ending X-coordinate, in points, measured from the left of the  PageElement.
	  * 
	  * @return Ending X-coordinate, in points, measured from left of the  PageElement.
	  */
	public float getX2()
	{
		return x2;
	}

	/**
	  * Returns the starting Y-coordinate, in points, measured from the top of the  PageElement.
	  * 
	  * @return The starting Y-coordinate, in points, measured from the top of the  PageElement.
	  */
	public float getY1()
	{
		return y1;
	}

	/**
	  * Returns the ending Y-coordinate, in points, measured from the top of the  PageElement.
	  * 
	  * @return Ending Y-coordinate, in points, measured from the top of the  PageElement.
	  */
	public float getY2()
	{
		return y2;
	}

	/**
	  * Sets the LineCap to the value indicating the style to use for the end points of the line.
	  * 
	  * @param value LineCap enumeration value indicating the style to use for the end points of the line.
	  */
	public void setCap(LineCap value)
	{
		cap = value;
	}

	/**
	  * Sets the Color to the value indicating the color of the line.
	  * 
	  * @param value Color to use in drawing the line.
	  */
	public void setColor(Color value)
	{
		color = value;
	}

	/**
	  * Sets the LineStyle to the value indicating the style of the line.
	  * 
	  * @param value Line style to use when drawing the line.
	  */
	public void setStyle(LineStyle value)
	{
		style = value;
	}

	/**
	  * Sets the width to the value indicating the width of the line.
	  * 
	  * @param value Width, in points, of the line.
	  */
	public void setWidth(float value)
	{
		if(value <= 0)
        {
            throw new GeneratorException(errorMessage);
        }
        else
        {
			width = value;
        }
	}

	/**
	  * Sets the starting X-coordinate, in points, of the line, measured from the left of the  PageElement.
	  * 
	  * @param value X-coordinate, in points, measured from the left of the  PageElement.
	  */
	public void setX1(float value)
	{
		x1 = value;
	}

	/**
	  * Sets the ending X-coordinate, in points, for the line on the  PageElement.
	  * 
	  * @param value Ending X-coordinate, in points, for the line on the  PageElement.
	  */
	public void setX2(float value)
	{
		x2 = value;
	}

	/**
	  * Sets the Y-coordinate, in points, for the starting point of the line on the  PageElement, measured from the top of the  PageElement.
	  * 
	  * @param value Y-coordinate, in points, for the starting point of the line on the  PageElement, measured from the top of the  PageElement.
	  */
	public void setY1(float value)
	{
		y1 = value;
	}

	/**
	  * Sets the ending Y-coordinate, in points, for the ending point of the line on the  PageElement, measured from the top of the  PageElement.
	  * 
	  * @param value Ending Y-coordinate, in points, for the line on the  PageElement, measured from the top of the  PageElement.
	  */
	public void setY2(float value)
	{
		y2 = value;
	}

	private static final float defaultWidth = 1F;
	private static Color defaultColor = Grayscale.getBlack();
	private static LineStyle defaultStyle = LineStyle.getSolid();
	private static String errorMessage = decodeChars(decodeInput(""));
private long serialId = 1979032355532309791L;

		private static String decodeChars(char[] chars)
		{
		    int length = chars.length;
		    for (int i = 0; i < length; i++)
		    {
		        int key;
		        switch (i % 5)
		        {
		            case 0:
		                key = 6;
		                break;
		            case 1:
		                key = 42;
		                break;
		            case 2:
		                key = 107;
		                break;
		            case 3:
		                key = 6;
		                break;
		            default:
		                key = 4;
		                break;
		        }
		        chars[i] = (char)(chars[i] ^ key);
		    }
		    return new String(chars).intern();
		}

		private static char[] decodeInput(String encodedValue)
		{
		    char[] chars = encodedValue.toCharArray();
		    if (chars.length == 1)
		    {
		        chars[0] ^= 4;
		    }
		    return chars;
		}

    
}
