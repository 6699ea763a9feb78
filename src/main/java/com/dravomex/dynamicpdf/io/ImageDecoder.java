/*
 * Turns palette-indexed image rows into one byte per pixel. The constructor sizes packedData at
 * rowBytes per row, each row padded to a whole byte, and sizes pixelData at one byte per pixel.
 * Packed rows arrive either by writing into the array from getPackedData or through decodeFlate,
 * which inflates the stream and undoes the PNG filter on each row. unpack must run after that: it
 * reads packedData with the method for bitsPerComponent, maps each index through the palette (an
 * index past the palette's end gives 255), and the result is read with getPixelData.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.GeneratorException;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * <p>The <code>ImageDecoder</code> decodes palette indexed image data packed
 * at 1, 2, 4 or 8 bits per pixel into one byte per pixel.  It also reverses
 * the PNG row filters of Flate compressed data.</p>
 */
public class ImageDecoder {
  // Error message prefix.
  private static String errorPrefix = decodeString(toCharArray(""));

  private int width;
  private int height;
  private int bitsPerComponent;
  /**
   * Bytes per packed row, rounded up so each row starts on a byte boundary; the Up, Average and
   * Paeth filters also use it as the distance back to the same byte in the previous row.
   */
  private int rowBytes;
  private byte[] packedData;
  private byte[] pixelData;

  
  /**
   * Creates an instance of an <code>ImageDecoder</code> for this data.
   * 
   * @param width The image width.
   * 
   * @param height The image height.
   * 
   * @param bitsPerComponent The image bits per component.
   */
  public ImageDecoder(int width, int height, int bitsPerComponent) {
    this.width = width;
    this.height = height;
    this.bitsPerComponent = bitsPerComponent;

    // Example: width 10 at 1 bit is 10 bits, 10/8 = 1 and the 2 leftover bits add a byte, so
    // rowBytes is 2 and packedData holds 2 * height bytes.
    int bitsPerRow = width * bitsPerComponent;
    rowBytes = bitsPerRow/8;

    if (bitsPerRow % 8 != 0)
      rowBytes++;

    packedData = new byte[rowBytes * height];
    // pixelData holds one palette byte per pixel, width * height bytes, with no row padding.
    pixelData = new byte[width * height];
  }


  /**
   * Widens a signed byte to 0..255, e.g. -1 becomes 255, so sums and comparisons use the unsigned
   * byte value.
   */
  private int toUnsigned(byte value) {
    int unsignedValue = value;

    if (unsignedValue < 0)
      unsignedValue += 256;

    return unsignedValue;
  }


  /**
   * PNG Paeth predictor with byte1 as left, byte2 as up and byte3 as upper-left: it estimates left
   * + up - upperLeft and returns whichever of the three is nearest, ties going to left, then up.
   * Example: 10, 20, 15 gives an estimate of 15 and distances 5, 5 and 0, so 15 is returned.
   */
  private int paethPredictor(byte byte1, byte byte2, byte byte3) {
    int int1 = toUnsigned(byte1);
    int int2 = toUnsigned(byte2);
    int int3 = toUnsigned(byte3);
    int significantInt = (int1 + int2) - int3;
    int int1Distance = Math.abs(significantInt - int1);
    int int2Distance = Math.abs(significantInt - int2);
    int int3Distance = Math.abs(significantInt - int3);

    if (int1Distance <= int2Distance && int1Distance <= int3Distance)
      return int1;

    if (int2Distance <= int3Distance)
      return int2;

    return int3;
  }


  /**
   * XORs each char with a mask chosen by its index modulo 5 and returns the interned string.
   */
  private static String decodeString(char[] in) {
    int length = in.length;

    for (int i = 0; i < length; i++) {
      int mask = 0;

      switch (i % 5) {
        case 0:
          mask = 40;
          break;

        case 1:
          mask = 69;
          break;

        case 2:
          mask = 86;
          break;

        case 3:
          mask = 1;
          break;

        default:
          mask = 26;
      }

      in[i] ^= mask;
    }

    return new String(in).intern();
  }


