/*
 * Loads its object through the xref slot numbered objectNumber. That slot's ObjectStreamReader
 * returns the entry selected by the stored generation value.
 */
package com.dravomex.dynamicpdf.merger;

class IndexedObjectSlot extends PdfObjectSlot {
   private int objectNumber;
   private int generation;
   IndexedObjectSlot(int number, PdfDocument document, int objectNumber, int generation) {
      super(number, document);
      this.objectNumber = objectNumber;
      this.generation = generation;
   }
   @Override
   public PdfObject loadPdfObject(ResourceSource source) {
      return this.getDocument().getXref().getIndirectObject(this.objectNumber).getResourceRef(source).getEntry(new BaseDecryptor(this.getDocument()), this.generation);
   }
}
