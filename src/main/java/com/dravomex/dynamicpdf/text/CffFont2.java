/*
 * Parses one CFF font program from a RandomReader and writes it back out, either whole or through
 * FontSubsetWriter. The constructor takes a base offset and a range limit from bytes 8–15 of the
 * caller's buffer, then parseFont reads the header, the four leading indexes and the top dict.
 * Using the top dict's offsets, it then reads the charstrings index, encoding bytes, charset,
 * FDSelect and FDArray, and the private dicts with their local subrs. The order of these steps
 * matters: charset and FDSelect take their glyph count from charStringIndex, and local subrs need
 * the private dict bytes and offsets. All offsets from the font are relative to baseOffset.
 */
package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.IntRef;
import com.dravomex.dynamicpdf.io.RandomReader;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Holds the tables and offsets parsed from one CFF font, so that writeFont can re-emit them
 * directly or give them to FontSubsetWriter.
 */
class CffFont2 {
    /**
     * Strings built by xorDecode when the class loads. Indexes 0, 1, 3 and 4 are the texts of
     * thrown GeneratorExceptions, and 5 and 6 are added to the string builder just before the ROS
     * entry in buildCidTopDict.
     */
    private static String[] messages = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };
    // the CFF header: version 1.0, header size 4, offset size 4
    private static byte[] emptyBytes = {1, 0, 4, 4};
    private String fontName;
    private CffIndex stringIndex;
    private CffIndex topDictIndex;
    private CffIndex nameIndex;
    private int charsetOffset;
    private int encodingOffset;
    private int charStringsOffset;
    private int fdArrayOffset;
    private int fdSelectOffset;
    private CffIndex globalSubrIndex;
    private RangeIndex charset;
    private CmapSubtable fdSelect;
    private CffIndex charStringIndex;
    private CffIndex fdArray;
    /**
     * Raw Private DICT bytes, read by readCharStrings: one array per FDArray font dict for CID
     * fonts, or a single array otherwise. readLocalSubrs scans these for the Subrs operator.
     */
    private byte[][] charStrings;
    /**
     * Parallel to charStrings; a slot stays null when its private dict has no Subrs entry.
     */
    private CffIndex[] localSubrs;
    /**
     * CFF predefines 391 standard strings. A SID below this value names one of them, and a SID at
     * or above it indexes the font's own string index at SID - 391.
     */
    private final int standardStringCount = 391;
    /**
     * Start with one slot for the top dict's Private entry; readCharStrings replaces them with one
     * slot per FDArray entry for CID fonts.
     */
    private int[] privateSizes;
    private int[] privateOffsets;
    private boolean cidFont;
    private byte[] encodingBytes;
    int[] fontBBox;
    /**
     * Start of the CFF data in the reader; every seek adds it to an offset taken from the font.
     */
    private int baseOffset;
    /**
     * Upper bound that checkRange compares offset plus length against.
     */
    private int endOffset;

    CffFont2(
            RandomReader reader,
            byte[] buffer,
            int offset) {
        privateSizes = new int[1];
        privateOffsets = new int[1];
        cidFont = false;
        encodingBytes = null;
        fontBBox = new int[4];

        // Big-endian 32-bit read of bytes 8–11. The first byte needs no mask, because shifting a
        // sign-extended byte left by 24 drops the extended bits; for example, 00 00 01 00 gives
        // 256.
        baseOffset = (((((buffer[offset + 8]) << 24)
                | ((buffer[offset + 9] & 255) << 16)
                | ((buffer[offset + 10] & 255) << 8)
                | (buffer[offset + 11] & 255))));
        endOffset = (((((buffer[offset + 12]) << 24)
                | ((buffer[offset + 13] & 255) << 16)
                | ((buffer[offset + 14] & 255) << 8)
                | (buffer[offset + 15] & 255))));

        // Must come after both offsets are set, since every seek and checkRange in parsing depends
        // on them.
        parseFont(reader);
    }

    /**
     * Builds a one-entry dict index holding only a Private operator (18) whose size and offset
     * operands are both 0. Both use the fixed 5-byte form, so the entry is 11 bytes whatever the
     * values are. writeFont uses it as the FDArray when it subsets a non-CID font.
     */
    private CffIndex buildTopDictIndex(IndexBuilder builder) {
        // build top dict
        ByteArrayOutputStream topDict = new ByteArrayOutputStream();
        CffIndex topDictIndex = new CffIndex();
        topDictIndex.setCount(1);
        topDictIndex.setOffsetSize((byte) 1); // offset size
        // (count + 1) * offset size = 2 * 1 bytes of offset storage.
        topDictIndex.setOffsets(new byte[2]); // offsets
        // CFF index offsets are 1-based, so the entry starts at 0 + 1 = 1; after the 11 bytes are
        // written, the end offset below becomes 12.
        topDictIndex.setOffset(0, topDict.size() + 1);
        // private dict size and offset
        writeInt32(0, topDict);
        writeInt32(0, topDict);
        topDict.write(18);
        topDictIndex.setOffset(topDictIndex.getCount(),
                topDict.size() + 1);
        topDictIndex.setData(topDict.toByteArray());

        return topDictIndex;
    }

    /**
     * Decodes top dict entries one at a time and keeps the offsets and flags that later parsing
     * needs. Each decode advances i past one operator and its operands, and any operator not
     * listed is ignored. A two-byte operator 12 x arrives as 12 * 256 + x, so ROS (12 30) is 3102.
     */
    private void parseTopDict() {
        int len = topDictIndex.getOffset(1);
        CffDictEntry entry = new CffDictEntry();
        int i = 0;
        while (i < len) {
            IntRef offset = new IntRef(i);
            decodeCharString(offset, topDictIndex.getData(), entry);
            i = offset.value;
            switch (entry.getOperator()) {
                case 5: // FontBBox
                    fontBBox[0] = entry.getOperands()[0];
                    fontBBox[1] = entry.getOperands()[1];
                    fontBBox[2] = entry.getOperands()[2];
                    fontBBox[3] = entry.getOperands()[3];
                    break;
                case 15: // charset
                    charsetOffset = entry.getOperands()[0];
                    break;
                case 16: // Encoding
                    encodingOffset = entry.getOperands()[0];
                    break;
                case 17: // CharStrings
                    charStringsOffset = entry.getOperands()[0];
                    break;
                case 18: // Private size and offset
                    // The Private operator's operands are the size first, then the offset.
                    privateSizes[0] = entry.getOperands()[0];
                    privateOffsets[0] = entry.getOperands()[1];
                    break;
                case 3102: // ROS, marks a CID font
                    cidFont = true;
                    break;
                case 3108: // FDArray
                    fdArrayOffset = entry.getOperands()[0];
                    break;
                case 3109: // FDSelect
                    fdSelectOffset = entry.getOperands()[0];
                    break;
            }
        }
    }

    /**
     * Writes a CFF dict integer in its 5-byte form: prefix 29, then four big-endian bytes.
     * ByteArrayOutputStream.write keeps only the low 8 bits, so no masking is needed; for example,
     * 392 becomes 1D 00 00 01 88.
     */
    private void writeInt32(int i, ByteArrayOutputStream out) {
        out.write(29);
        out.write(i >> 24);
        out.write(i >> 16);
        out.write(i >> 8);
        out.write(i);
    }

    private void parseFont(RandomReader reader) {

        reader.seek(baseOffset);
        // The header must start with major version 1 and minor 0. The third byte is the header
        // size, so seeking past it lands on the Name INDEX even if the header is longer than 4
        // bytes.
        if (reader.read() == 1 && reader.read() == 0) {

            reader.seek(baseOffset + reader.read());
        } else {
            throw new GeneratorException(messages[3]);
        }

        // These four indexes follow the header back to back in this order, so they are read one
        // after another with no seek between them.
        nameIndex = new CffIndex(reader);
        topDictIndex = new CffIndex(reader);
        stringIndex = new CffIndex(reader);
        globalSubrIndex = new CffIndex(reader);
        // The font name and the top dict values are read only when the top dict index has at least
        // one entry; otherwise every offset stays 0 and the steps below that need one are skipped.
        if (topDictIndex.getCount() > 0) {
            try {
                fontName = new String(nameIndex.getData(), nameIndex.getOffset(0),
                        nameIndex.getOffset(1), "US-ASCII").toString();
            } catch (UnsupportedEncodingException e) {

                throw new GeneratorException(messages[4] + e);

            }
            parseTopDict();

        }
        // Read before readCharset and readFdSelect, which both take their glyph count from this
        // index.
        if (charStringsOffset > 0) {
            reader.seek(baseOffset + charStringsOffset);
            charStringIndex = new CffIndex(reader);
        }

        // The encoding is kept as the raw bytes between the encoding and charset offsets. If
        // charset comes first, the length is negative and checkRange throws. For example, encoding
        // 300 and charset 340 give 40 bytes.
        if ((encodingOffset > 0) && (charsetOffset > 0)) {
            checkRange(encodingOffset, charsetOffset - encodingOffset);
            reader.seek(baseOffset + encodingOffset);
            encodingBytes = new byte[charsetOffset - encodingOffset];
            reader.read(encodingBytes, 0, encodingBytes.length);

        }
        if (charsetOffset > 0) {
            readCharset(reader);

        }
        // FDSelect and FDArray are read only when the top dict had a ROS entry.
        if (cidFont) {
            if (fdSelectOffset > 0) {
                readFdSelect(reader);

            }
            if (fdArrayOffset > 0) {
                reader.seek(baseOffset + fdArrayOffset);
                fdArray = new CffIndex(reader);
            }
        }
        // Must run before readLocalSubrs, which sizes its array from charStrings and seeks using
        // privateOffsets.
        readCharStrings(reader);

        readLocalSubrs(reader);
    }

    /**
     * Copies a string-valued top dict entry. A standard SID is written unchanged; a custom one has
     * its bytes appended to builder and is renumbered to its new position. getCount is read before
     * addBytes for that reason. For example, with SID 395 and two strings already in builder,
     * string index entry 4 is appended and 393 is written.
     */
    private void writeRef(
            IndexBuilder builder,
            ByteArrayOutputStream topDict,
            int ref,
            byte op) {
        if ((ref) >= standardStringCount) {
            ref = ref - standardStringCount;

            writeInt32(builder.getCount() + standardStringCount,
                    topDict);
            topDict.write(op & 255);
            builder.addBytes(stringIndex.getData(), stringIndex.getOffset(ref), stringIndex.getOffset(ref + 1)
                    - stringIndex.getOffset(ref));
            return;
        }
        writeInt32(ref, topDict);
        topDict.write(op & 255);

    }
    private void writeRef(
            IndexBuilder builder,
            ByteArrayOutputStream topDict,
            int ref,
            byte op1,
            byte op2) {
        if ((ref) >= standardStringCount) {
            ref = ref - standardStringCount;

            writeInt32(builder.getCount() + standardStringCount,
                    topDict);
            topDict.write(op1 & 255);
            topDict.write(op2 & 255);
            builder.addBytes(stringIndex.getData(), stringIndex.getOffset(ref), stringIndex.getOffset(ref + 1)
                    - stringIndex.getOffset(ref));
            return;
        }
        writeInt32(ref, topDict);
        topDict.write(op1 & 255);
        topDict.write(op2 & 255);

    }
    /**
     * Decodes one CFF dict entry starting at offset.value: it collects operands until an operator
     * byte and advances offset in place for the caller. The loop runs while getOperator() is
     * negative, so reset must leave it negative. The operand count is kept in a byte and masked
     * with 255 to read it as unsigned.
     */
    static void decodeCharString(
            IntRef offset,
            byte[] data,
            CffDictEntry operand) {

        operand.reset();
        while (operand.getOperator() < 0) {
            boolean done;
            done = false;
            // Bytes 22–27, 31 and 255 match no branch below and are consumed without effect.
            int b0 = 255 & data[offset.value++];
            if (b0 == 29) {
                operand.getOperands()[255
                        & operand.getOperandCount()] =
                        (255 & data[offset.value++]) << 24
                                | (255 & data[offset.value++]) << 16
                                | (255 & data[offset.value++]) << 8
                                | (255 & data[offset.value++]);
                operand.setOperandCount((byte) ((255 & operand.getOperandCount()) + 1));

            }
            // Two-byte operand cast to short so it is signed; for example, FF FE gives -2.
            if (b0 == 28) {
                operand.getOperands()[255
                        & operand.getOperandCount()] =
                        (short) ((255 & data[offset.value++]) << 8
                                | (255 & data[offset.value++]));
                operand.setOperandCount((byte) ((255 & operand.getOperandCount()) + 1));

            }
            // For example, 139 decodes to 0 and 32 decodes to -107.
            if (b0 >= 32 && b0 <= 246) {
                operand.getOperands()[255
                        & operand.getOperandCount()] =
                        b0
                                - 139;
                operand.setOperandCount((byte) ((255 & operand.getOperandCount()) + 1));

            }

            // For example, 247 00 gives 108 and 250 FF gives 3 * 256 + 255 + 108 = 1131.
            if (b0 >= 247 && b0 <= 250) {
                operand.getOperands()[255
                        & operand.getOperandCount()] =
                        (b0 - 247) * 256
                                + (255 & data[offset.value++]) + 108;
                operand.setOperandCount((byte) ((255 & operand.getOperandCount()) + 1));

            }

            // Mirror of the positive range: 251 00 gives -108 and 254 FF gives -1131.
            if (b0 >= 251 && b0 <= 254) {
                operand.getOperands()[255
                        & operand.getOperandCount()] =
                        -(b0 - 251) * 256
                                - (255 & data[offset.value++]) - 108;
                operand.setOperandCount((byte) ((255 & operand.getOperandCount()) + 1));

            }

            if (b0 == 30) {
                // real number: skip nibbles up to the end nibble, store -1 in its place
                while (!done) {
                    int nibbles = ((255 & data[offset.value++]));

                    int nibble1 = ((nibbles >> 4) & 0xf);
                    int nibble2 = (nibbles & 0xf);

                    CffFont2.isOperator(nibble1);
                    done = CffFont2.isOperator(nibble2);

                }
                // The real's value is not kept; -1 takes its slot so later operands keep their
                // positions.
                operand.getOperands()[255 & operand.getOperandCount()] = -1;

                operand.setOperandCount((byte) ((255 & operand.getOperandCount()) + 1));

            }

            // Bytes 0–21 are operators and end the loop. Escape byte 12 combines with the next
            // byte, so 12 36 (FDArray) becomes 3108.
            if (b0 <= 21) {

                if (b0 != 12) {
                    operand.setOperator(b0);
                } else {
                    // two byte operator
                    operand.setOperator(b0 << 8 | (255 & data[offset.value++]));
                }

            }
        }

    }
    /**
     * Classifies a real-number nibble: 0–12 and 14 return false, while 13, the end nibble 15 and
     * any value outside 0–15 return true.
     */
    private static boolean isOperator(int b) {

        switch (b) {
            case 14:

            case 10:

            case 11:

            case 12:
                return false;

            case 15:

                return true;
            default:
                if (b < 0 || b > 9) {

                    return true;
                }
        }
        return false;

    }
    /**
     * Turns the non-CID top dict into a CID-keyed one. It writes ROS using SIDs 391 and 392 with
     * supplement 0, then FDArray and FDSelect with 5-byte zero placeholders. Next it copies the
     * remaining original entries, renumbering string operands through writeRef. Encoding and the
     * 12 x operators that this method writes itself, or that are CID-specific, are dropped so that
     * they are not repeated.
     */
    private CffIndex buildCidTopDict(IndexBuilder builder) {
        ByteArrayOutputStream topDict = new ByteArrayOutputStream();
        builder.addString(messages[5]);
        builder.addString(messages[6]);
        // ROS
        writeInt32(391, topDict);
        writeInt32(391 + 1, topDict);
        writeInt32(0, topDict);
        topDict.write(12);
        topDict.write(30);
        // FDArray
        writeInt32(0, topDict);
        topDict.write(12);
        topDict.write(36);

        // FDSelect
        writeInt32(0, topDict);
        topDict.write(12);
        topDict.write(37);

        // copy the remaining entries of the original top dict
        int len = topDictIndex.getOffset(1);
        CffDictEntry entry = new CffDictEntry();
        int i = 0;
        while (i < len) {
            IntRef offset = new IntRef(i);
            decodeCharString(offset, topDictIndex.getData(), entry);
            switch (entry.getOperator()) {
                case 0: // version
                    this.writeRef(builder, topDict, entry.getOperands()[0], (byte) 0);
                    break;
                case 1: // Notice
                    this.writeRef(builder, topDict, entry.getOperands()[0], (byte) 1);
                    break;
                case 2: // FullName
                    this.writeRef(builder, topDict, entry.getOperands()[0], (byte) 2);
                    break;
                case 3: // FamilyName
                    this.writeRef(builder, topDict, entry.getOperands()[0], (byte) 3);
                    break;
                case 4: // Weight
                    this.writeRef(builder, topDict, entry.getOperands()[0], (byte) 4);
                    break;
                case 3072: // Copyright
                    this.writeRef(builder, topDict, entry.getOperands()[0], (byte) 12, (byte) 0);
                    break;
                case 16:
                case 3093:
                case 3102:
                case 3103:
                case 3104:
                case 3105:
                case 3106:
                case 3107:
                case 3108:
                case 3109:
                case 3110: {
                    break;
                }
                default:
                    topDict.write(topDictIndex.getData(), i, offset.value - i);
                    break;
            }
            i = offset.value;

        }

        CffIndex cidTopDictIndex;
        cidTopDictIndex = new CffIndex();
        cidTopDictIndex.setCount(1); // count
        // Chooses the smallest offset size that fits the dict's 1-based end offset; for example, a
        // 300-byte dict needs 2 bytes.
        if (topDict.size() < 255) { // offset size 1 byte
            cidTopDictIndex.setOffsetSize((byte) 1);

        } else if (topDict.size() < 65535) {
            cidTopDictIndex.setOffsetSize((byte) 2); // offset size 2 bytes

        } else if (topDict.size() < 1048575) {
            cidTopDictIndex.setOffsetSize((byte) 3); // offset size 3 bytes

        } else {
            cidTopDictIndex.setCount(4);

        }
        // Offsets

        cidTopDictIndex.setOffsets(new byte[(1 + cidTopDictIndex.getCount())
                * (255 & cidTopDictIndex.getOffsetSize())]);
        // The single entry spans 1-based offsets 1 to size + 1.
        cidTopDictIndex.setOffset(0, 1);
        cidTopDictIndex.setOffset(1, topDict.size() + 1);
        cidTopDictIndex.setData(topDict.toByteArray());
        return cidTopDictIndex;
    }

    /**
     * For each private dict, finds the Subrs operator (19). Its operand is relative to the start
     * of that private dict, so the seek adds privateOffsets[i] to baseOffset. Slots without
     * private dict bytes are skipped.
     */
    private void readLocalSubrs(RandomReader reader) {
        localSubrs = new CffIndex[charStrings.length];
        CffDictEntry entry = new CffDictEntry();

        for (int i = 0; i < charStrings.length; i++) {
            if (charStrings[i] != null) {

                int len = charStrings[i].length;

                IntRef offset = new IntRef(0);
                while (offset.value < len) {
                    CffFont2.decodeCharString(offset, charStrings[i], entry);

                    switch (entry.getOperator()) {
                        case 19:// subrs
                            reader.seek(baseOffset + privateOffsets[i]
                                    + entry.getOperands()[0]);
                            localSubrs[i] = new CffIndex(reader);
                            break;
                    }

                }

            }
        }
    }

    /**
     * For CID fonts, scans each FDArray font dict for its Private entry and reads that many bytes.
     * Otherwise it reads the single private dict named by the top dict, but only when both its
     * size and offset are positive. checkRange runs before each allocation, so an out-of-range
     * size throws before any buffer is created.
     */
    private void readCharStrings(RandomReader reader) {
        if (cidFont) {
            charStrings = new byte[fdArray.getCount()][];
            privateOffsets = new int[fdArray.getCount()];
            privateSizes = new int[fdArray.getCount()];

            CffDictEntry entry = new CffDictEntry();
            for (int i = 0; i < fdArray.getCount(); i++) {

                int end = fdArray.getOffset(i + 1);

                IntRef offset = new IntRef(fdArray.getOffset(i));
                while (offset.value < end) {
                    CffFont2.decodeCharString(offset,
                            fdArray.getData(), entry);

                    switch (entry.getOperator()) {
                        case 18:// private offset/size
                            privateOffsets[i] = entry.getOperands()[1];
                            privateSizes[i] = entry.getOperands()[0];
                            checkRange(privateOffsets[i], privateSizes[i]);
                            charStrings[i] = new byte[privateSizes[i]];
                            reader.seek(baseOffset + privateOffsets[i]);
                            reader.read(charStrings[i], 0, privateSizes[i]);

                            break;
                    }

                }

            }
        } else if ((privateSizes[0] > 0) && (privateOffsets[0] > 0)) {
            checkRange(privateOffsets[0], privateSizes[0]);
            charStrings = new byte[1][];
            charStrings[0] = new byte[privateSizes[0]];
            reader.seek(baseOffset + privateOffsets[0]);
            reader.read(charStrings[0], 0, privateSizes[0]);

        }
    }

    /**
     * Returns the shared static header array itself.
     */
    static byte[] getEmptyBytes() {
        return emptyBytes;
    }

    /**
     * Sums in long so that a large offset plus length cannot wrap to a negative int and pass the
     * check.
     */
    private void checkRange(int offset, int length) {
        if (offset < 0 || length < 0 || (long) offset + length > endOffset) {
            throw new GeneratorException(messages[3]);
        }
    }

    /**
     * Format 3 stores its range count in the language field, followed by ranges of a 16-bit first
     * glyph and a one-byte font dict index, and keeps the trailing sentinel glyph in extra. Format
     * 0 stores one font dict index per glyph. Any other format throws.
     */
    private void readFdSelect(RandomReader reader) {
        reader.seek(baseOffset + fdSelectOffset);
        byte fdSelectFormat = (byte) reader.read();
        fdSelect = new CmapSubtable(fdSelectFormat);
        int i;
        switch (fdSelectFormat) {
            case 3: {
                fdSelect.setLanguage((reader.read() << 8)
                        | reader.read());
                fdSelect.setSegments(new CmapEntry[fdSelect.getLanguage()]);
                i = 0;
                while (i < fdSelect.getLanguage()) {
                    fdSelect.getSegments()[i] = new CmapEntry(
                            (reader.read()
                                    << 8)
                                    | reader.read(),
                            (byte) reader.read());
                    i++;
                }
                fdSelect.setExtra((reader.read() << 8)
                        | reader.read());
            }
            break;
            case 0: {
                fdSelect.setGlyphIdArray(new byte[charStringIndex.getCount()]);
                i = 0;
                while (i < charStringIndex.getCount()) {
                    fdSelect.getGlyphIdArray()[i] = ((byte) reader.read());
                    i++;
                }
            }
            break;

            default:
                throw new GeneratorException(messages[1]);
        }
    }

    /**
     * A charset lists every glyph except glyph 0, hence count - 1. In formats 1 and 2, each range
     * is a 16-bit first value plus a left count (one byte in format 1, two in format 2) and covers
     * left + 1 glyphs. Reading stops once the glyphs are covered or the range count reaches the
     * glyph count. For example, 10 glyphs give rest 9; a left of 4 brings it to 4 and a left of 3
     * brings it to 0. Format 0 has one 16-bit value per glyph.
     */
    private void readCharset(RandomReader reader) {
        reader.seek(baseOffset + charsetOffset);
        byte format = (byte) reader.read();
        int i = 0;
        int rest = charStringIndex.getCount() - 1;
        charset = new RangeIndex(format);

        switch (format) {
            case 2: {
                // Format 2
                if (rest > 0 && charset.getRangeCount() < charStringIndex.getCount()) {
                    do {
                        int type = (reader.read() << 8)
                                | reader.read();
                        int count = (reader.read() << 8)
                                | reader.read();
                        charset.addRange(new CharsetRange(type, count));
                        rest = rest - (count + 1);
                    } while (rest > 0 && charset.getRangeCount() < charStringIndex.getCount());
                }
            }
            break;
            case 1: // Format 1
            {
                if (rest > 0 && charset.getRangeCount() < charStringIndex.getCount()) {
                    do {
                        int type = (reader.read() << 8)
                                | reader.read();
                        int count = reader.read();
                        charset.addRange(new CharsetRange(type, count));
                        rest = rest - (count + 1);
                    } while (rest > 0 && charset.getRangeCount() < charStringIndex.getCount());

                }
            }
            break;
            case 0:
                // Format 0
            {
                charset.setOffsets(new int[charStringIndex.getCount() - 1]);
                i = 0;
                while (i < charset.getOffsets().length) {
                    charset.getOffsets()[i] = (reader.read() << 8)
                            | reader.read();
                    i++;
                }
            }
            break;
            default:
                throw new GeneratorException(
                        messages[0]);
        }
    }

    /**
     * XORs each character in place with a key picked by its position modulo 5, then returns the
     * interned result.
     */
    private static String xorDecode(char[] input) {
        for (int i = 0, n = input.length; n > i; ++i) {
            char c = input[i];
            input[i] = (char) (c ^
                    (i % 5 == 0 ? 8 :
                            i % 5 == 1 ? 112 :
                                    i % 5 == 2 ? 125 :
                                            i % 5 == 3 ? 27 : 105));
        }
        return new String(input).intern();
    }

    /**
     * A one-character input is XORed with 105 before xorDecode applies its own key.
     */
    private static char[] toXorChars(String input) {
            char[] buffer = input.toCharArray();
            if (buffer.length == 1) {
                buffer[0] ^= 105;
            }
            return buffer;
    }

    /**
     * Subsetting a CID font passes the parsed tables straight to FontSubsetWriter. Subsetting a
     * non-CID font first converts it: buildCidTopDict must run before stringIndexBuilder.toIndex()
     * so that the strings it adds are in the index the renumbered SIDs refer to. A one-entry font
     * dict and a format 10 CmapSubtable then stand in for FDArray and FDSelect. Without
     * subsetting, the header and the parsed tables are written out in sequence.
     */
    void writeFont(
            ContentBuffer buffer,
            boolean subset) {
        if (subset) {
            if (this.cidFont) {
                // subset and write cid
                new FontSubsetWriter(buffer, nameIndex, topDictIndex, stringIndex,
                        globalSubrIndex, charset, fdSelect, charStringIndex, fdArray,
                        charStrings, localSubrs).write();
                return;
            } else {

                IndexBuilder stringIndexBuilder = new IndexBuilder(
                        stringIndex.getOffsets().length
                                / stringIndex.getOffsetSize(), stringIndex.getData().length);

                CffIndex cidTopDict = buildCidTopDict(stringIndexBuilder);

                // build top dict index
                CffIndex topDict = buildTopDictIndex(stringIndexBuilder);
                CmapSubtable fdselect = new CmapSubtable((byte) 10);
                // subset and write cid
                FontSubsetWriter writer = new FontSubsetWriter(buffer, nameIndex, cidTopDict,
                        stringIndexBuilder.toIndex(), globalSubrIndex, charset, fdselect,
                        charStringIndex, topDict, charStrings, localSubrs);
                writer.write();
                return;
            }
        }
        // Writes the tables in the order they were parsed, followed by the private dicts and then
        // the local subrs.
        buffer.writeBytes(emptyBytes);
        nameIndex.writeTo(buffer);
        topDictIndex.writeTo(buffer);
        stringIndex.writeTo(buffer);
        globalSubrIndex.writeTo(buffer);
        if (encodingBytes != null) {
            buffer.writeBytes(encodingBytes);
        }
        charset.writeTo(buffer);
        if (fdSelect != null) {
            fdSelect.writeTo(buffer);
        }
        charStringIndex.writeTo(buffer);
        if (fdArray != null) {
            fdArray.writeTo(buffer);
        }
        // Concatenates the bytes of every private dict in font dict order.
        int i = 0, len = charStrings.length;

        while (i < len) {
            int j = 0;
            while (j < charStrings[i].length) {
                buffer.writeByte(charStrings[i][j]);
                j++;
            }
            i = i + 1;

        }


        i = 0;
        while (i < localSubrs.length) {
            if (localSubrs[i] != null) {
                localSubrs[i].writeTo(buffer);
            }
            i++;
        }
    }
    /**
     * True once parseTopDict has seen a ROS operator.
     */
    boolean isCid(){
        return cidFont;
    }
}
