package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.AreaDimensions;

/**
 * An area of width by height at (x, y) of its parent, with no transformation:
 * only the origin moves, so nothing is written to enter or leave it.
 */
class ShiftDimensions extends AreaDimensions {

    private final float x;
    private final float y;

    ShiftDimensions(AreaDimensions parent, float x, float y, float width, float height) {
        super(parent, width, height);
        this.x = x;
        this.y = y;
    }

    @Override
    public float getPdfX(float value) {
        // Offsets add up through the chain: a shift of 10 inside a shift of 5 maps 0 to 15 of the
        // outer parent.
        return getParentDimensions().getPdfX(x + value);
    }

    @Override
    public float getPdfY(float value) {
        return getParentDimensions().getPdfY(y + value);
    }

    @Override
    public float toPdfX(float value) {
        return getParentDimensions().toPdfX(x + value);
    }

    @Override
    public float toPdfY(float value) {
        return getParentDimensions().toPdfY(y + value);
    }

    @Override
    public float getScaleX() {
        // A shift adds no scaling, so the parent's scale passes through.
        return getParentDimensions().getScaleX();
    }

    @Override
    public float getScaleY() {
        return getParentDimensions().getScaleY();
    }
}
