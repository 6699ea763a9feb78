package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * The border of a form field's widget: its style (the character code of /S: 'S' solid, 'D'
 * dashed, 'B' beveled, 'I' inset, 'U' underline) and its width. Written as the widget's /BS.
 */
public class BorderStyle {

    private static final byte[] bsKey = {'B', 'S'};

    public static final BorderStyle SOLID = new BorderStyle('S');
    public static final BorderStyle DASHED = new BorderStyle('D');
    public static final BorderStyle BEVELED = new BorderStyle('B');
    public static final BorderStyle INSET = new BorderStyle('I');
    public static final BorderStyle UNDERLINE = new BorderStyle('U');

    private int type;
    private int borderWidth = 1;

    public BorderStyle(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getBorderWidth() {
        return this.borderWidth;
    }

    public void setThinBorder() {
        this.borderWidth = BorderThickness.VAR_THIN;
    }

    public void setMediumBorder() {
        this.borderWidth = BorderThickness.VAR_MEDIUM;
    }

    public void setThickBorder() {
        this.borderWidth = BorderThickness.VAR_THICK;
    }

    /** Writes /BS with the width and the style. */
    public void draw(DocumentWriter writer) {
        writer.writeName(bsKey);
        writer.writeDictionaryOpen();
        writer.writeName((byte) 'W');
        writer.writeNumber(this.borderWidth);
        writer.writeName((byte) 'S');
        writer.writeName((byte) this.type);
        writer.writeDictionaryClose();
    }
}
