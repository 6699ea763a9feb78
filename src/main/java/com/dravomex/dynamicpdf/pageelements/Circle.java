package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.LineStyle;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.TagType;
import com.dravomex.dynamicpdf.io.PageWriter;

/**Represents a circle or an ellipse that can be drawn on a page.*/
public class Circle extends TaggablePageElement
{
	private static final float BEZIER_KAPPA = 0.5522848f;
	private static final float DEFAULT_BORDER_WIDTH = 1f;
	private static Color DEFAULT_FILL_COLOR = null;
	private static Color DEFAULT_BORDER_COLOR = Grayscale.getBlack();
	private static LineStyle DEFAULT_BORDER_STYLE = LineStyle.getSolid();

	private float centerX;
	private float centerY;
	private float radiusX;
	private float radiusY;
	private Color fillColor;
	private Color borderColor;
	private float borderWidth;
	private LineStyle borderStyle;

	/**Creates a circle with the specified position, radius and color properties.
	 *
	 * @param x X position of the center of the circle (in points)
	 * @param y Y position of the center of the circle (in points)
	 * @param radius radius of the circle (in points)
	 */
	 public Circle (float x, float y, float radius)
	 {
		 this(x,y,radius,radius, DEFAULT_BORDER_COLOR, DEFAULT_FILL_COLOR, DEFAULT_BORDER_WIDTH, DEFAULT_BORDER_STYLE);
	 }

	/**Creates an ellipse with the specified position and radiuses.
     *
	 * @param x X position of the center of the ellipse (in points)
	 * @param y Y position of the center of the ellipse (in points)
	 * @param radiusX Radius of the ellipse along the X axis (in points)
	 * @param radiusY Radius of the ellipse along the Y axis (in points)
	 */
	 public Circle (float x, float y, float radiusX, float radiusY)
	 {
		 this(x,y,radiusX,radiusY, DEFAULT_BORDER_COLOR, DEFAULT_FILL_COLOR, DEFAULT_BORDER_WIDTH, DEFAULT_BORDER_STYLE);
	 }

	 /**Creates an ellipse with the specified position, radiuses, color and style properties.
     *
	 * @param x X position of the center of the ellipse (in points)
	 * @param y Y position of the center of the ellipse (in points)
	 * @param radiusX Radius of the ellipse along the X axis (in points)
	 * @param radiusY Radius of the ellipse along the Y axis (in points)
	 * @param borderColor Color of the perimeter of the ellipse
	 * @param fillColor Color of the interior of the ellipse
	 * @param borderWidth Width of the perimeter of the ellipse (in points)
	 * @param borderStyle Value indicating the style of the border of the ellipse
	 */
    public Circle (float x, float y, float radiusX, float radiusY, Color borderColor, Color fillColor,
		  float borderWidth, LineStyle borderStyle)
	{
		this.centerX = x;
		this.centerY = y;
		this.radiusX = radiusX;
		this.radiusY = radiusY;
		this.fillColor = fillColor;
		this.borderColor = borderColor;
		this.borderWidth = (borderWidth <= 0 ? 0 : borderWidth);
		this.borderStyle = borderStyle;
	}

	/**Creates a circle with the specified position, radius and style.
	 *
	 * @param x X position of the center of the circle (in points)
	 * @param y Y position of the center of the circle (in points)
	 * @param radius radius of the circle (in points)
	 * @param borderWidth Width of the perimeter of the circle (in points)
	 * @param borderStyle Value indicating the style of the border of the circle
	 */
	 public Circle (float x, float y, float radius, float borderWidth, LineStyle borderStyle)
 	{
 		this(x,y,radius,radius, DEFAULT_BORDER_COLOR, DEFAULT_FILL_COLOR, borderWidth, borderStyle);
 	}

	/**Creates a circle with the specified position, radius and color properties.
	 *
	 * @param x X position of the center of the circle (in points)
	 * @param y Y position of the center of the circle (in points)
	 * @param radius radius of the circle (in points)
	 * @param borderColor Color of the perimeter of the circle
	 */
	 public  Circle (float x, float y, float radius, Color borderColor)
 	{
 		this(x,y,radius,radius, borderColor, DEFAULT_FILL_COLOR, DEFAULT_BORDER_WIDTH, DEFAULT_BORDER_STYLE);
 	}

