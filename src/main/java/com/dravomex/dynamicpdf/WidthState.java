package com.dravomex.dynamicpdf;

/**
 * A font metric that a method hands back to its caller.
 */
public class WidthState {

    /**
     * This field is public and mutable: the called method stores its result here for the caller to
     * read.
     */
    public float value;

    public WidthState(float value) {
        this.value = value;
    }
}
