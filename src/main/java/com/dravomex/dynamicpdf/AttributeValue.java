package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * A value of an attribute object, written after its attribute's name.
 */
abstract class AttributeValue {

    /**
     * Fixed at construction, even when the value is later shared with a copy.
     */
    private final AttributeObject owner;
    /**
     * Not final: put sets it again to the attribute the value is stored under.
     */
    private Attribute key;

    AttributeValue(AttributeObject owner, Attribute key) {
        this.owner = owner;
        this.key = key;
    }

    /** A code for the kind of value. */
    abstract byte getTypeCode();

    abstract void writeValue(DocumentWriter writer);

    Attribute getKey() {
        return this.key;
    }

    void setKey(Attribute key) {
        this.key = key;
    }

    AttributeObject getOwner() {
        return this.owner;
    }
}
