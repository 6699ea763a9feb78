/*
 * Checks a password against the values of an encryption dictionary of revision 5 or 6 and recovers
 * a file key for decryption. The constructor reads the dictionary entries by key number and hashes
 * the password with hashR5 or hashR6. It compares 32 bytes with matchesHash, and on a match it
 * unwraps the stored key with decryptFileKey into fileKey; a mismatch throws instead. Afterwards,
 * transform decrypts buffers in place, and computeObjectKey hands out the same fileKey for every
 * object.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.GeneratorException;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class PasswordSecurityHandler extends EncryptionHandler2
{
  /**
   * Messages and algorithm names are looked up by index below; each entry passes through
   * toCharArray and then xorDecode once, at class load.
   */
  private static String[] strings = { xorDecode(toCharArray("")), xorDecode(toCharArray("")), 
    xorDecode(toCharArray("")), xorDecode(toCharArray("")), xorDecode(toCharArray("")), xorDecode(toCharArray("")), 
    xorDecode(toCharArray("")), xorDecode(toCharArray("")), xorDecode(toCharArray("")), xorDecode(toCharArray("")), 
    xorDecode(toCharArray("")), xorDecode(toCharArray("")), xorDecode(toCharArray("")), xorDecode(toCharArray("")), 
    xorDecode(toCharArray("")), xorDecode(toCharArray("")), xorDecode(toCharArray("")), xorDecode(toCharArray("")), 
    xorDecode(toCharArray("")) };

  /**
   * Set by the constructor after a password match, and returned unchanged by computeObjectKey
   * whatever the object and generation numbers.
   */
  byte[] fileKey;
  /**
   * Stays true unless the dictionary loop reaches the boolean case and stores that entry's value.
   */
  private boolean encryptMetadata = true;
  /**
   * Stored by setMetadataFlag and reported back by isIdentity.
   */
  private boolean ownerAuthenticated = false;

  private byte[] hashR6(MessageDigest inMessageDigest, MessageDigest inSecondDigest, MessageDigest inThirdDigest, byte[] inPasswordBytes, byte[] inValSalt, byte[] inKeySalt)
  {
    inMessageDigest.update(inValSalt);
    byte[] hash = inMessageDigest.digest();

    // Before round 63 each pass runs the body once. At i = 63, if E ends in 40, then ++i makes 64
    // and 40 > 32, so another round runs. If that E ends in 20, then ++i makes 65 and 20 > 33
    // fails, the for step lifts i to 66, and the loop ends after 65 rounds.
    for (int i = 0; i < 64; i++)
    {
      byte[] E;
      // from round 64 on, rounds repeat while the final byte of E stays above the count of rounds less 32
      do
      {
        // The key salt must hold at least 48 bytes, and hash must hold at least 32, because
        // encryptWithHashKey takes its key and IV from the first 32.
        byte[] K1 = new byte[inPasswordBytes.length + hash.length + 48];
        System.arraycopy(inPasswordBytes, 0, K1, 0, inPasswordBytes.length);
        System.arraycopy(hash, 0, K1, inPasswordBytes.length, hash.length);
        System.arraycopy(inKeySalt, 0, K1, inPasswordBytes.length + hash.length, 48);
        // K1 is repeated 64 times; a 5-byte password and a 32-byte hash give K1 of 85 bytes and
        // 5440 bytes to encrypt.
        byte[] K1Content = new byte[K1.length * 64];
        for (int j = 0; j < 64; j++)
        {
          System.arraycopy(K1, 0, K1Content, K1.length * j, K1.length);
        }
        E = encryptWithHashKey(K1Content, hash);

        byte[] rawEModulus = new byte[16];
        System.arraycopy(E, 0, rawEModulus, 0, 16);
        // The first 16 bytes of E are read as an unsigned number. Only remainders 0, 1 and 2 pick
        // a digest for the next hash; any other remainder leaves hash as it was.
        switch (new BigInteger(1, rawEModulus).remainder(new BigInteger("")).intValue())
        {
        default:
          break;
        case 0:
          inMessageDigest.update(E);
          hash = inMessageDigest.digest();
          break;
        case 1:
          inSecondDigest.update(E);
          hash = inSecondDigest.digest();
          break;
        case 2:
          inThirdDigest.update(E);
          hash = inThirdDigest.digest();
        }
      }
      while ((i >= 63) && (toUnsigned(E[(E.length - 1)]) > ++i - 32));
    }

    // Only 32 bytes are kept, which is the length matchesHash compares.
    byte[] trimmedHash = new byte[32];
    System.arraycopy(hash, 0, trimmedHash, 0, trimmedHash.length);

    return trimmedHash;
  }

  private byte[] hashR5(MessageDigest inMessageDigest, byte[] inPasswordBytes, byte[] inValidationSalt, byte[] inKeySalt, boolean validation)
  {
    byte[] hash = new byte[32];
    // Validation digests the password plus salt bytes 32 to 39; the other branch digests the
    // password, 8 key-salt bytes and 48 validation bytes. Both keep the first 32 bytes of the
    // digest.
    if (validation)
    {
      byte[] K = new byte[inPasswordBytes.length + 8];
      System.arraycopy(inPasswordBytes, 0, K, 0, inPasswordBytes.length);
      System.arraycopy(inValidationSalt, 32, K, inPasswordBytes.length, 8);
      inMessageDigest.update(K);

      byte[] fullHash = inMessageDigest.digest();
      System.arraycopy(fullHash, 0, hash, 0, 32);
    }
    else
    {
      byte[] K = new byte[inPasswordBytes.length + 48 + 8];
      System.arraycopy(inPasswordBytes, 0, K, 0, inPasswordBytes.length);
      System.arraycopy(inKeySalt, 32, K, inPasswordBytes.length, 8);
      System.arraycopy(inValidationSalt, 0, K, inPasswordBytes.length + 8, 48);
      inMessageDigest.update(K);

      byte[] fullHash = inMessageDigest.digest();
      System.arraycopy(fullHash, 0, hash, 0, 32);
    }
    return hash;
  }

  /**
   * Maps a signed byte onto 0 to 255; for example, -1 becomes 255.
   */
  private static int toUnsigned(byte b)
  {
    if (b < 0) {
      return b + 256;
    }
    return b;
  }

  /**
   * The layout is password, then bytes 32 to 39 of userKeySalt, then bytes 0 to 47 of
   * userPassword, for a total length of the password length plus 56. The constructor passes U as
   * userPassword and O as userKeySalt.
   */
  private byte[] buildHashInput(byte[] inPasswordBytes, byte[] userPassword, byte[] userKeySalt)
  {
    byte[] K = new byte[inPasswordBytes.length + 8 + 48];
    System.arraycopy(inPasswordBytes, 0, K, 0, inPasswordBytes.length);
    System.arraycopy(userKeySalt, 32, K, inPasswordBytes.length, 8);
    System.arraycopy(userPassword, 0, K, inPasswordBytes.length + 8, 48);
    return K;
  }

  private byte[] encryptWithHashKey(byte[] b, byte[] key)
  {
    byte[] content = new byte[b.length];
    Cipher cipher = null;

    // The 32-byte key is split so that bytes 0 to 15 are the cipher key and bytes 16 to 31 are the
    // IV.
    byte[] IV = new byte[16];
    byte[] keyBytes = new byte[16];
    System.arraycopy(key, 0, keyBytes, 0, 16);
    System.arraycopy(key, 16, IV, 0, 16);
    try
    {
      cipher = Cipher.getInstance(strings[6]);
      SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, strings[2]);
      IvParameterSpec IVPS = new IvParameterSpec(IV);
      cipher.init(1, skeySpec, IVPS);
      content = cipher.doFinal(b);
    }
    catch (Exception e)
    {
      // On failure, the message is printed and a zero-filled array of b's length is returned.
      System.out.println(new StringBuffer().append(strings[18]).append(e.getMessage()).toString());
    }

    return content;
  }

  private byte[] decryptFileKey(byte[] b, byte[] inK)
  {
    if ((b == null) || (b.length <= 0))
    {
      throw new MergerException(strings[7]);
    }
    if ((inK == null) || (inK.length <= 0))
    {
      throw new MergerException(strings[8]);
    }

    byte[] content = new byte[b.length];
    Cipher cipher = null;
    // The IV array is used as allocated, with no bytes copied in.
    byte[] IV = new byte[16];
    try
    {
      cipher = Cipher.getInstance(strings[6]);
      SecretKeySpec skeySpec = new SecretKeySpec(inK, strings[2]);
      IvParameterSpec IVPS = new IvParameterSpec(IV);
      cipher.init(2, skeySpec, IVPS);
      content = cipher.doFinal(b);
    }
    catch (Exception e)
    {
      // On failure, both messages are printed and a zero-filled array of b's length is returned.
      System.out.println(strings[5]);
      System.out.println(new StringBuffer().append(strings[9]).append(e.getMessage()).toString());
    }

    return content;
  }

  private byte[] passwordBytes(String inPassword)
  {
    byte[] pwd = (byte[])null;
    try
    {
      pwd = new String(inPassword.getBytes(), strings[1]).getBytes();
    }
    catch (Exception e)
    {
      System.out.println(new StringBuffer().append(strings[0]).append(e.getMessage()).toString());
    }
    // Longer encodings are cut to 127 bytes; for example, a 200-byte encoding keeps its first 127
    // bytes.
    int length = pwd.length > 127 ? 127 : pwd.length;
    byte[] subBA = new byte[length];
    System.arraycopy(pwd, 0, subBA, 0, length);
    return subBA;
  }

  PasswordSecurityHandler(DictionaryObject inEncrypt, String inUserPassword)
  {
    DictionaryEntry entry = inEncrypt.getFirstEntry();
    int tracing = PdfDocument.tracing;

    PdfString U = null;
    PdfString O = null;
    PdfString UE = null;
    PdfString OE = null;

    NumberToken R = null;
    NumberToken Length = null;

    while (entry != null)
    {
      // Each key number selects the field that receives the entry's value. When tracing is zero,
      // every case stops after its own assignment.
      switch (entry.getKey().getNumber())
      {
      case 211216860:
        Length = (NumberToken)entry.getValue();
        if (tracing == 0)
          break;
      case 18:
        R = (NumberToken)entry.getValue();
        if (tracing == 0)
          break;
      case 15:
        O = (PdfString)entry.getValue();
        if (tracing == 0)
          break;
      case 21:
        U = (PdfString)entry.getValue();
        if (tracing == 0)
          break;
      case 16:
        Length = (NumberToken)entry.getValue();
        if (tracing == 0)
          break;
      case 965:
        OE = (PdfString)entry.getValue();
        if (tracing == 0)
          break;
      case 1349:
        UE = (PdfString)entry.getValue();
        if (tracing == 0)
          break;
      case 351860972:
        encryptMetadata = ((BooleanObject)entry.getValue()).getValue();
      }
      entry = entry.getNext();
    }

    // Any revision other than 5 or 6 is rejected before any digest is obtained.
    int version = R.getInt();
    if ((version != 5) && (version != 6))
    {
      throw new MergerException(strings[17]);
    }

    MessageDigest inSecondDigest = null;
    MessageDigest inThirdDigest = null;
    MessageDigest inMessageDigest = null;
    try
    {
      // This digest serves both revisions; the second and third digests are fetched only for
      // revision 6.
      inMessageDigest = MessageDigest.getInstance(strings[10]);
    }
    catch (NoSuchAlgorithmException nsae)
    {
      throw new GeneratorException(new StringBuffer().append(strings[12]).append(nsae).toString());
    }

    if (version == 5)
    {
      // The hash of the password and bytes 32 to 39 of U must equal the first 32 bytes of U.
      byte[] K = hashR5(inMessageDigest, passwordBytes(inUserPassword), U.getRawBytes(), O.getRawBytes(), true);

      if (matchesHash(K, U.getRawBytes()))
      {
        byte[] hash = new byte[32];

        // The key-unwrapping hash uses bytes 40 to 47 of U. passwordBytes is called again here and
        // gives the same bytes each time.
        byte[] K2 = new byte[passwordBytes(inUserPassword).length + 8];
        System.arraycopy(passwordBytes(inUserPassword), 0, K2, 0, passwordBytes(inUserPassword).length);
        System.arraycopy(U.getRawBytes(), 40, K2, passwordBytes(inUserPassword).length, 8);
        inMessageDigest.update(K2);
        byte[] fullHash = inMessageDigest.digest();
        System.arraycopy(fullHash, 0, hash, 0, 32);

        fileKey = decryptFileKey(UE.getRawBytes(), hash);
      }
      else
      {
        throw new MergerException(strings[16]);
      }

    }
    else if (version == 6)
    {
      byte[] pwdBytes = passwordBytes(inUserPassword);
      // The input is the password, bytes 32 to 39 of O and bytes 0 to 47 of U. It is hashed with U
      // as the key salt and checked against the first 32 bytes of O.
      byte[] hashInput = buildHashInput(pwdBytes, U.getRawBytes(), O.getRawBytes());
      try
      {
        inSecondDigest = MessageDigest.getInstance(strings[11]);
      }
      catch (NoSuchAlgorithmException nsae)
      {
        throw new GeneratorException(new StringBuffer().append(strings[15]).append(nsae).toString());
      }
      try {
        inThirdDigest = MessageDigest.getInstance(strings[13]);
      }
      catch (NoSuchAlgorithmException nsae)
      {
        throw new GeneratorException(new StringBuffer().append(strings[14]).append(nsae).toString());
      }

      byte[] K = hashR6(inMessageDigest, inSecondDigest, inThirdDigest, pwdBytes, 
        hashInput, U.getRawBytes());

      if (matchesHash(K, O.getRawBytes()))
      {
        // The same layout is used with bytes 40 to 47 of O, and the resulting hash unwraps OE.
        byte[] K2 = new byte[pwdBytes.length + 8 + 48];
        System.arraycopy(pwdBytes, 0, K2, 0, pwdBytes.length);
        System.arraycopy(O.getRawBytes(), 40, K2, pwdBytes.length, 8);
        System.arraycopy(U.getRawBytes(), 0, K2, pwdBytes.length + 8, 48);
        byte[] hash = hashR6(inMessageDigest, inSecondDigest, inThirdDigest, pwdBytes, 
          K2, U.getRawBytes());
        fileKey = decryptFileKey(OE.getRawBytes(), hash);
      }
      else
      {
        throw new MergerException(strings[16]);
      }
    }
  }

  /**
   * Compares only the first 32 bytes, so both arrays need at least that length; both branches give
   * the same result.
   */
  private boolean matchesHash(byte[] b1, byte[] b2)
  {
    if (PdfDocument.tracing != 0)
    {
      for (int i = 0; i < 32; i++)
      {
        if (b1[i] != b2[i]) {
          return false;
        }
      }
      return true;
    }

    for (int i = 0; i < 32; i++)
    {
      if (b1[i] != b2[i]) {
        return false;
      }
    }
    return true;
  }

  private static String xorDecode(char[] cA)
  {
    int l = cA.length;

    // Each char is XORed with one of five values, chosen by its index mod 5; index 7, for example,
    // uses 7 % 5 = 2 and so 115.
    for (int i = 0; l > i; i++)
    {
      int mod = i % 5;
      int fact;
      switch (mod)
      {
      case 0:
        fact = 67;
        break;
      case 1:
        fact = 117;
        break;
      case 2:
        fact = 115;
        break;
      case 3:
        fact = 92;
        break;
      default:
        fact = 66;
      }

      cA[i] = (char)(cA[i] ^ fact);
    }
    String ret = new String(cA).intern();
    return ret;
  }

  private static char[] toCharArray(String aString)
  {
    char[] cA = aString.toCharArray();
    // Only single-char input gets this extra XOR before xorDecode; longer or empty input passes
    // through as is.
    if (cA.length == 1)
    {
      cA[0] = (char)(cA[0] ^ 0x42);
    }
    return cA;
  }

  @Override
  public void setMetadataFlag(boolean inOwnerAuthenticated)
  {
    ownerAuthenticated = inOwnerAuthenticated;
  }

  @Override
  public void transform(byte[] aContent, int offset, int aLength, byte[] aKey)
  {
    if ((aContent != null) && (aContent.length > 0) && (aKey != null) && (aKey.length > 0))
    {
      // Buffers of 16 bytes or less are left untouched, since the first 16 bytes are the IV and
      // nothing would follow them.
      if ((aLength <= 0) || (aLength <= 16))
        return;
      Cipher cipher = null;
      byte[] b1 = new byte[aLength - 16];
      byte[] b = new byte[aLength];

      byte[] iV = new byte[16];
      System.arraycopy(aContent, offset, iV, 0, 16);
      try
      {
        cipher = Cipher.getInstance(strings[3]);
        SecretKeySpec skeySpec = new SecretKeySpec(aKey, strings[2]);
        IvParameterSpec IVPS = new IvParameterSpec(iV);
        // The ciphertext is everything after the IV, so aLength 48 gives 32 ciphertext bytes.
        System.arraycopy(aContent, offset + 16, b1, 0, aLength - 16);
        cipher.init(2, skeySpec, IVPS);
        b1 = cipher.doFinal(b1);
        // The plaintext is written from offset, and the rest of the aLength range is zero-filled
        // from b. If 32 bytes decrypt to 20, the next 28 bytes become zero. On an exception,
        // aContent stays unchanged, because the copy back comes after doFinal.
        System.arraycopy(b1, 0, b, 0, b1.length);
        System.arraycopy(b, 0, aContent, offset, aLength);
      }
      catch (Exception e)
      {
        System.out.println(new StringBuffer().append(strings[4]).append(e.getMessage()).toString());
      }
    }
  }

  @Override
  public byte[] computeObjectKey(int aObjectNumber, int aGenerationNumber)
  {
    return fileKey;
  }

  @Override
  public boolean isIdentity()
  {
    return ownerAuthenticated;
  }

  @Override
  public boolean getEncryptMetadata()
  {
    return encryptMetadata;
  }
}
