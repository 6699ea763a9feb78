package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.OperatorWriter;

/**
 * The dash pattern of stroked lines: an array of dash and gap lengths and a
 * phase, written with the d operator. Solid has no dashes; None draws no line.
 */
public class LineStyle {

    /**
     * Solid and none both have an empty dash array and phase 0. They are told apart only by
     * identity, so compare against these two with ==.
     */
    private static final LineStyle solid = new LineStyle(new float[0]);
    private static final LineStyle none = new LineStyle(new float[0]);

    private final float[] dashArray;
    private final float phase;

    /**
     * @param dashArray Alternating dash and gap lengths in points.
     */
    public LineStyle(float[] dashArray) {
        this(dashArray, 0f);
    }

    /**
     * @param dashArray Alternating dash and gap lengths in points.
     * @param phase The distance into the pattern at which to start.
     */
    public LineStyle(float[] dashArray, float phase) {
        // The array is copied, so later changes to the caller's array do not change this style. A
        // null array throws here.
        this.dashArray = dashArray.clone();
        this.phase = phase;
    }

    /** @return The solid line style. */
    public static LineStyle getSolid() {
        return solid;
    }

    /** @return The style of a line that is not drawn. */
    public static LineStyle getNone() {
        return none;
    }

    /**
     * @return The border style attribute of tagged PDF for this style: none,
     * solid, dotted (dashes of at most 1 point) or dashed.
     */
    public BorderStyleAttribute getBorderStyleAttribute() {
        // Checked first because none has the same empty array as solid.
        if (this == none) {
            return BorderStyleAttribute.NONE;
        }
        if (dashArray.length == 0) {
            return BorderStyleAttribute.SOLID;
        }
        // Only the first dash decides. For {1, 3} the result is DOTTED and for {3, 2} it is
        // DASHED.
        return dashArray[0] <= 1f ? BorderStyleAttribute.DOTTED : BorderStyleAttribute.DASHED;
    }

    /** Writes "[dashes] phase d". */
    public void draw(OperatorWriter writer) {
        // Writes the dashes, the phase, then " d". An empty array gives the solid pattern, and
        // that holds for none as well.
        writer.beginArray();
        for (int i = 0; i < dashArray.length; i++) {
            if (i > 0) {
                writer.writeSpace();
            }
            writer.write(dashArray[i]);
        }
        writer.endArray();
        writer.writeSpace();
        writer.write(phase);
        writer.write(new byte[]{' ', 'd', '\n'});
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // None equals only itself. Any other style with no dashes and phase 0 equals solid.
        if (!(obj instanceof LineStyle) || obj == none || this == none) {
            return false;
        }
        LineStyle other = (LineStyle) obj;
        return other.phase == phase && java.util.Arrays.equals(other.dashArray, dashArray);
    }

    @Override
    public int hashCode() {
        // Solid and none hash alike. That is allowed because equal styles still always hash alike.
        return java.util.Arrays.hashCode(dashArray) ^ Float.floatToIntBits(phase);
    }
}
