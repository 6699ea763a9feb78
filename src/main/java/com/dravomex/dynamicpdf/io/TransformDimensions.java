package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.AreaDimensions;

/**
 * An area placed at (x, y) of its parent area and transformed by an affine
 * matrix [a b c d e f] (PDF convention, y up, around the area's top-left
 * corner). Inside, elements use coordinates relative to the area's top-left
 * corner. Entering writes "q" and the "cm"; leaving writes "Q".
 * The rotating, scaling and simple rotating areas are special cases.
 */
class TransformDimensions extends AreaDimensions {

    private final float x;
    private final float y;
    /**
     * Six entries in PDF order: a, b, c, d, e, f.
     */
    private final float[] m;
    /** The area coordinates that sit at (x, y) of the parent: 0, 0 unless the area keeps its parent's. */
    private float originX;
    private float originY;

    /** An area rotated clockwise by angle degrees and scaled by scaleX, scaleY. */
    TransformDimensions(AreaDimensions parent, float x, float y, float width, float height, float angle,
                        float scaleX, float scaleY) {
        this(parent, x, y, width, height, rotation(angle, scaleX, scaleY));
    }

    /** An area transformed by the matrix [a b c d e f]. */
    TransformDimensions(AreaDimensions parent, float x, float y, float width, float height, float a, float b,
                        float c, float d, float e, float f) {
        this(parent, x, y, width, height, new float[]{a, b, c, d, e, f});
    }

    TransformDimensions(AreaDimensions parent, float x, float y, float width, float height, float[] matrix) {
        super(parent, width, height);
        this.x = x;
        this.y = y;
        this.m = matrix;
    }

    /** Keeps the parent's coordinates: the point (x, y) stays (x, y) inside the area. */
    void keepParentCoordinates() {
        // Needs x and y set first; without this call the origin stays 0, 0.
        originX = x;
        originY = y;
    }

    /** @return The matrix of a clockwise rotation by angle degrees, scaled. */
    static float[] rotation(float angle, float scaleX, float scaleY) {
        double r = Math.toRadians(angle);
        float cos = (float) Math.cos(r);
        float sin = (float) Math.sin(r);
        // Clockwise in y-up space. At 90 degrees and scale 1 this is about [0, -1, 1, 0, 0, 0];
        // the cosine is a small float, not exactly 0.
        return new float[]{cos * scaleX, -sin * scaleX, sin * scaleY, cos * scaleY, 0f, 0f};
    }

    @Override
    public float getPdfX(float value) {
        return value - originX;
    }

    @Override
    public float getPdfY(float value) {
        // Area y grows downward while PDF y grows upward, so the value is flipped. With origin 0,
        // value 10 gives -10.
        return originY - value;
    }

    @Override
    public float toPdfX(float value) {
        // the point (value, 0) of this area, in the parent's coordinates
        return getParentDimensions().toPdfX(x + m[0] * (value - originX) + m[4]);
    }

    @Override
    public float toPdfY(float value) {
        // the point (0, value) of this area, in the parent's coordinates
        return getParentDimensions().toPdfY(y + m[3] * (value - originY) - m[5]);
    }

    @Override
    public float getScaleX() {
        // The length of the row (a, b), which a rotation leaves unchanged: 30 degrees at scale 2
        // still gives 2.
        return getParentDimensions().getScaleX() * (float) Math.sqrt(m[0] * m[0] + m[1] * m[1]);
    }

    @Override
    public float getScaleY() {
        return getParentDimensions().getScaleY() * (float) Math.sqrt(m[2] * m[2] + m[3] * m[3]);
    }

    @Override
    public void beginTransform(OperatorWriter writer) {
        AreaDimensions parent = getParentDimensions();
        // q saves the parent's graphics state so that the Q of endTransform restores it; the two
        // calls must pair.
        writer.write_q_(true);
        // The translation is the parent's PDF position of (x, y), plus e and f.
        writer.write_cm(m[0], m[1], m[2], m[3], parent.getPdfX(x) + m[4], parent.getPdfY(y) + m[5]);
    }

    @Override
    public void endTransform(OperatorWriter writer) {
        writer.write_Q(true);
    }
}
