/*
 * Wraps a form field read from a source PDF so it can take part in a merged document's form,
 * taking its name, flags and annotation setting from the source field and handing that field back
 * through getPdfFormField.
 */
package com.dravomex.dynamicpdf.merger.forms;

import com.dravomex.dynamicpdf.forms.FormField;

public class MergedFormField extends FormField
{
    private PdfFormField m_pdfField;

    MergedFormField(PdfFormField obj)
    {
        super(obj.getName(), obj.getFlags());
        m_pdfField = obj;
        super.setAnnotation(obj.isFlagged());
    }

    @Override
    public PdfFormField getPdfFormField()
    {
        return m_pdfField;
    }
}
