/*
 * Inflates zlib-compressed image data whose scanlines use the PNG filter types 0 to 4, and splits
 * the result into an array of color samples and an array of alpha samples. The six-argument
 * constructor picks one of four in-place decoders from the alpha flag and sample depth. Each
 * decoder inflates one record per row, undoes the filter named by the record's first byte and
 * writes into the data and softMask fields, which getData and getSoftMask return. The 16-bit alpha
 * decoders end by keeping one alpha byte per pixel. decodeRgb16 instead inflates the whole stream
 * at once and unfilters each row through unfilterRow, passing along the previous row and an IntRef
 * read cursor.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.IntRef;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates filtered scanline image data and separates the color samples from
 * the alpha samples.
 */
public class PixelDecoder {
    /**
     * Color samples in the layout of the decoder that ran: one, two, three or six bytes per pixel.
     * Stays null until a decoder has run.
     */
    private byte data[];
    /**
     * Alpha samples, one byte per pixel once a decoder with alpha finishes. The 16-bit decoders
     * hold two bytes per pixel here only while rows are being unfiltered. Stays null if only
     * decodeRgb16 has run.
     */
    private byte softMask[];

    /**
     * Builds an interned string by XORing each char with one of five constants, chosen by its
     * index modulo 5. dst is the same array as src, so the caller's array is changed in place.
     */
    private static String xorDecode(final char[] src) {
        final char[] dst = src;
        for (int i = 0, count = dst.length; i < count; i++) {
            // The nested conditionals pick the key for positions 0, 1, 2 and 3 of each group of
            // five, and the last constant for position 4.
            dst[i] = (char) (dst[i] ^ ((i % 5) == 0 ? 0x56 : (i % 5) == 1 ? 0x1e : (i % 5) == 2 ? 0x6a : ((i % 5) == 3 ? 0x12 : 0x1f)));
        }
        // Interning makes equal decoded strings share one instance.
        return (new String(dst)).intern();
    }

    /**
     * Returns a fresh char array of the string. A string of exactly one char also has that char
     * XORed with 0x1f before it is returned.
     */
    private static final char[] toCharArray(final String src) {
        final char dst[] = src.toCharArray();
        if (dst.length == 1)
            dst[0] = (char) (0x1f ^ dst[0]);
        return dst;
    }

    /**
     * Computed once when the class loads. It is put in front of the inflater's exception text
     * whenever inflation throws DataFormatException.
     */
    private static String errorPrefix = xorDecode(toCharArray(""));

    /**
     * Leaves data and softMask null. decodeRgb16 is the public way to fill data after this
     * constructor.
     */
    public PixelDecoder() {
    }

    /**
     * Inflates the image data and undoes the row filters.
     *
     * @param inform
     *            compressed picture data
     * @param width
     *            number of pixels per row
     * @param height
     *            number of rows in image
     * @param hasAlpha
     *            true for gray with alpha, false for RGB with alpha
     * @param colorType
     *            1 for 8-bit samples, otherwise 16-bit samples
     */
    public PixelDecoder(final byte[] inform, final int width, final int height, final boolean hasAlpha,
            final int colorType) {
        // This flag, read once from LzwDecoder2, only decides whether each branch below returns.
        // When it is false, exactly one decoder runs.
        final boolean zeroPath = LzwDecoder2.debugMode;
        // With alpha, colorType 1 selects 8-bit gray plus alpha, and any other value selects
        // 16-bit gray plus alpha.
        if (hasAlpha) {
            if (colorType == 1) {
                decodeGray(inform, width, height);
                if (zeroPath)
                    ;
                else
                    return;
            }
            decodeGrayAlpha(inform, width, height);
            if (zeroPath)
                ;
            else
                return;
        }
        // Without alpha, colorType 1 selects 8-bit RGB with 8-bit alpha. Any other value falls
        // through to the 16-bit RGB decoder with 16-bit alpha.
        if (colorType == 1) {
            decodeRgbWithAlpha(inform, width, height);
            if (zeroPath)
                ;
            else
                return;
        }
        decodeRgb16WithAlpha16(inform, width, height);
    }

    // paeth predictor: picks the neighbour closest to left + above - upperLeft
    private byte paeth(final byte a, final byte b, final byte c) {
        final int left = toUnsigned(a);
        final int above = toUnsigned(b);
        final int upperLeft = toUnsigned(c);
        // The estimate can go outside 0..255, for example 200 + 200 - 0 = 400, so the distances
        // are computed as plain ints.
        final int estimate = left + above - upperLeft;
        final int distLeft = Math.abs(estimate - left);
        final int distAbove = Math.abs(estimate - above);
        final int distUpperLeft = Math.abs(estimate - upperLeft);
        byte returnValue = a;
        // Left is kept unless some other distance is strictly smaller. Ties between above and
        // upper-left go to above. Example: left 10, above 20, upper-left 15 gives estimate 15 and
        // distances 5, 5 and 0, so upper-left 15 is returned.
        if (distLeft > distAbove || distLeft > distUpperLeft) {
            if (distAbove <= distUpperLeft)
                returnValue = b;
            else
                returnValue = c;
        }
        return returnValue;
    }

    /**
     * Widens a signed byte to 0..255. For example, (byte) 0xF0 is -16 and becomes 240.
     */
    private static int toUnsigned(final byte octet) {
        final int result = octet;
        return result < 0 ? result + 256 : result;
    }

    // rejects dimensions whose sample buffers (one filter byte per row) cannot be held in an array
    private static void checkImageSize(final int width, final int height, final int bytesPerPixel) {
        // width is bounded first so that width * bytesPerPixel + 1 cannot overflow. With 4 bytes
        // per pixel, the largest allowed width is 536870911.
        if (width < 0 || height < 0 || width > (Integer.MAX_VALUE - 1) / bytesPerPixel)
            throw new GeneratorException("Image dimensions are out of range.");
        // rowBytes includes the one filter byte that starts every row record.
        final int rowBytes = width * bytesPerPixel + 1;
        // A height of 0 skips this test and avoids division by zero. Otherwise rowBytes * height
        // must fit in an int. That also bounds every sample array the decoders allocate, since
        // each one is smaller.
        if (height != 0 && rowBytes > Integer.MAX_VALUE / height)
            throw new GeneratorException("Image dimensions are out of range.");
    }

