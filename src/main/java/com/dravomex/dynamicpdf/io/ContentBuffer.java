/*
 * Collects PDF content in a chain of byte-array blocks and writes numbers and strings as ASCII
 * straight into the current block. The write methods index into `current` without bounds checks,
 * so callers must call ensureSpace first with the most bytes the next writes can produce. When the
 * current block is too full, ensureSpace stores its length, then moves to a reused or newly
 * allocated block. mark records a block, offset and running total that getBytesSinceMark,
 * insertBytes, deflate and resetToMark all measure from. The write overloads copy a block range to
 * an OutputStream, either as is or through an Encrypter.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.GeneratorException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.Deflater;

/**
 * A buffer class optimized for placing bytes, reals, ints, and strings
 */
public class ContentBuffer extends Buffer {

  /**
   * Size of the first block, which the constructor installs as block 0.
   */
  private static final int BLOCK_SIZE = 512;
  /**
   * Each block allocated by ensureSpace is this much larger than the one before: 1024, 1536, 2048,
   * and so on.
   */
  private static final int GROWTH_STEP = 512;

  /**
   * Grows by tripling in ensureSpace; entries past blockIndex can remain after resetToMark and are
   * then reused.
   */
  private byte[][] blocks = new byte[5][];
  /**
   * Used length of each closed block; the current block's length is pos and is stored here only
   * when ensureSpace closes it.
   */
  private int[] blockLengths = new int[5];
  /**
   * Sum of the lengths of the closed blocks before blockIndex; getTotalLength adds pos to it.
   */
  private int totalLength = 0;
  private int blockIndex = 0;
  /**
   * Incremented for each block ensureSpace allocates; when blockIndex is below it, the array
   * already in blocks[blockIndex] is reused.
   */
  private int blockCount = 0;

  // working variables
  private byte[] current = new byte[BLOCK_SIZE];
  /**
   * Next write offset in current.
   */
  private int pos;
  /**
   * Starts at twice BLOCK_SIZE and grows by GROWTH_STEP whenever it is used as an allocation size.
   */
  private int nextBlockSize = (BLOCK_SIZE << 1);

  // saved state
  private int markBlock = 0;
  /**
   * markPos is an offset within blocks[markBlock]; markTotal is the totalLength value when mark
   * was called.
   */
  private int markPos = 0;
  private int markTotal = 0;

  /**
   * Built once at class load; element 0 is the GeneratorException message thrown by writeReal and
   * writeReal2 when a value is out of range.
   */
  private static String[] lookupStrings = {
      decodeChars(stringToChars("")),
      decodeChars(stringToChars(""))};

  /**
   * Class Constructor
   */
  public ContentBuffer() {
    // The first block starts out as the 512-byte working array.
    blocks[0] = current;
  }

  /**
   * XORs each char in place with one of five keys, chosen by index modulo 5, and returns the
   * interned String.
   */
  private static String decodeChars(char[] data) {
    for (int i = 0, len = data.length; len > i; i++) {
      int k;

      switch (i % 5)
      {
        case 0:
          k = 70;
          break;
        case 1:
          k = 30;
          break;
        case 2:
          k = 84;
          break;
        case 3:
          k = 85;
          break;
        default:
          k = 36;
          break;
      }
      data[i] ^= (char) k;
    }
    return new String(data).intern();
  }

  /**
   * A one-char input is XORed with 36 before decodeChars runs; longer inputs pass through
   * unchanged.
   */
  private static char[] stringToChars(String s) {
    char[] data = s.toCharArray();
    if (data.length == 1) {
      data[0] ^= 36;
    }
    return data;
  }

  int getBlockIndex() {
    return blockIndex;
  }

