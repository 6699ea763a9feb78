package com.dravomex.dynamicpdf.io;

/**
 * An indirect object of a document that is written in parts.
 */
class IndirectObjectEntry {
    /** Guard flag read by the writers' loops; it stays false. */
    static boolean verbose = false;
}
