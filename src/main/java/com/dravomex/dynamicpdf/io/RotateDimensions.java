package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.AreaDimensions;

/**
 * An area of width by height placed at (x, y) of its parent and rotated
 * clockwise by angle degrees, around its top-left corner or around a pivot
 * point of the area.
 */
class RotateDimensions extends TransformDimensions {

    RotateDimensions(AreaDimensions parent, float x, float y, float width, float height, float angle) {
        // Scale 1 in both directions: rotation only.
        super(parent, x, y, width, height, angle, 1f, 1f);
    }

    /** Rotated around the pivot (pivotX, pivotY) of the area, and scaled by scale. */
    RotateDimensions(AreaDimensions parent, float x, float y, float width, float height, float angle,
                     float pivotX, float pivotY, float scale) {
        super(parent, x, y, width, height, aroundPivot(rotation(angle, scale, scale), pivotX, -pivotY));
    }

    private static float[] aroundPivot(float[] m, float px, float py) {
        // Sets the translation to p - M·p so the pivot maps to itself. For M = [0 1 -1 0] and
        // pivot (10, 0): m[4] = 10 - 0 = 10 and m[5] = 0 - 10 = -10.
        m[4] = px - (m[0] * px + m[2] * py);
        m[5] = py - (m[1] * px + m[3] * py);
        return m;
    }
}
