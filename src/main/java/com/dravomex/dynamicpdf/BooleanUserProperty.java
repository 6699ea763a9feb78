/*
 * BooleanUserProperty is a user property whose value is written as a PDF boolean and shown as
 * "true" or "false".
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * A user property with a boolean value.
 */
class BooleanUserProperty extends UserProperty {

    private final boolean value;

    BooleanUserProperty(String name, boolean value, String prefix, boolean hidden) {
        super(name, prefix, hidden);
        this.value = value;
    }

    @Override
    void writeValue(DocumentWriter writer) {
        // Writes a PDF boolean, not a string, so the value stays typed in the output.
        writer.writeBoolean(this.value);
    }

    @Override
    String getValueText() {
        return String.valueOf(this.value);
    }
}
