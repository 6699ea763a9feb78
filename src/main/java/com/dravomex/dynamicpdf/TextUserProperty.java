/*
 * A user property holding a string: written as a PDF text string for /V, and used unchanged after
 * the prefix in the formatted /F value.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * A user property with a text value.
 */
class TextUserProperty extends UserProperty {

    private final String value;

    TextUserProperty(String name, String value, String prefix, boolean hidden) {
        super(name, prefix, hidden);
        this.value = value;
    }

    @Override
    void writeValue(DocumentWriter writer) {
        writer.writeText(this.value);
    }

    @Override
    String getValueText() {
        return this.value;
    }
}
