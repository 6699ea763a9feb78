package com.dravomex.dynamicpdf.merger;

public class BaseDecryptor
{
  private PdfDocument document;

  BaseDecryptor(PdfDocument document)
  {
    this.document = document;
  }

  public PdfDocument getDocument()
  { return document; }

  /** The source document, whose encryption decides how its objects are copied. */
  public PdfDocument getReader()
  { return document; }

  public PdfDocument getContext()
  { return document; }

  boolean isEncrypted()
  { return false; }

  public void decrypt(byte[] buffer, int offset, int length)
  {}
}
