package com.dravomex.dynamicpdf;

/**
 * Turns tagging on for a document ({@code Document.setTag}): its page elements are then written
 * into a structure tree with their marked content.
 */
public class TagOptions {

    /**
     * Default attributes are written unless they are turned off here or through the constructor.
     */
    private boolean includeDefaultAttributes = true;

    public TagOptions() {
    }

    public TagOptions(boolean includeDefaultAttributes) {
        this.includeDefaultAttributes = includeDefaultAttributes;
    }

    public boolean getIncludeDefaultAttributes() {
        return this.includeDefaultAttributes;
    }

    public void setIncludeDefaultAttributes(boolean includeDefaultAttributes) {
        this.includeDefaultAttributes = includeDefaultAttributes;
    }
}
