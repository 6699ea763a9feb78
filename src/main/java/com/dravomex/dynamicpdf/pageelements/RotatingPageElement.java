package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * A page element placed at x, y that can be rotated (clockwise, in degrees)
 * around that point.
 */
public abstract class RotatingPageElement extends TaggablePageElement {

    private float x;
    private float y;
    private float height;
    private float angle = 0f;

    protected RotatingPageElement(float x, float y, float height) {
        this.x = x;
        this.y = y;
        this.height = height;
    }

    /**
     * Draws the element, rotated around its position when it has an angle.
     */
    @Override
    public void draw(PageWriter writer) {
        super.draw(writer);
        // The exact 0 test skips the transformation; any other angle rotates around (x, y) and the
        // dimensions are reset after, so later elements are not rotated.
        if (angle != 0f) {
            writer.setDimensionsSimpleRotate(x, y, angle);
            drawRotated(writer);
            writer.resetDimensions();
        } else {
            drawRotated(writer);
        }
    }

    /** Draws the element in the current (possibly rotated) coordinates. */
    protected abstract void drawRotated(PageWriter writer);

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public abstract float getWidth();

    public abstract void setWidth(float width);

    /** @return The angle of rotation in degrees, clockwise. */
    public float getAngle() {
        return angle;
    }

    /** @param angle The angle of rotation in degrees, clockwise. */
    public void setAngle(float angle) {
        this.angle = angle;
    }
}
