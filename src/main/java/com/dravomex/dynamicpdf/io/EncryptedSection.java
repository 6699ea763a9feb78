/*
 * Represents a byte range of a Buffer that is written as a PDF stream body between "stream\n" and
 * "\nendstream", with the content passed through an Encrypter. setEncrypter must be called before
 * writeTo or length, because writeTo resets the encrypter with the object number and length
 * depends on the encrypter's type. The range is held as first block, start offset, last block and
 * end length, the form Buffer.write takes.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.GeneratorException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds a encrypted object.
 */
public class EncryptedSection extends ContentPart implements Encryptable {

  /**
   * Placed before the IOException text in the GeneratorException thrown by writeTo.
   */
  private static String errorPrefix = decodeChars(stringToChars(""));
  private static byte[] header = new byte[]{'s', 't', 'r', 'e', 'a', 'm', '\n'};
  private static byte[] trailer = new byte[]{'\n', 'e', 'n', 'd', 's', 't', 'r', 'e', 'a', 'm'};

  /**
   * Stays -1 until setEncrypter supplies the PDF object number.
   */
  private int objectNumber = -1;
  private Encrypter encrypter = null;
  private int firstBlock;
  private int startOffset;
  private Buffer buffer;

  private int endLength;
  private int length;
  private int lastBlock;

  /**
   * len is the unencrypted byte count of the range, used only by length().
   */
  EncryptedSection(Buffer b,
                   int sb,
                   int so,
                   int eb,
                   int el,
                   int len) {
    buffer = b;
    firstBlock = sb;
    startOffset = so;
    lastBlock = eb;
    endLength = el;
    length = len;
  }


  /**
   * Same in-place XOR scheme as ContentBuffer, with five different keys.
   */
  private static String decodeChars(char[] encodedString) {
    for (int i = 0, len = encodedString.length; len > i; i++) {
      int k;
      switch (i % 5) {
        case 0:
          k = 48;
          break;
        case 1:
          k = 114;
          break;
        case 2:
          k = 71;
          break;
        case 3:
          k = 6;
          break;
        default:
          k = 92;
          break;
      }
      encodedString[i] = (char) (k ^ encodedString[i]);
    }
    return new String(encodedString).intern();
  }

  private static char[] stringToChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] ^= 92;
    }
    return c;
  }


  // AES output carries an extra 16-byte block and is padded to a multiple of 16
  @Override
  int length() {
    // 17 covers the header and trailer bytes. For AES with length 20 the result is 20 + 16 + 12 +
    // 17 = 65; a length of 32 adds a full 16 bytes of padding, giving 81.
    return (!(this.encrypter instanceof AesEncrypter)) && (!(this.encrypter instanceof Aes256Encrypter)) ? this.length + 17 : this.length + 16 + (16 - this.length % 16) + 17;
  }

  @Override
  void writeTo(OutputStream f) {
    try {
      f.write(header, 0, header.length);

      // The encrypter is reset for this object before any content bytes pass through it.
      this.encrypter.reset(this.objectNumber);
      this.buffer.write(f, this.firstBlock, this.startOffset, this.lastBlock, this.endLength, this.encrypter);
      f.write(trailer, 0, trailer.length);
    } catch (IOException e) {
      throw new GeneratorException(errorPrefix + e);
    }
  }

  @Override
  public void setEncrypter(EncryptionSettings security, int objectNumber) {
    this.encrypter = security.getEncrypter();
    this.objectNumber = objectNumber;
  }
}
