/*
 * Lazily holds one indirect object of an opened document, together with the state that object
 * takes on first use. state starts null and is replaced by a PageEntry2 subclass that fits the
 * caller: ResourceState for plain loading or writing, PageState for pages, FormFieldResource for
 * flagged child fields, ReferenceWrapper for content, ErrorState for object streams, or
 * ResourceReference for thread beads. Methods that open their own ResourceSource call execute on
 * it after loading; methods given a source leave that to the caller.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.merger.forms.PdfForm;
import com.dravomex.dynamicpdf.merger.forms.PdfFormField;

public abstract class PdfObjectSlot {
   private int number;
   private PdfDocument document;
   /**
    * Null until the first call that needs the parsed object. Later calls reuse it, so the first
    * caller decides the subclass unless a later method replaces it.
    */
   private PageEntry2 state = null;
   PdfObjectSlot(int number, PdfDocument document) {
      this.number = number;
      this.document = document;
   }
   public Resource getResource() {
      if(this.state == null) {
         ResourceSource source = this.document.getReader().open();
         ResourceState resourceState = new ResourceState(this.loadPdfObject(source));
         this.state = resourceState;
         source.execute();
      }
      return this.state.getResource();
   }
   public abstract PdfObject loadPdfObject(ResourceSource source);
   /**
    * Expects state to be set already, because the page is built from its owner dictionary;
    * afterwards the state is a PageState.
    */
   public PdfPage createPage(int index, LazyPageNode node) {
      PageState pageState = new PageState(new PdfPage((DictionaryObject)this.state.getOwner(), index, node));
      this.state = pageState;
      return this.state.getPage();
   }
   public PdfFormField createChildFormField(IndirectReference reference, PdfForm form, PdfFormField parent, ResourceSource source) {
      PdfFormField field = PdfFormField.createField(source, form, reference.getObjectNumber(), parent, (DictionaryObject)this.loadPdfObject(source));
      // Only flagged fields switch the slot to FormFieldResource state; other fields leave the
      // state unchanged.
      if(field.isFlagged()) {
         FormFieldResource fieldResource = new FormFieldResource(field);
         this.state = fieldResource;
      }
      return field;
   }
   /**
    * Loads a fresh object on every call and never changes state.
    */
   public PdfFormField createFormField(IndirectReference reference, PdfForm form, ResourceSource source) {
      return PdfFormField.createField(source, form, reference.getObjectNumber(), (PdfFormField)null, (DictionaryObject)this.loadPdfObject(source));
   }
   /**
    * A FormFieldResource keeps its own content. Otherwise the content is built once, as a
    * PageEntry wrapped in a ReferenceWrapper, and reused while it stays non-null.
    */
   public CssColorParser getContentList(ResourceSet set, int index, ResourceSource source, PdfPage page) {
      CssColorParser content;
      if(this.state instanceof FormFieldResource) {
         content = this.state.getContent();
      } else {
         if(this.state == null || this.state.getContent() == null) {
            PageEntry entry = new PageEntry(set, index, (DictionaryObject)this.loadPdfObject(source), page);
            ReferenceWrapper wrapper = new ReferenceWrapper(entry);
            this.state = wrapper;
         }
         content = this.state.getContent();
      }
      return content;
   }
   /**
    * The owner of the state is expected to be a FilteredStream; any other object type makes the
    * cast fail.
    */
   FilteredStream getDictionary(ResourceSource source) {
      if(this.state == null) {
         ResourceState resourceState = new ResourceState(this.loadPdfObject(source));
         this.state = resourceState;
      }
      return (FilteredStream)this.state.getOwner();
   }
   public void setNumber(int number) {
      this.number = number;
   }
   /**
    * Writes through drawAdditional, which for a ResourceState writes a reference to its resource.
    */
   public void writeObject(DocumentWriter writer) {
      if(this.state == null) {
         ResourceSource source = this.document.getReader().open();
         ResourceState resourceState = new ResourceState(this.loadPdfObject(source));
         this.state = resourceState;
         source.execute();
      }
      this.state.drawAdditional(writer);
   }
   public PdfObject loadObject(ResourceSource source) {
      if(this.state == null) {
         ResourceState resourceState = new ResourceState(this.loadPdfObject(source));
         this.state = resourceState;
      }
      return this.state.getOwner();
   }
   public PageEntry2 getState() {
      return this.state;
   }
   public PdfPage getPage() {
      PdfPage page;
      if(this.state != null) {
         page = this.state.getPage();
      } else {
         page = null;
      }
      return page;
   }
   /**
    * The loaded object is expected to be a FilteredStream. The ErrorState stored here throws if
    * the slot is later drawn.
    */
   public ObjectStreamReader getResourceRef(ResourceSource source) {
      if(this.state == null) {
         ObjectStreamReader reader = new ObjectStreamReader((FilteredStream)this.loadPdfObject(source));
         ErrorState errorState = new ErrorState(reader);
         this.state = errorState;
      }
      return this.state.getLayer();
   }
   PdfDocument getDocument() {
      return this.document;
   }
   public void drawReference(DocumentWriter writer) {
      if(this.state == null) {
         ResourceSource source = this.document.getReader().open();
         ResourceState resourceState = new ResourceState(this.loadPdfObject(source));
         this.state = resourceState;
         source.execute();
      }
      // A missing object is written as null; the state is drawn after it only when skipChecks is
      // set.
      if(this.state.getOwner() == null) {
         writer.writeNull();
         if(!PdfObject.skipChecks) {
            return;
         }
      }
      this.state.draw(writer);
   }
   public int getNumber() {
      return this.number;
   }
   /**
    * A new PdfThread is built on every call, but the state is set only if the slot had none.
    */
   public PdfThread getPdfBead(IndirectReference reference, ResourceSource source) {
      PdfThread thread = new PdfThread(source, (DictionaryObject)this.loadPdfObject(source), this);
      if(this.state == null) {
         ResourceReference resourceReference = new ResourceReference(source, thread);
         this.state = resourceReference;
      }
      return thread;
   }
}