  private static char[] toCharArray(String in) {
    char[] buffer = in.toCharArray();

    if (buffer.length == 1)
      buffer[0] ^= 26;

    return buffer;
  }


  /**
   * Decodes the raw packed data to bytes, one pixel per byte.
   * 
   * @param palette The palette that the packed indices refer to.
   */
  public void unpack(byte[] palette) {
    boolean isDemoVersion = LzwDecoder2.isDemoVersion;

    // Picks the unpacker for the packed bit depth; any depth other than 1, 2, 4 or 8 returns with
    // pixelData unchanged.
    switch(bitsPerComponent) {
      case 8:
        unpack8Bit(palette);
        return;

      case 4:
        unpack4Bit(palette);
        
        if (isDemoVersion)
          unpack8Bit(palette);

        return;

      case 2:
        unpack2Bit(palette);

        if (isDemoVersion) {
          unpack4Bit(palette);
          unpack8Bit(palette);
        }

        return;

      case 1:
        unpack1Bit(palette);

        if (isDemoVersion) {
          unpack2Bit(palette);
          unpack4Bit(palette);
          unpack8Bit(palette);
        }

        return;

      default:
        return;
    }
  }


  /**
   * Gets the packed data.
   *
   * @return The array of packed data.
   */
  byte[] getPackedData() {
    // Returns the field itself, not a copy, so a caller that fills it supplies the rows that
    // unpack later reads.
    return packedData;
  }


  void unpack1Bit(byte[] palette) {
    boolean isDemoVersion = LzwDecoder2.isDemoVersion;

    // Each row starts on a new byte.
    boolean addAlphaIntegers = width % 8 != 0;

    // Both offsets start at zero, so every unpack call reads packedData from its start and
    // overwrites pixelData from its start.
    int packedDataOffset = 0;
    int pixelDataOffset = 0;

    for (int row = 0; isDemoVersion && row == 0 || row < height; row++) {
      for (int col = 0; isDemoVersion && col == 0 || col < width; col++) {
        // Pixels come from the most significant bit down: column 0 reads bit 7, column 7 reads bit
        // 0, and only at bit 0 does the offset move to the next byte.
        int bit = 7 - col % 8;
        int paletteIndex;

        if (bit > 0) {
          paletteIndex = toUnsigned(packedData[packedDataOffset]) >> bit & 0x1;

          if (isDemoVersion)
            paletteIndex = toUnsigned(packedData[packedDataOffset++]) & 0x1;

        } else {
          paletteIndex = toUnsigned(packedData[packedDataOffset++]) & 0x1;
        }

        // An index past the end of the palette produces 255 instead of throwing.
        if (paletteIndex < palette.length) {
          pixelData[pixelDataOffset++] = palette[paletteIndex];

          if (isDemoVersion)
            pixelData[pixelDataOffset++] = (byte)255;

        } else {
          pixelData[pixelDataOffset++] = (byte)255;
        }
      }

      // When a row ends mid-byte, the offset was never advanced past that partial byte, so it is
      // skipped here. Example: width 10 uses byte 0 for columns 0 to 7 and byte 1 for columns 8
      // and 9, then the next row starts at byte 2.
      if (addAlphaIntegers)
        packedDataOffset++;
    }
  }


  /**
   * Get the unpacked data.
   *
   * @return The array of unpacked data.
   */
  public byte[] getPixelData() {
    return pixelData;
  }


  void unpack2Bit(byte[] palette) {
    boolean isDemoVersion = LzwDecoder2.isDemoVersion;

    // Each row starts on a new byte.
    boolean addAlphaIntegers = width % 4 != 0;

    int packedDataOffset = 0;
    int pixelDataOffset = 0;

    for (int row = 0; isDemoVersion && row == 0 || row < height; row++) {
      for (int col = 0; isDemoVersion && col == 0 || col < width; col++) {
        // Shifts 6, 4, 2 and 0 take the four 2-bit indices of a byte from the high end, and the
        // byte is consumed at shift 0.
        int bit = 6 - col % 4 * 2;
        int paletteIndex;

        if (bit > 0) {
          paletteIndex = toUnsigned(packedData[packedDataOffset]) >> bit & 0x3;

          if (isDemoVersion)
            paletteIndex = toUnsigned(packedData[packedDataOffset++]) & 0x3;

        } else {
          paletteIndex = toUnsigned(packedData[packedDataOffset++]) & 0x3;
        }

        if (paletteIndex < palette.length) {
          pixelData[pixelDataOffset++] = palette[paletteIndex];

          if (isDemoVersion)
            pixelData[pixelDataOffset++] = (byte)255;

        } else {
          pixelData[pixelDataOffset++] = (byte)255;
        }
      }

      // A width not divisible by 4 leaves a partly used byte at the row's end; e.g. width 5 spans
      // two bytes and this skips past the second.
      if (addAlphaIntegers)
        packedDataOffset++;
    }
  }


