/*
 * Wraps a PdfFormField from a source document as a page entry whose content is itself. draw adds
 * the field to the writer's document form and writes a reference to the new field, while
 * createResource adds it to a given field list, sets its visibility and returns it only when
 * events are triggered.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.FormFieldList;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.merger.forms.PdfFormField;

public class FormFieldResource
    extends PageEntry2
    implements CssColorParser{

  private PdfFormField pdfFormField;

  FormFieldResource(PdfFormField formField) {
    super(formField.getAnnotation());
    this.pdfFormField = formField;
  }

  @Override
  public void draw(DocumentWriter documentWriter) {
    // Added with resource id 0; the returned field is what the written reference points to.
    FormField fieldRef = this.pdfFormField.addFormField(documentWriter.getDocument().
        getForm().getFields(),
        documentWriter.getDocument(),
        0);
    documentWriter.writeReference(fieldRef);
  }

  @Override
  CssColorParser getContent() {
    return this;
  }

  @Override
  public Resource createResource(Document destDocument,
                                 FormFieldList formFields,
                                 boolean triggerEvents,
                                 boolean forceVersion14,
                                 int valueResourceId,
                                 boolean valueFormFieldsZOrder) {
    // The source field's visibility follows triggerEvents; the new field is hidden when z-order is
    // off or its form field is invalid, and null is returned unless triggerEvents is true.
    FormField formField = this.pdfFormField.addFormField(formFields,
                     destDocument,
                     valueResourceId);
    pdfFormField.setVisible(triggerEvents);
    if (!valueFormFieldsZOrder || !formField.getPdfFormField().isValid())
      formField.setVisible(false);
    if (triggerEvents)
      return formField;
    return null;
  }

  public PdfFormField getPdfFormField() {
    return pdfFormField;
  }

  @Override
  public int getOriginalObjectNumber() {
    return this.pdfFormField.getIndex();
  }
}
