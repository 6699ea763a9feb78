/*
 * Builds a stream object from a parsed dictionary by first reading the Length, Filter and
 * DecodeParms entries and the external-file marker. It then cuts the stream's bytes out of the
 * object's data, using the declared length when it checks out and a search for "endstream" when it
 * does not, and decrypts them unless the stream is a cross-reference stream. Decoding happens only
 * when first asked for, running the filters in order, and the result is cached. The stream is
 * written back either as stored, with a recomputed Length, or decoded and then deflated again.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.io.DocumentWriter;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * A stream object of an existing PDF document: its dictionary, its raw data (decrypted when the
 * document is encrypted) and the data decoded through the stream's filters.
 */
public class FilteredStream extends DictionaryObject {
    /**
     * The bytes between "stream" and "endstream", after decryption; draw writes them and
     * getDecodedBytes starts from them.
     */
    private byte[] rawData;
    /**
     * Cache for getDecodedBytes; null until its first call.
     */
    private byte[] decoded = null;
    /**
     * Either a single name or an array of names; null when the stream has no filter.
     */
    private PdfObject filter = null;
    private PdfObject decodeParms = null;
    private boolean external = false;

    /**
     * The entries are read before the data because readRawData needs the declared length and
     * decoding needs the filters.
     */
    FilteredStream(DictionaryObject dictionary, ResourceSource source) {
        super(dictionary);
        int length = -1;
        for (DictionaryEntry entry = getFirstEntry(); entry != null; entry = entry.getNext()) {
            switch (entry.getKey().getNumber()) {
                case 211216860: // Length
                    PdfObject value = entry.getValue().resolve(source);
                    if (value instanceof NumberToken) {
                        length = ((NumberToken) value).getInt();
                    }
                    break;
                case 111594775: // Filter
                    filter = entry.getValue().resolve(source);
                    break;
                case 567551866: // DecodeParms
                    decodeParms = entry.getValue().resolve(source);
                    break;
                default:
                    if (entry.getKey().getName().equals("F")) {
                        external = true;
                    }
                    break;
            }
        }
        // Decryption comes after the data is cut out so that only the stream bytes reach the
        // decryptor; a cross-reference stream is left as read.
        rawData = readRawData(length);
        BaseDecryptor decryptor = getDocument();
        if (decryptor != null && decryptor.isEncrypted() && !isXrefStream()) {
            decryptor.decrypt(rawData, 0, rawData.length);
        }
    }

    /**
     * The arrays are shared, not copied, so the copy and the source see the same raw and decoded
     * bytes.
     */
    protected FilteredStream(FilteredStream stream) {
        super(stream);
        rawData = stream.rawData;
        decoded = stream.decoded;
        filter = stream.filter;
        decodeParms = stream.decodeParms;
        external = stream.external;
    }

    // Cross-reference streams are not encrypted.
    private boolean isXrefStream() {
        for (DictionaryEntry entry = getFirstEntry(); entry != null; entry = entry.getNext()) {
            // The first entry under this key whose value is a name decides the answer.
            if (entry.getKey().getNumber() == 5479461 && entry.getValue() instanceof NameObject) {
                return ((NameObject) entry.getValue()).getName().equals("XRef");
            }
        }
        return false;
    }

    // The data starts after the "stream" keyword and its end of line.
    private byte[] readRawData(int length) {
        byte[] data = getData();
        // getValueLength() plus 6 skips the six letters of "stream"; the optional CR and LF after
        // it are skipped next.
        int start = getValueLength() + 6;
        if (start < data.length && data[start] == 13) {
            start++;
        }
        if (start < data.length && data[start] == 10) {
            start++;
        }
        // The declared length is trusted only when it is present, fits in the data and lands just
        // before the end keyword; otherwise the end is searched for.
        if (length < 0 || start + length > data.length || !endsAt(data, start + length)) {
            length = findEnd(data, start) - start;
        }
        // If start lies past the data, the computed length is negative and is clamped to an empty
        // array.
        byte[] result = new byte[Math.max(length, 0)];
        System.arraycopy(data, start, result, 0, result.length);
        return result;
    }

    private static boolean endsAt(byte[] data, int position) {
        while (position < data.length && (data[position] == 10 || data[position] == 13 || data[position] == 32)) {
            position++;
        }
        // A quick check that needs room for the nine letters of "endstream" but compares only its
        // first and fourth letters.
        return position + 9 <= data.length && data[position] == 'e' && data[position + 3] == 's';
    }

