/*
 * Picks and builds the security handler for an encrypted source document from its encryption
 * dictionary, and holds helpers that handler subclasses share. create scans the dictionary for a
 * filter entry and a revision entry, in either order, and passes the revision to createByRevision,
 * which chooses a handler class. For revisions 4 and 5 it first fills three static filter fields
 * through readEncryptDict and then uses readCryptMethod to look up a method name. Those fields are
 * shared static state rewritten on each call, which is why createByRevision is synchronized.
 * Subclasses supply computeObjectKey and may override transform and setMetadataFlag.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.GeneratorException;

import java.io.UnsupportedEncodingException;

public abstract class EncryptionHandler2
{
  /**
   * These three names are filled by readEncryptDict for the dictionary being handled and are read
   * right after by createByRevision; they are shared across all threads.
   */
  private static String encryptVersion;
  private static String stringFilter;
  private static String streamFilter;
  /**
   * Decoded once in the static block, compared with the filter names in createByRevision and
   * returned unchanged by getCryptFilter.
   */
  private static final String cryptFilter;

  /**
   * Error messages and names decoded at class load; each use picks a fixed index.
   */
  private static String[] strings = new String[11];

  /**
   * Each string passes through toCharArray and then xorDecode before it is stored; padding is the
   * fixed 32-byte table that padPassword appends and getPadding returns.
   */
  static
  {
    cryptFilter = xorDecode(toCharArray(""));
    strings[0] = xorDecode(toCharArray(""));
    strings[1] = xorDecode(toCharArray(""));
    strings[2] = xorDecode(toCharArray(""));
    strings[3] = xorDecode(toCharArray(""));
    strings[4] = xorDecode(toCharArray(""));
    strings[5] = xorDecode(toCharArray(""));
    strings[6] = xorDecode(toCharArray(""));
    strings[7] = xorDecode(toCharArray(""));
    strings[8] = xorDecode(toCharArray(""));
    strings[9] = xorDecode(toCharArray(""));
    strings[10] = xorDecode(toCharArray(""));
    padding = new byte[]
    {(byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, (byte) 0x4E, (byte) 0x75, (byte) 0x8A, (byte) 0x41,
     (byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA, (byte) 0x01, (byte) 0x08,
     (byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0, (byte) 0x68, (byte) 0x3E, (byte) 0x80,
     (byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64, (byte) 0x53, (byte) 0x69, (byte) 0x7A};
  }

  /**
   * Package-private, so only classes in this package can extend it.
   */
  EncryptionHandler2()
  {}

  /**
   * The revision is the entry with key number 22; the filter is the entry with key number
   * 111594775, whose name must have number 332400384 or a MergerException is thrown. Whichever of
   * the two appears second triggers createByRevision. For example, if the filter comes first,
   * filterFound is set and the later revision entry returns at once.
   */
  public static EncryptionHandler2 create(
    DictionaryObject encryptDict, String password, PdfString fileID,
    ResourceSource source)
  {
    NumberToken revision = null;
    boolean filterFound = false;

    for (DictionaryEntry entry = encryptDict.getFirstEntry(); entry != null;
      entry = entry.getNext())
    {
      switch (entry.getKey().getNumber())
      {
      case 22:
      {
        revision = (NumberToken)entry.getValue();

        if (filterFound)
        {
          return EncryptionHandler2.createByRevision(
            revision, password, fileID, encryptDict);
        }

        break;
      }
      case 111594775:
      {
        if (((NameObject)entry.getValue()).getNumber() != 332400384)
        {
          throw new MergerException(strings[6]);
        }

        if (revision != null)
        {
          return EncryptionHandler2.createByRevision(
            revision, password, fileID, encryptDict);
        }
        else
        {
          filterFound = true;
        }

        break;
      }
      }
    }

    // Reached when the dictionary lacks the revision entry, the filter entry, or both.
    throw new MergerException(strings[5]);
  }

  /**
   * Revision 1 gives EncryptionHandler and revision 2 gives StandardEncryptionHandler without
   * reading filters; 4 and 5 depend on the filter names; any other value throws MergerException.
   */
  public static synchronized EncryptionHandler2 createByRevision(NumberToken revision,
    String password, PdfString fileID, DictionaryObject encryptDict)
  {
    switch (revision.getInt())
    {
    case 1:
    {
      return new EncryptionHandler(encryptDict, password, fileID);
    }
    case 2:
    {
      return new StandardEncryptionHandler(encryptDict, password, fileID);
    }
    case 4:
    {
      EncryptionHandler2.readEncryptDict(encryptDict);

      // First case: the version name equals the string filter and both equal cryptFilter; the
      // method found under cryptFilter then chooses StandardEncryptionHandler or
      // EncryptionHandler3.
      if (encryptVersion.equals(EncryptionHandler2.stringFilter) &&
        EncryptionHandler2.stringFilter.equals(EncryptionHandler2.cryptFilter))
      {
        // readCryptMethod rescans the dictionary on each call, so the second branch looks the
        // method up again.
        if (EncryptionHandler2.readCryptMethod(
          encryptDict, EncryptionHandler2.cryptFilter).equals(strings[1]))
        {
          return new StandardEncryptionHandler(encryptDict, password, fileID);
        }
        else if (EncryptionHandler2.readCryptMethod(
          encryptDict, EncryptionHandler2.cryptFilter).equals(strings[4]))
        {
          return new EncryptionHandler3(encryptDict, password, fileID);
        }

        throw new MergerException(strings[2]);
      }
      else if ((encryptVersion.equals(EncryptionHandler2.stringFilter) &&
        encryptVersion.equals(strings[3]) &&
        EncryptionHandler2.streamFilter.equals(EncryptionHandler2.cryptFilter)))
      {
        if (EncryptionHandler2.readCryptMethod(
          encryptDict, EncryptionHandler2.streamFilter).equals(strings[4]))
        {
          EncryptionHandler3 e = new EncryptionHandler3(encryptDict, password, fileID);
          // Only this second case turns the metadata flag on.
          e.setMetadataFlag(true);
          return e;
        }

        throw new MergerException(strings[2]);
      }

      throw new MergerException(strings[2]);
    }
    case 5:
    {
      EncryptionHandler2.readEncryptDict(encryptDict);

      // Same two cases as revision 4, but only the method in strings[0] is accepted, and it gives
      // a PasswordSecurityHandler.
      if (encryptVersion.equals(EncryptionHandler2.stringFilter) &&
        EncryptionHandler2.stringFilter.equals(EncryptionHandler2.cryptFilter))
      {
        if (EncryptionHandler2.readCryptMethod(
          encryptDict, EncryptionHandler2.cryptFilter).equals(strings[0]))
        {
          return new PasswordSecurityHandler(encryptDict, password);
        }

        throw new MergerException(strings[2]);
      }
      else if ((encryptVersion.equals(EncryptionHandler2.stringFilter) &&
        encryptVersion.equals(strings[3]) &&
        EncryptionHandler2.streamFilter.equals(EncryptionHandler2.cryptFilter)))
      {
        if (EncryptionHandler2.readCryptMethod(
          encryptDict, EncryptionHandler2.streamFilter).equals(strings[0]))
        {
          PasswordSecurityHandler aes = new PasswordSecurityHandler(encryptDict, password);
          aes.setMetadataFlag(true);
          return aes;
        }

        throw new MergerException(strings[2]);
      }

      throw new MergerException(strings[2]);
    }
    }

    throw new MergerException(strings[2]);
  }

  /**
   * Finds the sub-dictionary whose key name equals strings[8], then the entry named cf inside it,
   * and returns the name held by key number 12685 in that entry's dictionary. Throws
   * MergerException when cf is not found or its dictionary lacks that key.
   */
  private static String readCryptMethod(
    DictionaryObject encryptDict, String cf)
  {
    int trace = PdfDocument.tracing;
    boolean check = trace != 0;
    DictionaryObject d = null;
    DictionaryEntry entry = encryptDict.getFirstEntry();

    while (check || entry != null)
    {
      check = false;

      if (entry.getKey().getName().equals(strings[8]))
      {
        d = (DictionaryObject)entry.getValue();
        break;
      }

      entry = entry.getNext();
    }

    check = trace != 0;
    entry = d.getFirstEntry();

    while (check || entry != null)
    {
      check = false;

      if (entry.getKey().getName().equals(cf))
      {
        check = trace != 0;

        for (entry = ((DictionaryObject)entry.getValue()).getFirstEntry();
          check || entry != null; entry = entry.getNext())
        {
          check = false;

          switch (entry.getKey().getNumber())
          {
          case 12685:
          {
            return ((NameObject)entry.getValue()).getName();
          }
          }
        }

        throw new MergerException(strings[7]);
      }

      entry = entry.getNext();
    }

    throw new MergerException(strings[7]);
  }

  /**
   * Sets the version, string filter and stream filter from the entries with key numbers 5196934,
   * 5196614 and 20870; any field whose entry is absent stays null.
   */
  private static void readEncryptDict(DictionaryObject encryptDict)
  {
    int track = PdfDocument.tracing;
    DictionaryEntry entry = encryptDict.getFirstEntry();
    // Cleared first so names from a previously read dictionary do not carry over.
    encryptVersion = stringFilter = streamFilter = null;

    if (track != 0 || entry != null)
    {
      do
      {
        switch (entry.getKey().getNumber())
        {
        case 5196934:
        {
          encryptVersion = ((NameObject)entry.getValue()).getName();

          if (track == 0)
            break;
        }
        case 5196614:
        {
          stringFilter = ((NameObject)entry.getValue()).getName();

          if (track == 0)
            break;
        }
        case 20870:
        {
          streamFilter = ((NameObject)entry.getValue()).getName();
          break;
        }
        }

        entry = entry.getNext();
      } while (entry != null);
    }
  }

  private static byte[] padding;

  /**
   * Returns the shared array itself, so callers must not write into it.
   */
  static byte[] getPadding()
  { return padding; }

  /**
   * XORs each char in place with a key chosen by its position mod 5: 32, 117, 19, 62, and 100 for
   * position 4. For example, position 7 gives 7 % 5 = 2 and key 19. The result is interned.
   */
  private static String xorDecode(char[] encoded)
  {
    for (int i = 0, length = encoded.length; length > i; i++)
    {
      char c = encoded[i];
      int j = 100;

      switch (i % 5)
      {
      case 0:
      {
        j = 32;
        break;
      }
      case 1:
      {
        j = 117;
        break;
      }
      case 2:
      {
        j = 19;
        break;
      }
      case 3:
      {
        j = 62;
        break;
      }
      }

      encoded[i] = (char)(j ^ c);
    }

    return new String(encoded).intern();
  }

  private static char[] toCharArray(String text)
  {
    char[] a = text.toCharArray();

    // A one-char input is first XORed with 'd', so xorDecode then applies key 32 on top of that;
    // longer inputs pass through unchanged.
    if (a.length == 1)
      a[0] ^= 'd';

    return a;
  }

  /**
   * Derives the key for one object from its object and generation numbers; ObjectDecryptor calls
   * it once per instance and caches the result.
   */
  public abstract byte[] computeObjectKey(int objectNumber, int generation);

  /**
   * No-op by default; ObjectDecryptor calls it for handlers other than StandardEncryptionHandler
   * and EncryptionHandler.
   */
  public void transform(byte[] buffer, int offset, int length, byte[] key)
  {}

  /**
   * Ignored by default; createByRevision passes true only in the stream-filter case.
   */
  public void setMetadataFlag(boolean flag)
  {}

  /**
   * Compares only the first left.length bytes, so right must be at least that long. It returns
   * false at the first mismatch and true for an empty left. For example, left {1,2} and right
   * {1,2,3} match.
   */
  boolean bytesMatch(byte[] left, byte[] right)
  {
    boolean match = false;
    int i = 0;

    if (PdfDocument.tracing == 0 && i >= left.length)
    {
      return true;
    }

    do
    {
      if (left[i] != right[i]) return match;
      i++;
    } while (i < left.length);

    return true;
  }

  /**
   * Builds a fixed 32-byte buffer: ISO-8859-1 bytes of the password, with the rest filled from the
   * start of padding. For example, a 5-byte password fills bytes 0 to 4 and takes padding[0..26]
   * into bytes 5 to 31.
   */
  byte[] padPassword(String password)
  {
    byte[] buffer = new byte[32];
    byte[] encoded;

    try
    {
      // Characters outside ISO-8859-1 have no byte in that charset and are replaced rather than
      // rejected.
      encoded = password.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1.name());
    }
    catch (UnsupportedEncodingException e)
    {
      // Every Java platform must support ISO-8859-1, so this is reached only if that guarantee
      // fails.
      throw new GeneratorException(strings[10] + e);
    }

    // Passwords longer than the buffer are cut to its size.
    int length = Math.min(encoded.length, 32);

    System.arraycopy(encoded, 0, buffer, 0, length);
    // When the password is 32 bytes or longer, length is 32 and zero padding bytes are copied.
    System.arraycopy(EncryptionHandler2.padding, 0, buffer, length, 32 - length);

    return buffer;
  }

  /**
   * isEnabled and isEncrypted both return this value, so a subclass that overrides only
   * isEncrypting changes all three.
   */
  public boolean isEncrypting()
  { return true; }

  public boolean isEnabled()
  { return isEncrypting(); }

  public boolean isEncrypted()
  { return isEncrypting(); }

  public boolean isIdentity()
  { return false; }

  /**
   * The same shared name is returned for every handler instance.
   */
  public String getCryptFilter()
  { return cryptFilter; }

  public boolean getEncryptMetadata()
  { return true; }
}
