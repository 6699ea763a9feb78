/*
 * Base for page entries that keep the PDF object they belong to and can write themselves.
 * Subclasses must implement draw; the other accessors return null and drawAdditional does nothing
 * unless overridden.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.io.DocumentWriter;

public abstract class PageEntry2
{
  private PdfObject owner;

  public abstract void draw(DocumentWriter writer);

  PageEntry2(PdfObject owner)
  { this.owner = owner; }

  PdfObject getOwner()
  { return owner; }

  Resource getResource()
  { return null; }

  void drawAdditional(DocumentWriter writer)
  {}

  CssColorParser getContent()
  { return null; }

  PdfPage getPage()
  { return null; }

  ObjectStreamReader getLayer()
  { return null; }
}
