package com.dravomex.dynamicpdf;

/** A mutable float (a running height, width or position) passed by reference. */
public class DateState {

    /** Guard flag read by the library's loops; it stays 0. */
    public static int state = 0;
    /** Counts the dates written in W3C form. */
    public static int counter = 0;

    /**
     * Callers change it in place, and whoever holds the object sees the new value.
     */
    public float value;

    public DateState(float value) {
        this.value = value;
    }
}