    private static int findEnd(byte[] data, int start) {
        byte[] key = {'e', 'n', 'd', 's', 't', 'r', 'e', 'a', 'm'};
        for (int i = start; i + key.length <= data.length; i++) {
            int k = 0;
            while (k < key.length && data[i + k] == key[k]) {
                k++;
            }
            if (k == key.length) {
                int end = i;
                // A LF, a CR or a CRLF before the keyword is the end-of-line marker and is not
                // part of the data.
                if (end > start && data[end - 1] == 10) {
                    end--;
                }
                if (end > start && data[end - 1] == 13) {
                    end--;
                }
                return end;
            }
        }
        // Without an end keyword the data runs to the end of the object's bytes.
        return data.length;
    }

    private String filterName(int index) {
        // A single filter name counts as index 0; an item that is not a name gives null.
        PdfObject name = filter instanceof ArrayObject ? ((ArrayObject) filter).getItem(index) : filter;
        return name instanceof NameObject ? ((NameObject) name).getName() : null;
    }

    private int filterCount() {
        if (filter instanceof ArrayObject) {
            return ((ArrayObject) filter).getItemCount();
        }
        return filter instanceof NameObject ? 1 : 0;
    }

    private DictionaryObject parms(int index) {
        // A single dictionary serves every filter index, and an array is matched to the filters by
        // position.
        PdfObject parms = decodeParms instanceof ArrayObject ? ((ArrayObject) decodeParms).getItem(index) : decodeParms;
        return parms instanceof DictionaryObject ? (DictionaryObject) parms : null;
    }

    private boolean hasFilter(String name1, String name2) {
        for (int i = 0; i < filterCount(); i++) {
            String name = filterName(i);
            if (name != null && (name.equals(name1) || name.equals(name2))) {
                return true;
            }
        }
        return false;
    }

    /** Returns whether the stream's data lies in an external file. */
    public boolean isEmbedded() {
        return external;
    }

    public boolean isDctEncoded() {
        return hasFilter("DCTDecode", "DCT");
    }

    public boolean isAscii85() {
        return hasFilter("ASCII85Decode", "A85");
    }

    public boolean isFlate() {
        return hasFilter("FlateDecode", "Fl");
    }

    /** Returns the stream's data as it is stored (decrypted). */
    public byte[] getRawBytes() {
        return rawData;
    }

    /** Returns the stream's data decoded through its filters; image filters are left in place. */
    public byte[] getDecodedBytes() {
        // Filters run in the order of the array: [/ASCII85Decode /FlateDecode] first decodes
        // ASCII85 and then inflates.
        if (decoded == null) {
            byte[] data = rawData;
            for (int i = 0; i < filterCount(); i++) {
                String name = filterName(i);
                if (name == null) {
                    break;
                }
                if (name.equals("FlateDecode") || name.equals("Fl")) {
                    data = predict(inflate(data), parms(i));
                } else if (name.equals("ASCIIHexDecode") || name.equals("AHx")) {
                    data = asciiHex(data);
                } else if (name.equals("ASCII85Decode") || name.equals("A85")) {
                    data = ascii85(data);
                } else if (name.equals("LZWDecode") || name.equals("LZW")) {
                    data = predict(lzw(data, parms(i)), parms(i));
                } else if (name.equals("RunLengthDecode") || name.equals("RL")) {
                    data = runLength(data);
                } else if (!name.equals("Crypt")) {
                    break;
                }
            }
            decoded = data;
        }
        return decoded;
    }

    private static int intParm(DictionaryObject parms, String key, int defaultValue) {
        if (parms != null) {
            for (DictionaryEntry entry = parms.getFirstEntry(); entry != null; entry = entry.getNext()) {
                // Only a direct number counts; the first entry with the key wins and any other
                // value gives the default.
                if (entry.getKey().getName().equals(key) && entry.getValue() instanceof NumberToken) {
                    return ((NumberToken) entry.getValue()).getInt();
                }
            }
        }
        return defaultValue;
    }

