package com.dravomex.dynamicpdf;

/** A mutable integer passed by reference. */
public class IntRef {

    /**
     * A callee returns an extra int through this field, and the caller reads it after the call.
     */
    public int value;

    public IntRef(int value) {
        this.value = value;
    }
}
