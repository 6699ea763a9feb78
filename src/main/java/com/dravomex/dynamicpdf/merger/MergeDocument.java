/*
 * Builds an output Document from pages of existing PDFs. Every constructor, append overload and
 * static merge turns a MergeOptions into a PageMerger for this document and the source through
 * resolveOptions. It then asks that merger to append a 1-based page range and returns the
 * AppendedPage array it produces. The three fields hold catalog-level values (initial view, XMP
 * metadata reference, extra root entries) that the setters fill and that the draw overrides read
 * while the document is written. Later calls win: setInitialPage and setInitialPageZoom drop a
 * stored initial view, and setXmpMetadata drops a stored XMP reference.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.PageZoom;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.xmp.XmpMetadata;

public class MergeDocument extends Document
{
  /**
   * When non-null, drawOpenAction writes this object instead of the base class's open action.
   */
  private PdfObject initialView = null;
  
  /**
   * When non-null, drawMetadata writes a Metadata entry pointing at this reference, wrapped in an
   * XmpMetadataResource, instead of the base class's metadata.
   */
  private IndirectReference xmpMetadataObject = null;
  
  /**
   * Extra catalog entries written after the base class's root entries; null adds nothing.
   */
  private DictionaryObject rootEntries = null;
  
  /**
   * Starts with no pages; they are added later through the append overloads.
   */
  public MergeDocument()
  {
    super.requireLicense(4);
  }
  
  public MergeDocument(PdfDocument pdfDocument)
  {
    // The first source defaults to MergeOptions.getAll(), while the append overloads default to
    // getAppend().
    this(pdfDocument, MergeOptions.getAll());
  }
  
  public MergeDocument(PdfDocument pdfDocument, int startPage, int pageCount)
  {
    this(pdfDocument, startPage, pageCount, MergeOptions.getAll());
  }
  
  /**
   * Each constructor that does not chain to another calls requireLicense(4) before any page is
   * appended.
   */
  public MergeDocument(PdfDocument pdfDocument, int startPage, int pageCount, MergeOptions mergeOption)
  {
    super.requireLicense(4);
    // Passes true as firstAppend, while the append overloads pass false.
    appendPageRange(pdfDocument, startPage, pageCount, resolveOptions(mergeOption, this, pdfDocument), true);
  }
  
  public MergeDocument(PdfDocument pdfDocument, MergeOptions mergeOption)
  {
    super.requireLicense(4);
    appendAllPages(pdfDocument, resolveOptions(mergeOption, this, pdfDocument), true);
  }
  
  /**
   * The file is read at once, because the PdfDocument constructor calls load before this
   * constructor continues.
   */
  public MergeDocument(String filePath)
  {
    this(new PdfDocument(filePath), MergeOptions.getAll());
  }
  
  public MergeDocument(String filePath, int startPage, int pageCount)
  {
    this(new PdfDocument(filePath), startPage, pageCount, MergeOptions.getAll());
  }
  
  public MergeDocument(String filePath, int startPage, int pageCount, MergeOptions mergeOption)
  {
    this(new PdfDocument(filePath), startPage, pageCount, mergeOption);
  }
  
  public MergeDocument(String filePath, MergeOptions mergeOption)
  {
    this(new PdfDocument(filePath), mergeOption);
  }
  
  /**
   * Page numbers are 1-based, so a 12-page source appends pages 1 through 12.
   */
  private AppendedPage[] appendAllPages(PdfDocument pdfDocument, PageMerger pageMerger, boolean firstAppend)
  {
    return appendPageRange(pdfDocument, 1, pdfDocument.getPages().size(), pageMerger, firstAppend);
  }
  
  /**
   * The result comes entirely from pageMerger.appendPages; the source document reaches this step
   * only through the merger that resolveOptions built for it.
   */
  private AppendedPage[] appendPageRange(PdfDocument pdfDocument, int startPage, int pageCount, PageMerger pageMerger, boolean firstAppend)
  {
    return pageMerger.appendPages(startPage, pageCount);
  }
  
  /**
   * Builds the document from the first source with mergeOption, then appends every page of the
   * second with secondOption, so the first source's pages come before the second's.
   */
  public static MergeDocument merge(PdfDocument pdfDocument, MergeOptions mergeOption, PdfDocument secondDocument, MergeOptions secondOption)
  {
    MergeDocument mergeDocument = new MergeDocument(pdfDocument, mergeOption);
    mergeDocument.append(secondDocument, secondOption);
    return mergeDocument;
  }
  
  /**
   * Uses getAll() for the first source and getAppend() for the second.
   */
  public static MergeDocument merge(PdfDocument pdfDocument, PdfDocument secondDocument)
  {
    return merge(pdfDocument, MergeOptions.getAll(), secondDocument, MergeOptions.getAppend());
  }
  
  public static MergeDocument merge(String filePath, MergeOptions mergeOption, String secondFilePath, MergeOptions secondOption)
  {
    return merge(new PdfDocument(filePath), mergeOption, new PdfDocument(secondFilePath), secondOption);
  }
  
  public static MergeDocument merge(String filePath, String secondFilePath)
  {
    return merge(new PdfDocument(filePath), MergeOptions.getAll(), new PdfDocument(secondFilePath), MergeOptions.getAppend());
  }
  
  /**
   * All merging goes through this helper, where the MergeOptions builds the PageMerger from this
   * document and the source.
   */
  static PageMerger resolveOptions(MergeOptions mergeOption, MergeDocument mergeDocument, PdfDocument pdfDocument)
  {
    return mergeOption.createPageMerger(mergeDocument, pdfDocument);
  }
  
  public void setInitialView(PdfObject pdfObject)
  {
    initialView = pdfObject;
  }
  
  public void setXmpMetadataObject(IndirectReference ref)
  {
    xmpMetadataObject = ref;
  }
  
  /**
   * Appends every page of the source, 1 through getPages().size(), with getAppend() options.
   */
  public AppendedPage[] append(PdfDocument pdfDocument)
  {
    return appendPageRange(pdfDocument, 1, pdfDocument.getPages().size(), resolveOptions(MergeOptions.getAppend(), this, pdfDocument), false);
  }
  
  public AppendedPage[] append(PdfDocument pdfDocument, int startPage, int pageCount)
  {
    return appendPageRange(pdfDocument, startPage, pageCount, resolveOptions(MergeOptions.getAppend(), this, pdfDocument), false);
  }
  
  public AppendedPage[] append(PdfDocument pdfDocument, int startPage, int pageCount, MergeOptions mergeOption)
  {
    return appendPageRange(pdfDocument, startPage, pageCount, resolveOptions(mergeOption, this, pdfDocument), false);
  }
  
  public AppendedPage[] append(PdfDocument pdfDocument, MergeOptions mergeOption)
  {
    return appendPageRange(pdfDocument, 1, pdfDocument.getPages().size(), resolveOptions(mergeOption, this, pdfDocument), false);
  }
  
  public AppendedPage[] append(String filePath)
  {
    return append(new PdfDocument(filePath), MergeOptions.getAppend());
  }
  
  public AppendedPage[] append(String filePath, int startPage, int pageCount)
  {
    return append(new PdfDocument(filePath), startPage, pageCount, MergeOptions.getAppend());
  }
  
  /**
   * Builds the PdfDocument first so that the same instance goes both to resolveOptions and to
   * appendPageRange.
   */
  public AppendedPage[] append(String filePath, int startPage, int pageCount, MergeOptions mergeOption)
  {
    PdfDocument pdfDocument = new PdfDocument(filePath);
    return appendPageRange(pdfDocument, startPage, pageCount, resolveOptions(mergeOption, this, pdfDocument), false);
  }
  
  public AppendedPage[] append(String filePath, MergeOptions mergeOption)
  {
    PdfDocument pdfDocument = new PdfDocument(filePath);
    return appendAllPages(pdfDocument, resolveOptions(mergeOption, this, pdfDocument), false);
  }
  
  public void setRootEntries(DictionaryObject dictionaryObject)
  {
    rootEntries = dictionaryObject;
  }
  
  @Override
  protected void drawRootEntries(DocumentWriter documentWriter)
  {
    // The base entries are written first and the stored extra entries follow them.
    super.drawRootEntries(documentWriter);
    if (rootEntries != null)
      rootEntries.drawEntries(documentWriter);
  }
  
  @Override
  protected void drawMetadata(DocumentWriter documentWriter)
  {
    // A stored XMP reference takes the place of the base metadata: with tracing at its default of
    // 0, the method returns before super.drawMetadata runs.
    if (xmpMetadataObject != null)
    {
      documentWriter.writeName(Document.text_Metadata);
      documentWriter.writeReference(new XmpMetadataResource(xmpMetadataObject, this));
      if (PdfDocument.tracing == 0)
        return;
    }
    super.drawMetadata(documentWriter);
  }
  
  @Override
  protected void drawOpenAction(DocumentWriter documentWriter)
  {
    // Without a stored initial view the base class writes its open action; otherwise the stored
    // object is drawn as it is.
    if (initialView == null)
    {
      super.drawOpenAction(documentWriter);
      if (PdfDocument.tracing == 0)
        return;
    }
    initialView.draw(documentWriter);
  }
  
  @Override
  public int getInitialPage()
  {
    return super.getInitialPage();
  }
  
  @Override
  public PageZoom getInitialPageZoom()
  {
    return super.getInitialPageZoom();
  }
  
  @Override
  public XmpMetadata getXmpMetadata()
  {
    return super.getXmpMetadata();
  }
  
  PdfObject getInitialView()
  {
    return initialView;
  }
  
  @Override
  public void setInitialPage(int i)
  {
    // Clearing the stored view makes drawOpenAction use the base class's open action again.
    initialView = null;
    super.setInitialPage(i);
  }
  
  @Override
  public void setInitialPageZoom(PageZoom pageZoom)
  {
    initialView = null;
    super.setInitialPageZoom(pageZoom);
  }
  
  @Override
  public void setXmpMetadata(XmpMetadata xmpMetadata)
  {
    // Dropping the stored reference lets drawMetadata reach super.drawMetadata again.
    xmpMetadataObject = null;
    super.setXmpMetadata(xmpMetadata);
  }
  
  DictionaryObject getRootEntries()
  {
    return rootEntries;
  }
  
  IndirectReference getXmpMetadataObject()
  {
    return xmpMetadataObject;
  }
}
