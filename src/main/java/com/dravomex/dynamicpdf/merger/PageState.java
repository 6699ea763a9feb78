/*
 * Slot state for an imported page. draw writes a reference to the output page object that imports
 * the page, found by scanning the written document's pages, or writes null when no page imports
 * it.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.io.DocumentWriter;

class PageState extends PageEntry2 {
   private PdfPage page;
   PageState(PdfPage page) {
      super(page.getDictionary());
      this.page = page;
   }
   @Override
   public void draw(DocumentWriter writer) {
      int number = findPageObject(writer, this.page);
      if (number > 0) {
         writer.writeReference(number);
      } else {
         writer.writeNull();
      }
   }
   // The object number of the page of the written document that imports the given page, or 0.
   static int findPageObject(DocumentWriter writer, PdfPage page) {
      for (int i = 0; page != null && i < writer.getDocument().getPages().size(); i++) {
         if (writer.getDocument().getPages().getPage(i).getPdfPage() == page) {
            // Writer page numbers are one-based, so page index i is page i + 1.
            return writer.getPageObject(i + 1);
         }
      }
      return 0;
   }
   @Override
   PdfPage getPage() {
      return this.page;
   }
}
