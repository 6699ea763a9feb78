package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * A color space known by its name alone (DeviceGray, DeviceRGB, DeviceCMYK,
 * Pattern).
 */
class BytesColorSpace extends ColorSpace {

    /**
     * The same name is written in page content and in document objects.
     */
    private final byte[] name;

    /**
     * The array is kept as passed, not copied.
     */
    BytesColorSpace(byte[] name) {
        this.name = name;
    }

    @Override
    public void drawName(PageWriter pageWriter) {
        pageWriter.writeName(name);
    }

    @Override
    public void drawColorSpace(DocumentWriter documentWriter) {
        documentWriter.writeName(name);
    }
}
