/*
 * Parses an indirect reference of the form "number generation R" from a shared byte buffer. It
 * keeps only the object number and the offsets where the text starts and ends. Resolving, writing
 * and drawing all look the number up in the owning document's cross-reference table. That table
 * supplies a PdfObjectSlot, which produces either the loaded object or the written form.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.io.DocumentWriter;

public class IndirectReference extends PdfObject {
   private int endOffset, objectNumber = 0, startOffset;
   private PdfObjectSlot cachedObject = null;
   private PdfDocument document;

   public IndirectReference(PdfDocument document, byte[] data, int offset) {
      super(data);

      this.document = document;
      startOffset = offset;

      // The object number is built from decimal digits. For example, the bytes '1','2' give 0*10+1
      // = 1, then 1*10+2 = 12.
      if (skipChecks || isNumber(offset)) {
         do {
            objectNumber =
                  objectNumber * 10 + unsignedByte(getData()[offset]) - 48;
            offset++;
         } while (isNumber(offset));
      }

      // Skips the generation number and whitespace up to byte 82, the ASCII 'R' that ends the
      // reference.
      while (getData()[offset] != 82) {
         offset++;
      }
      offset++;

      // getValueLength reports this offset, the first non-whitespace byte after 'R', so the parser
      // can continue from there.
      endOffset = skipWhiteSpace(offset);
   }

   private int unsignedByte(byte value) {
      int result = value;
      if (result < 0) {
         result += 256;
      }
      return result;
   }

   @Override
   public int getTypeCode() {
      return startOffset;
   }

   /**
    * The slot is cached after the first successful lookup. A missing object returns null and
    * leaves the cache empty, so the next call looks it up again. loadObject runs on every call.
    */
   @Override
   public PdfObject resolve(ResourceSource resources) {
      if (cachedObject == null) {
         cachedObject = document.getXref().getIndirectObject(objectNumber);
         if (cachedObject == null) {
            return null;
         }
      }

      return cachedObject.loadObject(resources);
   }

   /**
    * Writes the referenced object itself through writeObject, while draw writes only a reference
    * to it. Both write a PDF null when the number is not in the cross-reference table.
    */
   public void writeTo(DocumentWriter writer) {
      PdfObjectSlot slot = document.getXref().getIndirectObject(objectNumber);
      if (slot == null) {
         writer.writeNull();

         if (!skipChecks) {
            return;
         }
      }

      slot.writeObject(writer);
   }

   @Override
   public int getValueLength() {
      return endOffset;
   }

   @Override
   public void draw(DocumentWriter writer) {
      PdfObjectSlot slot = document.getXref().getIndirectObject(objectNumber);
      if (slot == null) {
         writer.writeNull();

         if (!skipChecks) {
            return;
         }
      }

      slot.drawReference(writer);
   }

   public PdfObjectSlot getReferencedObject() {
      return document.getXref().getIndirectObject(objectNumber);
   }

   public PdfDocument getDocument() {
      return document;
   }

   public int getObjectNumber() {
      return objectNumber;
   }
}
