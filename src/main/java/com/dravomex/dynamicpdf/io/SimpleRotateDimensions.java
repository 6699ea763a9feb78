package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.AreaDimensions;

/**
 * The parent area rotated clockwise by angle degrees around its point (x, y);
 * inside, elements keep the parent's coordinates (rotated page elements use it).
 */
class SimpleRotateDimensions extends TransformDimensions {

    SimpleRotateDimensions(AreaDimensions parent, float x, float y, float angle) {
        // The rotated area takes the size of the parent's body, unscaled.
        super(parent, x, y, parent.getBody().getWidth(), parent.getBody().getHeight(), angle, 1f, 1f);
        // Runs after super() has set x and y, so inside the area the rotation point keeps its
        // parent coordinates.
        keepParentCoordinates();
    }

    /** An area of width by height, rotated and scaled by scale around (x, y). */
    SimpleRotateDimensions(AreaDimensions parent, float x, float y, float width, float height, float angle,
                           float scale) {
        super(parent, x, y, width, height, angle, scale, scale);
        keepParentCoordinates();
    }
}
