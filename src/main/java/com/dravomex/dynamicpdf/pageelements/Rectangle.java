/*
 * Draws a rectangle from its top-left position in the current, possibly rotated, coordinates. The
 * border is a fixed 1 point solid line of the given colour, and which of stroke and fill are
 * present selects the PDF painting operator. In a tagged document the shape is wrapped in a Figure
 * structure element.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.LineStyle;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.TagType;
import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * A rectangle with a border and an optional fill, placed by its top-left
 * corner and rotatable around it.
 */
public class Rectangle extends RotatingPageElement {

    private static final float DEFAULT_BORDER_WIDTH = 1f;
    private final long serialId = 1979032355532309791L;

    private float width;
    private final Color borderColor;
    private final Color fillColor;
    private final float borderWidth;
    private final LineStyle borderStyle;

    /**
     * A rectangle with a 1 point border of borderColor, filled with fillColor
     * (no fill when it is null).
     */
    public Rectangle(float x, float y, float width, float height, Color borderColor, Color fillColor) {
        super(x, y, height);
        this.width = width;
        this.borderColor = borderColor;
        this.fillColor = fillColor;
        // Border width and style are final and fixed here, so whether a border is drawn depends
        // only on borderColor being non-null.
        this.borderWidth = DEFAULT_BORDER_WIDTH;
        this.borderStyle = LineStyle.getSolid();
        super.checkLicense(serialId);
    }

    @Override
    public byte getType3() {
        return 49;
    }

    @Override
    protected void drawRotated(PageWriter writer) {
        writer.setGraphicsMode();
        boolean stroke = borderWidth > 0 && borderColor != null && borderStyle != LineStyle.getNone();
        boolean fill = fillColor != null;
        if (!stroke && !fill) {
            // With neither border nor fill nothing is written, not even a tag.
            return;
        }
        if (writer.getDocument().getTag() != null) {
            // The new Figure element is stored on the rectangle, so later draws reuse it with the
            // same order.
            if (getTag() == null) {
                setTag(new StructureElement(TagType.getFigure(), true));
                ((StructureElement) getTag()).setOrder(getTagOrder());
            }
            getTag().writeBegin(writer, this);
        }
        if (stroke) {
            writer.setLineWidth(borderWidth);
            writer.setStrokeColor(borderColor);
            writer.setLineStyle(borderStyle);
        }
        if (fill) {
            writer.setFillColor(fillColor);
        }
        writer.write_re(getX(), getY(), width, getHeight());
        // B fills then strokes the path, f only fills and S only strokes; the early return rules
        // out the case with neither.
        if (stroke && fill) {
            writer.write_B();
        } else if (fill) {
            writer.write_f();
        } else {
            writer.write_S();
        }
        if (writer.getDocument().getTag() != null) {
            Tag.endTag(writer);
        }
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public void setWidth(float width) {
        this.width = width;
    }
}