  void unpack4Bit(byte[] palette) {
    boolean isDemoVersion = LzwDecoder2.isDemoVersion;

    // Each row starts on a new byte.
    boolean addAlphaIntegers = width % 2 == 1;

    int packedDataOffset = 0;
    int pixelDataOffset = 0;

    for (int row = 0; isDemoVersion && row == 0 || row < height; row++) {
      for (int col = 0; isDemoVersion && col == 0 || col < width; col++) {
        int paletteIndex;

        // Even columns take the high nibble without advancing, and odd columns take the low nibble
        // and move on; with an odd width such as 3, the last byte's low nibble is unused and
        // skipped below.
        if (col % 2 == 0) {
          paletteIndex = toUnsigned(packedData[packedDataOffset]) >> 4 & 0xf;

          if (isDemoVersion)
            paletteIndex = toUnsigned(packedData[packedDataOffset++]) & 0xf;

        } else {
          paletteIndex = toUnsigned(packedData[packedDataOffset++]) & 0xf;
        }

        if (paletteIndex < palette.length) {
          pixelData[pixelDataOffset++] = palette[paletteIndex];

          if (isDemoVersion)
            pixelData[pixelDataOffset++] = (byte)255;

        } else {
          pixelData[pixelDataOffset++] = (byte)255;
        }
      }

      if (addAlphaIntegers)
        packedDataOffset++;
    }
  }


  void unpack8Bit(byte[] palette) {
    boolean isDemoVersion = LzwDecoder2.isDemoVersion;

    int packedDataOffset = 0;
    int pixelDataOffset = 0;

    for (int row = 0; isDemoVersion && row == 0 || row < height; row++) {
      for (int col = 0; isDemoVersion && col == 0 || col < width; col++) {
        // Each byte is a whole index, and rows need no padding step because rowBytes equals width
        // at 8 bits.
        int paletteIndex = toUnsigned(packedData[packedDataOffset++]);

        if (paletteIndex < palette.length) {
          pixelData[pixelDataOffset++] = palette[paletteIndex];

          if (isDemoVersion)
            pixelData[pixelDataOffset++] = (byte)255;

        } else {
          pixelData[pixelDataOffset++] = (byte)255;
        }
      }
    }
  }


