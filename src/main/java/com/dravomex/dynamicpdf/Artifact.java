/*
 * Artifact opens a marked-content sequence tagged /Artifact in a page's content stream. With
 * neither type nor bounding box set, it writes the bare form with no properties. Otherwise it
 * writes an inline property dictionary with /Type and/or /BBox and then opens the sequence with
 * that dictionary attached.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * Marks page furniture (headers, page numbers, backgrounds, repeated rows) as an artifact, content
 * that is not part of the document's structure.
 */
public class Artifact extends Tag {

    private static final byte[] artifactName = {'A', 'r', 't', 'i', 'f', 'a', 'c', 't'};
    private static final byte[] typeKey = {'T', 'y', 'p', 'e'};
    private static final byte[] bboxKey = {'B', 'B', 'o', 'x'};

    private ArtifactType type = null;
    private BoundingBox boundingBox = null;

    public Artifact() {
    }

    public Artifact(ArtifactType type) {
        this.type = type;
    }

    /** Opens an artifact without properties. */
    public static void beginArtifact(PageWriter writer) {
        // The element argument is null here; writeBegin never reads it.
        new Artifact().writeBegin(writer, null);
    }

    @Override
    public void writeBegin(PageWriter writer, PageElement element) {
        writer.writeName(artifactName);
        // The short form applies only when both properties are unset. Setting either one switches
        // to the dictionary form.
        if (this.type == null && this.boundingBox == null) {
            writer.writeSpace();
            writer.beginMarkedContent();
            return;
        }
        writer.writeSpace();
        writer.beginDictionary();
        if (this.type != null) {
            writer.writeName(typeKey);
            writer.writeSpace();
            writer.writeName(this.type.getKey());
        }
        // A bounding box whose getBbox returns null is skipped, so the dictionary can be written
        // empty if no type is set either.
        if (this.boundingBox != null && this.boundingBox.getBbox() != null) {
            writer.writeName(bboxKey);
            writer.writeSpace();
            writer.beginArray();
            float[] box = this.boundingBox.getBbox();
            // Each number is preceded by a space, so an array of 4 values becomes "[ a b c d]"
            // separated from the opening bracket.
            for (int i = 0; i < box.length; i++) {
                writer.writeSpace();
                writer.write(box[i]);
            }
            writer.endArray();
        }
        writer.endDictionary();
        writer.writeSpace();
        // This uses the variant that takes the property list just written, unlike the
        // no-dictionary path above.
        writer.beginMarkedContentDC();
    }

    @Override
    public Tag copy() {
        // The copy gets the same BoundingBox reference, so changes made through one artifact's box
        // object show in the other.
        Artifact copy = new Artifact(this.type);
        copy.boundingBox = this.boundingBox;
        return copy;
    }

    public ArtifactType getType() {
        return this.type;
    }

    public void setType(ArtifactType type) {
        this.type = type;
    }

    public BoundingBox getBoundingBox() {
        return this.boundingBox;
    }

    public void setBoundingBox(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }
}
