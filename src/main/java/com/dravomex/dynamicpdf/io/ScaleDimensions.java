package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.AreaDimensions;

/**
 * An area of width by height placed at (x, y) of its parent and scaled by
 * scaleX and scaleY.
 */
class ScaleDimensions extends TransformDimensions {

    ScaleDimensions(AreaDimensions parent, float x, float y, float width, float height, float scaleX,
                    float scaleY) {
        // Angle 0: only scaleX and scaleY apply.
        super(parent, x, y, width, height, 0f, scaleX, scaleY);
    }
}
