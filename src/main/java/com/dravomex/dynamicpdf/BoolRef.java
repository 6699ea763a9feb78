package com.dravomex.dynamicpdf;

/** A mutable boolean passed by reference. */
public class BoolRef {

    /**
     * Public and mutable, so a callee can hand back a result.
     */
    public boolean value;

    public BoolRef(boolean value) {
        this.value = value;
    }
}
