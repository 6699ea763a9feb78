/*
 * Draws a source object to the output, first setting its level to the zero-based index of the
 * output page that holds its anchor page.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.ValueReference;
import com.dravomex.dynamicpdf.io.DocumentWriter;

public class PageAnchoredContent extends ValueReference {

  private PdfObject content = null;
  private IndirectReference page = null;
  private boolean hidden = false;

  public PageAnchoredContent(IndirectReference pageNumber, PdfObject content){
    super(0,0,0,0);
    this.page = pageNumber;
    this.content = content;
  }

  @Override
  public void writeTo(DocumentWriter writer, int pageIndex) {
    if (this.content != null){
      if(this.page != null && this.page.getReferencedObject() != null){
        // Each output page's object number, fetched 1-based, is compared with the anchor page's;
        // with three pages and a match on the second, setLevel(1). With no match the level is left
        // unchanged, and the content is drawn either way.
        int pageNumber = PageState.findPageObject(writer, page.getReferencedObject().getPage());
        for (int i =0, count = writer.getDocument().getPages().size();count > 0; i++,count--){
          int pageObjectNumber = writer.getPageObject(i+1);
          if(pageNumber == pageObjectNumber){
            super.setLevel(i);
            break;
          }
        }
      }
      this.content.draw(writer);
    }

  }

  @Override
  public void setHidden(boolean value){
    this.hidden = value;
  }

  @Override
  public boolean isStream(){
    return this.hidden;
  }

  @Override
  public IndirectReference getTarget() {
    return this.page;
  }
}
