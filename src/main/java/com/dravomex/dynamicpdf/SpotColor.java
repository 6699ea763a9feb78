/*
 * Paints with a named spot colorant at a chosen tint. Each SpotColor owns a Separation color
 * space. To fill or stroke, it first selects that space on the page writer and then writes the
 * color operator for this color. The space itself is written as [/Separation /name /DeviceCMYK
 * function], and its function turns a tint into the CMYK alternate.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * A tint of a named spot colorant, drawn in a Separation color space whose
 * alternate is DeviceCMYK.
 */
public class SpotColor extends Color {

    private final float tint;
    /**
     * Separations with the same name and alternate are equal and hash alike, even though each
     * SpotColor builds its own.
     */
    private final Separation separation;

    /**
     * @param tint The tint, 0 to 1.
     * @param name The colorant name.
     * @param alternate The CMYK color of the full-strength colorant.
     */
    public SpotColor(float tint, String name, CmykColor alternate) {
        this.tint = tint;
        this.separation = new Separation(name, alternate);
    }

    /** @return The tint, 0 to 1. */
    public float getTint() {
        return tint;
    }

    @Override
    public ColorSpace getColorSpace() {
        return separation;
    }

    @Override
    public void drawFill(PageWriter writer) {
        // The fill space must be selected before scn, since scn's operands are read in the current
        // fill color space; the same holds for SCN and the stroke space below.
        writer.setFillColorSpace(separation);
        writer.write_scn_(this);
    }

    @Override
    public void drawStroke(PageWriter writer) {
        writer.setStrokeColorSpace(separation);
        writer.write_SCN(this);
    }

    @Override
    public boolean equals(Object test) {
        return test instanceof SpotColor && ((SpotColor) test).tint == tint
                && ((SpotColor) test).separation.equals(separation);
    }

    @Override
    public int hashCode() {
        return separation.hashCode() ^ Float.floatToIntBits(tint);
    }

    /** The Separation color space: [/Separation /name /DeviceCMYK function]. */
    private static class Separation extends ColorSpace {
        private final String name;
        private final CmykColor alternate;

        Separation(String name, CmykColor alternate) {
            this.name = name;
            this.alternate = alternate;
        }

        @Override
        public void drawName(PageWriter pageWriter) {
            // Hands this space to the page's color space resources instead of writing it inline in
            // the content.
            pageWriter.getResources().getColorSpaces().add(this, pageWriter);
        }

        @Override
        public void draw(DocumentWriter writer) {
            writer.writeBeginObject();
            drawColorSpace(writer);
            writer.writeEndObject();
        }

        @Override
        public void drawColorSpace(DocumentWriter writer) {
            writer.writeArrayOpen();
            writer.writeName("Separation".getBytes());
            writer.writeName(name);
            ColorSpace.getDeviceCmyk().drawColorSpace(writer);
            // A type 2 function with N 1 interpolates linearly from C0 at tint 0 to C1 at tint 1:
            // with an alternate of 0 1 1 0, tint 0.5 gives 0 0.5 0.5 0.
            writer.writeDictionaryOpen();
            writer.writeName("FunctionType".getBytes());
            writer.writeNumber(2);
            writer.writeName("Domain".getBytes());
            writer.writeArrayOpen();
            writer.writeNumber(0);
            writer.writeNumber(1);
            writer.writeArrayClose();
            writer.writeName("C0".getBytes());
            // C0 is no ink at all, so tint 0 marks nothing in the alternate space.
            new CmykColor(0f, 0f, 0f, 0f).drawArray(writer);
            writer.writeName("C1".getBytes());
            alternate.drawArray(writer);
            writer.writeName("N".getBytes());
            writer.writeNumber(1);
            writer.writeDictionaryClose();
            writer.writeArrayClose();
        }

        @Override
        public boolean equals(Object test) {
            return test instanceof Separation && ((Separation) test).name.equals(name)
                    && ((Separation) test).alternate.equals(alternate);
        }

        @Override
        public int hashCode() {
            // Only the name is hashed; separations that are equal under equals share a name, so
            // equal ones get equal hashes.
            return name.hashCode();
        }
    }
}
