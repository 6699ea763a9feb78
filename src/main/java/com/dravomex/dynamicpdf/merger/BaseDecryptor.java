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

  boolean isEncrypted()
  { return false; }

  public void decrypt(byte[] buffer, int offset, int length)
  {}
}
