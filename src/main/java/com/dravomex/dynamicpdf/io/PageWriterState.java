/*
 * Holds the graphics and text state of a content stream as public fields, starting from the PDF
 * initial values. The copy constructor gives a second set of fields that later assignments to
 * either object leave untouched.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.ColorSpace;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.LineCap;
import com.dravomex.dynamicpdf.LineJoin;
import com.dravomex.dynamicpdf.LineStyle;
import com.dravomex.dynamicpdf.TextRenderingMode;

/**
 * The graphics and text state of a content stream, starting from the PDF defaults.
 */
public class PageWriterState {
    /**
     * Fill and stroke both start as black in DeviceGray, as the PDF initial graphics state has
     * them.
     */
    public Color fillColor = Grayscale.getBlack();
    public Color strokeColor = Grayscale.getBlack();
    public ColorSpace fillColorSpace = ColorSpace.getDeviceGray();
    public ColorSpace strokeColorSpace = ColorSpace.getDeviceGray();
    /**
     * There is no font, and the size is 0, until a font is chosen. The text values start at the
     * PDF defaults; horizontal scaling is a percentage, so 100 means unscaled.
     */
    public Font font = null;
    public float fontSize = 0;
    public float characterSpacing = 0;
    public float wordSpacing = 0;
    public float horizontalScaling = 100;
    public float leading = 0;
    public float textRise = 0;
    /**
     * A line width of 1, a miter limit of 10, butt caps, miter joins and solid lines are PDF's own
     * starting values.
     */
    public float lineWidth = 1;
    public float miterLimit = 10;
    public LineCap lineCap = LineCap.BUTT;
    public LineJoin lineJoin = LineJoin.MITER;
    public LineStyle lineStyle = LineStyle.getSolid();
    public TextRenderingMode textRenderingMode = TextRenderingMode.FILL;

    public PageWriterState() {
    }

    /**
     * Copies field by field. The Color, ColorSpace, Font and style objects are shared with the
     * source, not cloned; only the fields themselves become independent.
     */
    public PageWriterState(PageWriterState state) {
        fillColor = state.fillColor;
        strokeColor = state.strokeColor;
        fillColorSpace = state.fillColorSpace;
        strokeColorSpace = state.strokeColorSpace;
        font = state.font;
        fontSize = state.fontSize;
        characterSpacing = state.characterSpacing;
        wordSpacing = state.wordSpacing;
        horizontalScaling = state.horizontalScaling;
        leading = state.leading;
        textRise = state.textRise;
        lineWidth = state.lineWidth;
        miterLimit = state.miterLimit;
        lineCap = state.lineCap;
        lineJoin = state.lineJoin;
        lineStyle = state.lineStyle;
        textRenderingMode = state.textRenderingMode;
    }
}
