/*
 * Recovers the file key of a password-protected source for revisions 3 and 4 of the standard PDF
 * security scheme and derives per-object keys from it. The constructor reads the encryption
 * dictionary, hashes the password with the owner entry, permissions and file identifier into a
 * key, and accepts it when the first 16 bytes of the recomputed user hash match the stored user
 * entry. Failing that, the owner entry is decrypted with a key from the password and the
 * derivation is repeated with the result. computeObjectKey then mixes the accepted key with an
 * object and generation number.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.GeneratorException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StandardEncryptionHandler extends EncryptionHandler2 {

  private int keyLength;
  private byte[] encryptionKey;
  /**
   * Read from the dictionary for revision 4 and forced true for revision 3; when false,
   * computeHash appends four 0xFF bytes to the hashed data.
   */
  boolean encryptMetadata = true;

  private static String[] encodedStrings = {
      xorDecode(toCharArray("")),
      xorDecode(toCharArray("")),
      xorDecode(toCharArray("")),
      xorDecode(toCharArray("")),
  };

  /**
   * Static, so one cipher object serves every handler.
   */
  private static Rc4Cipher rc4 = new Rc4Cipher();

  StandardEncryptionHandler(DictionaryObject encryptDict, String password, PdfString idString) {
    NumberToken revisionToken = null;
    NumberToken permissionToken = null;
    PdfString ownerString = null;
    PdfString userString = null;
    NumberToken lengthToken = null;
    DictionaryEntry currentEntry = encryptDict.getFirstEntry();
    while (currentEntry != null) {
      switch (currentEntry.getKey().getNumber()) {
      case 18:
        revisionToken = (NumberToken)currentEntry.getValue();
        break;
      case 15:
        ownerString = (PdfString) currentEntry.getValue();
        break;
      case 21:
        userString = (PdfString) currentEntry.getValue();
        break;
      case 16:
        permissionToken = (NumberToken)currentEntry.getValue();
        break;
      case 211216860:
        lengthToken = (NumberToken)currentEntry.getValue();
        break;
      case 351860972:
        this.encryptMetadata = ((BooleanObject)currentEntry.getValue()).getValue();
        break;
      default:
        break;
      }
      currentEntry = currentEntry.getNext();
    }
    // Any other revision is refused with a MergerException before any hashing.
    if (revisionToken.getInt() != 3 &&
        revisionToken.getInt() != 4) {
      throw new MergerException(encodedStrings[3]);
    }
    if (revisionToken.getInt() == 3)
      this.encryptMetadata = true;
    // Bits to bytes: a length of 128 gives 16.
    keyLength = (lengthToken.getInt() / 8);
    MessageDigest hash = null;
    try {
      hash = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      throw new GeneratorException(encodedStrings[2] + e);
    }
    byte[] paddedPassword = padPassword(password);
    byte[] idBytes = idString.getRawBytes();
    byte[] ownerBytes = ownerString.getRawBytes();
    // the password is tried as the user password first, then as the owner password
    encryptionKey = this.computeHash(hash, paddedPassword, idBytes, ownerBytes, permissionToken.getInt());
    byte[] userHash = userString.getRawBytes();
    if (verifyHash(userHash, computeUserHash(hash, idBytes, encryptionKey))) {
      return;
    }

    // The decrypted owner entry takes the place of the padded password in a second key derivation.
    byte[] tempKey = computeKeyHash(hash, paddedPassword, ownerBytes);
    encryptionKey = computeHash(hash, tempKey, idBytes, ownerBytes,
                                permissionToken.getInt());

    if (!verifyHash(userHash, computeUserHash(hash, idBytes, encryptionKey))) {
      throw new MergerException(encodedStrings[1]);
    }
  }

  /**
   * Writes the low byte first: index 0 gets bits 0-7 and index 3 bits 24-31, so 0x01020304 becomes
   * 04 03 02 01.
   */
  private byte[] intToBytes(int value) {
    byte[] intBytes = new byte[4];
    int shiftBits = 24;
    int index = 3;
    while (index >= 0) {
      intBytes[index] = (byte)((value >> shiftBits) & 0xFF);
      --index;
      shiftBits -= 8;
    }
    return intBytes;
  }

  /**
   * Hashes the padded password, then rehashes its first keyLength bytes 50 times. The owner entry,
   * copied into a 32-byte buffer, gets 20 RC4 passes keyed with the truncated hash XORed with 19
   * down to 0; the buffer is returned afterwards, so the method relies on encrypt rewriting the
   * buffer it is given.
   */
  private byte[] computeKeyHash(MessageDigest hash, byte[] paddedPassword,
                             byte[] ownerString) {
    hash.update(paddedPassword);
    byte[] hashOutput = hash.digest();
    int index = 0;
    while (index < 50) {
        hashOutput = hash.digest(java.util.Arrays.copyOf(hashOutput, keyLength));
      ++index;
    }
    byte[] truncatedOutput = new byte[keyLength];
    System.arraycopy(hashOutput, 0, truncatedOutput, 0, this.keyLength);

    byte[] rc4Data = new byte[32];
    System.arraycopy(ownerString, 0, rc4Data, 0, ownerString.length);

    byte[] xorKey = null;
    int keyIndex = 19;
    while (keyIndex >= 0) {
      xorKey = this.xorBytes(truncatedOutput, (byte) keyIndex);
      rc4.encrypt(rc4Data, xorKey);
      --keyIndex;
    }
    return rc4Data;
  }

  /**
   * Hashes 32 bytes of password, 32 of owner entry, the permission value low byte first, then the
   * identifier. The digest is rehashed 50 times on its first length bytes and truncated to length,
   * capped at 16, the MD5 output size: keyLength 16 keeps 16 bytes, keyLength 5 keeps 5.
   */
  private byte[] computeHash(MessageDigest hash, byte[] paddedUserPass,
                             byte[] idBytes, byte[] ownerHash, int pValue) {
    int length = keyLength;
    if (length > 16) {
      length = 16;
    }
    byte[] hashInput;
    byte[] truncatedDigest = new byte[length];

    // the whole first element of the file identifier is hashed, whatever its length
    if (!this.encryptMetadata) {
      hashInput = new byte[72 + idBytes.length];
    } else {
      hashInput = new byte[68 + idBytes.length];
    }

    System.arraycopy(paddedUserPass, 0, hashInput, 0, 32);
    System.arraycopy(ownerHash, 0, hashInput, 32, 32);
    byte[] pBytes = intToBytes(pValue);
    System.arraycopy(pBytes, 0, hashInput, 64, 4);
    System.arraycopy(idBytes, 0, hashInput, 68, idBytes.length);
    if (!this.encryptMetadata)
      System.arraycopy(new byte[] {(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF}, 0,
                       hashInput, 68 + idBytes.length, 4);

    hash.update(hashInput);
    byte[] digest = hash.digest();
    int index = 0;
    while (index < 50) {
      digest = hash.digest(java.util.Arrays.copyOf(digest, length));
      ++index;
    }
    System.arraycopy(digest, 0, truncatedDigest, 0, length);
    return truncatedDigest;
  }

  private byte[] xorBytes(byte[] baseBytes, byte xorByte) {
    byte[] xorBytes = new byte[baseBytes.length];
    System.arraycopy(baseBytes, 0, xorBytes, 0, baseBytes.length);
    int index = 0;
    while (index < baseBytes.length) {
      int xorValue = xorBytes[index];
      xorValue ^= xorByte;
      xorBytes[index] = (byte)xorValue;
      ++index;
    }
    return xorBytes;
  }

  /**
   * Only the first 16 bytes are compared, since computeUserHash fills the rest with padding.
   */
  private boolean verifyHash(byte[] hashInput, byte[] referenceHash) {
    int index = 0;
    while (index < 16) {
      if (hashInput[index] != referenceHash[index])
        return false;
      ++index;
    }
    return true;
  }

 /**
  * MD5 of the padding and identifier is encrypted with the key, then 19 more times with the key
  * XORed with 1 to 19; the 16-byte result is followed by 16 padding bytes to make 32.
  */
 private byte[] computeUserHash(MessageDigest hash, byte[] idBytes,
                              byte[] encryptionkey) {

    // Initialization
    byte[] doc = new byte[32 + idBytes.length];
    byte[] doc2 = new byte[32];

    System.arraycopy(getPadding(), 0, doc, 0, getPadding().length);
    System.arraycopy(idBytes, 0, doc, 32, idBytes.length);

    // Update the MessageDigest object
    hash.update(doc);

    byte[] hashCode = hash.digest();
    byte[] XORedkey = null;

    rc4.encrypt(hashCode, encryptionkey);
    int i = 1;
    while (i < 20) {
      XORedkey = xorBytes(encryptionkey, (byte) i);
      rc4.encrypt(hashCode, XORedkey);
      ++i;
    }
    System.arraycopy(hashCode, 0, doc2, 0, 16);
    System.arraycopy(getPadding(), 0, doc2, 16, 16);

    return doc2;
  }

  /**
   * Each character is XORed with a value picked by its index modulo 5, and the resulting string is
   * interned.
   */
  private static String xorDecode(char[] multipliers) {
    char multiplier;
    for (int i = 0, length = multipliers.length;
         length > i;
         i++) {
      multiplier = multipliers[i];
      switch(i % 5) {
      case 0:
        multiplier ^= 64;
        break;
      case 1:
        multiplier ^= 114;
        break;
      case 2:
        multiplier ^= 108;
        break;
      case 3:
        multiplier ^= 18;
        break;
      default:
        multiplier ^= 82;
        break;
      }
      multipliers[i] = multiplier;
    }
    return new String(multipliers).intern();
  }

  private static char[] toCharArray(String text) {
    char[] textCharArray = text.toCharArray();
    if (textCharArray.length == 1)
      textCharArray[0] ^= 82;
    return textCharArray;
  }

  /**
   * Hashes the file key, then the three low bytes of the object number and the two low bytes of
   * the generation number, each low byte first as intToBytes gives them. The digest is cut to
   * keyLength + 5 bytes, at most 16: a 5-byte key gives 10 bytes, a 16-byte key gives 16.
   */
  @Override
  public byte[] computeObjectKey(int objNumber, int genNumber) {

    // Initialization
    MessageDigest hash = null;

    try {
      hash = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      throw new GeneratorException(encodedStrings[2] +
                                   e);
    }
    int totalBytes = 5 + keyLength;
    byte[] docData = new byte[totalBytes];

    // Add the encryption key
    System.arraycopy(encryptionKey, 0, docData, 0, encryptionKey.length);

    // Add the object number
    System.arraycopy(intToBytes(objNumber), 0, docData, keyLength, 3);

    // Add the Generation number
    System.arraycopy(intToBytes(genNumber), 0, docData, keyLength + 3, 2);

    // Update the MessageDigest object
    hash.update(docData);

    byte[] hashOutput = hash.digest();
    int byteCount = 16;
    if (totalBytes <= byteCount)
      byteCount = totalBytes;
    byte[] result = new byte[byteCount];

    // Truncate the Digest
    System.arraycopy(hashOutput, 0, result, 0, byteCount);

    return result;
  }

  @Override
  public boolean getEncryptMetadata() {
    return this.encryptMetadata;
  }
}
