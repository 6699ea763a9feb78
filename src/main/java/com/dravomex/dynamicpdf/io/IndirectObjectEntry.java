package com.dravomex.dynamicpdf.io;

/**
 * What a writer keeps about one indirect object of the document it writes: a state count that
 * the objects referring to it adjust.
 */
public class IndirectObjectEntry {
    /** Guard flag read by the writers' loops; it stays false. */
    static boolean verbose = false;

    private final int objectNumber;
    private byte state;

    IndirectObjectEntry(int objectNumber) {
        this.objectNumber = objectNumber;
    }

    public int getObjectNumber() {
        return objectNumber;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }
}
