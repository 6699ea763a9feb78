/*
 * Holds a user property whose value is a float. The value is written as a PDF number and shown as
 * text without a fraction when it is whole.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * A user property with a number value.
 */
class NumberUserProperty extends UserProperty {

    private final float value;

    NumberUserProperty(String name, float value, String prefix, boolean hidden) {
        super(name, prefix, hidden);
        this.value = value;
    }

    @Override
    void writeValue(DocumentWriter writer) {
        writer.writeNumber(this.value);
    }

    @Override
    String getValueText() {
        // For example, 3.0 gives "3" and 2.5 gives "2.5"; a value outside the int range does not
        // equal its cast, so it falls back to float text such as "1.0E10".
        return this.value == (int) this.value ? String.valueOf((int) this.value) : String.valueOf(this.value);
    }
}
