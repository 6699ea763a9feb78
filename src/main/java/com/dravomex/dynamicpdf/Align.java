/*
 * Align is a closed set of three horizontal alignments, each an Enums value 0 to 2 with a display
 * name.
 */
package com.dravomex.dynamicpdf;

/**
 * Horizontal alignment: left, center or right.
 */
public final class Align extends Enums {

    public static final int VAR_LEFT = 0;
    public static final int VAR_CENTER = 1;
    public static final int VAR_RIGHT = 2;

    public static final Align LEFT = new Align(VAR_LEFT);
    public static final Align CENTER = new Align(VAR_CENTER);
    public static final Align RIGHT = new Align(VAR_RIGHT);

    private Align(int value) {
        super(value);
    }

    @Override
    public String getName() {
        switch (getValue()) {
            case VAR_LEFT:
                return "Left";
            case VAR_CENTER:
                return "Center";
            case VAR_RIGHT:
                return "Right";
            // This branch is reached only by a value other than 0, 1 or 2, which the private
            // constructor and the three constants never create; it falls back to the number as
            // text.
            default:
                return String.valueOf(getValue());
        }
    }
}
