/*
 * Writes a dictionary holding the copied entries of a source dictionary, then an empty name
 * followed by the inherited resource reference when one is set. While writing, it finds the page
 * that the source reference points at among the writer's page objects and stores that page's
 * zero-based position as the level.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.ResourceReference;
import com.dravomex.dynamicpdf.io.DocumentWriter;

public class PageReferenceObject extends ResourceReference
{
  private DictionaryObject entries = null;
  private static byte[] emptyName = new byte[0];
  private IndirectReference pageSource = null;

  public PageReferenceObject(IndirectReference targetPageSource, DictionaryObject d)
  {
    super(0, 0);
    entries = d;
    pageSource = targetPageSource;
  }

  @Override
  public void writeTo(DocumentWriter dw, int revisionNumber)
  {
    int tracing = PdfDocument.tracing;
    // With no entries, nothing is written at all, not even an empty dictionary.
    if (entries != null)
    {
      dw.writeDictionaryOpen();
      entries.drawEntries(dw);

      int pageRef = PageState.findPageObject(dw, pageSource.getReferencedObject().getPage());
      int i = 0;

      // Page objects are looked up one-based, so a match at getPageObject(i+1) gives level i; for
      // example, a match on the third page object sets level 2. When tracing is zero, the first
      // match ends the scan.
      if ((tracing != 0) || (i < dw.getDocument().getPages().size()))
      {
        do
        {
          if (pageRef == dw.getPageObject(i+1))
          {
            super.setLevel(i);
            if (tracing == 0)
              break;
          }
          i++;
        }
        while (i < dw.getDocument().getPages().size());
      }

      dw.writeName(emptyName);
      if (super.getResource() != null)
      {
        dw.writeReference(super.getResource());
      }

      dw.writeDictionaryClose();
    }
  }

  /**
   * True only when idx equals the object number of the referenced source object.
   */
  @Override
  public boolean isValidIndex(int idx)
  {
    return pageSource.getReferencedObject().getNumber() == idx;
  }

  @Override
  public IndirectReference getTarget()
  {
    return pageSource;
  }
}