  /**
   * Compresses the bytes between the mark and the current position into dataStream. It returns the
   * number of compressed bytes added, found by reading dataStream.getBytesSinceMark before and
   * after. The Deflater is finished only after the last input segment has been supplied.
   */
  public int deflate(int compressionLevel, ChunkedByteBuffer dataStream) {
    int b=DocumentWriter.flowFlag;
    int size = dataStream.getBytesSinceMark();
    Deflater deflater = new Deflater(compressionLevel);
    // If the mark is in the current block, one contiguous range from markPos to pos is compressed;
    // when the flag is zero, the method returns here.
    if (markBlock == blockIndex) {
      deflater.setInput(blocks[markBlock], markPos, (pos - markPos));
      deflater.finish();
      dataStream.finishDeflate(deflater);
      if (b == 0)
        return dataStream.getBytesSinceMark() - size;
    }

    // If the mark is in an earlier block, the input starts with the rest of that block up to its
    // recorded length.
    deflater.setInput(blocks[markBlock], markPos, blockLengths[markBlock] - markPos);
    dataStream.deflateInto(deflater);
    int i = (markBlock + 1);
    // When the flag is zero, the loop runs only if at least one whole block lies between the mark
    // block and the current one.
    if (b != 0 || i < blockIndex)
    do {
      deflater.setInput(blocks[i], 0, blockLengths[i]);
      dataStream.deflateInto(deflater);
      i++;
    }
    while (i < blockIndex);
    // The current block's length is not yet in blockLengths, so pos marks where its data ends.
    deflater.setInput(blocks[blockIndex], 0, pos);
    deflater.finish();
    dataStream.finishDeflate(deflater);

    return dataStream.getBytesSinceMark() - size;
  }

  /**
   * Writes a byte to the buffer.
   *
   * @param c a byte
   */
  public void writeByte(byte c) {
    // No bounds check; a prior ensureSpace call must have reserved the byte.
    current[pos++] = c;
  }

  /**
   * Writes f with up to three decimals, truncated toward zero, and drops trailing zeros. For 12.5,
   * i is 12500, so k starts at 100000. The loop emits '1' and '2' and leaves 500; then '.' and
   * 500/100 = '5' give "12.5". For 0.5, k is 100, so the loop is skipped and the output is ".5",
   * with no leading zero.
   */
  void writeReal(float f) {
    int b=DocumentWriter.flowFlag;
    int i = (int) (f * (float) 1000);

    if (i < 0) {
      i = -i;
      current[pos++] = (byte) '-';
    }

    boolean flag = false;

    int k;

    // The starting divisor suppresses leading zeros for each magnitude range; |f| at or above
    // 100000 (i of 100000000 or more) throws.
    if (i < 1000 && b == 0) {
      k = 100;
    } else if (i < 10000 && b == 0) {
      k = 1000;
    } else if (i < 1000000 && b == 0) {
      k = 100000;
    } else if (i < 100000000 && b == 0) {
      k = 10000000;
    } else
      throw new GeneratorException(lookupStrings[0]);


    for (; k >= 1000; k /= 10) {
      int j = (i / k);
      if (flag || (j > 0)) {
        current[pos++] = (byte) (j + '0');
        flag = true;
      }
      i -= k * j;
    }

    // Any remainder is at most three fractional digits, emitted one per step until nothing
    // remains, so trailing zeros never appear.
    if (i > 0) {
      current[pos++] = (byte) '.';

      if(b != 0||i>0)
      do {
        int j = (i / k);
        current[pos++] = (byte) (j + '0');
        i -= k * j;
        k /= 10;
        flag = true;
      }
      while (i > 0);
    }

    // Only a value that truncates to zero reaches here with no digits written, and it prints "0".
    if (!flag) {
      current[pos++] = (byte) '0';
    }
  }

