/*
 * Wraps a parsed object and creates the Resource that stands for it on first request. getResource
 * chooses FontResource or ObjectResource from the dictionary's contents, while draw and
 * drawAdditional both write a reference to an ObjectResource. Whichever runs first fixes the
 * resource, so drawing before getResource leaves a later getResource returning a plain
 * ObjectResource.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.io.DocumentWriter;

class ResourceState extends PageEntry2 {
   private Resource resource = null;
   ResourceState(PdfObject owner) {
      super(owner);
   }
   private ObjectResource resolveResource() {
      if(this.getOwner() instanceof DictionaryObject) {
         DictionaryObject dictionary = (DictionaryObject)this.getOwner();
         DictionaryEntry entry = dictionary.getFirstEntry();
         if(PdfObject.skipChecks || entry != null) {
            do {
               // The first entry with this key code decides: the name code 1768372 gives a
               // FontResource, and any other name gives an ObjectResource.
               if(entry.getKey().getNumber() == 5479461) {
                  switch(((NameObject)entry.getValue()).getNumber()) {
                  case 1768372:
                     return new FontResource(dictionary);
                  default:
                     return new ObjectResource(this.getOwner());
                  }
               }
               entry = entry.getNext();
            } while(entry != null);
         }
      }
      return new ObjectResource(this.getOwner());
   }
   @Override
   public void draw(DocumentWriter writer) {
      if(this.resource == null) {
         this.resource = new ObjectResource(this.getOwner());
      }
      writer.writeReference(this.resource);
   }
   @Override
   Resource getResource() {
      if(this.resource == null) {
         this.resource = this.resolveResource();
      }
      return this.resource;
   }
   @Override
   void drawAdditional(DocumentWriter writer) {
      if(this.resource == null) {
         this.resource = new ObjectResource(this.getOwner());
      }
      writer.writeReference(this.resource);
   }
}