    // 16-bit gray with 16-bit alpha; the soft mask keeps only the high alpha byte
    private void decodeGrayAlpha(final byte[] inform, final int width, final int height) {
        // Each pixel record holds two gray bytes and then two alpha bytes. Gray goes to data and
        // alpha goes to softMask, both at two bytes per pixel.
        final boolean zeroPath = LzwDecoder2.debugMode;
        checkImageSize(width, height, 4);
        // stride is the distance back to the same byte one row up, in both data and softMask,
        // since both hold two bytes per pixel.
        final int stride = width * 2;
        // The row record is the filter byte plus four bytes per pixel.
        final int recordSize = width * 4 + 1;
        data = new byte[width * height * 2];
        // All alpha bytes are kept while unfiltering, because the up, average and Paeth filters on
        // a low byte need the low bytes of neighboring pixels. The array is compacted after the
        // last row.
        softMask = new byte[width * height * 2];
        // One Inflater feeds every row in order, so rows must be read top to bottom.
        final Inflater decompresser = new Inflater();
        decompresser.setInput(inform, 0, inform.length);
        int thisOffset = 0;
        int byteOffset = 0;
        int y = 0;
        // With the flag off, this guard makes the do-while act as a plain while loop. A height of
        // 0 decodes no rows.
        if (zeroPath || y < height) {
            do {
                final byte[] newData = new byte[recordSize];
                try {
                    // inflate writes at most recordSize bytes. If the stream ends early, the rest
                    // of the fresh array stays zero, so a missing row reads as filter 0 with zero
                    // samples.
                    decompresser.inflate(newData, 0, recordSize);
                } catch (final DataFormatException ex) {
                    throw new GeneratorException(errorPrefix + ex);
                }
                // The filter byte is signed. Values 0 to 4 choose a filter, and anything else goes
                // to default.
                switch (newData[0]) {
                // Filter 0 stores bytes unchanged, alternating two gray bytes and two alpha bytes
                // per pixel.
                case 0: {
                    int j = 1;
                    if (zeroPath || j < recordSize) {
                        do {
                            for (int c = 0; c < 2; c++)
                                data[thisOffset++] = newData[j++];
                            for (int c = 0; c < 2; c++)
                                softMask[byteOffset++] = newData[j++];
                        } while (j < recordSize);
                    }
                    break;
                }
                // The sub filter copies the first pixel raw, because it has no left neighbor.
                case 1: {
                    int j = 1;
                    for (int c = 0; c < 2; c++)
                        data[thisOffset++] = newData[j++];
                    for (int c = 0; c < 2; c++)
                        softMask[byteOffset++] = newData[j++];
                    if (zeroPath || j < recordSize) {
                        do {
                            // sum bytes in same scanline at offset apart
                            for (int c = 0; c < 2; c++) {
                                // The byte 2 back in data is the same gray byte of the previous
                                // pixel. The byte cast wraps the sum modulo 256, so 200 + 100
                                // stores 44.
                                data[thisOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(data[thisOffset - 2]));
                                thisOffset++;
                            }
                            for (int c = 0; c < 2; c++) {
                                softMask[byteOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(softMask[byteOffset - 2]));
                                byteOffset++;
                            }
                        } while (j < recordSize);
                    }
                    break;
                }
                // The up filter treats the row above row 0 as zero, so row 0 is copied unchanged.
                case 2: {
                    int j = 1;
                    if (y == 0) {
                        while (j < recordSize) {
                            for (int c = 0; c < 2; c++)
                                data[thisOffset++] = newData[j++];
                            for (int c = 0; c < 2; c++)
                                softMask[byteOffset++] = newData[j++];
                        }
                    } else {
                        while (j < recordSize) {
                            // from previous scanline
                            for (int c = 0; c < 2; c++) {
                                // On later rows, each byte adds the byte stride back, which is the
                                // same sample in the row above.
                                data[thisOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(data[thisOffset - stride]));
                                thisOffset++;
                            }
                            for (int c = 0; c < 2; c++) {
                                softMask[byteOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(softMask[byteOffset - stride]));
                                byteOffset++;
                            }
                        }
                    }
                    break;
                }
                // The average filter treats a missing neighbor as zero. On row 0, the first pixel
                // is raw and later bytes add half the left byte.
                case 3: {
                    int j = 1;
                    if (y == 0) {
                        for (int c = 0; c < 2; c++)
                            data[thisOffset++] = newData[j++];
                        for (int c = 0; c < 2; c++)
                            softMask[byteOffset++] = newData[j++];
                        if (zeroPath || j < recordSize) {
                            do {
                                for (int c = 0; c < 2; c++) {
                                    // Integer division floors. For example, raw 10 with left 7
                                    // gives 10 + 3 = 13.
                                    data[thisOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(data[thisOffset - 2]) / 2);
                                    thisOffset++;
                                }
                                for (int c = 0; c < 2; c++) {
                                    softMask[byteOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(softMask[byteOffset - 2]) / 2);
                                    byteOffset++;
                                }
                            } while (j < recordSize);
                        }
                    } else {
                        // For the first pixel of a later row, the left neighbor counts as zero, so
                        // only half the byte above is added.
                        for (int c = 0; c < 2; c++) {
                            data[thisOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(data[thisOffset - stride]) / 2);
                            thisOffset++;
                        }
                        for (int c = 0; c < 2; c++) {
                            softMask[byteOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(softMask[byteOffset - stride]) / 2);
                            byteOffset++;
                        }
                        if (zeroPath || j < recordSize) {
                            do {
                                // use the average of line above and one to the left
                                for (int c = 0; c < 2; c++) {
                                    // The mean is computed in int before the add, so above 250 and
                                    // left 255 average to 252 without wrapping.
                                    data[thisOffset] = (byte) (toUnsigned(newData[j++])
                                            + (toUnsigned(data[thisOffset - stride]) + toUnsigned(data[thisOffset - 2])) / 2);
                                    thisOffset++;
                                }
                                for (int c = 0; c < 2; c++) {
                                    softMask[byteOffset] = (byte) (toUnsigned(newData[j++])
                                            + (toUnsigned(softMask[byteOffset - stride]) + toUnsigned(softMask[byteOffset - 2])) / 2);
                                    byteOffset++;
                                }
                            } while (j < recordSize);
                        }
                    }
                    break;
                }
                // In the Paeth filter on row 0, paeth(left, 0, 0) always returns left, because the
                // estimate then equals left and its distance is 0.
                case 4: {
                    int j = 1;
                    if (y == 0) {
                        for (int c = 0; c < 2; c++)
                            data[thisOffset++] = newData[j++];
                        for (int c = 0; c < 2; c++)
                            softMask[byteOffset++] = newData[j++];
                        if (zeroPath || j < recordSize) {
                            do {
                                for (int c = 0; c < 2; c++) {
                                    data[thisOffset] = (byte) (toUnsigned(newData[j++])
                                            + toUnsigned(paeth(data[thisOffset - 2], (byte) 0, (byte) 0)));
                                    thisOffset++;
                                }
                                for (int c = 0; c < 2; c++) {
                                    softMask[byteOffset] = (byte) (toUnsigned(newData[j++])
                                            + toUnsigned(paeth(softMask[byteOffset - 2], (byte) 0, (byte) 0)));
                                    byteOffset++;
                                }
                            } while (j < recordSize);
                        }
                    } else {
                        // For the first pixel of a later row, paeth(0, above, 0) returns above.
                        // For above 90, the distances are 90, 0 and 90, so above wins.
                        for (int c = 0; c < 2; c++) {
                            data[thisOffset] = (byte) (toUnsigned(newData[j++])
                                    + toUnsigned(paeth((byte) 0, data[thisOffset - stride], (byte) 0)));
                            thisOffset++;
                        }
                        for (int c = 0; c < 2; c++) {
                            softMask[byteOffset] = (byte) (toUnsigned(newData[j++])
                                    + toUnsigned(paeth((byte) 0, softMask[byteOffset - stride], (byte) 0)));
                            byteOffset++;
                        }
                        if (zeroPath || j < recordSize) {
                            do {
                                for (int c = 0; c < 2; c++) {
                                    // The upper-left byte lies stride + 2 back: the same sample
                                    // one pixel left in the row above.
                                    data[thisOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(paeth(data[thisOffset - 2],
                                            data[thisOffset - stride], data[thisOffset - stride - 2])));
                                    thisOffset++;
                                }
                                for (int c = 0; c < 2; c++) {
                                    softMask[byteOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(paeth(softMask[byteOffset - 2],
                                            softMask[byteOffset - stride], softMask[byteOffset - stride - 2])));
                                    byteOffset++;
                                }
                            } while (j < recordSize);
                        }
                    }
                    break;
                }
                // Any other filter byte writes nothing and leaves both offsets unchanged. The next
                // row's samples therefore land where this row's would have gone.
                default:
                    break;
                }
                // y only selects the row-0 cases above. Where the output goes is tracked by the
                // two offsets.
                y++;
            } while (y < height);
        }
        // Reduces the mask to one byte per pixel by taking the first of each pair. For example,
        // pixel 3's alpha bytes sit at indices 6 and 7, and mask[3] takes index 6.
        final byte[] mask = new byte[width * height];
        int k = 0;
        if (zeroPath || k < mask.length) {
            do {
                mask[k] = softMask[k * 2];
                k++;
            } while (k < mask.length);
        }
        // After this, getSoftMask returns width * height bytes, while data still holds two bytes
        // per pixel.
        softMask = mask;
    }

