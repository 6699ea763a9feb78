/*
 * Holds one flag for each part of a source PDF that a merge may carry over, plus an optional root
 * outline and root form field name. Every flag starts true and both references start null. The
 * boolean constructor and the two factories change only the ten document-level flags; the
 * page-level flags keep their defaults. createPageMerger gives this instance to the merger of one
 * source document into one target.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Outline;

/**
 * Says which parts of a PDF document are merged or appended along with its pages.
 */
public class MergeOptions {
    /**
     * Every flag starts true, so a new instance carries over every part until a setter turns one
     * off.
     */
    private boolean outlines = true;
    /**
     * Stays null unless set; nothing here builds a default outline.
     */
    private Outline rootOutline = null;
    private boolean documentInfo = true;
    private boolean documentProperties = true;
    private boolean openAction = true;
    private boolean pageLabelsAndSections = true;
    private boolean xmpMetadata = true;
    private boolean documentJavaScript = true;
    private boolean embeddedFiles = true;
    private boolean outputIntent = true;
    private boolean allOtherData = true;
    private boolean optionalContentInfo = true;
    private boolean logicalStructure = true;
    private boolean formFields = true;
    private boolean formsXfaData = true;
    /**
     * Stays null unless set, like rootOutline.
     */
    private String rootFormField = null;
    private boolean pageAnnotations = true;

    /** Creates options that merge every part of the document. */
    public MergeOptions() {
    }

    /**
     * Creates options that merge every part, or, with false, only the parts that belong to the pages:
     * outlines, form fields, annotations, optional content and logical structure.
     */
    public MergeOptions(boolean all) {
        // Only these ten document-level flags follow the argument. outlines, optionalContentInfo,
        // logicalStructure, formFields, pageAnnotations and the two references keep their field
        // defaults, so new MergeOptions(false) still merges outlines and form fields.
        documentInfo = all;
        documentProperties = all;
        openAction = all;
        pageLabelsAndSections = all;
        xmpMetadata = all;
        documentJavaScript = all;
        embeddedFiles = all;
        outputIntent = all;
        allOtherData = all;
        formsXfaData = all;
    }

    /** Options for the first document of a merge: every part. */
    public static MergeOptions getAll() {
        // Gives the same flags as the no-argument constructor, because true matches every field
        // default; each call returns a new instance, so changing it affects no other caller.
        return new MergeOptions(true);
    }

    /** Options for documents appended to another: the parts that belong to the pages. */
    public static MergeOptions getAppend() {
        // For example, getAppend().getDocumentInfo() is false, while getAppend().getOutlines()
        // stays true.
        return new MergeOptions(false);
    }

    /**
     * Passes this instance itself, not a copy, to the PageMerger along with the target and the
     * source.
     */
    PageMerger createPageMerger(MergeDocument target, PdfDocument source) {
        return new PageMerger(target, source, this);
    }

    /**
     * These are plain accessors: a setter does no checks and changes no other flag, so calling
     * setDocumentInfo(true) on getAppend() turns on only that part.
     */
    public boolean getOutlines() { return outlines; }
    public void setOutlines(boolean value) { outlines = value; }
    public Outline getRootOutline() { return rootOutline; }
    public void setRootOutline(Outline value) { rootOutline = value; }
    public boolean getDocumentInfo() { return documentInfo; }
    public void setDocumentInfo(boolean value) { documentInfo = value; }
    public boolean getDocumentProperties() { return documentProperties; }
    public void setDocumentProperties(boolean value) { documentProperties = value; }
    public boolean getOpenAction() { return openAction; }
    public void setOpenAction(boolean value) { openAction = value; }
    public boolean getPageLabelsAndSections() { return pageLabelsAndSections; }
    public void setPageLabelsAndSections(boolean value) { pageLabelsAndSections = value; }
    public boolean getXmpMetadata() { return xmpMetadata; }
    public void setXmpMetadata(boolean value) { xmpMetadata = value; }
    public boolean getDocumentJavaScript() { return documentJavaScript; }
    public void setDocumentJavaScript(boolean value) { documentJavaScript = value; }
    public boolean getEmbeddedFiles() { return embeddedFiles; }
    public void setEmbeddedFiles(boolean value) { embeddedFiles = value; }
    public boolean getOutputIntent() { return outputIntent; }
    public void setOutputIntent(boolean value) { outputIntent = value; }
    public boolean getAllOtherData() { return allOtherData; }
    public void setAllOtherData(boolean value) { allOtherData = value; }
    public boolean getOptionalContentInfo() { return optionalContentInfo; }
    public void setOptionalContentInfo(boolean value) { optionalContentInfo = value; }
    public boolean getLogicalStructure() { return logicalStructure; }
    public void setLogicalStructure(boolean value) { logicalStructure = value; }
    public boolean getFormFields() { return formFields; }
    public void setFormFields(boolean value) { formFields = value; }
    public boolean getFormsXfaData() { return formsXfaData; }
    public void setFormsXfaData(boolean value) { formsXfaData = value; }
    public String getRootFormField() { return rootFormField; }
    public void setRootFormField(String value) { rootFormField = value; }
    public boolean getPageAnnotations() { return pageAnnotations; }
    public void setPageAnnotations(boolean value) { pageAnnotations = value; }
}
