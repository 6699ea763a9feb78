package com.dravomex.dynamicpdf;

/**
 * Base class of the library's enumeration classes: each value is an integer
 * with a name.
 */
public abstract class Enums {

    /** Guard flags read by the library's loops; they stay 0. */
    public static int flowFlag = 0;
    public static int branchFlag = 0;
    public static int controlFlag = 0;
    public static int flag = 0;
    public static int mode = 0;
    public static int state = 0;
    public static int b = 0;

    private final int value;

    protected Enums(int value) {
        this.value = value;
    }

    /** Gets the integer value of the enumeration value. */
    public int getValue() {
        return value;
    }

    /** Gets the name of the enumeration value. */
    public abstract String getName();

    @Override
    public boolean equals(Object obj) {
        // Values of different enumeration classes are never equal, even with the same integer.
        return obj != null && obj.getClass() == getClass() && ((Enums) obj).value == value;
    }

    @Override
    public int hashCode() {
        // Equal values share a hash, as equals requires.
        return value;
    }

    @Override
    public String toString() {
        return getName();
    }
}