  /**
   * Makes sure spaceNeeded bytes fit in current. The check uses >=, so at least one byte beyond
   * the request always stays free.
   */
  public void ensureSpace(int spaceNeeded) {
    int b=DocumentWriter.flowFlag;
    if ((pos + spaceNeeded) >= current.length) {
      // Tripling happens before the next index would pass the end of the array, for example 5
      // slots become 15.
      if ((blockIndex + 1) == blocks.length) {
        byte[][] t1 = new byte[blocks.length * 3][];
        int[] t2 = new int[blocks.length * 3];
        System.arraycopy(blocks, 0, t1, 0, blocks.length);
        System.arraycopy(blockLengths, 0, t2, 0, blockLengths.length);
        blocks = t1;
        blockLengths = t2;
      }
      // Closes the current block and records its used length before moving on.
      totalLength += pos;
      blockLengths[blockIndex++] = pos;

      allocate:
      {
        if (blockIndex < blockCount) {
          // A reused block smaller than the request is replaced by a fresh array of exactly
          // spaceNeeded bytes.
          if (spaceNeeded > blocks[blockIndex].length) {
            current = new byte[spaceNeeded];
            if (b == 0)
              break allocate;
          }
          current = blocks[blockIndex];
          if (b == 0)
            break allocate;
        }
        blockCount++;
        // A new block is the larger of nextBlockSize and spaceNeeded; when the flag is zero,
        // nextBlockSize grows only if it was the size used.
        if (nextBlockSize < spaceNeeded) {
          current = new byte[spaceNeeded];

          if(b != 0)
          {
            current = new byte[nextBlockSize];
            nextBlockSize += GROWTH_STEP;
          }
        } else {
          current = new byte[nextBlockSize];
          nextBlockSize += GROWTH_STEP;
        }
      }
      pos = 0;
      // Stores the chosen array so that later reuse, write and deflate calls find it at this
      // index.
      blocks[blockIndex] = current;
    }
  }

