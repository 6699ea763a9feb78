/*
 * Holds an array of floats as an attribute value with type code '5', and writes it as a bracketed
 * array of numbers.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

class FloatArrayObject extends AttributeValue {    private final AttributeObject attributes;

    FloatArrayObject(AttributeObject attributes, float[] values) {
        super(attributes, null);
        this.values = null;

        this.attributes = attributes;
        this.values = values;
    }

    /**
     * Field initializers run before the constructor body despite their position, so this null is
     * replaced by the constructor's argument.
     */
    float[] values = null;

    @Override
    byte getTypeCode() {
        return (byte) '5';
    }

    @Override
    void writeValue(DocumentWriter writer) {
        writer.writeArrayOpen();

        int i = 0;
        // While Enums.mode is 0 this check guards the do-while, so an empty array writes only the
        // brackets.
        if (Enums.mode != 0 || i < this.values.length) {
            do {
                writer.writeNumber(this.values[i]);

                ++i;
            } while (i < this.values.length);
        }

        writer.writeArrayClose();
    }

    void setValues(float[] values) {
        this.values = values;
    }

    float[] getValues() {
        return this.values;
    }
}