    /**
     * Reads one filter byte and width * bytesPerPixelAlpha filtered bytes from inform at
     * rowPositionCode.value, and moves that shared cursor past them. Returns a new array with the
     * filter undone. prevRow is the result for the previous row, or null for the first row, where
     * bytes above count as zero. Callers must pass rows in order and reuse one cursor. The left
     * neighbor is bytesPerPixelAlpha bytes back in the interleaved row.
     */
    private byte[] unfilterRow(final byte[] inform, final int y, final int bytesPerPixelAlpha, final byte[] prevRow,
            final int width, final IntRef rowPositionCode) {
        int j = 0;
        final boolean zeroPath = LzwDecoder2.debugMode;
        // The result holds samples only, without the filter byte.
        final byte[] newData = new byte[width * bytesPerPixelAlpha];
        // The post-increment uses up the filter byte before any sample is read. An unknown value
        // reads only that byte and returns an all-zero row.
        switch (inform[rowPositionCode.value++]) {
        case 0:
            if (zeroPath || j < newData.length) {
                do {
                    newData[j] = inform[rowPositionCode.value++];
                    j++;
                } while (j < newData.length);
            }
            break;
        // The sub filter copies the first pixel's bytes (j below bytesPerPixelAlpha) raw. After
        // that, with 6 bytes per pixel, byte 7 adds byte 1.
        case 1:
            if (zeroPath || j < newData.length) {
                do {
                    if (j < bytesPerPixelAlpha) {
                        newData[j] = inform[rowPositionCode.value++];
                        if (zeroPath) {
                            newData[j] = (byte) ((toUnsigned(inform[rowPositionCode.value++])
                                    + toUnsigned(newData[j - bytesPerPixelAlpha])) % 256);
                        }
                    } else {
                        // % 256 brings the 0..510 sum back into byte range. The byte cast alone
                        // would wrap the same way.
                        newData[j] = (byte) ((toUnsigned(inform[rowPositionCode.value++])
                                + toUnsigned(newData[j - bytesPerPixelAlpha])) % 256);
                    }
                    j++;
                } while (j < newData.length);
            }
            break;
        // The up filter on the first row has no prevRow, so bytes are copied unchanged.
        case 2:
            if (zeroPath || j < newData.length) {
                do {
                    if (prevRow == null) {
                        newData[j] = inform[rowPositionCode.value++];
                        if (zeroPath) {
                            newData[j] = (byte) ((toUnsigned(inform[rowPositionCode.value++]) + toUnsigned(prevRow[j])) % 256);
                        }
                    } else {
                        // On later rows, each byte adds the byte at the same index in prevRow.
                        newData[j] = (byte) ((toUnsigned(inform[rowPositionCode.value++]) + toUnsigned(prevRow[j])) % 256);
                    }
                    j++;
                } while (j < newData.length);
            }
            break;
        case 3:
            if (zeroPath || j < newData.length) {
                do {
                    // The labelled block stands in for an else-chain. With the flag off, each
                    // assignment is followed by break pixel, so exactly one formula applies to
                    // each byte.
                    pixel: {
                        // On the first row, bytes after the first pixel add half the left byte,
                        // and the first pixel is copied raw.
                        if (prevRow == null) {
                            if (j >= bytesPerPixelAlpha) {
                                newData[j] = (byte) ((toUnsigned(inform[rowPositionCode.value++])
                                        + toUnsigned(newData[j - bytesPerPixelAlpha]) / 2) % 256);
                                if (!zeroPath)
                                    break pixel;
                            }
                            newData[j] = inform[rowPositionCode.value++];
                            if (!zeroPath)
                                break pixel;
                        }
                        // For the first pixel of a later row, the left byte counts as zero, so
                        // only half of prevRow[j] is added.
                        if (j < bytesPerPixelAlpha) {
                            newData[j] = (byte) ((toUnsigned(inform[rowPositionCode.value++]) + toUnsigned(prevRow[j]) / 2) % 256);
                            if (!zeroPath)
                                break pixel;
                        }
                        // Elsewhere, the floored mean of left and above is added. For example,
                        // left 9 and above 4 add 6.
                        newData[j] = (byte) ((toUnsigned(inform[rowPositionCode.value++])
                                + (toUnsigned(newData[j - bytesPerPixelAlpha]) + toUnsigned(prevRow[j])) / 2) % 256);
                    }
                    j++;
                } while (j < newData.length);
            }
            break;
        // The Paeth filter uses the same labelled-block structure as the average case.
        case 4:
            if (zeroPath || j < newData.length) {
                do {
                    pixel: {
                        // On the first row, Paeth with zero above and upper-left reduces to the
                        // left byte, so left is added directly.
                        if (prevRow == null) {
                            if (j >= bytesPerPixelAlpha) {
                                newData[j] = (byte) ((toUnsigned(inform[rowPositionCode.value++])
                                        + toUnsigned(newData[j - bytesPerPixelAlpha])) % 256);
                                if (!zeroPath)
                                    break pixel;
                            }
                            newData[j] = inform[rowPositionCode.value++];
                            if (!zeroPath)
                                break pixel;
                        }
                        // For the first pixel of a later row, Paeth with zero left and upper-left
                        // reduces to the byte above.
                        if (j < bytesPerPixelAlpha) {
                            newData[j] = (byte) ((toUnsigned(inform[rowPositionCode.value++]) + toUnsigned(prevRow[j])) % 256);
                            if (!zeroPath)
                                break pixel;
                        }
                        // Upper-left is prevRow one pixel back, at j - bytesPerPixelAlpha.
                        newData[j] = (byte) ((toUnsigned(inform[rowPositionCode.value++]) + toUnsigned(
                                paeth(newData[j - bytesPerPixelAlpha], prevRow[j], prevRow[j - bytesPerPixelAlpha]))) % 256);
                    }
                    j++;
                } while (j < newData.length);
            }
            break;
        default:
            break;
        }
        return newData;
    }

