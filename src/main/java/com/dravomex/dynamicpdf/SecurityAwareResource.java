/*
 * Writes the pages dictionary of a source document in one of two forms, chosen by encryption
 * state. If the source is unencrypted and the output does not use AES-128 or AES-256 with file
 * encryption on, the dictionary is copied as is. If the source has encryption enabled, or the
 * output encrypts files with AES, it is rewritten entry by entry so that referenced file streams
 * are re-wrapped. Any remaining case falls through to the plain copy at the end.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.cryptography.Aes128Security;
import com.dravomex.dynamicpdf.cryptography.Aes256Security;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.merger.DictionaryEntry;
import com.dravomex.dynamicpdf.merger.DictionaryObject;
import com.dravomex.dynamicpdf.merger.EncryptedStreamResource;
import com.dravomex.dynamicpdf.merger.IndirectReference;
import com.dravomex.dynamicpdf.merger.PdfObject;
import com.dravomex.dynamicpdf.merger.PdfObjectSlot;

class SecurityAwareResource extends Resource {
  private DictionaryObject pages;

  SecurityAwareResource(DictionaryObject pages) {
    this.pages = pages;
  }

  @Override
  public void draw(DocumentWriter writer) {
    // Enums.mode is read once; when it is 0 each block returns after writing, so only one of the
    // three writes takes place.
    int mode = Enums.mode;

    if ((pages.getDocument().getReader().getEncryption() == null)
        && (!((writer.getDocument().getSecurity() instanceof Aes128Security)) || (((writer
            .getDocument().getSecurity() instanceof Aes128Security)) && !writer
            .getDocument().getSecurity().encryptsFiles()))
        && (!((writer.getDocument().getSecurity() instanceof Aes256Security)) || (((writer
            .getDocument().getSecurity() instanceof Aes256Security)) && !writer
            .getDocument().getSecurity().encryptsFiles()))) {

      writer.writeBeginObject();
      this.pages.draw(writer);
      writer.writeEndObject();

      if (mode == 0) {
        return;
      }
    }

    // Example: a source whose encryption object exists but is not enabled, written without AES
    // file encryption, fails both tests and reaches the plain copy at the end.
    if (((pages.getDocument().getReader().getEncryption() != null)
            && pages.getDocument().getReader().getEncryption().isEnabled())
        || (
        ((writer.getDocument().getSecurity() instanceof Aes128Security) || (writer
            .getDocument().getSecurity() instanceof Aes256Security))
            && writer.getDocument().getSecurity().encryptsFiles())) {
      writer.writeBeginObject();
      writer.writeDictionaryOpen();

      // Entries are walked through the getNext chain, and every key other than number 326 is
      // copied unchanged.
      DictionaryEntry entry = this.pages.getFirstEntry();

      if (mode != 0 || entry != null) {
        do {
          switch (entry.getKey().getNumber()) {
            case 326: {
              // only dictionary values are rewritten; other values under this key are left out
              if (entry.getValue() instanceof DictionaryObject) {
                entry.getKey().draw(writer);
                writer.writeDictionaryOpen();

                DictionaryEntry entry1 = ((DictionaryObject) entry.getValue()).getFirstEntry();

                if (mode != 0 || entry1 != null) {
                  do {
                    String s2 = entry1.getKey().getName();

                    // Within the nested dictionary only the F entry is rebuilt; its other entries
                    // are copied as they are.
                    if (s2.equals("F")) {
                      entry1.getKey().draw(writer);

                      if (entry1.getValue() instanceof IndirectReference) {
                        IndirectReference ref = (IndirectReference) entry1.getValue();

                        // The reference is resolved in the object table of the document that owns
                        // it, and the object is loaded with that document's decryptor key.
                        PdfObjectSlot slot = ref
                            .getDocument()
                            .getObjectTable()
                            .getIndirectObject(
                                ref.getObjectNumber());
                        if (slot != null) {
                          PdfObject obj = slot
                              .loadObject(ref
                                  .getDocument()
                                  .getDecryptor()
                                  .getKey());

                          if ((obj instanceof DictionaryObject)) {
                            // The loaded dictionary is wrapped in an EncryptedStreamResource tied
                            // to this writer and written as a new unique reference in place of the
                            // source reference.
                            writer.writeReferenceUnique(new EncryptedStreamResource(
                                (DictionaryObject) obj,
                                writer));

                            if (mode != 0) {
                              entry1.draw(writer);
                            }
                          }
                        }
                      }
                    } else {
                      entry1.draw(writer);
                    }

                    entry1 = entry1.getNext();
                  } while (entry1 != null);
                }

                writer.writeDictionaryClose();

                if (mode != 0) {
                  entry.draw(writer);
                }
              }
              break;
            }
            default:
              entry.draw(writer);
              break;
          }

          entry = entry.getNext();
        } while (entry != null);
      }

      writer.writeDictionaryClose();
      writer.writeEndObject();

      if (mode == 0) {
        return;
      }
    }

    // In mode 0 this is reached only when neither test above matched; the dictionary is copied
    // unchanged.
    writer.writeBeginObject();
    this.pages.draw(writer);
    writer.writeEndObject();
  }
}
