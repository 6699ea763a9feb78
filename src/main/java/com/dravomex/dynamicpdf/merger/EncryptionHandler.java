/*
 * Checks a password against a PDF encryption dictionary and derives the RC4 keys used to decrypt
 * its objects. The constructor collects the revision, owner string, user string and permissions,
 * rejects any revision other than 2, and derives a 5-byte key with MD5 over 68 fixed bytes plus
 * the document ID. A candidate key is accepted when the padding RC4-encrypted under it equals the
 * user string. The first candidate comes straight from fileId, the second runs fileId through the
 * owner string first, and if both fail the constructor throws. computeObjectKey then derives a
 * per-object key from the stored key.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.GeneratorException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptionHandler extends EncryptionHandler2 {
   /**
    * The 5-byte key accepted by the constructor; computeObjectKey copies it into the first five
    * bytes of its input.
    */
   byte[] key;
   /**
    * Messages for the exceptions thrown here, built once when the class loads.
    */
   private static String[] strings = new String[]{xorDecode(toCharArray("")), xorDecode(toCharArray("")), xorDecode(toCharArray("")), xorDecode(toCharArray(""))};
   private String fileId;
   /**
    * Static, so one cipher serves every handler; each encrypt call passes its own key.
    */
   private static Rc4Cipher cipher = new Rc4Cipher();
   EncryptionHandler(DictionaryObject dictionary, String fileId, PdfString documentId) {
      super();
      int tracing = PdfDocument.tracing;
      NumberToken permissions = null;
      this.fileId = fileId;
      DictionaryEntry entry = dictionary.getFirstEntry();
      PdfString userKey = null;
      PdfString ownerKey = null;
      NumberToken revision = null;

      for(; entry != null; entry = entry.getNext()) {
         // Entries are matched by the numeric code of their key name. The revision, owner string,
         // user string and permissions are each used below without a null check, so the dictionary
         // is expected to hold all four with these value types.
         switch(entry.getKey().getNumber()) {
         case 211216860:
            NumberToken ignored = (NumberToken)entry.getValue();
            if(tracing == 0) {
               break;
            }
         case 18:
            revision = (NumberToken)entry.getValue();
            if(tracing == 0) {
               break;
            }
         case 15:
            ownerKey = (PdfString)entry.getValue();
            if(tracing == 0) {
               break;
            }
         case 21:
            userKey = (PdfString)entry.getValue();
            if(tracing == 0) {
               break;
            }
         case 16:
            permissions = (NumberToken)entry.getValue();
            break;
         default:
            break;
         }
      }

      // Only revision 2 is handled; any other revision throws before any hashing.
      if(revision.getInt() != 2) {
         throw new MergerException(strings[3]);
      }

      // One digest serves every hash below; each digest() call resets it, so the calls can share
      // it one after another.
      MessageDigest digest;
      try {
         digest = MessageDigest.getInstance("MD5");
      } catch (NoSuchAlgorithmException e) {
         throw new GeneratorException(strings[0] + e);
      }

      // the password is tried as the user password first, then as the owner password
      this.key = this.computeHash(digest, this.padPassword(fileId), documentId.getRawBytes(), ownerKey.getRawBytes(), permissions.getInt());
      // The first candidate is accepted as soon as the padding RC4-encrypted under it matches the
      // stored user string.
      if(this.bytesMatch(userKey.getRawBytes(), this.padPassword(this.key))) {
         return;
      }
      // Second candidate: the value from fileId is first RC4-encrypted through the owner string by
      // computeKey, then hashed the same way as before.
      this.key = this.computeHash(digest, this.computeKey(digest, this.padPassword(fileId), ownerKey.getRawBytes()), documentId.getRawBytes(), ownerKey.getRawBytes(), permissions.getInt());
      if(!this.bytesMatch(userKey.getRawBytes(), this.padPassword(this.key))) {
         throw new MergerException(strings[2]);
      }
   }
   // low byte first
   private byte[] intToBytes(int value) {
      byte[] bytes = new byte[4];
      int index = 3;
      int shift = 24;
      if(PdfDocument.tracing != 0 || index >= 0) {
         do {
            // Example: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}; the first pass puts the top byte
            // at index 3.
            bytes[index] = (byte)(value >> shift & 255);
            --index;
            shift -= 8;
         } while(index >= 0);
      }
      return bytes;
   }
   /**
    * Hashes the password bytes with MD5, keeps the first 5 bytes as an RC4 key, and encrypts a
    * copy of data under it, so the caller's array is left unchanged.
    */
   private byte[] computeKey(MessageDigest digest, byte[] password, byte[] data) {
      byte[] rc4Key = new byte[5];
      digest.update(password);
      byte[] buffer = digest.digest();
      System.arraycopy(buffer, 0, rc4Key, 0, 5);
      buffer = new byte[data.length];
      System.arraycopy(data, 0, buffer, 0, data.length);
      cipher.encrypt(buffer, rc4Key);
      return buffer;
   }
   /**
    * Builds password (32 bytes) + owner string (32) + permissions (4, low byte first) + document
    * ID, so a 16-byte ID gives an 84-byte input, and keeps the first 5 bytes of its MD5. password
    * and ownerKey must hold at least 32 bytes each.
    */
   private byte[] computeHash(MessageDigest digest, byte[] password, byte[] documentId, byte[] ownerKey, int permissions) {
      byte[] result = new byte[5];
      byte[] input = new byte[68 + documentId.length];
      System.arraycopy(password, 0, input, 0, 32);
      System.arraycopy(ownerKey, 0, input, 32, 32);
      System.arraycopy(this.intToBytes(permissions), 0, input, 64, 4);
      System.arraycopy(documentId, 0, input, 68, documentId.length);
      digest.update(input);
      input = digest.digest();
      System.arraycopy(input, 0, result, 0, 5);
      return result;
   }
   /**
    * Returns the 32-byte padding from getPadding, RC4-encrypted under the given key; the
    * constructor compares this result with the user string.
    */
   private byte[] padPassword(byte[] rc4Key) {
      byte[] padded = new byte[32];
      System.arraycopy(getPadding(), 0, padded, 0, getPadding().length);
      cipher.encrypt(padded, rc4Key);
      return padded;
   }
   /**
    * XORs each char with a mask picked by its index modulo 5, overwriting the array passed in, and
    * interns the result.
    */
   private static String xorDecode(char[] chars) {
      int length = chars.length;
      for(int i = 0; length > i; i++) {
         char c = chars[i];
         int mask;
         switch(i % 5) {
         case 0:
            mask = 28;
            break;
         case 1:
            mask = 8;
            break;
         case 2:
            mask = 3;
            break;
         case 3:
            mask = 93;
            break;
         default:
            mask = 75;
            break;
         }
         chars[i] = (char)(mask ^ c);
      }
      return (new String(chars)).intern();
   }
   /**
    * A one-char string gets an extra XOR with 75 before it is passed to xorDecode.
    */
   private static char[] toCharArray(String text) {
      char[] chars = text.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 75);
      }
      return chars;
   }
   /**
    * The 10-byte input is the 5-byte key, the low 3 bytes of the object number and the low 2 bytes
    * of the generation. For example, object 12 with generation 0 puts 0C 00 00 at bytes 5 to 7 and
    * 00 00 at bytes 8 and 9. The method returns the first 10 bytes of the input's MD5.
    */
   @Override
   public byte[] computeObjectKey(int objectNumber, int generation) {
      MessageDigest digest;

      try {
         digest = MessageDigest.getInstance("MD5");
      } catch (NoSuchAlgorithmException e) {
         throw new GeneratorException(strings[0] + e);
      }

      byte[] buffer = new byte[10];
      // key is always 5 bytes from computeHash, so it fills exactly bytes 0 to 4 ahead of the
      // object number.
      System.arraycopy(this.key, 0, buffer, 0, this.key.length);
      System.arraycopy(this.intToBytes(objectNumber), 0, buffer, 5, 3);
      System.arraycopy(this.intToBytes(generation), 0, buffer, 8, 2);
      digest.update(buffer);
      byte[] hash = digest.digest();
      System.arraycopy(hash, 0, buffer, 0, 10);
      return buffer;
   }
}