    // 8-bit gray with 8-bit alpha
    private void decodeGray(final byte[] inform, final int width, final int height) {
        // This 8-bit path stores one gray byte per pixel in data and one alpha byte per pixel in
        // softMask. Left is therefore 1 back, and the row above is width back, in both arrays.
        final boolean zeroPath = LzwDecoder2.debugMode;
        // Checking two bytes per pixel bounds the record size below and both allocations.
        checkImageSize(width, height, 2);
        // filter byte followed by one gray and one alpha byte per pixel
        final int recordSize = width * 2 + 1;
        data = new byte[width * height];
        softMask = new byte[width * height];
        final Inflater decompresser = new Inflater();
        decompresser.setInput(inform, 0, inform.length);
        int thisOffset = 0;
        int byteOffset = 0;
        int y = 0;
        // With the flag off, a height of 0 skips decoding entirely.
        if (zeroPath || y < height) {
            do {
                final byte[] newData = new byte[recordSize];
                try {
                    // A short stream leaves the rest of the record zero. An inflate failure
                    // becomes a GeneratorException.
                    decompresser.inflate(newData, 0, recordSize);
                } catch (final DataFormatException ex) {
                    throw new GeneratorException(errorPrefix + ex);
                }
                switch (newData[0]) {
                // Filter 0 alternates one gray byte and one alpha byte per pixel.
                case 0: {
                    int j = 1;
                    if (zeroPath || j < recordSize) {
                        do {
                            data[thisOffset++] = newData[j++];
                            softMask[byteOffset++] = newData[j++];
                        } while (j < recordSize);
                    }
                    break;
                }
                case 1: {
                    // The sub filter copies the first pixel raw from indices 1 and 2, and j
                    // resumes at 3.
                    data[thisOffset++] = newData[1];
                    softMask[byteOffset++] = newData[2];
                    int j = 3;
                    if (zeroPath || j < recordSize) {
                        do {
                            // sum bytes in same scanline at offset apart
                            data[thisOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(data[thisOffset - 1]));
                            thisOffset++;
                            softMask[byteOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(softMask[byteOffset - 1]));
                            byteOffset++;
                        } while (j < recordSize);
                    }
                    break;
                }
                // The up filter copies row 0 unchanged, because the row above counts as zero.
                case 2: {
                    int j = 1;
                    if (y == 0) {
                        while (j < recordSize) {
                            data[thisOffset++] = newData[j++];
                            softMask[byteOffset++] = newData[j++];
                        }
                    } else {
                        // Later rows add the byte width back, which is the same channel one row
                        // up.
                        while (j < recordSize) {
                            // from previous scanline
                            data[thisOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(data[thisOffset - width]));
                            softMask[byteOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(softMask[byteOffset - width]));
                            byteOffset++;
                            thisOffset++;
                        }
                    }
                    break;
                }
                // The average filter on row 0 copies the first pixel raw, then adds half the left
                // byte.
                case 3: {
                    if (y == 0) {
                        data[thisOffset++] = newData[1];
                        softMask[byteOffset++] = newData[2];
                        int j = 3;
                        if (zeroPath || j < recordSize) {
                            do {
                                data[thisOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(data[thisOffset - 1]) / 2);
                                thisOffset++;
                                softMask[byteOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(softMask[byteOffset - 1]) / 2);
                                byteOffset++;
                            } while (j < recordSize);
                        }
                    } else {
                        // For the first pixel of a later row, the left neighbor counts as zero, so
                        // only half the byte above is added.
                        data[thisOffset] = (byte) (toUnsigned(newData[1]) + toUnsigned(data[thisOffset - width]) / 2);
                        thisOffset++;
                        softMask[byteOffset] = (byte) (toUnsigned(newData[2]) + toUnsigned(softMask[byteOffset - width]) / 2);
                        byteOffset++;
                        int j = 3;
                        if (zeroPath || j < recordSize) {
                            do {
                                // use the average of line above and one to the left
                                data[thisOffset] = (byte) (toUnsigned(newData[j++])
                                        + (toUnsigned(data[thisOffset - width]) + toUnsigned(data[thisOffset - 1])) / 2);
                                thisOffset++;
                                softMask[byteOffset] = (byte) (toUnsigned(newData[j++])
                                        + (toUnsigned(softMask[byteOffset - width]) + toUnsigned(softMask[byteOffset - 1])) / 2);
                                byteOffset++;
                            } while (j < recordSize);
                        }
                    }
                    break;
                }
                // The Paeth filter on row 0 copies the first pixel raw. paeth(left, 0, 0) then
                // always yields left.
                case 4: {
                    if (y == 0) {
                        data[thisOffset++] = newData[1];
                        softMask[byteOffset++] = newData[2];
                        int j = 3;
                        if (zeroPath || j < recordSize) {
                            do {
                                data[thisOffset] = (byte) (toUnsigned(newData[j++])
                                        + toUnsigned(paeth(data[thisOffset - 1], (byte) 0, (byte) 0)));
                                thisOffset++;
                                softMask[byteOffset] = (byte) (toUnsigned(newData[j++])
                                        + toUnsigned(paeth(softMask[byteOffset - 1], (byte) 0, (byte) 0)));
                                byteOffset++;
                            } while (j < recordSize);
                        }
                    } else {
                        // paeth(0, above, 0) yields above, so the first pixel of a later row adds
                        // the byte above.
                        data[thisOffset] = (byte) (toUnsigned(newData[1])
                                + toUnsigned(paeth((byte) 0, data[thisOffset - width], (byte) 0)));
                        thisOffset++;
                        softMask[byteOffset] = (byte) (toUnsigned(newData[2])
                                + toUnsigned(paeth((byte) 0, softMask[byteOffset - width], (byte) 0)));
                        byteOffset++;
                        int j = 3;
                        if (zeroPath || j < recordSize) {
                            do {
                                // Upper-left is width + 1 back. With left 10, above 20 and
                                // upper-left 10, the estimate is 20 and the distances are 10, 0
                                // and 10, so 20 is added.
                                data[thisOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(paeth(data[thisOffset - 1],
                                        data[thisOffset - width], data[thisOffset - width - 1])));
                                thisOffset++;
                                softMask[byteOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(paeth(softMask[byteOffset - 1],
                                        softMask[byteOffset - width], softMask[byteOffset - width - 1])));
                                byteOffset++;
                            } while (j < recordSize);
                        }
                    }
                    break;
                }
                // An unknown filter byte writes nothing and does not advance either offset.
                default:
                    break;
                }
                y++;
            } while (y < height);
        }
    }

