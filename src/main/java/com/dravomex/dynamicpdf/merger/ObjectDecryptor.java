/*
 * Decrypts, in place, the bytes of one object of the source document. It uses a key that the
 * document's security handler derives from the object and generation numbers the first time
 * decrypt runs.
 */
package com.dravomex.dynamicpdf.merger;

class ObjectDecryptor
  extends BaseDecryptor
{
  private int objectNumber, generation;
  private byte[] key = null;
  /**
   * Shared by every instance; each call passes its own key.
   */
  private static Rc4Cipher cipher = new Rc4Cipher();

  ObjectDecryptor(PdfDocument document, int objectNumber, int generation)
  {
    super(document);
    this.objectNumber = objectNumber;
    this.generation = generation;
  }

  private void deriveKey()
  { key = this.getDocument().getSecurity().computeObjectKey(objectNumber, generation); }

  @Override
  boolean isEncrypted()
  {
    return true;
  }

  @Override
  public void decrypt(byte[] buffer, int offset, int length)
  {
    // Derived on first use and kept for all later calls on this object.
    if (key == null)
      deriveKey();

    // Handlers of these two classes go through the shared RC4 cipher; any other handler decrypts
    // through its own transform.
    if (this.getDocument().getSecurity() instanceof StandardEncryptionHandler ||
      this.getDocument().getSecurity() instanceof EncryptionHandler)
    {
      cipher.encrypt(buffer, offset, length, key);

      if (!PdfObject.skipChecks)
        return;
    }

    this.getDocument().getSecurity().transform(buffer, offset, length, key);
  }
}