	 /**Creates a circle with the specified position, radius, color and style properties.
	 *
	 * @param x X position of the center of the circle (in points)
	 * @param y Y position of the center of the circle (in points)
	 * @param radius radius of the circle (in points)
	 * @param borderColor Color of the perimeter of the circle
	 * @param borderWidth Width of the perimeter of the circle (in points)
	 * @param borderStyle Value indicating the style of the border of the circle
	 */
 	public  Circle (float x, float y, float radius, Color borderColor, float borderWidth, LineStyle borderStyle)
 	{
 		this(x,y,radius,radius, borderColor, DEFAULT_FILL_COLOR, borderWidth, borderStyle);
 	}

	/** Creates a circle with the specified position, radius and color properties.
	*
	* @param x X position of the center of the circle (in points)
	* @param y Y position of the center of the circle (in points)
	* @param radius radius of the circle (in points)
	* @param borderColor Color of the perimeter of the circle
	* @param fillColor Color of the interior of the circle
	*/
 	public  Circle (float x, float y, float radius, Color borderColor, Color fillColor)
 	{
 		this(x,y,radius,radius, borderColor, fillColor, DEFAULT_BORDER_WIDTH, DEFAULT_BORDER_STYLE);
 	}

	 /** Creates a circle with the specified position, radius color and style properties.
	  *
	 * @param x X position of the center of the circle (in points)
	 * @param y Y position of the center of the circle (in points)
	 * @param radius radius of the circle (in points)
	 * @param borderColor Color of the perimeter of the circle
	 * @param fillColor Color of the interior of the circle
	 * @param borderWidth Width of the perimeter of the circle (in points)
	 */
 	public  Circle (float x, float y, float radius, Color borderColor, Color fillColor, float borderWidth)
 	{
 		this(x,y,radius,radius, borderColor, fillColor, borderWidth, DEFAULT_BORDER_STYLE);
 	}

	 /** Creates a circle with the specified position, radius color and style properties.
	  *
	 * @param x X position of the center of the circle (in points)
	 * @param y Y position of the center of the circle (in points)
	 * @param radius radius of the circle (in points)
	 * @param borderColor Color of the perimeter of the circle
	 * @param fillColor Color of the interior of the circle
	 * @param borderWidth Width of the perimeter of the circle (in points)
	 * @param borderStyle Value indicating the style of the border of the circle
	 */
 	public  Circle (float x, float y, float radius, Color borderColor, Color fillColor,
		  float borderWidth, LineStyle borderStyle)
 	{
 		this(x,y,radius,radius, borderColor, fillColor, borderWidth, borderStyle);
 	}

	/**
	 * @suppress
	 */
	@Override
	protected void checkLicense(long errorMessage)
	{
		
	}