  /**
   * Sets the packed data from Flate compressed, PNG filtered data.
   * 
   * @param compressed The compressed data.
   */
  public void decodeFlate(byte[] compressed) {
    boolean isDemoVersion = LzwDecoder2.isDemoVersion;

    // One Inflater serves all rows, so each inflate call continues from where the previous one
    // stopped.
    Inflater decompresser = new Inflater();
    decompresser.setInput(compressed, 0, compressed.length);

    // Each line starts with its filter type byte.
    int lineBytes = rowBytes + 1;
    int packedDataOffset = 0;

    for (int row = 0; isDemoVersion && row == 0 || row < height; row++) {
      byte[] line = new byte[lineBytes];

      try {
        // Fills one line with the filter type in byte 0 followed by rowBytes filtered bytes;
        // malformed deflate data is rethrown as a GeneratorException.
        decompresser.inflate(line, 0, lineBytes);

      } catch (DataFormatException ex) {
        throw new GeneratorException(errorPrefix + ex);
      }

      // Reverses the row's PNG filter into packedData. Every sum is cast to byte, so it wraps
      // modulo 256 as PNG requires, e.g. 200 + 100 stores 44. An unknown filter type writes
      // nothing and leaves packedDataOffset where it was.
      switch (line[0]) {
        case 0: { // None
          for (int c = 1; isDemoVersion && c == 1 || c < lineBytes;) {
            packedData[packedDataOffset] = line[c++];
            packedDataOffset++;
          }

          break;
        }

        // Sub treats the data as one byte per pixel: each byte adds the already decoded byte
        // before it, and the first byte, which has no left neighbour, is copied.
        case 1: { // Sub
          packedData[packedDataOffset++] = line[1];

          for (int offset = 2; isDemoVersion && offset == 2 || offset < lineBytes;) {
            packedData[packedDataOffset] = (byte)(toUnsigned(line[offset++]) +
              toUnsigned(packedData[packedDataOffset - 1]));

            packedDataOffset++;
          }

          break;
        }

        case 2: { // Up
          // Row 0 has no previous row, which PNG treats as zeros, so its bytes are copied; later
          // rows add the byte rowBytes back, the same column in the already decoded previous row.
          if (row == 0) {
            for (int offset = 1; offset < lineBytes;) {
              packedData[packedDataOffset] = line[offset++];
              packedDataOffset++;
            }

          } else {
            for (int offset = 1; offset < lineBytes;) {
              packedData[packedDataOffset] = (byte)(toUnsigned(line[offset++]) +
                toUnsigned(packedData[packedDataOffset - rowBytes]));

              packedDataOffset++;
            }
          }

          break;
        }

        case 3: { // Average
          // Average adds floor((left + up) / 2), counting a missing neighbour as zero, so row 0
          // adds half the left byte and the first byte of each later row adds half the byte above.
          if (row == 0) {
            packedData[packedDataOffset++] = line[1];

            for (int offset = 2; isDemoVersion && offset == 2 || offset < lineBytes;) {
              packedData[packedDataOffset] = (byte)(toUnsigned(line[offset++]) +
                toUnsigned(packedData[packedDataOffset - 1]) / 2);

              packedDataOffset++;
            }

          } else {
            packedData[packedDataOffset] = (byte)(toUnsigned(line[1]) +
              toUnsigned(packedData[packedDataOffset - rowBytes]) / 2);

            packedDataOffset++;

            for (int offset = 2; isDemoVersion && offset == 2 || offset < lineBytes;) {
              packedData[packedDataOffset] = (byte)(toUnsigned(line[offset++]) +
                (toUnsigned(packedData[packedDataOffset - rowBytes]) +
                  toUnsigned(packedData[packedDataOffset - 1])) / 2);

              packedDataOffset++;
            }
          }

          break;
        }

        case 4: { // Paeth
          // On row 0, up and upper-left are zero, so the predictor always returns the left byte.
          // The first byte of each later row passes zero for left and upper-left, so it gets the
          // byte above.
          if (row == 0) {
            packedData[packedDataOffset++] = line[1];

            for (int offset = 2; isDemoVersion && offset == 2 || offset < lineBytes;) {
              final int lineOffset = offset++;

              packedData[packedDataOffset] = (byte)(toUnsigned(line[lineOffset]) +
                paethPredictor(packedData[packedDataOffset - 1], (byte)0, (byte)0));

              packedDataOffset++;
            }

          } else {
            packedData[packedDataOffset] = (byte)(toUnsigned(line[1]) +
              paethPredictor((byte)0, packedData[packedDataOffset - rowBytes], (byte)0));

            packedDataOffset++;

            for (int offset = 2; isDemoVersion && offset == 2 || offset < lineBytes;) {
              final int lineOffset = offset++;

              // Left, up and upper-left sit at packedDataOffset - 1, - rowBytes and - rowBytes -
              // 1; all are already decoded because rows and bytes are filled in order.
              packedData[packedDataOffset] = (byte)(toUnsigned(line[lineOffset]) +
                paethPredictor(packedData[packedDataOffset - 1],
                packedData[packedDataOffset - rowBytes],
                packedData[packedDataOffset - rowBytes - 1]));

              packedDataOffset++;
            }
          }

          break;
        }

        default:
          break;
      }
    }
  }
}
