package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * A destination at a point of a page: the page shown with its top left corner at x, y (page
 * coordinates from the top left of the page's body), at the current zoom.
 */
public class XYDestination extends Action {

    private static final byte[] destKey = {'D', 'e', 's', 't'};
    private static final byte[] xyzName = {'X', 'Y', 'Z'};
    private static final byte[] goToName = {'G', 'o', 'T', 'o'};

    private final int pageNumber;
    private final float x;
    private final float y;

    /** @param pageNumber the number of the page, from 1 */
    public XYDestination(int pageNumber, float x, float y) {
        this.pageNumber = pageNumber;
        this.x = x;
        this.y = y;
    }

    @Override
    public void draw(DocumentWriter writer) {
        // This writes /Dest [...], the form used outside form fields; drawAction wraps the same
        // array in a GoTo action.
        writer.writeName(destKey);
        drawArray(writer);
    }

    /** Writes the destination as a GoTo action, /A << /S /GoTo /D [...] >>: a form field has no /Dest. */
    public void drawAction(DocumentWriter writer) {
        writer.writeName((byte) 'A');
        writer.writeDictionaryOpen();
        writer.writeName((byte) 'S');
        writer.writeName(goToName);
        writer.writeName((byte) 'D');
        drawArray(writer);
        writer.writeDictionaryClose();
    }

    private void drawArray(DocumentWriter writer) {
        // The page number counts from 1 while getPage takes a 0-based index. The page must exist
        // when this is drawn.
        PageDimensions dimensions = writer.getDocument().getPages().getPage(this.pageNumber - 1).getDimensions();
        writer.writeArrayOpen();
        writer.writeReference(writer.getPageObject(this.pageNumber));
        writer.writeName(xyzName);
        // x and y are turned from page coordinates into PDF coordinates by the target page's own
        // dimensions.
        writer.writeNumber(dimensions.getPdfX(this.x));
        writer.writeNumber(dimensions.getPdfY(this.y));
        // A null zoom in an XYZ destination keeps the viewer's current zoom.
        writer.writeNull();
        writer.writeArrayClose();
    }

    public int getPageNumber() {
        return this.pageNumber;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }
}
