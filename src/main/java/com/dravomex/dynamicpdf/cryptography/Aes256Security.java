/*
 * Sets up 256-bit AES encryption for a generated PDF and writes its encryption dictionary.
 * getEncrypter draws a random 32-byte file key and builds the user and owner entries (hash plus
 * salts) along with their wrapped copies of that key. These come from an iterated hash that mixes
 * SHA-256, SHA-384 and SHA-512 with AES-CBC. It then builds an ECB-encrypted permissions block and
 * passes everything to an Aes256Encrypter. draw writes the dictionary entries, picking crypt
 * filter names from the chosen EncryptDocumentComponents, and lets the encrypter add its own
 * entries. setDocumentComponents keeps the base class's metadata and attachment flags in step with
 * the chosen components.
 */
package com.dravomex.dynamicpdf.cryptography;

import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.Security;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.Encrypter;
import com.dravomex.dynamicpdf.io.Aes256Encrypter;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Aes256Security extends Security {
   public static boolean alternateFlow;
   /**
    * Message prefixes looked up by position; indexes 1, 4, 6, 10, 11 and 13 are used in exceptions
    * and console output.
    */
   private static String[] texts = new String[]{unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars(""))};
   /**
    * Name bytes that draw writes into the dictionaries; attachmentsMethodName and
    * defaultMethodName hold the same bytes, so the method name is the same for every component
    * choice.
    */
   private static byte[] attachmentsMethodName = new byte[]{'A', 'E', 'S', 'V', '3'};
   private static byte[] filterOptionValue = new byte[]{};
   private static byte[] attachmentFilterKey = new byte[]{69, 70, 70};
   private static byte[] identityFilterName = new byte[]{'I', 'd', 'e', 'n', 't', 'i', 't', 'y'};
   private static byte[] cryptFilterKey = new byte[]{67, 70};
   private static byte[] standardFilterName = new byte[]{'S', 't', 'd', 'C', 'F'};
   private static byte[] methodKey = new byte[]{'C', 'F', 'M'};
   private static byte[] defaultMethodName = new byte[]{'A', 'E', 'S', 'V', '3'};
   private static byte[] filterOptionKey = new byte[]{};
   private static byte[] streamFilterKey = new byte[]{'S', 't', 'm', 'F'};
   private static byte[] stringFilterKey = new byte[]{'S', 't', 'r', 'F'};
   private static byte[] encryptMetadataKey = new byte[]{'E', 'n', 'c', 'r', 'y', 'p', 't', 'M', 'e', 't', 'a', 'd', 'a', 't', 'a'};
   // the AES modes that revision 6 of the standard security handler prescribes
   private static final String CBC = "AES/CBC/NoPadding";
   private static final String ECB = "AES/ECB/NoPadding";
   /**
    * Source of the file key and of both 16-byte salt sets; each getEncrypter call draws fresh
    * values.
    */
   private Random random = new SecureRandom();
   /**
    * Starts at ALL without going through setDocumentComponents, so the base class flags are not
    * touched until the setter is called.
    */
   private EncryptDocumentComponents documentComponents = EncryptDocumentComponents.ALL;

   public Aes256Security() {
   }

   public Aes256Security(String password) {
      super(password);
   }

   public Aes256Security(String firstPassword, String secondPassword) {
      super(firstPassword, secondPassword);
   }

   /**
    * Maps -128..-1 to 128..255, e.g. -1 becomes 255, so the last cipher byte can be compared as
    * 0..255 in the extra-round test.
    */
   private static int toUnsigned(byte value) {
      int result = value;
      return value < 0 ? result + 256 : result;
   }

   // Fills the user and owner entries (hash plus salts) and their encrypted copies of the file key.
   private void computePasswordEntries(MessageDigest digest, byte[] userValue, byte[] userKey, byte[] ownerValue, byte[] ownerKey, byte[] fileKey) {
      // SHA-256 arrives as a parameter; the other two digests are created here, and a missing
      // algorithm is turned into a GeneratorException.
      MessageDigest secondDigest = null;
      MessageDigest thirdDigest = null;

      try {
         secondDigest = MessageDigest.getInstance("SHA-384");
      } catch (NoSuchAlgorithmException e) {
         throw new GeneratorException(texts[13] + e);
      }

      try {
         thirdDigest = MessageDigest.getInstance("SHA-512");
      } catch (NoSuchAlgorithmException e) {
         throw new GeneratorException(texts[11] + e);
      }

      // The 16 random bytes split into an 8-byte validation salt (bytes 0..7) and an 8-byte key
      // salt (bytes 8..15); all 16 are stored after the 32-byte hash.
      byte[] salt = new byte[16];
      this.random.nextBytes(salt);
      byte[] password = this.toPasswordBytes(this.getUserPassword());
      // The user input is password bytes followed by the validation salt, e.g. a 5-byte password
      // gives a 13-byte input.
      byte[] input = new byte[password.length + 8];
      System.arraycopy(password, 0, input, 0, password.length);
      System.arraycopy(salt, 0, input, password.length, 8);
      byte[] hash = this.computeHash(digest, secondDigest, thirdDigest, password, input);
      System.arraycopy(hash, 0, userValue, 0, 32);
      System.arraycopy(salt, 0, userValue, 32, 16);
      // The same buffer is reused with the key salt in place of the validation salt; the resulting
      // hash wraps the file key by AES-256-CBC with a zero IV, so 32 key bytes give 32 output
      // bytes.
      System.arraycopy(salt, 8, input, password.length, 8);
      hash = this.computeHash(digest, secondDigest, thirdDigest, password, input);
      hash = this.encryptByMode(fileKey, hash, CBC);
      System.arraycopy(hash, 0, userKey, 0, 32);
      // When both passwords match, the user password bytes are reused for the owner entries.
      if (!this.getUserPassword().equals(this.getOwnerPassword())) {
         password = this.toPasswordBytes(this.getOwnerPassword());
      }

      // The owner input appends the full 48-byte userValue after password and salt, so userValue
      // must already be filled in; this is why the user entries are computed first.
      input = new byte[password.length + 8 + 48];
      // A second, independent salt is drawn for the owner, reusing the same array after the user
      // salt has been copied out.
      this.random.nextBytes(salt);
      System.arraycopy(password, 0, input, 0, password.length);
      System.arraycopy(salt, 0, input, password.length, 8);
      System.arraycopy(userValue, 0, input, password.length + 8, 48);
      hash = this.computeHashWithSeed(digest, secondDigest, thirdDigest, password, input, userValue);
      System.arraycopy(hash, 0, ownerValue, 0, 32);
      System.arraycopy(salt, 0, ownerValue, 32, 16);
      System.arraycopy(salt, 8, input, password.length, 8);
      System.arraycopy(userValue, 0, input, password.length + 8, 48);
      hash = this.computeHashWithSeed(digest, secondDigest, thirdDigest, password, input, userValue);
      hash = this.encryptByMode(fileKey, hash, CBC);
      System.arraycopy(hash, 0, ownerKey, 0, 32);
   }

   /**
    * Bytes come out least significant first, e.g. 0x11223344 gives {0x44, 0x33, 0x22, 0x11}; the
    * loop runs exactly four times because index starts at 3.
    */
   private byte[] toLittleEndianBytes(int value) {
      byte[] bytes = new byte[4];
      int index = 3;
      int shift = 24;
      if (alternateFlow || index >= 0) {
         do {
            bytes[index] = (byte)(value >> shift & 255);
            --index;
            shift -= 8;
         } while(index >= 0);
      }

      return bytes;
   }

   // Builds the 16-byte permissions block and encrypts it with the file key.
   private byte[] computePermsEntry(int permissions, byte[] fileKey) {
      // Layout: bytes 0..3 hold the permission flags, 4..7 are 0xFF, 8 depends on the metadata
      // choice, 9..11 are fixed values, and 12..15 are 1, 2, 3, 4.
      byte[] block = new byte[16];
      byte[] permissionBytes = this.toLittleEndianBytes(permissions);
      System.arraycopy(permissionBytes, 0, block, 0, permissionBytes.length);
      int index = 4;
      if (alternateFlow || index < 8) {
         do {
            block[index++] = -1;
         } while (index < 8);
      }

      // Byte 8 takes one value when metadata is left unencrypted and another for every other
      // component choice.
      if (this.getDocumentComponents() == EncryptDocumentComponents.ALLEXCEPTMETADATA) {
         block[8] = 70;
         if (alternateFlow) {
            block[8] = 84;
         }
      } else {
         block[8] = 84;
      }

      block[9] = 97;
      block[10] = 100;
      block[11] = 98;
      block[12] = 1;
      block[13] = 2;
      block[14] = 3;
      block[15] = 4;
      // The 16-byte block is exactly one AES block, so ECB with NoPadding returns 16 bytes,
      // encrypted under the 32-byte file key.
      return this.encryptByMode(block, fileKey, ECB);
   }

   /**
    * Encodes as UTF-8 and keeps at most the first 127 bytes, e.g. a 200-byte encoding is cut to
    * 127.
    */
   private byte[] toPasswordBytes(String password) {
      byte[] bytes = null;

      try {
         bytes = password.getBytes(java.nio.charset.StandardCharsets.UTF_8);
      } catch (Exception e) {
         System.out.println(texts[1] + e.getMessage());
      }

      int length = bytes.length > 127 ? 127 : bytes.length;
      byte[] result = new byte[length];
      System.arraycopy(bytes, 0, result, 0, result.length);
      return result;
   }

   /**
    * Starts from SHA-256 of input and runs at least 64 rounds. Each round repeats password||hash
    * 64 times and encrypts it with AES-128-CBC, using the first 16 hash bytes as key and the next
    * 16 as IV. That ciphertext is then hashed by the digest the remainder selects. The repeated
    * length is 64 times the block length, always a multiple of 16, as NoPadding requires.
    */
   private byte[] computeHash(MessageDigest digest, MessageDigest secondDigest, MessageDigest thirdDigest, byte[] password, byte[] input) {
      digest.update(input);
      byte[] hash = digest.digest();
      int round = 0;

      while(round < 64) {
         byte[] block = new byte[password.length + hash.length];
         System.arraycopy(password, 0, block, 0, password.length);
         System.arraycopy(hash, 0, block, password.length, hash.length);
         // The block length changes from round to round because the hash can be 32, 48 or 64 bytes
         // long depending on which digest produced it.
         byte[] repeated = new byte[block.length * 64];
         int copy = 0;

         while(copy < 64) {
            System.arraycopy(block, 0, repeated, block.length * copy, block.length);
            ++copy;
         }

         byte[] encrypted = this.encryptCbc(repeated, hash);
         byte[] head = new byte[16];
         System.arraycopy(encrypted, 0, head, 0, 16);
         BigInteger headValue = new BigInteger(1, head);
         BigInteger divisor = BigInteger.valueOf(3);
         // Because 256 leaves remainder 1 when divided by 3, this equals the sum of the 16 bytes
         // modulo 3; e.g. bytes summing to 100 select case 1 (SHA-384).
         BigInteger remainder = headValue.remainder(divisor);
         // the remainder picks the digest that produces the next hash
         switch(remainder.intValue()) {
         case 0:
            digest.update(encrypted);
            hash = digest.digest();
            if (!alternateFlow) {
               break;
            }
         case 1:
            secondDigest.update(encrypted);
            hash = secondDigest.digest();
            if (!alternateFlow) {
               break;
            }
         case 2:
            thirdDigest.update(encrypted);
            hash = thirdDigest.digest();
            if (!alternateFlow) {
               break;
            }
         default:
            System.out.print(texts[6]);
         }

         ++round;
         // This is reached once, after the 64th round; the threshold then grows by one per extra
         // round, e.g. after round 64 a last byte of 40 exceeds 32 and forces round 65, which
         // compares against 33.
         if (round >= 64) {
            // further rounds run while the last encrypted byte exceeds round - 32
            while(toUnsigned(encrypted[encrypted.length - 1]) > round - 32) {
               block = new byte[password.length + hash.length];
               System.arraycopy(password, 0, block, 0, password.length);
               System.arraycopy(hash, 0, block, password.length, hash.length);
               repeated = new byte[block.length * 64];
               copy = 0;

               while(copy < 64) {
                  System.arraycopy(block, 0, repeated, block.length * copy, block.length);
                  ++copy;
               }

               encrypted = this.encryptCbc(repeated, hash);
               head = new byte[16];
               System.arraycopy(encrypted, 0, head, 0, 16);
               headValue = new BigInteger(1, head);
               divisor = BigInteger.valueOf(3);
               remainder = headValue.remainder(divisor);
               switch(remainder.intValue()) {
               case 0:
                  digest.update(encrypted);
                  hash = digest.digest();
                  if (!alternateFlow) {
                     break;
                  }
               case 1:
                  secondDigest.update(encrypted);
                  hash = secondDigest.digest();
                  if (!alternateFlow) {
                     break;
                  }
               case 2:
                  thirdDigest.update(encrypted);
                  hash = thirdDigest.digest();
                  if (!alternateFlow) {
                     break;
                  }
               default:
                  System.out.print(texts[6]);
               }

               ++round;
            }
         }
      }

      // Only the first 32 bytes are kept, since the final hash may be 48 or 64 bytes long.
      byte[] result = new byte[32];
      System.arraycopy(hash, 0, result, 0, result.length);
      return result;
   }

   /**
    * Same rounds as computeHash, except that each block also carries the 48-byte seed (the
    * userValue) after the hash; the seed must hold at least 48 bytes.
    */
   private byte[] computeHashWithSeed(MessageDigest digest, MessageDigest secondDigest, MessageDigest thirdDigest, byte[] password, byte[] input, byte[] seed) {
      digest.update(input);
      byte[] hash = digest.digest();
      int round = 0;

      while(round < 64) {
         byte[] block = new byte[password.length + hash.length + 48];
         System.arraycopy(password, 0, block, 0, password.length);
         System.arraycopy(hash, 0, block, password.length, hash.length);
         System.arraycopy(seed, 0, block, password.length + hash.length, 48);
         byte[] repeated = new byte[block.length * 64];
         int copy = 0;

         while(copy < 64) {
            System.arraycopy(block, 0, repeated, block.length * copy, block.length);
            ++copy;
         }

         byte[] encrypted = this.encryptCbc(repeated, hash);
         byte[] head = new byte[16];
         System.arraycopy(encrypted, 0, head, 0, 16);
         BigInteger headValue = new BigInteger(1, head);
         BigInteger divisor = BigInteger.valueOf(3);
         BigInteger remainder = headValue.remainder(divisor);
         // the remainder picks the digest that produces the next hash
         switch(remainder.intValue()) {
         case 0:
            digest.update(encrypted);
            hash = digest.digest();
            if (!alternateFlow) {
               break;
            }
         case 1:
            secondDigest.update(encrypted);
            hash = secondDigest.digest();
            if (!alternateFlow) {
               break;
            }
         case 2:
            thirdDigest.update(encrypted);
            hash = thirdDigest.digest();
            if (!alternateFlow) {
               break;
            }
         default:
            System.out.print(texts[6]);
         }

         ++round;
         if (round >= 64) {
            // further rounds run while the last encrypted byte exceeds round - 32
            while(toUnsigned(encrypted[encrypted.length - 1]) > round - 32) {
               block = new byte[password.length + hash.length + 48];
               System.arraycopy(password, 0, block, 0, password.length);
               System.arraycopy(hash, 0, block, password.length, hash.length);
               System.arraycopy(seed, 0, block, password.length + hash.length, 48);
               repeated = new byte[block.length * 64];
               copy = 0;

               while(copy < 64) {
                  System.arraycopy(block, 0, repeated, block.length * copy, block.length);
                  ++copy;
               }

               encrypted = this.encryptCbc(repeated, hash);
               head = new byte[16];
               System.arraycopy(encrypted, 0, head, 0, 16);
               headValue = new BigInteger(1, head);
               divisor = BigInteger.valueOf(3);
               remainder = headValue.remainder(divisor);
               switch(remainder.intValue()) {
               case 0:
                  digest.update(encrypted);
                  hash = digest.digest();
                  if (!alternateFlow) {
                     break;
                  }
               case 1:
                  secondDigest.update(encrypted);
                  hash = secondDigest.digest();
                  if (!alternateFlow) {
                     break;
                  }
               case 2:
                  thirdDigest.update(encrypted);
                  hash = thirdDigest.digest();
                  if (!alternateFlow) {
                     break;
                  }
               default:
                  System.out.print(texts[6]);
               }

               ++round;
            }
         }
      }

      byte[] result = new byte[32];
      System.arraycopy(hash, 0, result, 0, result.length);
      return result;
   }

   // The first 16 bytes of keyAndIv are the key, the next 16 the IV.
   private byte[] encryptCbc(byte[] data, byte[] keyAndIv) {
      byte[] result = new byte[data.length];
      byte[] iv = new byte[16];
      byte[] key = new byte[16];
      System.arraycopy(keyAndIv, 0, key, 0, 16);
      System.arraycopy(keyAndIv, 16, iv, 0, 16);

      try {
         // A 16-byte key gives AES-128; mode 1 is Cipher.ENCRYPT_MODE. If the cipher fails, the
         // message is printed and a zero-filled array the length of data is returned.
         Cipher cipher = Cipher.getInstance(CBC);
         SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
         IvParameterSpec ivSpec = new IvParameterSpec(iv);
         cipher.init(1, keySpec, ivSpec);
         result = cipher.doFinal(data);
      } catch (Exception e) {
         System.out.println(texts[4] + e.getMessage());
      }

      return result;
   }

   /**
    * The key length picks the AES variant (32 bytes here gives AES-256), and CBC uses an all-zero
    * IV. Data must be a multiple of 16 bytes. A mode other than the two constants, or any cipher
    * failure, returns a zero-filled array of data's length.
    */
   private byte[] encryptByMode(byte[] data, byte[] key, String mode) {
      byte[] result = new byte[data.length];
      byte[] iv = new byte[16];

      try {
         if (mode.equals(CBC)) {
            Cipher cipher = Cipher.getInstance(CBC);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(1, keySpec, ivSpec);
            result = cipher.doFinal(data);
         }

         if (mode.equals(ECB)) {
            Cipher cipher = Cipher.getInstance(ECB);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            cipher.init(1, keySpec);
            result = cipher.doFinal(data);
         }
      } catch (Exception e) {
         System.out.println(texts[4] + e.getMessage());
      }

      return result;
   }

   /**
    * Starts at -4, with every bit set except the two lowest; each disallowed permission clears one
    * bit (4, 8, 16, 32, 256, 512, 1024, 2048). For example, disallowing print and copy gives -8 &
    * -17 = -24.
    */
   private int getPermissionFlags() {
      int flags = -4;
      if (!this.getAllowPrint()) {
         flags = -8;
      }

      if (!this.getAllowEdit()) {
         flags &= -9;
      }

      if (!this.getAllowCopy()) {
         flags &= -17;
      }

      if (!this.getAllowUpdateAnnotsAndFields()) {
         flags &= -33;
      }

      if (!this.getAllowFormFilling()) {
         flags &= -257;
      }

      if (!this.getAllowAccessibility()) {
         flags &= -513;
      }

      if (!this.getAllowDocumentAssembly()) {
         flags &= -1025;
      }

      if (!this.getAllowHighResolutionPrinting()) {
         flags &= -2049;
      }

      return flags;
   }

   /**
    * XORs each char with a key chosen by its index modulo 5 and interns the result; the array
    * passed in is changed in place.
    */
   private static String unmask(char[] chars) {
      int length = chars.length;

      for(int index = 0; length > index; ++index) {
         char current = chars[index];
         byte mask;
         switch(index % 5) {
         case 0:
            mask = 43;
            break;
         case 1:
            mask = 2;
            break;
         case 2:
            mask = 18;
            break;
         case 3:
            mask = 125;
            break;
         default:
            mask = 122;
         }

         chars[index] = (char)(current ^ mask);
      }

      return (new String(chars)).intern();
   }

   /**
    * A one-character string is XORed with 122 before unmask; longer or empty strings pass through
    * unchanged.
    */
   private static char[] toChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 122);
      }

      return chars;
   }

   /**
    * Writes the handler's filter, then a crypt filter dictionary holding one filter with a 32-byte
    * key length and its method. It follows with two single-byte-named entries set to 6 and 5 and
    * an overall length of 256 bits. The stream and string filters point to the identity filter for
    * attachment-only encryption, or to the standard filter otherwise.
    */
   @Override
   public void draw(DocumentWriter writer, Encrypter encrypter) {
      boolean flag = alternateFlow;
      writer.writeDictionaryOpen();
      writer.writeName(Security.text_Filter);
      writer.writeName(Security.text_Standard);
      writer.writeName(cryptFilterKey);
      writer.writeDictionaryOpen();
      writer.writeName(standardFilterName);
      writer.writeDictionaryOpen();
      writer.writeName(Security.text_Length);
      writer.writeNumber(32);
      writer.writeName(methodKey);
      if (this.getDocumentComponents() == EncryptDocumentComponents.ONLYFILEATTACHMENTS) {
         writer.writeName(attachmentsMethodName);
         if (flag) {
            writer.writeName(defaultMethodName);
         }
      } else {
         writer.writeName(defaultMethodName);
      }

      writer.writeName(filterOptionKey);
      writer.writeName(filterOptionValue);
      writer.writeDictionaryClose();
      writer.writeDictionaryClose();
      writer.writeName((byte)82);
      writer.writeNumber(6);
      writer.writeName((byte)86);
      writer.writeNumber(5);
      writer.writeName(Security.text_Length);
      writer.writeNumber(256);
      // The metadata entry is written only when metadata is excluded; for the other choices it is
      // omitted.
      if (this.getDocumentComponents() == EncryptDocumentComponents.ALLEXCEPTMETADATA) {
         writer.writeName(encryptMetadataKey);
         writer.writeBoolean(false);
      }

      // For attachment-only encryption, the attachment filter entry names the standard filter
      // while streams and strings use the identity filter.
      if (this.getDocumentComponents() == EncryptDocumentComponents.ONLYFILEATTACHMENTS) {
         writer.writeName(attachmentFilterKey);
         writer.writeName(standardFilterName);
         writer.writeName(streamFilterKey);
         writer.writeName(identityFilterName);
         writer.writeName(stringFilterKey);
         writer.writeName(identityFilterName);
         if (flag) {
            writer.writeName(streamFilterKey);
            writer.writeName(standardFilterName);
            writer.writeName(stringFilterKey);
            writer.writeName(standardFilterName);
         }
      } else {
         writer.writeName(streamFilterKey);
         writer.writeName(standardFilterName);
         writer.writeName(stringFilterKey);
         writer.writeName(standardFilterName);
      }

      // The encrypter writes its own entries into the still-open dictionary, so this call must
      // come before the closing bracket.
      encrypter.draw(writer);
      writer.writeDictionaryClose();
      if (Resource.count != 0) {
         alternateFlow = !flag;
      }

   }

   @Override
   public com.dravomex.dynamicpdf.PdfVersion getMinimumPdfVersion() {
      // Reports PDF 1.7 as the lowest version a document using this handler may declare.
      return com.dravomex.dynamicpdf.PdfVersion.v1_7;
   }

   /**
    * These accessors forward to the base class and are the ones getPermissionFlags reads.
    */
   public boolean getAllowAccessibility() {
      return super.isAccessibilityAllowed();
   }

   public boolean getAllowDocumentAssembly() {
      return super.isDocumentAssemblyAllowed();
   }

   public boolean getAllowFormFilling() {
      return super.isFormFillingAllowed();
   }

   public boolean getAllowHighResolutionPrinting() {
      return super.isHighResolutionPrintingAllowed();
   }

   public EncryptDocumentComponents getDocumentComponents() {
      return this.documentComponents;
   }

   /**
    * Each call makes a new file key and new salts, so two calls give encrypters with different
    * keys. The file key must be filled before computePasswordEntries and computePermsEntry use it.
    * A missing SHA-256 raises GeneratorException.
    */
   @Override
   public Encrypter getEncrypter(byte[] id) {
      MessageDigest digest = null;

      try {
         digest = MessageDigest.getInstance("SHA-256");
      } catch (NoSuchAlgorithmException e) {
         throw new GeneratorException(texts[10] + e);
      }

      byte[] ownerValue = new byte[48];
      byte[] ownerKey = new byte[32];
      byte[] userValue = new byte[48];
      byte[] userKey = new byte[32];
      byte[] fileKey = new byte[32];
      int permissions = this.getPermissionFlags();
      this.random.nextBytes(fileKey);
      this.computePasswordEntries(digest, userValue, userKey, ownerValue, ownerKey, fileKey);
      byte[] permsEntry = this.computePermsEntry(permissions, fileKey);
      return new Aes256Encrypter(ownerValue, userValue, fileKey, permissions, userKey, ownerKey, permsEntry);
   }

   public void setAllowAccessibility(boolean allow) {
      super.setAccessibilityAllowed(allow);
   }

   public void setAllowDocumentAssembly(boolean allow) {
      super.setDocumentAssemblyAllowed(allow);
   }

   public void setAllowFormFilling(boolean allow) {
      super.setFormFillingAllowed(allow);
   }

   public void setAllowHighResolutionPrinting(boolean allow) {
      super.setHighResolutionPrintingAllowed(allow);
   }

   /**
    * ALLEXCEPTMETADATA clears both base flags, ONLYFILEATTACHMENTS sets both, and ALL sets
    * metadata and clears attachments. The == comparisons work because the enum's constructor is
    * private, so only its three constants exist. A null argument is stored without changing any
    * flag.
    */
   public void setDocumentComponents(EncryptDocumentComponents components) {
      boolean flag = alternateFlow;
      this.documentComponents = components;
      if (components == EncryptDocumentComponents.ALLEXCEPTMETADATA) {
         super.setEncryptMetadata(false);
         super.setEncryptOnlyFileAttachments(false);
         if (!flag) {
            return;
         }
      }

      if (components == EncryptDocumentComponents.ONLYFILEATTACHMENTS) {
         super.setEncryptOnlyFileAttachments(true);
         super.setEncryptMetadata(true);
         if (!flag) {
            return;
         }
      }

      if (components == EncryptDocumentComponents.ALL) {
         super.setEncryptMetadata(true);
         super.setEncryptOnlyFileAttachments(false);
      }

   }
}
