/*
 * Computes and writes the PDF BBox entry, the name followed by an array of four numbers, for a
 * tagged page element, a table row or a cell. A box preset through a constructor or setter in the
 * bbox field wins; otherwise writeBBox derives one on each call, trying the element, then the row,
 * then the cell. Derived boxes are lower-left and upper-right corners in PDF space.
 * calculateBounds produces them by rotating the element's rectangle, taking the extremes, and
 * flipping layout y, which grows downward from the top margin, against the page height.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.Cell;
import com.dravomex.dynamicpdf.pageelements.Cell2;
import com.dravomex.dynamicpdf.pageelements.Circle;
import com.dravomex.dynamicpdf.pageelements.CellDrawContext;
import com.dravomex.dynamicpdf.pageelements.DrawContext;
import com.dravomex.dynamicpdf.pageelements.FormattedTextArea;
import com.dravomex.dynamicpdf.pageelements.Image;
import com.dravomex.dynamicpdf.pageelements.Label;
import com.dravomex.dynamicpdf.pageelements.Line;
import com.dravomex.dynamicpdf.pageelements.Link;
import com.dravomex.dynamicpdf.pageelements.Note;
import com.dravomex.dynamicpdf.pageelements.Path;
import com.dravomex.dynamicpdf.pageelements.Rectangle;
import com.dravomex.dynamicpdf.pageelements.Row;
import com.dravomex.dynamicpdf.pageelements.Row2;
import com.dravomex.dynamicpdf.pageelements.Table;
import com.dravomex.dynamicpdf.pageelements.TaggablePageElement;
import com.dravomex.dynamicpdf.pageelements.TextArea;
import com.dravomex.dynamicpdf.pageelements.barcoding.BarCode;
import com.dravomex.dynamicpdf.pageelements.charting.Chart;
import com.dravomex.dynamicpdf.pageelements.forms.FormElement;

import java.util.Arrays;

public class BoundingBox
{
	private static byte[] bboxName = {'B', 'B', 'o', 'x'};

	private float[] bbox;

	// Returns the page-space bounds {lowerX, lowerY, upperX, upperY} of a rectangle rotated by angle degrees around (x, y).
	private float[] calculateBounds(PageDimensions dimensions, float x, float y, float width, float height, float angle)
	{
		// Degrees are turned into radians for Math.cos and Math.sin; 90 becomes about 1.5707964.
		angle = angle/180f*3.1415927f;

		float[] xx = new float[4];

		float[] yy = new float[4];

		// The corners are the origin, the end of the width edge, the opposite corner and the end
		// of the height edge, each rotated about (x, y).
		xx[0] = x;
		yy[0] = y;
		xx[1] =       x + (float)Math.cos(angle)*width;
		yy[1] =       y + (float)Math.sin(angle)*width;
		xx[2] =       x + (float)Math.cos(angle)*width - (float)Math.sin(angle)*height;
		yy[2] =       y + (float)Math.sin(angle)*width + (float)Math.cos(angle)*height;
		xx[3] =       x                                - (float)Math.sin(angle)*height;
		yy[3] =       y                                + (float)Math.cos(angle)*height;

		// Each axis is sorted on its own, so index 0 holds the minimum and index 3 the maximum.
		// The x and y pairs are split apart, but only the extremes are needed.
		Arrays.sort(xx);
		Arrays.sort(yy);

		// Example at angle 0 with x=10, y=20, width 100, height 50, left margin 36, page height
		// 792 and top margin 36: lx=46, ly=792-36-70=686, ux=146, uy=792-36-20=736.
		float lx = dimensions.getLeftMargin()   + xx[0];
		// The flip turns the largest layout y into the smallest PDF y, so yy[3] gives the lower
		// edge and yy[0] the upper one.
		float ly = dimensions.getHeight() - dimensions.getTopMargin()    - yy[3];
		float ux = dimensions.getLeftMargin()   + xx[3];
		float uy = dimensions.getHeight() - dimensions.getTopMargin()    - yy[0];

		return new float[] {lx, ly, ux, uy};
	}

	private float[] getCellBounds(PageWriter writer, Cell2 ic, DrawContext idc)
	{
		// The cell and context are not read; the box is the edge rectangle of the writer's page
		// dimensions.
		return
			new float[]
			{
				writer.getDimensions().getEdge().getLeft(), writer.getDimensions().getEdge().getBottom(),
				writer.getDimensions().getEdge().getRight(), writer.getDimensions().getEdge().getTop()
			};

	}

	private float[] getCellBounds(PageWriter writer, Cell ic, CellDrawContext idc)
	{
		return
			new float[]
			{
				writer.getDimensions().getEdge().getLeft(), writer.getDimensions().getEdge().getBottom(),
				writer.getDimensions().getEdge().getRight(), writer.getDimensions().getEdge().getTop()
			};

	}

	private float[] getRowBounds(PageWriter writer, Row2 ir, DrawContext idc)
	{
		// A row spans the full table width and its actual height from the context's position,
		// rotated by the table's angle.
		return calculateBounds(writer.getPage().getDimensions(), idc.getX(), idc.getY(), idc.getTable().getWidth(), ir.getActualRowHeight(), idc.getTable().getAngle());
	}

	private float[] getRowBounds(PageWriter writer, Row ir, CellDrawContext idc)
	{
			return calculateBounds(writer.getPage().getDimensions(), idc.getX(), idc.getY(), idc.getTable().getWidth(), ir.getActualRowHeight(), idc.getTable().getAngle());
	}

	private float[] getElementBounds(PageWriter writer, TaggablePageElement itpe)
	{
		// Dispatches on the element's type code and casts to the class for that code. A code must
		// only come from that class, or the cast throws ClassCastException; any unlisted code
		// returns null.
		switch (itpe.getType3())
			{
				case 32 :
					BarCode bc = (BarCode)itpe;
					// Bar codes use the symbol width instead of a general width.
					return calculateBounds(writer.getPage().getDimensions(), bc.getX(), bc.getY(), bc.getSymbolWidth(), bc.getHeight(), bc.getAngle());
				case 48 :
					Table t = (Table)itpe;
					// Tables use only their visible width and height.
					return calculateBounds(writer.getPage().getDimensions(), t.getX(), t.getY(), t.getVisibleWidth(), t.getVisibleHeight(), t.getAngle());
				case 55 :
					Image image = (Image)itpe;
					return calculateBounds(writer.getPage().getDimensions(), image.getX(), image.getY(), image.getWidth(), image.getHeight(), image.getAngle());
				case 54 :
					Line line = (Line)itpe;

					// Angle not considered
					return
						new float[]
						{
							writer.getDimensions().getLeftMargin() + line.getX1(), writer.getDimensions().getHeight() - writer.getDimensions().getTopMargin() - line.getY2(),
							writer.getDimensions().getLeftMargin() + line.getX2(), writer.getDimensions().getHeight() - writer.getDimensions().getTopMargin() - line.getY1(),
						};

				case 56 :
					// Angle not considered
					Circle circle = (Circle)itpe;
					// The box is the centre plus and minus each radius, so ellipses with different
					// x and y radii are covered.
					return
						new float[]
						{
							writer.getDimensions().getLeftMargin()   + circle.getX() - circle.getRadiusX(), writer.getDimensions().getHeight() - writer.getDimensions().getTopMargin() - circle.getY() - circle.getRadiusY(),
							writer.getDimensions().getLeftMargin()   + circle.getX() + circle.getRadiusX(), writer.getDimensions().getHeight() - writer.getDimensions().getTopMargin() - circle.getY() + circle.getRadiusY(),
						};
				case 50 :
					// Angle not considered
					Path path = (Path)itpe;
					// Paths work out their own bounds from the writer and their offset.
					return path.getBounds(writer, path.getX(), path.getY());
				case 49 :
					Rectangle rectangle = (Rectangle)itpe;
					return calculateBounds(writer.getPage().getDimensions(), rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight(), rectangle.getAngle());
				case 65 :
					TextArea area = (TextArea)itpe;

					// Height is leading times line count: leading 14 with 3 lines gives 42.
					return calculateBounds(writer.getPage().getDimensions(), area.getX(), area.getY(), area.getWidth(),  area.getLeading()*area.getTextLines().size(), area.getAngle());

				case 66 :
					Label label = (Label)itpe;
					// Same height rule as text areas, but the leading comes from the label's text
					// lines.
					return calculateBounds(writer.getPage().getDimensions(), label.getX(), label.getY(), label.getWidth(),  label.getTextLines().getLeading()*label.getTextLines().size(), label.getAngle());

				case 52 :
					// Angle not considered
					Note note = (Note)itpe;
					return calculateBounds(writer.getPage().getDimensions(), note.getX(), note.getY(), note.getWidth(), note.getHeight(), 0);
				case 53 :
					// Angle not considered
					Link link = (Link)itpe;
					return calculateBounds(writer.getPage().getDimensions(), link.getX(), link.getY(), link.getWidth(), link.getHeight(), 0);

				case 64 :
					// Angle not considered
					FormElement fe = (FormElement)itpe;
					return calculateBounds(writer.getPage().getDimensions(), fe.getX(), fe.getY(), fe.getWidth(), fe.getHeight(), 0);
				case 67 :
					FormattedTextArea fta = (FormattedTextArea)itpe;
					return calculateBounds(writer.getPage().getDimensions(), fta.getX(), fta.getY(), fta.getWidth(), fta.getHeight(), fta.getAngle());

				case 68 :
					Chart chart = (Chart)itpe;
					return calculateBounds(writer.getPage().getDimensions(), chart.getX(), chart.getY(), chart.getWidth(), chart.getHeight(), chart.getAngle());
				default :
					return null;

			}
	}

	/**
	 * Precedence is preset box, then element, then row, then cell. The row path needs idc, and the
	 * cell path is chosen only when both itpe and ir are null.
	 */
	public void writeBBox(PageWriter writer, TaggablePageElement itpe, Row2 ir, Cell2 ic, DrawContext idc)
	{
		// The computed box stays in a local, so the field stays null and bounds are recomputed on
		// each call.
		float[] bbox = this.bbox;
		if (this.bbox == null)
		{

			if (itpe != null)
				{
					bbox = getElementBounds(writer, itpe);
				}
			else
			if (ir !=null)
				{
					bbox = getRowBounds(writer, ir, idc);
				}
			else
				{
					bbox = getCellBounds(writer, ic, idc);
				}
		}

		// Writes the name, then four numbers separated by single spaces inside one array.
		writer.writeName(bboxName);

		writer.beginArray();
			writer.writeNumber(bbox[0]);
			writer.writeSpace();
			writer.writeNumber(bbox[1]);
			writer.writeSpace();
			writer.writeNumber(bbox[2]);
			writer.writeSpace();
			writer.writeNumber(bbox[3]);
		writer.endArray();
	}

	/**
	 * Same flow as the other overload, for the Row, Cell and CellDrawContext types.
	 */
	public void writeBBox(PageWriter writer, TaggablePageElement itpe, Row ir, Cell ic, CellDrawContext idc)
	{
		float[] bbox = this.bbox;
		if (this.bbox == null)
		{

			if (itpe != null)
				{
					bbox = getElementBounds(writer, itpe);
				}
			else
			if (ir !=null)
				{
					bbox = getRowBounds(writer, ir, idc);
				}
			else
				{
					bbox = getCellBounds(writer, ic, idc);
				}
		}

		writer.writeName(bboxName);

		writer.beginArray();
			writer.writeNumber(bbox[0]);
			writer.writeSpace();
			writer.writeNumber(bbox[1]);
			writer.writeSpace();
			writer.writeNumber(bbox[2]);
			writer.writeSpace();
			writer.writeNumber(bbox[3]);
		writer.endArray();
	}

	/**
	 * Leaves bbox null, so writeBBox derives the bounds when it writes.
	 */
	BoundingBox()
	{

	}

	public BoundingBox(float x, float y, float width, float height)
	{
		// The four values are stored in the given order and written as they are.
		this.bbox = new float[] { x, y, width, height };
	}

	public BoundingBox(Page page, float x, float y, float width, float height, float angle)
	{
		// The rotated page-space bounds are computed once, here, from the page's dimensions.
		this.bbox = calculateBounds(page.getDimensions(), x, y, width, height, angle);
	}

	public void setBbox(float[] value)
	{
		// writeBBox reads indices 0 to 3, so the array needs at least four entries.
		this.bbox = value;
	}

	public float[] getBbox()
	{
		return this.bbox;
	}

	public void setBBox(float lowerLeftX, float lowerLeftY, float upperRightX, float upperRightY)
	{
		this.bbox = new float[] { lowerLeftX, lowerLeftY, upperRightX, upperRightY };
	}
}