    // 8-bit RGB with 8-bit alpha
    private void decodeRgbWithAlpha(final byte[] inform, final int width, final int height) {
        // Each record pixel holds three color bytes then one alpha byte. data gets three bytes per
        // pixel and softMask gets one, so the two arrays use different row distances.
        final boolean zeroPath = LzwDecoder2.debugMode;
        checkImageSize(width, height, 4);
        // stride is the row distance in data. The mask's row distance is width.
        final int stride = width * 3;
        // The row record is the filter byte plus four bytes per pixel.
        final int recordSize = width * 4 + 1;
        data = new byte[width * height * 3];
        // The mask needs no compaction here, since each alpha sample is a single byte.
        softMask = new byte[width * height];
        final Inflater decompresser = new Inflater();
        decompresser.setInput(inform, 0, inform.length);
        int thisOffset = 0;
        int byteOffset = 0;
        int y = 0;
        // With the flag off, a height of 0 skips the row loop.
        if (zeroPath || y < height) {
            do {
                final byte[] newData = new byte[recordSize];
                try {
                    // Bytes beyond the end of the stream stay zero. A DataFormatException is
                    // rethrown as a GeneratorException.
                    decompresser.inflate(newData, 0, recordSize);
                } catch (final DataFormatException ex) {
                    throw new GeneratorException(errorPrefix + ex);
                }
                // Filter bytes 0 to 4 select none, sub, up, average and Paeth.
                switch (newData[0]) {
                case 0: {
                    int j = 1;
                    if (zeroPath || j < recordSize) {
                        do {
                            for (int c = 0; c < 3; c++)
                                data[thisOffset++] = newData[j++];
                            softMask[byteOffset++] = newData[j++];
                        } while (j < recordSize);
                    }
                    break;
                }
                // The sub filter copies the first pixel's three color bytes and one alpha byte
                // raw.
                case 1: {
                    int j = 1;
                    for (int c = 0; c < 3; c++)
                        data[thisOffset++] = newData[j++];
                    softMask[byteOffset++] = newData[j++];
                    if (zeroPath || j < recordSize) {
                        do {
                            // sum bytes in same scanline at offset apart
                            for (int c = 0; c < 3; c++) {
                                // Color adds the byte 3 back, which is the same channel of the
                                // previous pixel.
                                data[thisOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(data[thisOffset - 3]));
                                thisOffset++;
                            }
                            // Alpha adds the byte 1 back in softMask, because each mask entry is
                            // one pixel.
                            softMask[byteOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(softMask[byteOffset - 1]));
                            byteOffset++;
                        } while (j < recordSize);
                    }
                    break;
                }
                // The up filter copies row 0 unchanged.
                case 2: {
                    int j = 1;
                    if (y == 0) {
                        while (j < recordSize) {
                            for (int c = 0; c < 3; c++)
                                data[thisOffset++] = newData[j++];
                            softMask[byteOffset++] = newData[j++];
                        }
                    } else {
                        while (j < recordSize) {
                            // from previous scanline
                            for (int c = 0; c < 3; c++) {
                                data[thisOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(data[thisOffset - stride]));
                                thisOffset++;
                            }
                            // The alpha row above is width bytes back rather than stride, because
                            // the mask holds one byte per pixel.
                            softMask[byteOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(softMask[byteOffset - width]));
                            byteOffset++;
                        }
                    }
                    break;
                }
                // The average filter on row 0 copies the first pixel raw, then adds half the left
                // byte for each channel.
                case 3: {
                    int j = 1;
                    if (y == 0) {
                        for (int c = 0; c < 3; c++)
                            data[thisOffset++] = newData[j++];
                        softMask[byteOffset++] = newData[j++];
                        if (zeroPath || j < recordSize) {
                            do {
                                for (int c = 0; c < 3; c++) {
                                    data[thisOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(data[thisOffset - 3]) / 2);
                                    thisOffset++;
                                }
                                softMask[byteOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(softMask[byteOffset - 1]) / 2);
                                byteOffset++;
                            } while (j < recordSize);
                        }
                    } else {
                        // For the first pixel of a later row, left counts as zero, so half the
                        // byte above is added: stride back for color, width back for alpha.
                        for (int c = 0; c < 3; c++) {
                            data[thisOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(data[thisOffset - stride]) / 2);
                            thisOffset++;
                        }
                        softMask[byteOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(softMask[byteOffset - width]) / 2);
                        byteOffset++;
                        if (zeroPath || j < recordSize) {
                            do {
                                // use the average of line above and one to the left
                                for (int c = 0; c < 3; c++) {
                                    data[thisOffset] = (byte) (toUnsigned(newData[j++])
                                            + (toUnsigned(data[thisOffset - stride]) + toUnsigned(data[thisOffset - 3])) / 2);
                                    thisOffset++;
                                }
                                // The alpha mean uses width back for above and 1 back for left.
                                softMask[byteOffset] = (byte) (toUnsigned(newData[j++])
                                        + (toUnsigned(softMask[byteOffset - width]) + toUnsigned(softMask[byteOffset - 1])) / 2);
                                byteOffset++;
                            } while (j < recordSize);
                        }
                    }
                    break;
                }
                // The Paeth filter on row 0 copies the first pixel raw. paeth(left, 0, 0) then
                // returns left.
                case 4: {
                    int j = 1;
                    if (y == 0) {
                        for (int c = 0; c < 3; c++)
                            data[thisOffset++] = newData[j++];
                        softMask[byteOffset++] = newData[j++];
                        if (zeroPath || j < recordSize) {
                            do {
                                for (int c = 0; c < 3; c++) {
                                    data[thisOffset] = (byte) (toUnsigned(newData[j++])
                                            + toUnsigned(paeth(data[thisOffset - 3], (byte) 0, (byte) 0)));
                                    thisOffset++;
                                }
                                softMask[byteOffset] = (byte) (toUnsigned(newData[j++])
                                        + toUnsigned(paeth(softMask[byteOffset - 1], (byte) 0, (byte) 0)));
                                byteOffset++;
                            } while (j < recordSize);
                        }
                    } else {
                        // For the first pixel of a later row, paeth(0, above, 0) returns above for
                        // each color channel.
                        for (int c = 0; c < 3; c++) {
                            data[thisOffset] = (byte) (toUnsigned(newData[j++])
                                    + toUnsigned(paeth((byte) 0, data[thisOffset - stride], (byte) 0)));
                            thisOffset++;
                        }
                        // The same reduction applies to alpha, with width as the distance to the
                        // row above.
                        softMask[byteOffset] = (byte) (toUnsigned(newData[j++])
                                + toUnsigned(paeth((byte) 0, softMask[byteOffset - width], (byte) 0)));
                        byteOffset++;
                        if (zeroPath || j < recordSize) {
                            do {
                                for (int c = 0; c < 3; c++) {
                                    // Color upper-left is stride + 3 back: the same channel one
                                    // pixel left in the row above.
                                    data[thisOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(paeth(data[thisOffset - 3],
                                            data[thisOffset - stride], data[thisOffset - stride - 3])));
                                    thisOffset++;
                                }
                                // Alpha upper-left is width + 1 back in the mask.
                                softMask[byteOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(paeth(softMask[byteOffset - 1],
                                        softMask[byteOffset - width], softMask[byteOffset - width - 1])));
                                byteOffset++;
                            } while (j < recordSize);
                        }
                    }
                    break;
                }
                // An unknown filter byte writes nothing and leaves both offsets where they were.
                default:
                    break;
                }
                y++;
            } while (y < height);
        }
    }