  /**
   * Writes a string to the buffer.
   *
   * @param s a string
   */
  void writeString(String s) {
    try {
      // ISO-8859-1 encodes each char as one byte, and String.getBytes substitutes '?' for chars it
      // cannot map; the caller must reserve space for the byte count.
      byte[] b = s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1.name());
      System.arraycopy(b, 0, current, pos, b.length);
      pos += b.length;
    }
    catch (UnsupportedEncodingException uee) {
      System.err.print(uee);
    }
  }

  /**
   * Writes an array of bytes to the buffer.
   *
   * @param b an array of bytes
   */
  public void writeBytes(byte[] b) {
    System.arraycopy(b, 0, current, pos, b.length);
    pos += b.length;
  }

  /**
   * Writes an array of bytes to the buffer.
   *
   * @param b an array of bytes
   */
  void writeBytesPrefix(byte[] b, int prefixLength) {
    // Copies only the first prefixLength bytes of b.
    System.arraycopy(b, 0, current, pos, prefixLength);
    pos += prefixLength;
  }

  /**
   * Writes an array of bytes to the buffer.
   *
   * @param b an array of bytes
   */
  void writeBytesRange(byte[] b, int offset, int length) {
    System.arraycopy(b, offset, current, pos, length);
    pos += length;
  }

  int getPosition() {
    return pos;
  }

  /**
   * Writes a value in the range 0 to 1 with up to four truncated decimals. When the flag is zero,
   * values of 0 or less become "0" and values of 1 or more become "1". For 0.25, i is 2500, giving
   * '.', then '2', then '5', so ".25".
   */
  void writeFraction(float f) {
    int b=DocumentWriter.flowFlag;
    if (f <= (float) 0) {
      current[pos++] = (byte) '0';
      if(b == 0)
      return;
    }
    if (f >= (float) 1) {
      current[pos++] = (byte) '1';
      if(b == 0)
      return;
    }
    boolean flag = false;
    int i = (int) (f * (float) 10000);
    int j = 1000;

    current[pos++] = (byte) '.';
    if(b != 0||i>0)
    do {
      byte byte0 = (byte) (i / j);
      current[pos++] = (byte) (byte0 + 48);
      flag = true;
      i -= byte0 * j;
      j /= 10;
    }while (i > 0);
    // If no digit was emitted (for example 0.00001, where i is 0), the lone '.' is overwritten.
    if (!flag) {
      // replace the lone '.' with '0'
      pos--;
      current[pos++] = (byte) '0';
    }
  }

  /**
   * Writes a integer to the buffer.
   *
   * @param l an integer
   */
  void writeInt(int l) {
    // Chooses the largest power of ten needed for l and emits digits from the highest place down,
    // skipping leading zeros. For 345, j is 100 and the output is '3', '4', '5'. Values from 10 to
    // 99 keep j at 10; values from 10000 to 999999 start at 100000; larger ones start at 10^9.
    boolean f1=false;
    int j = 10;
    int b=DocumentWriter.flowFlag;
    if (l < 0) {
      l = -l;
      current[pos++] = (byte) '-';
    }

    if (l < 10 && b == 0)
      j = 1;
    else if (l >= 100 || b != 0) {
      if (l < 1000 && b == 0)
        j = 100;
      else if (l < 10000 && b == 0)
        j = 1000;
      else if (l < 1000000) {
        j = 100000;

        if(b != 0) {
          j = 1000000000;
        }
      } else {
        j = 1000000000;
      }
    }
    if(b != 0 || j >= 1)
    do {

      byte k = (byte) (l / j);

      if (f1 || (k > 0)) {
        current[pos++] = (byte) (k + '0');
        f1 = true;
      }

      l -= j * k;
      j /= 10;
    }
    while (j >= 1);

    // Zero produces no digits in the loop, so it is written here as "0".
    if (!f1) {
      current[pos++] = (byte) '0';
    }
  }

  /**
   * Wraps message in parentheses as a PDF literal string, escaping CR as \r and putting a
   * backslash before '(', ')' and '\'. Output can reach twice the input length plus two, which
   * ensureSpace must cover.
   */
  void writeEscapedString(byte message[]) {
    int b=DocumentWriter.flowFlag;
    current[pos++] = (byte) '(';
    int i = 0;
    if (b != 0 || i < message.length)

    do {

      switch (message[i]) {

        case 13: // '\r'
          current[pos++] = (byte) '\\';
          current[pos++] = (byte) 'r';
          // In a do-while, continue jumps to the ++i test, so each escaped byte is written once;
          // when the flag is zero, an empty message yields "()".
          if (b == 0)
            continue;

        case 40: // '('
          current[pos++] = (byte) '\\';
          current[pos++] = message[i];
          if (b == 0)
            continue;

        case 41: // ')'
          current[pos++] = (byte) '\\';
          current[pos++] = message[i];
          if (b == 0)
            continue;

        case 92: // '\\'
          current[pos++] = (byte) '\\';
          current[pos++] = message[i];
          if (b == 0)
            continue;


        default:
          current[pos++] = message[i];
          break;
      }

    } while (++i < message.length);
    current[pos++] = (byte) ')';
  }

  /**
   * Inserts length bytes from originalBuffer at the mark, moving the bytes after it later.
   * markTotal is left unchanged, so getBytesSinceMark grows by length.
   */
  void insertBytes(byte[] originalBuffer, int length) {
    int f1=DocumentWriter.flowFlag;
    if (markBlock == blockIndex) {
      // With room in the current block, the tail is moved in place; System.arraycopy handles the
      // overlapping ranges correctly.
      if (current.length - pos >= length) {
        System.arraycopy(current, markPos, current, markPos + length, pos - markPos);
        System.arraycopy(originalBuffer, 0, current, markPos, length);
        pos += length;
        if (f1 == 0)
          return;
      }
      // Without room, a new array of exactly pos + length bytes replaces the current block.
      byte[] newBuffer = new byte[pos + length];
      System.arraycopy(current, 0, newBuffer, 0, markPos);
      System.arraycopy(originalBuffer, 0, newBuffer, markPos, length);
      System.arraycopy(current, markPos, newBuffer, markPos + length, pos - markPos);
      blocks[blockIndex] = newBuffer;
      current = newBuffer;
      pos += length;
      if (f1 == 0)
        return;
    }
    // When the mark is in an earlier block, only that block is rebuilt larger, and its length and
    // totalLength are adjusted to match.
    byte[] newBuffer2 = new byte[blockLengths[markBlock] + length];
    System.arraycopy(blocks[markBlock], 0, newBuffer2, 0, markPos);
    System.arraycopy(originalBuffer, 0, newBuffer2, markPos, length);
    System.arraycopy(blocks[markBlock], markPos, newBuffer2, markPos + length,
        blockLengths[markBlock] - markPos);
    blocks[markBlock] = newBuffer2;
    blockLengths[markBlock] += length;
    totalLength += length;
  }

  /**
   * Same escaping as writeEscapedString, applied to string from offset up to offset + length.
   */
  void writeEscapedRange(byte[] string, int offset, int length) {
    int b=DocumentWriter.flowFlag;
    int i1 = offset + length;
    current[pos++] = (byte) '(';
    if (b != 0 || offset < i1)
    	do {
      switch (string[offset]) {
        case 13: // '\r'
          current[pos++] = (byte) '\\';
          current[pos++] = (byte) 'r';
          if (b == 0)
            continue;
        case 40: // '('
          current[pos++] = (byte) '\\';
          current[pos++] = string[offset];
          if (b == 0)
            continue;
        case 41: // ')'
          current[pos++] = (byte) '\\';
          current[pos++] = string[offset];
          if (b == 0)
            continue;
        case 92: // '\\'
          current[pos++] = (byte) '\\';
          current[pos++] = string[offset];
          if (b == 0)
            continue;

        default:
          current[pos++] = string[offset];
          continue;
      }
    } while (++offset < i1);
    current[pos++] = (byte) ')';
  }

  int getMarkPosition() {
    return markPos;
  }

  /**
   * Writes a real to the buffer.
   *
   * @param f a real
   */
  public void writeReal2(float f) {

    // Like writeReal, but with two truncated decimals. For 2.5, value is 250 and length starts at
    // 1000, giving '2', then '.', then '5'. Values under 1 print without a leading zero, for
    // example ".75". |f| at or above 1000000 throws.
    int value = (int) (f * (float) 100);
    boolean f1=false;
    int b=DocumentWriter.flowFlag;
    if (value < 0) {
      value = -value;
      current[pos++] = (byte) '-';
    }

    int length = 10;

    if (value < 100 && b == 0) {
      length = 10;
    } else if (value < 10000 && b == 0) {
      length = 1000;
    } else if (value < 1000000 && b == 0) {
      length = 100000;
    } else if (value < 100000000 && b == 0) {
      length = 10000000;
    } else
      throw new GeneratorException(lookupStrings[0]);


    for (; length >= 100; length /= 10) {

      int nextValue = value / length;

      if (f1 || nextValue > 0) {
        current[pos++] = (byte) (nextValue + '0');
        f1 = true;
      }
      value -= length * nextValue;
    }

    if (value > 0) {
      current[pos++] = (byte) '.';

      if(b != 0||(value > 0))
      do {

        int nextValue = value / length;
        current[pos++] = (byte) (nextValue + '0');
        value -= length * nextValue;
        length /= 10;
        f1 = true;
      }while(value > 0);
    }
    if (!f1) {
      current[pos++] = (byte) '0';
    }
  }

  int getMarkBlock() {
    return markBlock;
  }

  int getBytesSinceMark() {
    // The bytes of blocks closed since the mark, plus pos, minus the part of the mark block before
    // markPos. With markTotal 1000, totalLength 1500, markPos 200 and pos 50, the result is 350.
    return (totalLength - markTotal) + pos - markPos;
  }

  int getTotalLength() {
    return totalLength + pos;
  }

  void writeSpace() {
    current[pos++] = (byte) ' ';
  }

  void writeNewline() {
    current[pos++] = (byte) '\n';
  }

  /**
   * Marks the current position in the buffer.
   */
  public void mark() {
    markBlock = blockIndex;
    markPos = pos;
    markTotal = totalLength;
  }

  /**
   * Resets the position pointer to the previously marked position.
   */
  public void resetToMark() {
    // Blocks written after the mark stay in blocks, and ensureSpace can reuse them.
    pos = markPos;
    blockIndex = markBlock;
    current = blocks[blockIndex];
    totalLength = markTotal;
  }

  /**
   * Copies the buffer to the supplied OuputStream
   *
   * @param outputFile   the location to copy to
   * @param startBlock  the starting block
   * @param startOffset the starting offset
   * @param finalBlock  the last block
   * @param endLength   the final length
   */
  @Override
  public void write(OutputStream outputFile, int startBlock, int startOffset, int finalBlock, int endLength) {

    // endLength is the exclusive end offset within finalBlock, not a count from startOffset. Every
    // IOException is rethrown as GeneratorException with its message.
    if (startBlock == finalBlock) {
      try {
        outputFile.write(blocks[startBlock], startOffset, endLength - startOffset);
      } catch (IOException ice) {
          throw new GeneratorException(ice.getMessage());
      }
    } else {
      try {
        outputFile.write(blocks[startBlock], startOffset, blockLengths[startBlock] - startOffset);
      } catch (IOException ice) {
          throw new GeneratorException(ice.getMessage());
      }
      int b=DocumentWriter.flowFlag;
      int i = (startBlock + 1);
      // When the flag is zero, the middle blocks are written in full only if any exist.
      if (b != 0 || i < finalBlock)
        do {
          try {
            outputFile.write(blocks[i], 0, blockLengths[i]);
          } catch (IOException ice) {
              throw new GeneratorException(ice.getMessage());
          }
          i++;
        } while (i < finalBlock);

      try {
        outputFile.write(blocks[finalBlock], 0, endLength);
      } catch (IOException ice) {
          throw new GeneratorException(ice.getMessage());
      }
    }
  }

  /**
   * Copies the buffer to the supplied OuputStream
   *
   * @param outputFile   the location to copy to
   * @param startBlock  the starting block
   * @param startOffset the starting offset
   * @param finalBlock  the last block
   * @param endLength   the final length
   * @param encrypter   the Encrypter to use
   */
  @Override
  public void write(OutputStream outputFile,
                    int startBlock,
                    int startOffset,
                    int finalBlock, int endLength,
                    Encrypter encrypter) {
        int b=DocumentWriter.flowFlag;
    if (startBlock == finalBlock) {
      encrypter.encrypt(outputFile, blocks[startBlock], startOffset, endLength - startOffset);
    } else {
      // This path allocates one array as large as the whole range.
      if ((encrypter instanceof AesEncrypter) ||
          (encrypter instanceof Aes256Encrypter)) {
        // AES data is gathered into one array and encrypted in a single call
        int tempLength = blockLengths[startBlock] - startOffset;
        int i = (startBlock + 1);
        if (b != 0 || i < finalBlock)
          do {
            tempLength += blockLengths[i];
            i++;
          } while (i < finalBlock);

        tempLength += endLength;

        byte[] buf = new byte[tempLength];

        System.arraycopy(blocks[startBlock], startOffset, buf, 0, blockLengths[startBlock] - startOffset);

        int copyOffset = blockLengths[startBlock] - startOffset;

        i = (startBlock + 1);
        if (b != 0 || i < finalBlock)
          do {
            System.arraycopy(blocks[i], 0, buf, copyOffset, blockLengths[i]);
            copyOffset += blockLengths[i];
            i++;
          } while (i < finalBlock);
        System.arraycopy(blocks[finalBlock], 0, buf, copyOffset, endLength);
        encrypter.encrypt(outputFile, buf, 0, tempLength);
        if(b == 0)
        return;
      }
      // Other encrypters receive each block segment in order through separate encrypt calls.
      encrypter.encrypt(outputFile, blocks[startBlock], startOffset, blockLengths[startBlock] - startOffset);

      int i = (startBlock + 1);
      if (b != 0 || i < finalBlock)
        do {
          encrypter.encrypt(outputFile, blocks[i], 0, blockLengths[i]);
          i++;
        } while (i < finalBlock);

      encrypter.encrypt(outputFile, blocks[finalBlock], 0, endLength);
    }
  }
}
