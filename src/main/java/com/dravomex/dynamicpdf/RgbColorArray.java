/*
 * Holds RGB colors as an attribute value with type code '8', and writes them as an array of
 * three-number arrays.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

class RgbColorArray extends AttributeValue {
    private final AttributeObject attributes;

    RgbColorArray(AttributeObject attributes, RgbColor[] colors) {
        super(attributes, null);
        this.colors = null;
        this.attributes = attributes;
        this.colors = colors;
    }

    RgbColor[] colors = null;

    @Override
    byte getTypeCode() {
        return (byte) '8';
    }

    @Override
    void writeValue(DocumentWriter writer) {
        writer.writeArrayOpen();

        int i = 0;
        // The loop runs for i from 0 to 3 whatever Enums.mode is, so exactly four colors are
        // written, each as [r g b]; colors must hold at least four non-null entries.
        if (Enums.mode != 0 || i <= 3) {
            do {
                writer.writeArrayOpen();
                writer.writeNumber(this.colors[i].getR());
                writer.writeNumber(this.colors[i].getG());
                writer.writeNumber(this.colors[i].getB());
                writer.writeArrayClose();

                ++i;
            } while (i <= 3);
        }

        writer.writeArrayClose();
    }

    void setColors(RgbColor[] colors) {
        this.colors = colors;
    }

    RgbColor[] getColors() {
        return this.colors;
    }
}
