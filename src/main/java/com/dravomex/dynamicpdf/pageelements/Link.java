/*
 * Marks a clickable box on a page. Drawing converts the box to PDF coordinates and adds an
 * Annotation to the page writer that keeps this element, and drawAnnotation supplies that
 * annotation's dictionary entries. The box and the action are fixed at construction.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Action;
import com.dravomex.dynamicpdf.Annotation;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * An area of a page that performs an action when clicked: a /Link annotation
 * without a border.
 */
public class Link extends TaggablePageElement implements IAnnotation {

    private static final byte[] linkName = {'L', 'i', 'n', 'k'};
    private static final byte[] borderName = {'B', 'o', 'r', 'd', 'e', 'r'};

    private final float x;
    private final float y;
    private final float width;
    private final float height;
    private final Action action;

    public Link(float x, float y, float width, float height, Action action) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.action = action;
    }

    @Override
    public byte getType3() {
        return 53;
    }

    @Override
    public void draw(PageWriter writer) {
        // The base draw runs first, then the annotation is queued on the page writer.
        super.draw(writer);
        drawLink(writer);
    }

    /** Adds the link annotation of this area to the page. */
    public void drawLink(PageWriter writer) {
        float left = writer.getDimensions().toPdfX(x);
        float top = writer.getDimensions().toPdfY(y);
        float right = writer.getDimensions().toPdfX(x + width);
        float bottom = writer.getDimensions().toPdfY(y + height);
        // Min and max order the converted corners whichever way the axes run, so the annotation
        // gets its lower-left corner before its upper-right.
        Annotation annotation = new Annotation(Math.min(left, right), Math.min(top, bottom),
                Math.max(left, right), Math.max(top, bottom), this);
        annotation.setTag(getTag());
        writer.getAnnotations().add(annotation);
    }

    @Override
    public void drawAnnotation(DocumentWriter writer) {
        writer.writeName(Annotation.getSubType());
        writer.writeName(linkName);
        // A Border array of 0 0 0 gives zero corner radii and a zero line width, so no border is
        // drawn around the clickable area.
        writer.writeName(borderName);
        writer.writeArrayOpen();
        writer.writeNumber(0);
        writer.writeNumber(0);
        writer.writeNumber(0);
        writer.writeArrayClose();
        // The action writes its own entries after the subtype and border entries.
        action.draw(writer);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