    private static byte[] inflate(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 3 + 16);
        byte[] chunk = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(chunk);
                // Stops when nothing more comes out and the inflater wants more input or a preset
                // dictionary, so truncated data cannot loop forever.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(chunk, 0, n);
            }
        } catch (DataFormatException e) {
            // a damaged stream keeps the data inflated up to the damage
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    // Undoes the TIFF (2) and PNG (10 and above) predictors.
    private static byte[] predict(byte[] data, DictionaryObject parms) {
        int predictor = intParm(parms, "Predictor", 1);
        // Predictor 1, or an absent one, means the data is used as it is.
        if (predictor < 2) {
            return data;
        }
        int colors = intParm(parms, "Colors", 1);
        int bits = intParm(parms, "BitsPerComponent", 8);
        int columns = intParm(parms, "Columns", 1);
        // For Colors 3, BitsPerComponent 8 and Columns 10, bpp is 3 and rowLength is 30.
        int bpp = Math.max(1, (colors * bits + 7) / 8);
        int rowLength = (colors * bits * columns + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        if (predictor == 2) {
            byte[] row = new byte[rowLength];
            for (int pos = 0; pos + rowLength <= data.length; pos += rowLength) {
                System.arraycopy(data, pos, row, 0, rowLength);
                // The TIFF differences are undone only for 8-bit components; other depths are
                // copied row by row as they are.
                if (bits == 8) {
                    for (int i = bpp; i < rowLength; i++) {
                        row[i] += row[i - bpp];
                    }
                }
                out.write(row, 0, rowLength);
            }
            return out.toByteArray();
        }
        byte[] previous = new byte[rowLength];
        byte[] row = new byte[rowLength];
        // Each PNG row carries a type byte before its rowLength bytes, and a final partial row is
        // dropped.
        for (int pos = 0; pos + rowLength + 1 <= data.length; pos += rowLength + 1) {
            int type = data[pos];
            System.arraycopy(data, pos + 1, row, 0, rowLength);
            for (int i = 0; i < rowLength; i++) {
                int left = i >= bpp ? row[i - bpp] & 0xff : 0;
                // The row above starts as zeros, so Up and Paeth on the first row add nothing from
                // above.
                int up = previous[i] & 0xff;
                int upLeft = i >= bpp ? previous[i - bpp] & 0xff : 0;
                switch (type) {
                    case 1:
                        row[i] += left;
                        break;
                    case 2:
                        row[i] += up;
                        break;
                    case 3:
                        row[i] += (left + up) / 2;
                        break;
                    case 4:
                        int p = left + up - upLeft;
                        int pa = Math.abs(p - left);
                        int pb = Math.abs(p - up);
                        int pc = Math.abs(p - upLeft);
                        // Ties go to left, then up, then upper-left; the addition wraps modulo 256
                        // in the byte.
                        row[i] += (pa <= pb && pa <= pc) ? left : (pb <= pc ? up : upLeft);
                        break;
                    default:
                        break;
                }
            }
            out.write(row, 0, rowLength);
            // The buffers are swapped so that the row just decoded serves as the row above for the
            // next one.
            byte[] swap = previous;
            previous = row;
            row = swap;
        }
        return out.toByteArray();
    }

    private static int hexValue(int c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }
        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }
        return -1;
    }

    private static byte[] asciiHex(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 1);
        int high = -1;
        // Decoding stops at '>', the end marker, and anything that is not a hex digit is skipped.
        for (int i = 0; i < data.length && data[i] != '>'; i++) {
            int value = hexValue(data[i]);
            if (value < 0) {
                continue;
            }
            if (high < 0) {
                high = value;
            } else {
                out.write(high * 16 + value);
                high = -1;
            }
        }
        // An odd last digit counts as followed by 0, so "A" gives 0xA0.
        if (high >= 0) {
            out.write(high * 16);
        }
        return out.toByteArray();
    }

    private static byte[] ascii85(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        long tuple = 0;
        int count = 0;
        for (int i = 0; i < data.length; i++) {
            int c = data[i] & 0xff;
            // A '~' begins the "~>" end marker.
            if (c == '~') {
                break;
            }
            if (c <= 32) {
                continue;
            }
            // A 'z' stands for four zero bytes, but only at the start of a group.
            if (c == 'z' && count == 0) {
                out.write(0);
                out.write(0);
                out.write(0);
                out.write(0);
                continue;
            }
            // Five base-85 digits, each 33 below its character, form a 32-bit value that is
            // written as four big-endian bytes.
            tuple = tuple * 85 + (c - 33);
            if (++count == 5) {
                for (int k = 3; k >= 0; k--) {
                    out.write((int) (tuple >> (8 * k)) & 0xff);
                }
                tuple = 0;
                count = 0;
            }
        }
        // A final group of n digits, with n from 2 to 4, is padded with the top digit 84 and gives
        // n - 1 bytes; a lone digit gives nothing.
        if (count > 1) {
            for (int k = count; k < 5; k++) {
                tuple = tuple * 85 + 84;
            }
            for (int k = 3; k > 4 - count; k--) {
                out.write((int) (tuple >> (8 * k)) & 0xff);
            }
        }
        return out.toByteArray();
    }

    private static byte[] lzw(byte[] data, DictionaryObject parms) {
        int early = intParm(parms, "EarlyChange", 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
        byte[][] table = new byte[4096][];
        for (int i = 0; i < 256; i++) {
            table[i] = new byte[]{(byte) i};
        }
        // Codes 256 and 257 are the clear and end markers, so new entries start at 258.
        int next = 258;
        int width = 9;
        byte[] previous = null;
        long buffer = 0;
        int bitCount = 0;
        for (int i = 0; i < data.length; i++) {
            buffer = (buffer << 8) | (data[i] & 0xff);
            bitCount += 8;
            while (bitCount >= width) {
                // Codes are read most significant bit first at the current width, from 9 to 12
                // bits.
                int code = (int) (buffer >> (bitCount - width)) & ((1 << width) - 1);
                bitCount -= width;
                if (code == 256) {
                    next = 258;
                    width = 9;
                    previous = null;
                    continue;
                }
                if (code == 257) {
                    return out.toByteArray();
                }
                byte[] entry;
                if (code < next && table[code] != null) {
                    entry = table[code];
                } else if (previous != null) {
                    entry = new byte[previous.length + 1];
                    System.arraycopy(previous, 0, entry, 0, previous.length);
                    entry[previous.length] = previous[0];
                } else {
                    return out.toByteArray();
                }
                out.write(entry, 0, entry.length);
                if (previous != null && next < 4096) {
                    byte[] added = new byte[previous.length + 1];
                    System.arraycopy(previous, 0, added, 0, previous.length);
                    added[previous.length] = entry[0];
                    table[next++] = added;
                }
                previous = entry;
                // With EarlyChange 1, the default, the width grows to 10 once next reaches 511;
                // with 0 it grows at 512.
                if (next + early >= (1 << width) && width < 12) {
                    width++;
                }
            }
        }
        return out.toByteArray();
    }

    private static byte[] runLength(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
        int i = 0;
        while (i < data.length) {
            int length = data[i++] & 0xff;
            // A length byte of 128 ends the data.
            if (length == 128) {
                break;
            }
            if (length < 128) {
                // 0 to 127 copies the next length + 1 bytes, cut short at the end of the data.
                int count = Math.min(length + 1, data.length - i);
                out.write(data, i, count);
                i += count;
            } else if (i < data.length) {
                // 129 to 255 repeats the next byte 257 - length times, so 0xFE gives three copies.
                for (int k = 0; k < 257 - length; k++) {
                    out.write(data[i]);
                }
                i++;
            }
        }
        return out.toByteArray();
    }

    /** Writes the stream's dictionary with its length, then its data. */
    @Override
    public void draw(DocumentWriter writer) {
        if (isEnabled()) {
            writer.writeDictionaryOpen();
            for (DictionaryEntry entry = getFirstEntry(); entry != null; entry = entry.getNext()) {
                // Any stored Length entry is skipped and rewritten from rawData, so it matches the
                // bytes that follow.
                if (entry.getKey().getNumber() != 211216860) {
                    entry.draw(writer);
                }
            }
            writer.writeName("Length");
            writer.writeNumber(rawData.length);
            writer.writeDictionaryClose();
            writer.writeStream(rawData, rawData.length);
        }
    }

    /** Writes the length and the close of a dictionary whose entries are already written, then the data deflated. */
    public void writeStream(DocumentWriter writer) {
        // The decoded bytes are deflated at the default level, so Length counts the compressed
        // bytes; data left under an image filter keeps that encoding.
        byte[] data = getDecodedBytes();
        byte[] compressed = DocumentWriter.deflate(data, data.length, Deflater.DEFAULT_COMPRESSION);
        writer.writeName("Length");
        writer.writeNumber(compressed.length);
        writer.writeDictionaryClose();
        writer.writeStream(compressed, compressed.length);
    }
}
