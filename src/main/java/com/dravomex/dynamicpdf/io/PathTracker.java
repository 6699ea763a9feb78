package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.Gradient;

/**
 * Follows the bounds of the path being built on a page while a gradient is the
 * fill or stroke color, and hands them to the gradient when the path is
 * painted, so that the gradient spans the painted shape.
 */
public class PathTracker {

    private Gradient fillGradient;
    private Gradient strokeGradient;
    private PageWriter writer;
    private boolean open = false;
    private float left;
    private float bottom;
    private float right;
    private float top;

    public PathTracker(Gradient fillGradient, Gradient strokeGradient) {
        this.fillGradient = fillGradient;
        this.strokeGradient = strokeGradient;
    }

    public void setFillGradient(Gradient value) {
        fillGradient = value;
    }

    public void setStrokeGradient(Gradient value) {
        strokeGradient = value;
    }

    /** Starts a path, unless one is being built. */
    public void start(PageWriter pageWriter) {
        writer = pageWriter;
        // A second start while a path is open keeps the bounds, so later sub-paths widen the same
        // box.
        if (!open) {
            open = true;
            // The bounds start inverted so the first point sets all four.
            left = Float.MAX_VALUE;
            bottom = Float.MAX_VALUE;
            right = -Float.MAX_VALUE;
            top = -Float.MAX_VALUE;
        }
    }

    /** Adds a point of the path, in page coordinates. */
    public void addPoint(float x, float y) {
        // Points before start or after the path is painted are ignored.
        if (!open || writer == null) {
            return;
        }
        // Bounds are kept in PDF coordinates, through the writer's current dimensions.
        float px = writer.getDimensions().getPdfX(x);
        float py = writer.getDimensions().getPdfY(y);
        left = Math.min(left, px);
        right = Math.max(right, px);
        bottom = Math.min(bottom, py);
        top = Math.max(top, py);
    }

    public void fill() {
        finish(fillGradient);
    }

    public void stroke() {
        finish(strokeGradient);
    }

    public void fillAndStroke() {
        // Fill and stroke gradients receive the same box.
        if (open && fillGradient != null) {
            fillGradient.setBounds(left, bottom, right, top);
        }
        finish(strokeGradient);
    }

    private void finish(Gradient gradient) {
        if (open && gradient != null) {
            // If no point was added, the bounds passed are still inverted (left Float.MAX_VALUE,
            // right -Float.MAX_VALUE).
            gradient.setBounds(left, bottom, right, top);
        }
        // Closed even without a gradient, so the next start resets the bounds.
        open = false;
    }

    /** The fill color changes to a non-gradient: returns the tracker still needed, or null. */
    public PathTracker onFillColorChange() {
        fillGradient = null;
        // Null tells the caller that neither gradient remains and the tracker can be dropped.
        return strokeGradient == null ? null : this;
    }

    /** The stroke color changes to a non-gradient: returns the tracker still needed, or null. */
    public PathTracker onStrokeColorChange() {
        strokeGradient = null;
        return fillGradient == null ? null : this;
    }
}