	/**
	 * @suppress
	 */
	@Override
	public void draw(PageWriter writer)
	{
		boolean tagging = TaggablePageElement.strictTagging;

		super.draw(writer);

		writer.setGraphicsMode();

		if(writer.getDocument().getTag() != null) {
			if(this.getTag() == null) {
				this.setTag(new StructureElement(TagType.getFigure(), true));
				((StructureElement)this.getTag()).setOrder(getTagOrder());
			}
			this.getTag().writeBegin(writer, this);
		}

		boolean performStroke = false;
		boolean performFill = false;
		boolean performPaint = true;

		setup:
		{
		if(this.borderWidth > 0 && this.fillColor != null)
		{
			writer.setLineWidth(this.borderWidth);
			writer.setStrokeColor(this.borderColor);
			writer.setFillColor(this.fillColor);
			writer.setLineStyle(this.borderStyle);
			if(!tagging)
			{
				performStroke = true;
				performFill = true;
				break setup;
			}
		}

		if(this.borderWidth > 0)
		{
			writer.setLineWidth(this.borderWidth);
			writer.setStrokeColor(this.borderColor);
			writer.setLineStyle(this.borderStyle);
			if(!tagging)
			{
				performStroke = true;
				break setup;
			}
		}

		if(this.fillColor != null)
		{
			writer.setFillColor(this.fillColor);
			if(!tagging)
			{
				performFill = true;
				break setup;
			}
		}

		performPaint = false;
		}

	if(this.borderStyle == LineStyle.getNone())
	{
		performStroke = false;
		performPaint = performFill;
	}

	if(performPaint)
	{
		//draw the circle/ellipse
		//to draw a circle we create 4 bezier curves with control points
		//at kappa times the radius on each side of each point of the circle
		writer.write_m_(this.centerX, this.centerY - this.radiusY); //move to the starting point

		writer.write_c(this.centerX + BEZIER_KAPPA * this.radiusX, this.centerY - this.radiusY,
			this.centerX + this.radiusX, this.centerY - BEZIER_KAPPA * this.radiusY,
			this.centerX + this.radiusX, this.centerY); //create 1st curve

		writer.write_c(this.centerX + this.radiusX, this.centerY + BEZIER_KAPPA * this.radiusY,
			this.centerX + BEZIER_KAPPA * this.radiusX, this.centerY + this.radiusY,
			this.centerX, this.centerY + this.radiusY); //create 2nd curve

		writer.write_c(this.centerX - BEZIER_KAPPA * this.radiusX, this.centerY + this.radiusY,
			this.centerX - this.radiusX, this.centerY + BEZIER_KAPPA * this.radiusY,
			this.centerX - this.radiusX, this.centerY); //create 3rd curve

		writer.write_c(this.centerX - this.radiusX, this.centerY - BEZIER_KAPPA * this.radiusY,
			this.centerX - BEZIER_KAPPA * this.radiusX, this.centerY - this.radiusY,
			this.centerX, this.centerY - this.radiusY); //create 4th curve
		
		if(performFill)
		{
			if(performStroke)
				writer.write_b_();
			else
				writer.write_f();
			if(tagging)
				writer.write_s_();
		}
		else
		{
			writer.write_s_();
		}
	}

	if(writer.getDocument().getTag() != null) {
		Tag.endTag(writer);
	}

	}

	/** Gets the color of the perimeter of the circle/ellipse.*/

	public Color getBorderColor()
	{
		return borderColor;
	}

	/** Gets the style of the border of the circle/ellipse.*/

	public LineStyle getBorderStyle()
	{
		return borderStyle;
	}

	/** Gets the width of the perimeter of the circle/ellipse.*/

	public float getBorderWidth()
	{
		return borderWidth;
	}

	/** Gets color of the interior of the circle/ellipse.*/

	public Color getFillColor()
	{
		return fillColor;
	}

	/** Gets the radius of the circle/ellipse along the X axis.*/

	public float getRadiusX()
	{
		return radiusX;
	}

	/** Gets the radius of the circle/ellipse along the Y axis.*/

	public float getRadiusY()
	{
		return radiusY;
	}

	/** Gets the X position of the center of the circle/ellipse.*/

	public float getX()
	{
		return centerX;
	}

	/** Gets the Y position of the center of the circle/ellipse.*/

	public float getY()
	{
		return centerY;
	}

	/**
	 * @suppress
	 */
	@Override
	public byte getType3()
	{
		return 56;
	}

	
	/**
	 * @suppress
	 */
	public void setBorderColor(Color value)
	{
		borderColor = value;
	}

	/** Sets the style of the border of the circle/ellipse.*/
	public void setBorderStyle(LineStyle value)
	{
		borderStyle = value;
	}

	/** Sets the width of the perimeter of the circle/ellipse.*/
	public void setBorderWidth(float value)
	{
		if(value <= 0)
		{
			borderWidth = 0;
			if(!TaggablePageElement.strictTagging)
				return;
		}
		borderWidth = value;
	}

	/** Sets the color of the interior of the circle/ellipse.*/
	public void setFillColor(Color value)
	{
		fillColor = value;
	}

	/** Sets the radius of the circle/ellipse along the X axis.*/

	public void setRadiusX(float value)
	{
		radiusX = value;
	}

	/** Sets the radius of the circle/ellipse along the Y axis.*/

	public void setRadiusY(float value)
	{
		radiusY = value;
	}

	/**
	 * @suppress
	 */
	public void setX(float value)
	{
		centerX = value;
	}

	/**
	 * @suppress
	 */
	public void setY(float value)
	{
		centerY = value;
	}
}
