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
      writer.writePageReference(this.page);
   }
   @Override
   PdfPage getPage() {
      return this.page;
   }
}
