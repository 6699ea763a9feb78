package com.dravomex.dynamicpdf;

/**
 * The shape at the ends of open stroked lines; the value is the operand of
 * the J operator.
 */
public final class LineCap extends Enums {

    /**
     * These values 0, 1 and 2 are written as the J operand: butt, round and projecting square
     * caps.
     */
    public static final int VAR_BUTT = 0;
    public static final int VAR_ROUND = 1;
    public static final int VAR_PROJECTING_SQUARE = 2;

    public static final LineCap BUTT = new LineCap(VAR_BUTT);
    public static final LineCap ROUND = new LineCap(VAR_ROUND);
    public static final LineCap PROJECTING_SQUARE = new LineCap(VAR_PROJECTING_SQUARE);

    /**
     * The constructor is private, so only the three constants above are made.
     */
    private LineCap(int value) {
        super(value);
    }

    @Override
    public String getName() {
        switch (getValue()) {
            case VAR_BUTT:
                return "Butt";
            case VAR_ROUND:
                return "Round";
            case VAR_PROJECTING_SQUARE:
                return "ProjectingSquare";
            default:
                // Any other value is named by its number as text.
                return String.valueOf(getValue());
        }
    }
}
