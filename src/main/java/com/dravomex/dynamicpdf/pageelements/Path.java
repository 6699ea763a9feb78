/*
 * Builds and draws a vector path that starts at (x, y) and continues through the subpaths added to
 * its SubPathList. Drawing sets stroke and fill state from the line width, fill colour and line
 * style, moves to the start point, lets the subpaths write their segments, then picks one painting
 * call from the close, fill and stroke flags. When the document is tagged, the drawing is wrapped
 * in a Figure structure element created on first draw. getBounds computes a page-coordinate
 * rectangle from the subpath end and control points, shifted by the page margins and flipped to
 * measure from the page bottom.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.LineCap;
import com.dravomex.dynamicpdf.LineJoin;
import com.dravomex.dynamicpdf.LineStyle;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.TagType;
import com.dravomex.dynamicpdf.io.PageWriter;

import java.util.Iterator;

public class Path extends TaggablePageElement implements ICoordinate
{
    /**
     * Callers append segments through getSubPaths; draw writes them in list order after the start
     * point.
     */
    private SubPathList subPaths = new SubPathList();
    private static final float DEFAULT_LINE_WIDTH = 1;
    private static final boolean DEFAULT_CLOSE_PATH = false;
    private static Color DEFAULT_LINE_COLOR = Grayscale.getBlack();
    private static Color DEFAULT_FILL_COLOR = null;
    private static LineStyle DEFAULT_LINE_STYLE = LineStyle.getSolid();

    public Path(float x, float y)
    {
        this(x, y, DEFAULT_LINE_COLOR, DEFAULT_FILL_COLOR, DEFAULT_LINE_WIDTH,
                DEFAULT_LINE_STYLE, false);
    }

    public Path(float x, float y, Color lineColor)
    {
        this(x, y, lineColor, DEFAULT_FILL_COLOR, DEFAULT_LINE_WIDTH,
                DEFAULT_LINE_STYLE, false);

    }

    public Path(float x, float y, Color lineColor, float lineWidth,
            LineStyle lineStyle)
    {
        this(x, y, lineColor, DEFAULT_FILL_COLOR, lineWidth, lineStyle, false);
    }

    public Path(float x, float y, Color lineColor, float lineWidth,
            LineStyle lineStyle, boolean closePath)
    {
        this(x, y, lineColor, DEFAULT_FILL_COLOR, lineWidth, lineStyle,
                closePath);
    }

    public Path(float x, float y, Color lineColor, Color fillColor)
    {
        this(x, y, lineColor, fillColor, DEFAULT_LINE_WIDTH, DEFAULT_LINE_STYLE, false);
    }

    public Path(float x, float y, Color lineColor, Color fillColor, float lineWidth, LineStyle lineStyle, boolean closePath)
    {
        this.x = x;
        this.y = y;
        this.lineColor = lineColor;
        this.fillColor = fillColor;
        // Non-positive widths are stored as 0, which turns stroking off in draw; -2 becomes 0.
        this.lineWidth = lineWidth <= 0 ? 0.0F : lineWidth;
        this.lineStyle = lineStyle;
        this.closePath = closePath;
    }

    @Override
    public byte getType3()
    {
        return 50;
    }

    @Override
    protected void checkLicense(long code)
    {

    }

    /**
     * Returns {llx, lly, urx, ury} in page coordinates. The caller supplies the starting
     * lower-left values, while urx and ury start at 0, so the upper corner is never below the
     * origin before conversion.
     */
    public float[] getBounds(PageWriter writer, float llx, float lly)
    {
        float urx = 0;
        float ury = 0;

        // The do-while runs only when the list has at least one subpath; with none, the given llx
        // and lly and zero upper values go straight to conversion.
        Iterator enumerator = getSubPaths().getEnumerator();

        if (enumerator.hasNext())
        {
            SubPath subPath;
            do
            {
                subPath = (SubPath) enumerator.next();
                // For a curve with both control points, the end point and both control points
                // widen the box. Control points can lie outside the curve, so the result may be
                // larger than the drawn curve.
                if (subPath instanceof CurveSubPath)
                {
                    if (((CurveSubPath) subPath).getX() < llx)
                        llx = ((CurveSubPath) subPath).getX();

                    if (((CurveSubPath) subPath).getX() > urx)
                        urx = ((CurveSubPath) subPath).getX();

                    if (((CurveSubPath) subPath).getDestinationControlPointX() < llx)
                        llx = ((CurveSubPath) subPath).getDestinationControlPointX();

                    if (((CurveSubPath) subPath).getDestinationControlPointX() > urx)
                        urx = ((CurveSubPath) subPath).getDestinationControlPointX();

                    if (((CurveSubPath) subPath).getSourceControlPointX() < llx)
                        llx = ((CurveSubPath) subPath).getSourceControlPointX();

                    if (((CurveSubPath) subPath).getSourceControlPointX() > urx)
                        urx = ((CurveSubPath) subPath).getSourceControlPointX();

                    if (((CurveSubPath) subPath).getY() < lly)
                        lly = ((CurveSubPath) subPath).getY();

                    if (((CurveSubPath) subPath).getY() > ury)
                        ury = ((CurveSubPath) subPath).getY();

                    if (((CurveSubPath) subPath).getDestinationControlPointY() < lly)
                        lly = ((CurveSubPath) subPath).getDestinationControlPointY();

                    if (((CurveSubPath) subPath).getDestinationControlPointY() > ury)
                        ury = ((CurveSubPath) subPath).getDestinationControlPointY();

                    if (((CurveSubPath) subPath).getSourceControlPointY() < lly)
                        lly = ((CurveSubPath) subPath).getSourceControlPointY();

                    if (((CurveSubPath) subPath).getSourceControlPointY() > ury)
                        ury = ((CurveSubPath) subPath).getSourceControlPointY();
                }

                // A straight segment contributes only its end point.
                if (subPath instanceof LineSubPath)
                {
                    if (((LineSubPath) subPath).getX() < llx)
                        llx = ((LineSubPath) subPath).getX();

                    if (((LineSubPath) subPath).getX() > urx)
                        urx = ((LineSubPath) subPath).getX();

                    if (((LineSubPath) subPath).getY() < lly)
                        lly = ((LineSubPath) subPath).getY();

                    if (((LineSubPath) subPath).getY() > ury)
                        ury = ((LineSubPath) subPath).getY();
                }

                // This kind of curve has only a source control point, which is checked along with
                // its end point.
                if (subPath instanceof CurveFromSubPath)
                {
                    if (((CurveFromSubPath) subPath).getX() < llx)
                        llx = ((CurveFromSubPath) subPath).getX();

                    if (((CurveFromSubPath) subPath).getX() > urx)
                        urx = ((CurveFromSubPath) subPath).getX();

                    if (((CurveFromSubPath) subPath).getSourceControlPointX() < llx)
                        llx = ((CurveFromSubPath) subPath).getSourceControlPointX();

                    if (((CurveFromSubPath) subPath).getSourceControlPointX() > urx)
                        urx = ((CurveFromSubPath) subPath).getSourceControlPointX();

                    if (((CurveFromSubPath) subPath).getY() < lly)
                        lly = ((CurveFromSubPath) subPath).getY();

                    if (((CurveFromSubPath) subPath).getY() > ury)
                        ury = ((CurveFromSubPath) subPath).getY();

                    if (((CurveFromSubPath) subPath).getSourceControlPointY() < lly)
                        lly = ((CurveFromSubPath) subPath).getSourceControlPointY();

                    if (((CurveFromSubPath) subPath).getSourceControlPointY() > ury)
                        ury = ((CurveFromSubPath) subPath).getSourceControlPointY();
                }

                // This kind of curve has only a destination control point, which is checked along
                // with its end point.
                if (subPath instanceof CurveToSubPath)
                {
                    if (((CurveToSubPath) subPath).getX() < llx)
                        llx = ((CurveToSubPath) subPath).getX();

                    if (((CurveToSubPath) subPath).getX() > urx)
                        urx = ((CurveToSubPath) subPath).getX();

                    if (((CurveToSubPath) subPath).getDestinationControlPointX() < llx)
                        llx = ((CurveToSubPath) subPath).getDestinationControlPointX();

                    if (((CurveToSubPath) subPath).getDestinationControlPointX() > urx)
                        urx = ((CurveToSubPath) subPath).getDestinationControlPointX();

                    if (((CurveToSubPath) subPath).getY() < lly)
                        lly = ((CurveToSubPath) subPath).getY();

                    if (((CurveToSubPath) subPath).getY() > ury)
                        ury = ((CurveToSubPath) subPath).getY();

                    if (((CurveToSubPath) subPath).getDestinationControlPointY() < lly)
                        lly = ((CurveToSubPath) subPath).getDestinationControlPointY();

                    if (((CurveToSubPath) subPath).getDestinationControlPointY() > ury)
                        ury = ((CurveToSubPath) subPath).getDestinationControlPointY();
                }


            }
            while (enumerator.hasNext());
        }

        // Shifts llx by the left margin, but a result left of the page edge is clamped to 0: llx
        // -50 with margin 36 gives 0, and llx 5 gives 41.
        if (llx + writer.getPage().getDimensions().getLeftMargin() < 0)
            llx = 0;
        else
            llx = llx + writer.getPage()
                    .getDimensions()
                    .getLeftMargin();

        // urx is shifted by the left margin without clamping.
        urx = urx + writer.getPage().getDimensions().getLeftMargin();



        // Negative y values are clamped to 0 before the flip.
        if (lly < 0) lly = 0;

        // Convert both vertical bounds to page coordinates measured from the bottom.
        float bottom = (writer.getPage().getDimensions().getHeight() - writer.getPage()
                .getDimensions()
                .getTopMargin()) - lly;

        // The flip swaps roles, so the smallest element y becomes the upper page y. With page
        // height 792 and top margin 36, lly 10 and ury 50 give lly 706 and ury 746.
        lly = (writer.getPage().getDimensions().getHeight() - writer.getPage()
                .getDimensions()
                .getTopMargin()) - ury;

        ury = bottom;


        return new float[]{llx, lly, urx, ury};
    }


    /**
     * Order matters: base drawing, then graphics mode, then opening the tag, then setting state
     * and writing the path, then closing the tag.
     */
    @Override
    public void draw(PageWriter writer)
    {
        super.draw(writer);
        writer.setGraphicsMode();
        if (writer.getDocument().getTag() != null)
        {
            if (this.getTag() == null)
            {
                // Created only on the first tagged draw and kept, with its order taken from
                // getTagOrder.
                StructureElement square = new StructureElement(
                        TagType.getFigure(), true);
                this.setTag(square);
                ((StructureElement) this.getTag()).setOrder(this.getTagOrder());

            }
            this.getTag().writeBegin(writer, this);
        }


        boolean stroke = false;
        boolean fill = false;
        boolean paint = false;

        // A positive line width enables stroking and a non-null fill color enables filling. The
        // first matching branch sets the flags and exits.
        setUp:
        {
            // With a positive width and a fill colour, both stroke and fill state are written. The
            // stroke colour and style are written only in the branches where the width is
            // positive.
            if (lineWidth > 0 && fillColor != null)
            {
                writer.setLineWidth(this.lineWidth);
                writer.setStrokeColor(this.lineColor);
                writer.setLineStyle(this.lineStyle);
                writer.setFillColor(this.fillColor);
                stroke = true;
                fill = true;
                paint = true;
                break setUp;
            }
            // Stroke only: the fill colour stays whatever the writer already holds.
            if (lineWidth > 0)
            {
                writer.setLineWidth(this.lineWidth);
                writer.setStrokeColor(this.lineColor);
                writer.setLineStyle(this.lineStyle);
                stroke = true;
                paint = true;
                break setUp;
            }
            // Fill only: with zero width and no fill colour, paint stays false and no path is
            // written at all.
            if (fillColor != null)
            {
                writer.setFillColor(this.fillColor);
                fill = true;
                paint = true;
            }
        }

        // A filled path is only outlined when its line style is visible.
        if (this.lineStyle == LineStyle.getNone())
        {
            stroke = false;
        }

        drawPath:
        if (paint)
        {
            // Cap, join and miter limit are set before the start point and subpaths are written,
            // so no state change falls inside the path body.
            writer.setLineCap(lineCap);
            writer.setLineJoin(lineJoin);
            writer.setMiterLimit(this.miterLimit);
            writer.write_m_(x, this.y);
            subPaths.drawAll(writer);

            // A closed path uses the closing variant of each painting call. A closed fill without
            // stroke uses the same write_f as the open case.
            if (closePath)
            {
                if (fill)
                {
                    if (stroke)
                    {
                        writer.write_b_();
                        break drawPath;
                    }
                    writer.write_f();
                    break drawPath;
                }
                writer.write_s_();
                break drawPath;
            }

            // When paint is true but fill is false, the non-closed branch always ends with
            // write_S, even if the none line style cleared stroke.
            if (fill)
            {
                if (stroke)
                {
                    writer.write_B();
                    break drawPath;
                }
                writer.write_f();
            }
            else
            {
                writer.write_S();
            }
        }

        // Closes the tag opened above, under the same tagged-document check.
        if (writer.getDocument().getTag() != null)
        {
            Tag.endTag(writer);
        }

    }


    public boolean getClosePath()
    {
        return this.closePath;
    }

    public Color getFillColor()
    {
        return this.fillColor;
    }

    public LineCap getLineCap()
    {
        return this.lineCap;
    }

    public Color getLineColor()
    {
        return this.lineColor;
    }

    public LineJoin getLineJoin()
    {
        return this.lineJoin;
    }

    public LineStyle getLineStyle()
    {
        return this.lineStyle;
    }

    public float getLineWidth()
    {
        return this.lineWidth;
    }

    public float getMiterLimit()
    {
        return this.miterLimit;
    }

    /**
     * Returns the path's own list, so subpaths added to it change what draw and getBounds see.
     */
    public SubPathList getSubPaths()
    {
        return this.subPaths;
    }

    @Override
    public float getX()
    {
        return this.x;
    }

    @Override
    public float getY()
    {
        return this.y;
    }

    public void setClosePath(boolean closePath)
    {
        this.closePath = closePath;
    }

    public void setFillColor(Color fillColor)
    {
        this.fillColor = fillColor;
    }

    public void setLineCap(LineCap lineCap)
    {
        this.lineCap = lineCap;
    }

    public void setLineColor(Color lineColor)
    {
        this.lineColor = lineColor;
    }

    public void setLineJoin(LineJoin lineJoin)
    {
        this.lineJoin = lineJoin;
    }

    public void setLineStyle(LineStyle lineStyle)
    {
        this.lineStyle = lineStyle;
    }

    public void setLineWidth(float lineWidth)
    {
        // Zero or negative widths are first stored as 0; when strictTagging is off the method
        // returns there.
        if (lineWidth <= 0)
        {
            this.lineWidth = 0;

            // With strictTagging on, execution falls through and the value is stored exactly as
            // passed, even if non-positive.
            if(!TaggablePageElement.strictTagging)
            return;
        }

        this.lineWidth = lineWidth;
    }

    public void setMiterLimit(float miterLimit)
    {
        this.miterLimit = miterLimit;
    }

    @Override
    public void setX(float x)
    {
        this.x = x;
    }

    @Override
    public void setY(float y)
    {
        this.y = y;
    }

    private float x = 0;
    private float y = 0;
    /**
     * draw treats a width of 0 as no stroke; the constructors and setLineWidth (unless
     * strictTagging is on) never leave it negative.
     */
    private float lineWidth = DEFAULT_LINE_WIDTH;
    private Color fillColor = DEFAULT_FILL_COLOR;
    private Color lineColor = DEFAULT_LINE_COLOR;
    private LineStyle lineStyle = LineStyle.getSolid();
    private LineCap lineCap = LineCap.BUTT;
    private LineJoin lineJoin = LineJoin.MITER;
    /**
     * Passed to the writer on every painted draw, together with cap and join.
     */
    private float miterLimit = 10;
    private boolean closePath;


}
