/*
 * Annotation writes one page annotation as its own indirect object. It holds the rectangle's
 * corners and an IAnnotation, and draw frames the shared entries around the dictionary entries
 * that the IAnnotation adds.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.pageelements.IAnnotation;

/**
 * An annotation of a page, written as its own object: /Type /Annot, its /Rect
 * in PDF coordinates and the entries the annotated element writes.
 */
public class Annotation extends Resource {

    private static final byte[] annotName = {'A', 'n', 'n', 'o', 't'};
    private static final byte[] rectName = {'R', 'e', 'c', 't'};

    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;
    private final IAnnotation annotation;
    private Tag tag;

    public Annotation(float x1, float y1, float x2, float y2, IAnnotation annotation) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.annotation = annotation;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.ANNOTATION;
    }

    @Override
    public void draw(DocumentWriter writer) {
        // The object and dictionary opened here are closed at the end of draw, so the annotated
        // element's entries land inside the same dictionary.
        writer.writeBeginObject();
        writer.writeDictionaryOpen();
        writer.writeName(text_Type);
        writer.writeName(annotName);
        // The four corners are written in constructor order (x1 y1 x2 y2) with no reordering or
        // normalising, so callers must pass them already in PDF coordinates.
        writer.writeName(rectName);
        writer.writeArrayOpen();
        writer.writeNumber(x1);
        writer.writeNumber(y1);
        writer.writeNumber(x2);
        writer.writeNumber(y2);
        writer.writeArrayClose();
        // The element adds its own keys after /Rect and before the dictionary closes; it must not
        // close the dictionary itself.
        annotation.drawAnnotation(writer);
        writer.writeDictionaryClose();
        writer.writeEndObject();
    }
}
