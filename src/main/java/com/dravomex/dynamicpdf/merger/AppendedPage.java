/*
 * Writes a page imported from a source PDF into the output document, carrying over its content,
 * resources and rotation. Depending on the PageMerger settings it also carries form fields,
 * annotations, logical structure and other dictionary entries. The constructor captures the source
 * page and builds the annotation resources once. writePage then decides whether the source content
 * is written directly or wrapped between a prepend stream and an append stream that hold elements
 * added to this page. Wrapping also happens when the output is unlicensed or forms are flattened,
 * and writePage records needsStructParents, which isDrawable reports afterwards.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Page;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.SignatureField;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.PageResources;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.merger.forms.PdfFormField;
import com.dravomex.dynamicpdf.pageelements.Group;

public class AppendedPage extends Page {

    /**
     * The source page of the import operation.
     */
    private PdfPage sourcePage;
    
    /**
     * Merge options read both in the constructor and in writePage; the same object is also passed
     * to createResources.
     */
    private PageMerger importSettings;
    
    /**
     * Elements drawn in the prepend stream, so they end up beneath the source content; a non-empty
     * group alone makes hasPageElements true and forces the wrapped path.
     */
    private Group backgroundElements = new Group();

    /**
     * The array of imported annotations.
     */
    private Resource annotations[];
    
    /**
     * Starts true and is recomputed at the start of every writePage call; isDrawable returns it,
     * so its value before the first write can differ from the value afterwards.
     */
    private boolean needsStructParents = true;

    /**
     * Constructor for the imported page.
     * 
     * @param sourcePage The source page of the import operation.
     */
    AppendedPage(PdfPage sourcePage, PageMerger importSettings) {
        // Size and rotation come from the source page so the imported page keeps its geometry.
        super(sourcePage.getDimensions());
        this.sourcePage = sourcePage;
        super.setRotate(sourcePage.getRotate());
        this.importSettings = importSettings;

        // Annotations stay null when the source has no resource set or nothing selected by the
        // form-field and annotation flags; every later use tests for null, and a non-null array
        // implies the resource set exists, which drawWrapped relies on when it reads
        // getFormFields.
        if (sourcePage.getResourceSet() == null || 
            !sourcePage.getResourceSet().hasResources(importSettings.includesFormFields(), importSettings.includesPageAnnotations()) ) {
            annotations = null;
            return;
        }

        annotations = sourcePage.getResourceSet().createResources(importSettings, importSettings.includesFormFields(), importSettings.includesPageAnnotations(), importSettings.getFormFieldMap());
    }

    /**
     * Write the contents of the page.
     * 
     * @param writer The document writer.
     */
    private void writeContents(DocumentWriter writer) {
        int i;
        // Without a content object no Contents entry is written at all; the resources and Annots
        // entries still follow.
        if(sourcePage.getContentObject() != null) {
            writer.writeName(text_Contents);
            sourcePage.getContentObject().draw(writer);
        }

        // Passing null writes only the source resource dictionary, since no new resources are
        // generated on this unwrapped path.
        this.writeResources(writer, null);

        if(annotations != null) {
            writer.writeName(text_Annots);
            writer.writeArrayOpen();
            for (i = 0; i < annotations.length; i++) {
                // Null slots are skipped, so the Annots array can hold fewer references than
                // annotations.length, or none.
                if (annotations[i] != null) {
                    writer.writeReference(annotations[i]);
                }
            }
            writer.writeArrayClose();
        }
    }
    
    /**
     * Three cases: with no new resources the source dictionary is copied if present; with new
     * resources but no source dictionary only the new ones are drawn; with both, the source
     * dictionary writes itself merged with pageResources. If both are null nothing is written.
     */
    private void writeResources(DocumentWriter writer, PageResources pageResources) {
    	if(pageResources == null) {
    		if(sourcePage.getResourceDictionary() == null){
    			return;
    		}
    		else
    			sourcePage.getResourceDictionary().writeContent(writer);
    	}
   		else if(sourcePage.getResourceDictionary() == null) {
    		pageResources.draw(writer);
    	}
   		else
   			sourcePage.getResourceDictionary().writeResources(writer, pageResources);
    }

    /**
     * Draw the wrapped page.
     * 
     * @param writer The document writer.
     */
    private void drawWrapped(DocumentWriter writer, int streamNumber, int numberCount) {
    	
        // One PageResources instance is shared by both writers, so resources used in the prepend
        // and append streams land in a single dictionary.
        PageResources pageResources = new PageResources();

        // The prepend stream writes into the writer's current context and ends with a q after the
        // prepend elements, so the graphics state changed by the source content can be restored
        // before appended elements are drawn.
        PageWriter appendPage = new PageWriter(this,
        									   pageResources,
                                               writer,
                                               writer.getWriterContext(),
                                               streamNumber, 
                                               numberCount);
        this.drawPrepend(appendPage);
        appendPage.write_q_(false);

        // Append new objects over the current content.
        PageWriter closePage = new PageWriter(this,
        									  pageResources,
                                              writer,
                                              writer.createPageContentBuffer(),
                                              streamNumber,
                                              numberCount);
        // Q closes the q opened at the end of the prepend stream; appended elements are then drawn
        // in a fresh content buffer.
        closePage.write_Q(false);
        this.drawAppend(closePage);
        
        // With flattening, each imported field annotation and each source form field paints its
        // appearance into the append stream, so the fields become page content above the source
        // content.
        if ((writer.getDocument().getFormFlattening() != null) &&
                (annotations != null) && (annotations.length > 0)) {
                for (int j = 0; j < annotations.length; j++) {
                	if( (annotations[j] != null) && ( annotations[j] instanceof FormField )) 
                    	((FormField)annotations[j]).writeAppearanceAt(closePage, streamNumber);              	
                }
                for (int j = 0; j < sourcePage.getResourceSet().getFormFields().size(); j++) {
                	PdfFormField field = (PdfFormField) sourcePage.getResourceSet().getFormFields().get(j);
                	if(field != null) 
                		field.newFormField(streamNumber).writeAppearanceAt(closePage,streamNumber);
                }
            
        }
        
        // License flags from both streams are collected first, and watermarks must be drawn before
        // closeStream finishes each stream.
        writer.getDocument().requireLicense(closePage.getLicenseFlags());
        writer.getDocument().requireLicense(appendPage.getLicenseFlags());
        
        if(writer.getDocument().isUnlicensed()) {
        	appendPage.drawWatermarkPrepend();
        	closePage.drawWatermarkAppend();
        }
        appendPage.closeStream();
        closePage.closeStream();
        // Contents order is prepend stream, source content, append stream; e.g. a source whose
        // content is an array of two streams yields a four-entry array.
        writer.writeName(text_Contents);
        writer.writeArrayOpen();

        writer.writeReferenceUnique(appendPage);
        // Insert a content reference if there is one.
        if(sourcePage.getContentObject() != null) {

            // An array content object contributes its items directly rather than as a nested
            // array; a content object of any other type adds nothing here.
            if(sourcePage.getContentObject() instanceof ArrayObject) {
                ((ArrayObject)sourcePage.getContentObject()).drawItems(writer);
            }

            // One object reference.
            if(sourcePage.getContentObject() instanceof IndirectReference){
                sourcePage.getContentObject().draw(writer);
            }

        }
        writer.writeReferenceUnique(closePage);
        writer.writeArrayClose();

        // pageResources now holds everything both streams used, so it is merged with the source
        // dictionary.
        this.writeResources(writer, pageResources); 

        // On the flattening path an Annots entry is written when there are imported annotations or
        // either stream produced annotations of its own.
        if (writer.getDocument().getFormFlattening() != null) {
            if ((annotations != null) ||
                (appendPage.getAnnotations().getCount() > 0) ||
                (closePage.getAnnotations().getCount() > 0)) {
                writer.writeName(text_Annots);
                writer.writeArrayOpen();

                appendPage.getAnnotations().draw(writer);

                if(annotations != null) {

                    for (int j = 0; j < annotations.length; j++) {
                        if(annotations[j] != null) {
                        	// Flattened form fields are left out of Annots because their
                        	// appearance is already in the append stream; a SignatureField is kept
                        	// only when flattening retains digital signatures.
                        	if(annotations[j] instanceof FormField ) {
                        		if( (((FormField)annotations[j]) instanceof SignatureField ) && 
                        				( writer.getDocument().getFormFlattening().getDigitalSignatures() == SignatureFieldFlatteningOptions.RETAIN )) {
                        			writer.writeReference(annotations[j]);
                        		}
                        	}
                        	else if(!annotations[j].isInline())
                        		writer.writeReference(annotations[j]);
                        }
                    }
                }

            
                closePage.getAnnotations().draw(writer);

                writer.writeArrayClose();
            }
        
        }else {
        	// Without flattening every non-null imported annotation is referenced, placed between
        	// the annotations of the prepend and append streams.
        	if ((annotations != null) ||
            		(appendPage.getAnnotations().getCount() > 0) ||
            		(closePage.getAnnotations().getCount() > 0)) {
            writer.writeName(text_Annots);
            writer.writeArrayOpen();

            appendPage.getAnnotations().draw(writer);

            if(annotations != null) {

                for (int j = 0; j < annotations.length; j++)
                    if (annotations[j] != null)
                        writer.writeReference(annotations[j]);
            }

            closePage.getAnnotations().draw(writer);

            writer.writeArrayClose();
        	}
        }
    }
    
    @Override
    public PdfPage getPdfPage() {
        return this.sourcePage;
    }

    @Override
    public void writePage(DocumentWriter writer, int streamNumber, int numberCount) {
        // Source page flags are registered with the license check before anything is written.
        writer.getDocument().requireLicense(this.sourcePage.getFlags());

        // Structure parents are needed only when logical structure is imported, the page is marked
        // or has its own elements, and the document has accessibility set; the same test is
        // repeated twice below.
        needsStructParents = (importSettings.includesLogicalStructure() && 
                             (this.sourcePage.isMarked() || this.hasPageElements(writer, streamNumber)) &&
                             (writer.getDocument().getAccessibility() != null));
    
        if(importSettings.includesLogicalStructure() && 
                (this.sourcePage.isMarked() || this.hasPageElements(writer, streamNumber)) &&
                (writer.getDocument().getAccessibility() != null)){
                writer.getDocument().requireLicense(4);
                // The document's signature count serves as the running index here: it becomes this
                // page's number and is later advanced to that number plus one, so pages written in
                // order receive consecutive values, e.g. 0, 1, 2.
                super.setPageNumber(writer.getDocument().getSignatureCount());
                writer.getDocument().getAccessibility().registerPage(this.getPageNumber(), writer.getObjectNumber());
        }

        // Wrapping is used whenever extra drawing must surround the source content; otherwise
        // writeContents copies contents, resources and annotations as they stand.
        if(this.hasPageElements(writer, streamNumber) || writer.getDocument().isUnlicensed() || writer.getDocument().getFormFlattening() != null) {
            this.drawWrapped(writer, streamNumber, numberCount);
            if(PdfDocument.tracing != 0)
                this.writeContents(writer);
        }
        else{
            this.writeContents(writer);
        }
        // InvisibleSignature
        if( writer.getDocument().getPages().size() == streamNumber && writer.getDocument().getSignatures() != null &&
        		writer.getDocument().getSignatures().size() > 0 && 
              ( (writer.getDocument().getFormFlattening() == null ) || (writer.getDocument().getFormFlattening().getDigitalSignatures() == SignatureFieldFlatteningOptions.RETAIN))) {
        	PageResources pageResources = new PageResources();
        	PageWriter appendPage = new PageWriter(this,
        			pageResources,
        			writer,
        			writer.getWriterContext(),
        			streamNumber,
        			numberCount);
        	this.addInvisibleSignature(appendPage);
        }
        // Copies the remaining entries of the source page dictionary.
        if(importSettings.includesAllOtherData()) {
            this.sourcePage.getDictionary().drawEntries(writer);
        }

        if(importSettings.includesLogicalStructure() && (this.sourcePage.isMarked() || this.hasPageElements(writer, streamNumber)) && (writer.getDocument().getAccessibility() != null)) {
            // Tabs S and StructParents are written under the same condition as the registration
            // above, using this page's number.
            writer.writeName(text_Tabs);
            writer.writeName((byte)'S');

            writer.getDocument().setSignatureCount(super.getPageNumber() + 1);

            writer.writeName(text_StructParents);
            writer.writeNumber(super.getPageNumber());
        }
        // Write the outline.
        if (this.sourcePage.getThreadArray() != null) this.sourcePage.getThreadArray().writeThreads(writer);
    }

    @Override
    public boolean isDrawable() {
        return needsStructParents;
    }

    @Override
    protected void drawPrepend(PageWriter prependPage) {
        // Numbering of generated resource names begins at the source dictionary's size, e.g. a
        // dictionary of 5 entries gives a starting number of 5.
        if(this.sourcePage.getResourceDictionary() != null)
            prependPage.getResources().setStartingNameNumber(this.sourcePage.getResourceDictionary().getSize());
        super.drawPrepend(prependPage);
        // Background elements are drawn after the base prepend elements, inside their own save and
        // restore pair, so their state changes do not reach the source content.
        if (backgroundElements.size() > 0)
        {
        	prependPage.write_q_(true);
            backgroundElements.draw(prependPage);
            prependPage.write_Q(true);
        }
    }
    

	/**
	 * Gets PageElements that are created underneath the Page Elements in the source document.
	 * @return The group of background elements.
	 */
	public Group getBackgroundElements() {
		// Returns the live group; elements added to it after construction still affect writePage.
		return backgroundElements;
	}
	
	@Override
	protected boolean hasPageElements(DocumentWriter writer, int streamNumber) {
		return super.hasPageElements(writer, streamNumber) || backgroundElements.size() > 0;
	}

}
