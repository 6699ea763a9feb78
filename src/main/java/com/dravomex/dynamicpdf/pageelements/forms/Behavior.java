package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.Enums;

/**
 * How a push button highlights when it is clicked (the widget's /H): its value is the character
 * code of the mode's name.
 */
public final class Behavior extends Enums {

    /**
     * Each value is the character code of a one-letter name, and getName turns it back into that
     * name: OUTLINE gives "O".
     */
    public static final Behavior NONE = new Behavior('N');
    public static final Behavior INVERT = new Behavior('I');
    public static final Behavior OUTLINE = new Behavior('O');
    public static final Behavior PUSH = new Behavior('P');

    private Behavior(int value) {
        super(value);
    }

    @Override
    public String getName() {
        return String.valueOf((char) getValue());
    }
}
