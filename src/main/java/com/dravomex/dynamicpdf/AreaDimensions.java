package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.OperatorWriter;

/**
 * The area that page elements are placed in: an edge box and a body (the edge
 * less the margins), both with a top-left origin. Elements give coordinates
 * relative to the top-left corner of the body; getPdfX/getPdfY turn them into
 * the coordinates of the content stream. Transformed areas (rotated, scaled,
 * shifted) keep the area they were made from as their parent.
 */
public abstract class AreaDimensions {

    private final Dimensions edge;
    private final Dimensions body;
    private AreaDimensions parent;

    /**
     * Edge and body are kept as given. The margin setters move only the body's sides, measured
     * from the edge.
     */
    protected AreaDimensions(Dimensions edge, Dimensions body) {
        this.edge = edge;
        this.body = body;
    }

    /** An area without margins. */
    protected AreaDimensions(Dimensions edge) {
        // The body is a copy, so setting a margin never moves the edge.
        this(edge, edge.cloneMe());
    }

    /** A transformed area of the given width and height, made from a parent area. */
    protected AreaDimensions(AreaDimensions parent, float width, float height) {
        // Edge and body start at the origin with no margins, whatever the parent's position.
        this(new Dimensions(width, height));
        this.parent = parent;
    }

    public Dimensions getEdge() {
        return edge;
    }

    public Dimensions getBody() {
        return body;
    }

    /** @return The width of the edge. */
    public float getWidth() {
        return edge.getWidth();
    }

    /** @return The height of the edge. */
    public float getHeight() {
        return edge.getHeight();
    }

    public float getLeftMargin() {
        return body.getLeft() - edge.getLeft();
    }

    public float getTopMargin() {
        return body.getTop() - edge.getTop();
    }

    public float getRightMargin() {
        return edge.getRight() - body.getRight();
    }

    public float getBottomMargin() {
        return edge.getBottom() - body.getBottom();
    }

    public void setLeftMargin(float value) {
        // Each margin is measured from the edge, not from the current body: a left margin of 36 on
        // an edge at 0 puts the body's left at 36.
        body.setLeft(edge.getLeft() + value);
    }

    public void setTopMargin(float value) {
        body.setTop(edge.getTop() + value);
    }

    public void setRightMargin(float value) {
        body.setRight(edge.getRight() - value);
    }

    public void setBottomMargin(float value) {
        body.setBottom(edge.getBottom() - value);
    }

    /** @return The content-stream x of a body x. */
    public float getPdfX(float x) {
        // With a left margin of 36, a body x of 10 gives 46.
        return body.getLeft() + x;
    }

    /** @return The content-stream y of a body y. */
    public float getPdfY(float y) {
        // This flips to a bottom-up y. An edge bottom of 792, a body top of 36 and a y of 10 give
        // 792 - 36 - 10 = 746.
        return edge.getBottom() - body.getTop() - y;
    }

    /** @return The x in the page's default space (as annotations need it) of a body x. */
    public abstract float toPdfX(float x);

    /** @return The y in the page's default space (as annotations need it) of a body y. */
    public abstract float toPdfY(float y);

    /**
     * convertX, translateX and the Y forms all go to toPdfX or toPdfY, so overriding those changes
     * every one of them.
     */
    public float convertX(float x) {
        return toPdfX(x);
    }

    public float convertY(float y) {
        return toPdfY(y);
    }

    public float translateX(float x) {
        return toPdfX(x);
    }

    public float translateY(float y) {
        return toPdfY(y);
    }

    public float flipY(float y) {
        return toPdfY(y);
    }

    public abstract float getScaleX();

    public abstract float getScaleY();

    /** @return The area this one was made from. */
    public AreaDimensions getParentDimensions() {
        return parent;
    }

    /** Writes the operators that set up this area's coordinate space. */
    public void beginTransform(OperatorWriter writer) {
    }

    /** Writes the operators that end this area's coordinate space. */
    public void endTransform(OperatorWriter writer) {
    }

    /** Writes the operators that enter this area. */
    public void writeOperators(OperatorWriter writer) {
        // This pair only delegates, so a subclass's operators belong in beginTransform and
        // endTransform.
        beginTransform(writer);
    }

    /** Writes the operators that leave this area. */
    public void writeClipping(OperatorWriter writer) {
        endTransform(writer);
    }

    /** @return The area to go back to when this one ends. */
    public AreaDimensions copyArea() {
        // Null for an area that was not made from a parent.
        return getParentDimensions();
    }
}