    // 16-bit RGB with 16-bit alpha; the soft mask keeps only the high alpha byte
    private void decodeRgb16WithAlpha16(final byte[] inform, final int width, final int height) {
        // Each record pixel holds six color bytes (three 16-bit samples) and then two alpha bytes.
        // The filter math still works byte by byte, so the left distance is 6 in data and 2 in
        // softMask.
        final boolean zeroPath = LzwDecoder2.debugMode;
        checkImageSize(width, height, 8);
        // stride is the row distance in data, at six bytes per pixel.
        final int stride = width * 6;
        // maskStride is the row distance in softMask while it still holds two alpha bytes per
        // pixel.
        final int maskStride = width * 2;
        // The row record is the filter byte plus eight bytes per pixel.
        final int recordSize = width * 8 + 1;
        data = new byte[width * height * 6];
        // Both alpha bytes are kept until every row is unfiltered, because the up, average and
        // Paeth filters need the neighbors' low bytes.
        softMask = new byte[width * height * 2];
        final Inflater decompresser = new Inflater();
        decompresser.setInput(inform, 0, inform.length);
        int thisOffset = 0;
        int byteOffset = 0;
        int y = 0;
        // With the flag off, a height of 0 skips the row loop.
        if (zeroPath || y < height) {
            do {
                final byte[] newData = new byte[recordSize];
                try {
                    // Bytes beyond the end of the stream stay zero. A DataFormatException is
                    // rethrown as a GeneratorException.
                    decompresser.inflate(newData, 0, recordSize);
                } catch (final DataFormatException ex) {
                    throw new GeneratorException(errorPrefix + ex);
                }
                switch (newData[0]) {
                // Filter 0 copies six color bytes and then two alpha bytes for each pixel.
                case 0: {
                    int j = 1;
                    if (zeroPath || j < recordSize) {
                        do {
                            for (int c = 0; c < 6; c++)
                                data[thisOffset++] = newData[j++];
                            for (int c = 0; c < 2; c++)
                                softMask[byteOffset++] = newData[j++];
                        } while (j < recordSize);
                    }
                    break;
                }
                // The sub filter copies the first pixel's eight bytes raw, because it has no left
                // neighbor.
                case 1: {
                    int j = 1;
                    for (int c = 0; c < 6; c++)
                        data[thisOffset++] = newData[j++];
                    for (int c = 0; c < 2; c++)
                        softMask[byteOffset++] = newData[j++];
                    if (zeroPath || j < recordSize) {
                        do {
                            // sum bytes in same scanline at offset apart
                            for (int c = 0; c < 6; c++) {
                                // Color adds the byte 6 back, which is the same byte of the
                                // previous pixel. The byte cast wraps the sum modulo 256.
                                data[thisOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(data[thisOffset - 6]));
                                thisOffset++;
                            }
                            for (int c = 0; c < 2; c++) {
                                softMask[byteOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(softMask[byteOffset - 2]));
                                byteOffset++;
                            }
                        } while (j < recordSize);
                    }
                    break;
                }
                // The up filter copies row 0 unchanged, because the row above counts as zero.
                case 2: {
                    int j = 1;
                    if (y == 0) {
                        while (j < recordSize) {
                            for (int c = 0; c < 6; c++)
                                data[thisOffset++] = newData[j++];
                            for (int c = 0; c < 2; c++)
                                softMask[byteOffset++] = newData[j++];
                        }
                    } else {
                        while (j < recordSize) {
                            // from previous scanline
                            for (int c = 0; c < 6; c++) {
                                data[thisOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(data[thisOffset - stride]));
                                thisOffset++;
                            }
                            for (int c = 0; c < 2; c++) {
                                // Alpha adds the byte maskStride back, which is the same alpha
                                // byte one row up.
                                softMask[byteOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(softMask[byteOffset - maskStride]));
                                byteOffset++;
                            }
                        }
                    }
                    break;
                }
                // The average filter on row 0 copies the first pixel raw, then adds half the byte
                // 6 back for color and 2 back for alpha.
                case 3: {
                    int j = 1;
                    if (y == 0) {
                        for (int c = 0; c < 6; c++)
                            data[thisOffset++] = newData[j++];
                        for (int c = 0; c < 2; c++)
                            softMask[byteOffset++] = newData[j++];
                        if (zeroPath || j < recordSize) {
                            do {
                                for (int c = 0; c < 6; c++) {
                                    data[thisOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(data[thisOffset - 6]) / 2);
                                    thisOffset++;
                                }
                                for (int c = 0; c < 2; c++) {
                                    softMask[byteOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(softMask[byteOffset - 2]) / 2);
                                    byteOffset++;
                                }
                            } while (j < recordSize);
                        }
                    } else {
                        // For the first pixel of a later row, left counts as zero, so half the
                        // byte above is added.
                        for (int c = 0; c < 6; c++) {
                            data[thisOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(data[thisOffset - stride]) / 2);
                            thisOffset++;
                        }
                        for (int c = 0; c < 2; c++) {
                            softMask[byteOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(softMask[byteOffset - maskStride]) / 2);
                            byteOffset++;
                        }
                        if (zeroPath || j < recordSize) {
                            do {
                                // use the average of line above and one to the left
                                for (int c = 0; c < 6; c++) {
                                    data[thisOffset] = (byte) (toUnsigned(newData[j++])
                                            + (toUnsigned(data[thisOffset - stride]) + toUnsigned(data[thisOffset - 6])) / 2);
                                    thisOffset++;
                                }
                                for (int c = 0; c < 2; c++) {
                                    // The alpha mean of above and left is computed in int before
                                    // the add, so it cannot wrap.
                                    softMask[byteOffset] = (byte) (toUnsigned(newData[j++])
                                            + (toUnsigned(softMask[byteOffset - maskStride]) + toUnsigned(softMask[byteOffset - 2])) / 2);
                                    byteOffset++;
                                }
                            } while (j < recordSize);
                        }
                    }
                    break;
                }
                // The Paeth filter on row 0 copies the first pixel raw. paeth(left, 0, 0) then
                // returns left.
                case 4: {
                    int j = 1;
                    if (y == 0) {
                        for (int c = 0; c < 6; c++)
                            data[thisOffset++] = newData[j++];
                        for (int c = 0; c < 2; c++)
                            softMask[byteOffset++] = newData[j++];
                        if (zeroPath || j < recordSize) {
                            do {
                                for (int c = 0; c < 6; c++) {
                                    data[thisOffset] = (byte) (toUnsigned(newData[j++])
                                            + toUnsigned(paeth(data[thisOffset - 6], (byte) 0, (byte) 0)));
                                    thisOffset++;
                                }
                                for (int c = 0; c < 2; c++) {
                                    softMask[byteOffset] = (byte) (toUnsigned(newData[j++])
                                            + toUnsigned(paeth(softMask[byteOffset - 2], (byte) 0, (byte) 0)));
                                    byteOffset++;
                                }
                            } while (j < recordSize);
                        }
                    } else {
                        // For the first pixel of a later row, paeth(0, above, 0) returns the byte
                        // above.
                        for (int c = 0; c < 6; c++) {
                            data[thisOffset] = (byte) (toUnsigned(newData[j++])
                                    + toUnsigned(paeth((byte) 0, data[thisOffset - stride], (byte) 0)));
                            thisOffset++;
                        }
                        for (int c = 0; c < 2; c++) {
                            softMask[byteOffset] = (byte) (toUnsigned(newData[j++])
                                    + toUnsigned(paeth((byte) 0, softMask[byteOffset - maskStride], (byte) 0)));
                            byteOffset++;
                        }
                        if (zeroPath || j < recordSize) {
                            do {
                                for (int c = 0; c < 6; c++) {
                                    // Color upper-left is stride + 6 back, and alpha upper-left is
                                    // maskStride + 2 back.
                                    data[thisOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(paeth(data[thisOffset - 6],
                                            data[thisOffset - stride], data[thisOffset - stride - 6])));
                                    thisOffset++;
                                }
                                for (int c = 0; c < 2; c++) {
                                    softMask[byteOffset] = (byte) (toUnsigned(newData[j++]) + toUnsigned(paeth(softMask[byteOffset - 2],
                                            softMask[byteOffset - maskStride], softMask[byteOffset - maskStride - 2])));
                                    byteOffset++;
                                }
                            } while (j < recordSize);
                        }
                    }
                    break;
                }
                // An unknown filter byte writes nothing and does not advance either offset.
                default:
                    break;
                }
                y++;
            } while (y < height);
        }
        // Keeps the first byte of each alpha pair. Index 2k is pixel k's first alpha byte, so
        // alpha bytes 0xC0 0x10 give 0xC0.
        final byte[] mask = new byte[width * height];
        int k = 0;
        if (zeroPath || k < mask.length) {
            do {
                mask[k] = softMask[k * 2];
                k++;
            } while (k < mask.length);
        }
        // From here on, softMask holds one byte per pixel, while data still holds six.
        softMask = mask;
    }

