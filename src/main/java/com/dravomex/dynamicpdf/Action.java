package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * An action that a link, outline or form field performs; it writes itself as
 * an /A (or /Dest) entry of the dictionary being written.
 */
public abstract class Action {

    protected Action() {
    }

    /**
     * Writes its entry into the dictionary that is already open around it.
     */
    public abstract void draw(DocumentWriter writer);
}
