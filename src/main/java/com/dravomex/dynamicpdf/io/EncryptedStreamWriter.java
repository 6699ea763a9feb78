package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.GeneratorException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>The <code>EncryptedStreamWriter</code> is an implementation of the 
 * <see cref="ContentPart" /> class for writing encrypted streams.</p>
 */
public class EncryptedStreamWriter extends ContentPart implements Encryptable {
  // Error message prefix.
  private static String errorPrefix = decodeString(toCharArray(""));

  private static byte[] prefixBytes = {'s', 't', 'r', 'e', 'a', 'm', '\n'};
  private static byte[] suffixBytes = {'\n', 'e', 'n', 'd', 's', 't', 'r', 'e', 'a', 'm'};

  private int objectNumber = -1;
  private Encrypter encrypter = null;
  private byte[] data;
  private int offset;
  private int length;

  /**
   * Creates an <code>EncryptedStreamWriter</code> for the given data.
   *
   * @param data Array containing the raw data.
   * 
   * @param offset Starting offset in data.
   * 
   * @param length Length of data.
   */
  EncryptedStreamWriter(byte[] data, int offset, int length) {
    this.data = data;
    this.offset = offset;
    this.length = length;
  }


  private static String decodeString(char[] in) {
    int length = in.length;

    for (int i = 0; i < length; i++) {
      int mask = 0;

      switch (i % 5) {
        case 0:
          mask = 48;
          break;

        case 1:
          mask = 125;
          break;

        case 2:
          mask = 76;
          break;

        case 3:
          mask = 8;
          break;

        default:
          mask = 112;
      }

      in[i] ^= mask;
    }

    return new String(in).intern();
  }


  private static char[] toCharArray(String in) {
    char[] buffer = in.toCharArray();

    if (buffer.length == 1)
      buffer[0] ^= 112;

    return buffer;
  }


  /**
   * Get the length of ContentPart.
   * 
   * @return Bytes in ContentPart.
   */
  @Override
  int length() {
    if (encrypter instanceof AesEncrypter ||
      encrypter instanceof Aes256Encrypter) {

      // AES output holds an extra 16 byte block and is padded to whole
      // 16 byte blocks.
      return length + 16 + (16 - length % 16) + 17;
    }

    return length + 17;
  }


  /**
   * Write ContentPart to OutputStream.
   * 
   * @param stream OutputStream to write to.
   * 
   * @throws GeneratorException An error has occurred that prevents the 
   * document from being saved.
   */
  @Override
  void writeTo(OutputStream stream) {
    try {
      stream.write(prefixBytes, 0, prefixBytes.length);
      encrypter.reset(objectNumber);
      encrypter.encrypt(stream, data, offset, length);
      stream.write(suffixBytes, 0, suffixBytes.length);

    } catch (IOException ex) {
      throw new GeneratorException(errorPrefix + ex);
    }
  }


  /**
   * Set the <code>Encrypter</code> to be used to encrypt the contents of this 
   * object.
   * 
   * @param contentWriter The writer the Encrypter is retrieved from.
   * 
   * @param objectNumber The object number of this object.
   */
  @Override
  public void setEncrypter(ContentWriter contentWriter, int objectNumber) {
    this.encrypter = contentWriter.getEncrypter();
    this.objectNumber = objectNumber;
  }
}
