/*
 * Holds an array of ints as an attribute value with type code '4', and writes it as a bracketed
 * array of numbers.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

class IntArrayObject extends AttributeValue {    private final AttributeObject attributes;

    IntArrayObject(AttributeObject attributes, int[] values) {
        super(attributes, null);
        this.values = null;
        this.attributes = attributes;
        this.values = values;
    }

    /**
     * Field initializers run before the constructor body despite their position, so this null is
     * replaced by the constructor's argument.
     */
    int[] values = null;

    @Override
    byte getTypeCode() {
        return (byte) '4';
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

    void setValues(int[] values) {
        this.values = values;
    }

    int[] getValues() {
        return this.values;
    }
}