    /**
     * Inflates and unfilters 16-bit RGB data without alpha.
     *
     * @return the decoded samples, also kept as the data part
     */
    public byte[] decodeRgb16(final byte[] inform, final int width, final int height) {
        // Six bytes per pixel. This check also bounds the inflate buffer, which is height * (width
        // * 6 + 1) bytes.
        checkImageSize(width, height, 6);
        final Inflater decompresser = new Inflater();
        decompresser.setInput(inform);
        // row holds the previous unfiltered row. It starts as null so that unfilterRow treats the
        // first row as having zeros above.
        byte[] row = null;
        // The cursor is shared by every unfilterRow call and moves past each row's filter byte and
        // samples.
        final IntRef rowPositionCode = new IntRef(0);
        // There is one filter byte per row plus the samples. If the stream inflates to less, the
        // tail stays zero.
        final byte[] inflated = new byte[height * width * 6 + height];
        try {
            // A single inflate call fills as much of the buffer as the stream yields. Output
            // beyond the buffer is never read.
            decompresser.inflate(inflated);
        } catch (final DataFormatException ex) {
            throw new GeneratorException(errorPrefix + ex);
        }
        final byte[] output = new byte[width * height * 6];
        int outOffset = 0;
        int y = 0;
        // Rows must be unfiltered in order, because each row needs the previous result and the
        // advanced cursor.
        while (y < height) {
            // Replacing row passes this row's result as prevRow to the next call.
            row = unfilterRow(inflated, y, 6, row, width, rowPositionCode);
            int j = 0;
            // With the flag off, a width of 0 gives an empty row, and the guard skips it.
            if (LzwDecoder2.debugMode || j < row.length) {
                do {
                    // each 16-bit sample is stored high byte first
                    final int red = (row[j] << 8) + toUnsigned(row[j + 1]);
                    final int green = (row[j + 2] << 8) + toUnsigned(row[j + 3]);
                    final int blue = (row[j + 4] << 8) + toUnsigned(row[j + 5]);
                    j += 6;
                    // Writing red >> 8 and then (byte) red restores the same two bytes, since the
                    // low 16 bits are unchanged. For -3925 this writes 0xF0 then 0xAB.
                    output[outOffset++] = (byte) (red >> 8);
                    output[outOffset++] = (byte) red;
                    output[outOffset++] = (byte) (green >> 8);
                    output[outOffset++] = (byte) green;
                    output[outOffset++] = (byte) (blue >> 8);
                    output[outOffset++] = (byte) blue;
                } while (j < row.length);
            }
            y++;
        }
        // Only data is set here. softMask keeps whatever it held, which is null after the
        // no-argument constructor.
        data = output;
        return data;
    }

    /**
     * Decoded color samples.
     *
     * @return decoded color samples
     */
    public byte[] getData() {
        // Returns the field itself, not a copy. It is null until a decoder has filled it.
        return data;
    }

    /**
     * Alpha samples as a separate mask.
     *
     * @return alpha samples
     */
    public byte[] getSoftMask() {
        // Returns the field itself, with one byte per pixel after any alpha decoder. It is null
        // after the no-argument constructor, even once decodeRgb16 has run.
        return softMask;
    }
}
