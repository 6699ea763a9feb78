/*
 * Wraps a signature field read from an existing PDF so it can be written into a merged document,
 * copying its name, flags, annotation, appearance and resource entries from the wrapped
 * PdfSignatureField. drawDictionary writes the original annotation and base entries first, then
 * copies the default resources, default appearance string, AP and AS entries, page reference and
 * structure parent. writeAppearanceAt draws onto the page only when the document's flattening
 * setting for digital signatures is FLATTEN, using the original normal appearance as a form
 * XObject placed at the field's position.
 */
package com.dravomex.dynamicpdf.merger.forms;

import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.StructureTreeRoot;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.SignatureField;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.merger.DictionaryEntry;
import com.dravomex.dynamicpdf.merger.IndirectReference;
import com.dravomex.dynamicpdf.merger.ObjectResource;
import com.dravomex.dynamicpdf.merger.PdfObject;
import com.dravomex.dynamicpdf.merger.PdfObjectSlot;
import com.dravomex.dynamicpdf.merger.PdfString;
import com.dravomex.dynamicpdf.merger.SignatureFieldFlatteningOptions;

public class MergedSignatureField extends SignatureField {
    private int pageIndex;
    private PdfSignatureField field;

    /**
     * Takes over the source field's name, flags and annotation flag, and uses its two text
     * entries, when present, as the alternate and mapping names.
     */
    MergedSignatureField(PdfSignatureField signatureField, int nPageIndex) {
        super(signatureField.getName(), signatureField.getFlags());
        super.setAnnotation(signatureField.isFlagged());
        this.field = signatureField;
        this.pageIndex = nPageIndex;
        if (field.getValueEntry() != null) {
            super.setAlternateName(field.getValueEntry().getText());
        }
        if (field.getDefaultEntry() != null) {
            super.setMappingName(field.getDefaultEntry().getText());
        }
    }

    /**
     * Scans the appearance dictionary for the first visible N entry; only an indirect reference
     * there is loaded, through the source document's cross-reference table and reader.
     */
    private PdfObject findFlattenAppearance() {
        for (DictionaryEntry entry = field.getFieldAttrs().getFirstEntry(); entry != null; entry = entry
                .getNext()) {
            if (entry.isVisible()) {
                if (entry.getKey().getName().equals("N")) {
                    if (entry.getValue() instanceof IndirectReference) {
                        IndirectReference ref = (IndirectReference) entry
                                .getValue();
                        PdfObjectSlot slot = ref.getDocument().getXref()
                                .getIndirectObject(ref.getObjectNumber());
                        // A reference that the cross-reference table cannot resolve gives null,
                        // and so does an N entry held directly rather than by reference.
                        return (slot == null) ? null : slot.loadPdfObject(ref
                                .getDocument().getReader().open());
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void writeAppearanceAt(PageWriter page, int nPageNumber) {
        // Nothing is drawn unless flattening is set to FLATTEN, the field has an appearance
        // dictionary, and a normal appearance can be loaded.
        if (page.getDocument().getFormFlattening().getDigitalSignatures() == SignatureFieldFlatteningOptions.FLATTEN
                && field.getFieldAttrs() != null) {
            PdfObject obj = findFlattenAppearance();
            if (obj != null) {
                ObjectResource res = new ObjectResource(obj);
                page.write_q_();
                // The translation puts the appearance at the field's left edge and at the PDF y of
                // its top offset plus height; the page number is 1-based, hence the minus 1.
                page.write_cm(1, 0, 0, 1, field.getRectangle().getMinX()
                        .getFloat(), page
                        .getDimensions()
                        .toPdfY(
                                field.getY(page.getDocument().getPages()
                                        .getPage(nPageNumber - 1))
                                        + field.getHeight()));
                page.write_Do(res);
                page.write_Q();
            }

        }
    }

    @Override
    protected void drawDictionary(DocumentWriter writer) {

        StructureTreeRoot root = writer.getDocument().getAccessibility();
        if (field.isValid() && root != null) {
            StructureElement element = root.findElement(field
                    .getAnnotation().getDocument().getDocument().getPages().getPdfPage(field.getOriginalPageNumber()),
                    field.getFieldIndex(), field.getIndex());
            if ((element != null) && (super.isTagged()) && field.isVisible()) {
                super.setStructureElement(element);
                element.addFormField(this, field.getOriginalPageNumber() - 1);
                root.addElement(element);
            }
        }

        field.writeAnnotation(writer);

        super.drawDictionary(writer);

        // Default resources and the default appearance string are written only when the source
        // field provides them.
        Resource rsrc = field.resolveResource();
        if (rsrc != null) {
            this.getForm().writeDefaultResources(writer, rsrc);
        }

        PdfString deft = field.getDefaultAppearance();
        if (deft != null) {
            this.getForm().writeAppearanceStream(writer, deft);
        }

        if (field.getFieldAttrs() != null) {
            writer.writeName(FormField.text_AP);
            field.getFieldAttrs().draw(writer);
        }

        if (field.getFieldType() != null) {
            writer.writeName(FormField.text_AS);
            field.getFieldType().draw(writer);
        }

        // Page index 0 or below writes no P entry.
        if (pageIndex > 0) {
            writer.writeName((byte) 'P');
            writer.writeReferenceShallow(writer.getPageObject(pageIndex));
        }

        if (this.getStructureElement() != null && this.getIndex() != -1) {
            this.getStructureElement().writeStructParent(writer, this.getIndex());
        }
    }

    /** Gets the field associated with this entry. */
    @Override
    public PdfFormField getPdfFormField() {
        return field;
    }

}
