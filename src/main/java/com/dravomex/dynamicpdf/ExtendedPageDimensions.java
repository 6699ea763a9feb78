package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * The dimensions of a page imported from an existing PDF whose boxes do not all start at the origin
 * or that holds a bleed, trim or art box. Each box is kept in PDF coordinates (left, bottom, right, top)
 * in the left, top, right and bottom fields of a Dimensions.
 */
public class ExtendedPageDimensions extends PageDimensions {
    private static final byte[] mediaBoxName = {'M', 'e', 'd', 'i', 'a', 'B', 'o', 'x'};
    private static final byte[] cropBoxName = {'C', 'r', 'o', 'p', 'B', 'o', 'x'};
    private static final byte[] bleedBoxName = {'B', 'l', 'e', 'e', 'd', 'B', 'o', 'x'};
    private static final byte[] trimBoxName = {'T', 'r', 'i', 'm', 'B', 'o', 'x'};
    private static final byte[] artBoxName = {'A', 'r', 't', 'B', 'o', 'x'};

    private Dimensions mediaBox, cropBox, bleedBox, trimBox, artBox, extraBox;

    public ExtendedPageDimensions(Dimensions mediaBox, Dimensions cropBox, Dimensions bleedBox,
            Dimensions trimBox, Dimensions artBox, Dimensions extraBox) {
        super(mediaBox, cropBox);
        this.mediaBox = mediaBox;
        this.cropBox = cropBox;
        this.bleedBox = bleedBox;
        this.trimBox = trimBox;
        this.artBox = artBox;
        this.extraBox = extraBox;
    }

    public Dimensions getBleedBox() {
        return bleedBox;
    }

    public Dimensions getTrimBox() {
        return trimBox;
    }

    public Dimensions getArtBox() {
        return artBox;
    }

    public Dimensions getExtraBox() {
        return extraBox;
    }

    private static void writeBox(DocumentWriter writer, byte[] name, Dimensions box) {
        writer.writeName(name);
        writer.writeArrayOpen();
        // The fields hold PDF left, bottom, right, top in this order, so the array comes out as
        // lower-left x, lower-left y, upper-right x, upper-right y.
        writer.writeNumber(box.getLeft());
        writer.writeNumber(box.getTop());
        writer.writeNumber(box.getRight());
        writer.writeNumber(box.getBottom());
        writer.writeArrayClose();
    }

    @Override
    public void draw(DocumentWriter writer) {
        writeBox(writer, mediaBoxName, mediaBox);
        // A crop box equal to the media box is left out, as PDF defaults it to the media box.
        if (!cropBox.equals(mediaBox)) {
            writeBox(writer, cropBoxName, cropBox);
        }
        // Bleed, trim and art boxes default to the crop box, so each is written only when it
        // differs; all three must be non-null here.
        if (!bleedBox.equals(cropBox)) {
            writeBox(writer, bleedBoxName, bleedBox);
        }
        if (!trimBox.equals(cropBox)) {
            writeBox(writer, trimBoxName, trimBox);
        }
        if (!artBox.equals(cropBox)) {
            writeBox(writer, artBoxName, artBox);
        }
    }

    /** Page elements are placed from the top of the crop box down. */
    @Override
    public float getPdfY(float y) {
        // The bottom field holds the PDF top, so y is measured down from the top of the crop box.
        return cropBox.getBottom() - y;
    }
}
