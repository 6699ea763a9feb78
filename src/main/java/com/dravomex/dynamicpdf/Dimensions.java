package com.dravomex.dynamicpdf;

/**
 * A box in points with a top-left origin: left and top grow to the right and
 * down, so a page of width w and height h is (0, 0, w, h).
 */
public class Dimensions {

    /** Width and height in points (portrait) of each PageSize value, by value. */
    private static final float[][] PAGE_SIZES = {
            {842, 1191}, // A3
            {595, 842}, // A4
            {420, 595}, // A5
            {298, 420}, // A6
            {1001, 1417}, // B3
            {709, 1001}, // B4
            {499, 709}, // B5
            {516, 729}, // B5 JIS
            {420, 567}, // double postcard
            {297, 684}, // envelope #10
            {312, 624}, // envelope DL
            {459, 649}, // envelope C5
            {499, 709}, // envelope B5
            {279, 540}, // envelope Monarch
            {522, 756}, // executive
            {612, 1008}, // legal
            {612, 936}, // folio
            {612, 792}, // letter
            {283, 420}, // postcard
            {414, 610}, // PRC 16K
            {275, 428}, // PRC 32K
            {610, 780}, // quarto
            {396, 612}, // statement
            {792, 1224}, // tabloid
    };

    private float left;
    private float top;
    private float right;
    private float bottom;

    /** A box of the given width and height at the origin. */
    public Dimensions(float width, float height) {
        this(0f, 0f, width, height);
    }

    /** The box of a page size in an orientation. */
    public Dimensions(PageSize size, PageOrientation orientation) {
        // PAGE_SIZES is indexed by PageSize's value, so its rows must stay in the order of those
        // values, and a new size needs its row at its value's index.
        float[] wh = PAGE_SIZES[size.getValue()];
        // Landscape swaps width and height: A4 landscape gives a right of 842 and a bottom of 595.
        // Left and top stay 0.
        boolean landscape = orientation.getValue() == PageOrientation.VAR_LANDSCAPE;
        right = landscape ? wh[1] : wh[0];
        bottom = landscape ? wh[0] : wh[1];
    }

    /** A copy of the box inset by the margin on every side. */
    public Dimensions(Dimensions dimensions, float margin) {
        // A margin of 36 on (0, 0, 612, 792) gives (36, 36, 576, 756). A margin over half the
        // width or height gives a negative size, and nothing checks for it.
        this(dimensions.left + margin, dimensions.top + margin, dimensions.right - margin,
                dimensions.bottom - margin);
    }

    public Dimensions(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public Dimensions cloneMe() {
        return new Dimensions(left, top, right, bottom);
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public void setLeft(float value) {
        left = value;
    }

    public void setTop(float value) {
        top = value;
    }

    public void setRight(float value) {
        right = value;
    }

    public void setBottom(float value) {
        bottom = value;
    }

    public float getWidth() {
        // Width and height are derived from the sides, so setting left or top changes them.
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }

    /** Sets the width, keeping the left edge. */
    public void setWidth(float value) {
        // setWidth and setHeight move only the right or bottom side.
        right = left + value;
    }

    /** Sets the height, keeping the top edge. */
    public void setHeight(float value) {
        bottom = top + value;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Dimensions)) {
            return false;
        }
        Dimensions d = (Dimensions) obj;
        // An exact float comparison. The object is mutable, so a changed box no longer equals or
        // hashes as it did before.
        return d.left == left && d.top == top && d.right == right && d.bottom == bottom;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(left) ^ Float.floatToIntBits(top) * 31
                ^ Float.floatToIntBits(right) * 961 ^ Float.floatToIntBits(bottom) * 29791;
    }
}
