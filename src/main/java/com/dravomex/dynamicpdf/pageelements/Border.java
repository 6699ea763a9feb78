/*
 * Holds the border settings of a table, with a whole-border width, color and line style plus four
 * per-side CellBorderStyle objects that each point back to their owning Border. Unset values are
 * marked by Float.MIN_VALUE for width and null for color and line style. The copy constructor and
 * mergeFrom fill unset values from another Border, and withDefaults makes a copy that can also
 * fill drawing fallbacks. The setters reset the matching per-side values and clear the owning
 * table's cell styles.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.LineStyle;

public class Border
{
	/**
	 * Float.MIN_VALUE is the smallest positive float, not a negative one, so it serves as an
	 * "unset" mark that the other methods compare with ==.
	 */
	private float width = Float.MIN_VALUE;

	private Color color = null;

	private LineStyle lineStyle = null;

	private CellBorderStyle top, bottom, left, right;

	private TableLayout2 table;

	/**
	 * Each side gets its own empty CellBorderStyle bound to this border.
	 */
	Border(TableLayout2 table)
	{
		this.table = table;
		top = new CellBorderStyle(this);
		bottom = new CellBorderStyle(this);
		left = new CellBorderStyle(this);
		right = new CellBorderStyle(this);
	}

	/**
	 * Each unset value of border is taken from defaults. Under TaggablePageElement.strictTagging,
	 * border's own unset value is kept instead.
	 */
	Border(Border border, Border defaults)
	{
		boolean strictTagging = TaggablePageElement.strictTagging;

		if (border.getWidth() == Float.MIN_VALUE)
		{
			width = defaults.getWidth();
			if (strictTagging)
				width = border.width;
		}
		else
			width = border.width;

		if (border.getColor() == null)
		{
			color = defaults.getColor();
			if (strictTagging)
				color = border.getColor();
		}
		else
			color = border.getColor();

		if (border.getLineStyle() == null)
		{
			lineStyle = defaults.getLineStyle();
			if (strictTagging)
				lineStyle = border.getLineStyle();
		}
		else
			lineStyle = border.getLineStyle();

		// A null side from border shares the defaults' side object itself, not a copy, unless
		// strictTagging builds a new CellBorderStyle bound to this border.
		if (border.getTop() == null)
		{
			top = defaults.getTop();
			if (strictTagging)
				top = new CellBorderStyle(border.getTop(), defaults.getTop(), this);
		}
		else
			top = new CellBorderStyle(border.getTop(), defaults.getTop(), this);

		if (border.getBottom() == null)
		{
			bottom = defaults.getBottom();
			if (strictTagging)
				bottom = new CellBorderStyle(border.getBottom(), defaults.getBottom(), this);
		}
		else
			bottom = new CellBorderStyle(border.getBottom(), defaults.getBottom(), this);

		if (border.getLeft() == null)
		{
			left = defaults.getLeft();
			if (strictTagging)
				left = new CellBorderStyle(border.getLeft(), defaults.getLeft(), this);
		}
		else
			left = new CellBorderStyle(border.getLeft(), defaults.getLeft(), this);

		if (border.getRight() == null)
		{
			right = defaults.getRight();
			if (strictTagging)
				right = new CellBorderStyle(border.getRight(), defaults.getRight(), this);
		}
		else
			right = new CellBorderStyle(border.getRight(), defaults.getRight(), this);
	}

	/**
	 * The copy stays tied to the same table.
	 */
	Border withDefaults(boolean useDrawingDefaults)
	{
		boolean strictTagging = TaggablePageElement.strictTagging;

		Border b = new Border(table);
		
		// With useDrawingDefaults set and strictTagging off, an unset width becomes 1.0, color
		// becomes black and line style becomes solid. Otherwise the values are copied as they are.
		if(width == Float.MIN_VALUE && useDrawingDefaults)
		{
			b.width = 1.0f;
			if (strictTagging)
				b.width = width;
		}
		else
			b.width = width;
		
		if(color == null && useDrawingDefaults)
		{
			b.color = Grayscale.getBlack();
			if (strictTagging)
				b.color = color;
		}
		else
			b.color = color;
		
		if(lineStyle == null && useDrawingDefaults)
		{
			b.lineStyle = LineStyle.getSolid();
			if (strictTagging)
				b.lineStyle = lineStyle;
		}
		else
			b.lineStyle = lineStyle;

		// The sides are copied through copyWithBorder(b), so they refer to the new Border rather
		// than this one.
		b.top = top.copyWithBorder(b);
		b.bottom = bottom.copyWithBorder(b);
		b.left = left.copyWithBorder(b);
		b.right = right.copyWithBorder(b);

		return b;
	}

	/**
	 * Only unset fields take border's values, so values already set here win. Each side merges on
	 * its own.
	 */
	void mergeFrom(Border border)
	{
		if (width == Float.MIN_VALUE)
			width = border.width;

		if (color == null)
			color = border.color;

		if (lineStyle == null)
			lineStyle = border.lineStyle;

		top.mergeFrom(border.top);
		bottom.mergeFrom(border.bottom);
		left.mergeFrom(border.left);
		right.mergeFrom(border.right);
	}

   /**
    * Returns true if all four sides have the same color.
    */
   public boolean hasUniformColor()
   {
      // The first clause compares references, so four null colors count as uniform. The second
      // clause uses equals, with null guards, for distinct but equal color objects.
      return (this.getTop().getColor() == this.getBottom().getColor() &&
              this.getBottom().getColor() == this.getLeft().getColor() && 
              this.getLeft().getColor() == this.getRight().getColor()) || 
              (this.getTop().getColor() != null &&
              this.getTop().getColor().equals(this.getBottom().getColor()) &&
              this.getBottom().getColor() != null && 
              this.getBottom().getColor().equals(this.getLeft().getColor()) &&
              this.getLeft().getColor() != null && 
              this.getLeft().getColor().equals(this.getRight().getColor()));
   }
   
   /**
    * Returns true if all four sides have the same line style.
    */
   public boolean hasUniformLineStyle()
   {      
      // Line styles are compared by reference only, so equal but distinct LineStyle objects count
      // as different.
      return this.getTop().getLineStyle() == this.getBottom().getLineStyle() &&
             this.getBottom().getLineStyle() == this.getLeft().getLineStyle() &&
             this.getLeft().getLineStyle() == this.getRight().getLineStyle();
   }
   
   /**
    * Returns true if all four sides have the same width.
    */
   public boolean hasUniformWidth()
   {
      return this.getTop().getWidth() == this.getBottom().getWidth() &&
             this.getBottom().getWidth() == this.getLeft().getWidth() &&
             this.getLeft().getWidth() == this.getRight().getWidth();
   }
	
	TableLayout2 getTable()
	{
		return table;
	}

	public CellBorderStyle getBottom()
	{
		return bottom;
	}

	public Color getColor()
	{
		return color;
	}

	public CellBorderStyle getLeft()
	{
		return left;
	}

	public LineStyle getLineStyle()
	{
		return lineStyle;
	}

	public CellBorderStyle getRight()
	{
		return right;
	}

	public CellBorderStyle getTop()
	{
		return top;
	}

	public float getWidth()
	{
		return width;
	}

	/**
	 * Sets the whole-border color, clears each side's own color to null, and passes null to
	 * setCellStyles on the table.
	 */
	public void setColor(Color color)
	{
		this.color = color;
		top.setColor(null);
		bottom.setColor(null);
		left.setColor(null);
		right.setColor(null);
		table.setCellStyles((CellFormat[][])null);
	}

	public void setLineStyle(LineStyle lineStyle)
	{
		this.lineStyle = lineStyle;
		top.setLineStyle(null);
		bottom.setLineStyle(null);
		left.setLineStyle(null);
		right.setLineStyle(null);
		table.setCellStyles((CellFormat[][])null);
	}

	/**
	 * Resets each side's width to the unset mark, and passes true to setHeightsValid and
	 * setRowsDirty on the table before its cell styles are cleared.
	 */
	public void setWidth(float width)
	{
		this.width = width;
		top.setWidth(Float.MIN_VALUE);
		bottom.setWidth(Float.MIN_VALUE);
		left.setWidth(Float.MIN_VALUE);
		right.setWidth(Float.MIN_VALUE);
		
		table.setHeightsValid(true);
		table.setRowsDirty(true);
		table.setCellStyles((CellFormat[][])null);
	}
}
