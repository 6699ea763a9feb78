/*
 * Holds the attributes of one text span as plain mutable state: raw bytes, decoded text, font name
 * and size, spacing, horizontal scale and bold and italic flags. Callers fill it through setters
 * and read it back through getters, and no method checks or derives any value. setData stores the
 * given array itself, so FontTextDecoder.decodeText can swap in decoded bytes before passing the
 * run on.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.pageelements.InheritableBoolean;

/**
 * Encapsulate the elements of a text span into partial attributes.
 */
class TextRun {
    private byte[] data = null;
    private float fontSize = 0;
    /**
     * Starts at Float.MIN_VALUE, the smallest positive float rather than zero, so a run whose
     * spacing was never set differs from one set to 0.
     */
    private float charSpacing = Float.MIN_VALUE;
    /**
     * Starts as INHERIT until a caller sets TRUE or FALSE.
     */
    private InheritableBoolean inheritableFlag = InheritableBoolean.INHERIT;
    private String fontName = null;
    /**
     * Defaults to true; when false, FontTextDecoder.decodeText skips decodeData and, in its
     * single-byte path, decodes getText() instead of the bytes.
     */
    private boolean hasData = true;
    private String text = null;
    private float wordSpacing = 0;
    private float horizontalScale = Float.MIN_VALUE;
    private boolean isBold = false;
    private boolean isItalic = false;

    void setFontSize(float value) {
        fontSize = value;
    }//setFontSize

    public void setInheritableFlag(InheritableBoolean value) {
        inheritableFlag = value;
    }//setInheritableFlag

    void setFontName(String value) {
        fontName = value;
    }//setFontName

    void setHasData(boolean value) {
        hasData = value;
    }//setHasData

    void setData(byte[] data) {
        this.data = data;
    }//setData

    byte[] getData() {
        return data;
    }//getData

    float getCharSpacing() {
        return charSpacing;
    }//getCharSpacing

    void setCharSpacing(float value) {
        charSpacing = value;
    }//setCharSpacing

    void setText(String value) {
        text = value;
    }//setText

    void setBold(boolean isBold) {
        this.isBold = isBold;
    }//setBold

    void setItalic(boolean isItalic) {
        this.isItalic = isItalic;
    }//setItalic

    void setHorizontalScale(float value) {
        horizontalScale = value;
    }//setHorizontalScale

    float getFontSize() {
        return charSpacing;
    }//getFontSize

    float getHorizontalScale() {
        return horizontalScale;
    }//getHorizontalScale


    void setWordSpacing(float value) {
        wordSpacing = value;
    }//setWordSpacing

    public InheritableBoolean getInheritableFlag() {
        return inheritableFlag;
    }//getInheritableFlag


    String getFontName() {
        return fontName;
    }//getFontName


    float getWordSpacing() {
        return wordSpacing;
    }//getWordSpacing

    boolean hasDataFlag() {
        return hasData;
    }//hasDataFlag

    String getText() {
        return text;
    }//getText

    boolean isBold() {
        return isBold;
    }//isBold

    boolean isItalic() {
        return isItalic;
    }//isItalic

}
