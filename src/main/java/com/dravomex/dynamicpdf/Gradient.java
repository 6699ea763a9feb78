/*
 * Paints with an axial shading pattern whose colour blends linearly between two colours of one
 * device colour space. Drawing selects the Pattern colour space and writes the pattern operator.
 * The page writer gets a new Pattern resource from getResource for each use, and that resource is
 * kept in the shared field current. For an AutoGradient the end points are not known at that time,
 * so setBounds fills them in later from the box of the first path painted. This means getResource
 * must run before setBounds.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * Represents an axial gradient between two colors of one color space, drawn
 * as a shading pattern.
 */
public class Gradient extends Color {

    private static final byte[] PATTERN_TYPE = "PatternType".getBytes();
    private static final byte[] SHADING = "Shading".getBytes();
    private static final byte[] SHADING_TYPE = "ShadingType".getBytes();
    private static final byte[] COLOR_SPACE = "ColorSpace".getBytes();
    private static final byte[] COORDS = "Coords".getBytes();
    private static final byte[] FUNCTION = "Function".getBytes();
    private static final byte[] FUNCTION_TYPE = "FunctionType".getBytes();
    private static final byte[] DOMAIN = "Domain".getBytes();
    private static final byte[] C0 = "C0".getBytes();
    private static final byte[] C1 = "C1".getBytes();
    private static final byte[] N = "N".getBytes();
    private static final byte[] EXTEND = "Extend".getBytes();
    private static final byte[] PATTERN = "Pattern".getBytes();

    private float x1;
    private float y1;
    private float x2;
    private float y2;
    /**
     * Both colours come from one of the typed constructors, so they always share a colour space.
     * The pattern writes color1's space for both.
     */
    private final DeviceColor color1;
    private final DeviceColor color2;
    /**
     * The pattern most recently returned by getResource. setBounds changes only this one.
     */
    private Pattern current;

    public Gradient(float x1, float y1, float x2, float y2, RgbColor color1, RgbColor color2) {
        this(x1, y1, x2, y2, (DeviceColor) color1, (DeviceColor) color2);
    }

    public Gradient(float x1, float y1, float x2, float y2, CmykColor color1, CmykColor color2) {
        this(x1, y1, x2, y2, (DeviceColor) color1, (DeviceColor) color2);
    }

    public Gradient(float x1, float y1, float x2, float y2, Grayscale color1, Grayscale color2) {
        this(x1, y1, x2, y2, (DeviceColor) color1, (DeviceColor) color2);
    }

    private Gradient(float x1, float y1, float x2, float y2, DeviceColor color1, DeviceColor color2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.color1 = color1;
        this.color2 = color2;
    }

    /** @return The color at the start point. */
    public DeviceColor getColor1() {
        return color1;
    }

    /** @return The color at the end point. */
    public DeviceColor getColor2() {
        return color2;
    }

    @Override
    public ColorSpace getColorSpace() {
        return ColorSpace.getPattern();
    }

    /**
     * Returns the shading pattern of this gradient for the page being written,
     * with the start and end points in PDF coordinates. The pattern of an
     * AutoGradient gets its points from the bounds of the path it paints
     * (see {@link #setBounds}).
     */
    public Resource getResource(PageWriter writer) {
        // An AutoGradient starts with zero coordinates, which setBounds replaces. Other gradients
        // convert their stored points through the page's dimensions right away.
        if (this instanceof AutoGradient) {
            current = new Pattern(0, 0, 0, 0);
        } else {
            current = new Pattern(writer.getDimensions().getPdfX(x1), writer.getDimensions().getPdfY(y1),
                    writer.getDimensions().getPdfX(x2), writer.getDimensions().getPdfY(y2));
        }
        return current;
    }

    /**
     * Sets the points of the pattern last handed out from the bounds of the
     * first path painted with it (PDF coordinates), along the angle of an
     * AutoGradient.
     */
    public void setBounds(float left, float bottom, float right, float top) {
        // Takes effect once per pattern. The bounded flag stops a later path from moving points
        // already set, and plain gradients keep their fixed points.
        if (current == null || current.bounded || !(this instanceof AutoGradient)) {
            return;
        }
        current.bounded = true;
        float angle = this instanceof AutoGradient ? ((AutoGradient) this).getAngle() : 0f;
        double rad = Math.toRadians(angle);
        float cx = (left + right) / 2f;
        float cy = (bottom + top) / 2f;
        float dx = (float) Math.cos(rad);
        // The sine is negated, so at 90 degrees the direction is (0, -1) and the gradient runs
        // from the top of the box down to its bottom.
        float dy = (float) -Math.sin(rad);
        // half the extent of the box projected on the gradient's direction
        float half = (Math.abs(dx) * (right - left) + Math.abs(dy) * (top - bottom)) / 2f;
        current.coords = new float[]{cx - dx * half, cy - dy * half, cx + dx * half, cy + dy * half};
    }

    @Override
    public void drawFill(PageWriter writer) {
        writer.setFillColorSpace(ColorSpace.getPattern());
        writer.write_scn_(this);
    }

    @Override
    public void drawStroke(PageWriter writer) {
        writer.setStrokeColorSpace(ColorSpace.getPattern());
        writer.write_SCN(this);
    }

    @Override
    public boolean equals(Object test) {
        // A gradient equals only itself, and hashCode matches this. Two gradients with the same
        // points and colours are therefore never treated as one.
        return test == this;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    /**
     * This is an inner class, not a static one, so draw reads color1 and color2 of the gradient
     * that created it. coords and bounded are the state that setBounds updates.
     */
    private class Pattern extends Resource {
        float[] coords;
        boolean bounded = false;

        Pattern(float px1, float py1, float px2, float py2) {
            coords = new float[]{px1, py1, px2, py2};
        }

        @Override
        public void draw(DocumentWriter writer) {
            writer.writeBeginObject();
            writer.writeDictionaryOpen();
            writer.writeName(text_Type);
            writer.writeName(PATTERN);
            writer.writeName(PATTERN_TYPE);
            // PatternType 2 marks a shading pattern. Its shading dictionary is written inline
            // right after this.
            writer.writeNumber(2);
            writer.writeName(SHADING);
            writer.writeDictionaryOpen();
            writer.writeName(SHADING_TYPE);
            writer.writeNumber(2);
            writer.writeName(COLOR_SPACE);
            color1.getColorSpace().drawColorSpace(writer);
            writer.writeName(COORDS);
            writer.writeArrayOpen();
            for (int i = 0; i < 4; i++) {
                writer.writeNumber(coords[i]);
            }
            writer.writeArrayClose();
            writer.writeName(FUNCTION);
            writer.writeDictionaryOpen();
            writer.writeName(FUNCTION_TYPE);
            // A type 2 function with N set to 1 over the domain 0 to 1 interpolates linearly from
            // C0 at the start point to C1 at the end point.
            writer.writeNumber(2);
            writer.writeName(DOMAIN);
            writer.writeArrayOpen();
            writer.writeNumber(0);
            writer.writeNumber(1);
            writer.writeArrayClose();
            writer.writeName(C0);
            color1.drawArray(writer);
            writer.writeName(C1);
            color2.drawArray(writer);
            writer.writeName(N);
            writer.writeNumber(1);
            writer.writeDictionaryClose();
            writer.writeName(EXTEND);
            writer.writeArrayOpen();
            // Extend is true at both ends, so the end colours keep painting beyond the two points.
            writer.writeTrue();
            writer.writeTrue();
            writer.writeArrayClose();
            writer.writeDictionaryClose();
            writer.writeDictionaryClose();
            writer.writeEndObject();
        }
    }
}
