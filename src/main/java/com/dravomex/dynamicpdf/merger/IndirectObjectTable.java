package com.dravomex.dynamicpdf.merger;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Internal class that encapsulates a table of PDF indirect objects.
 */

public class IndirectObjectTable {

    /**
     * Strings used by this class
     */
    private static String[] names = {
        decodeChars(toCharArray("")),
        decodeChars(toCharArray("")),
        decodeChars(toCharArray(""))
    };
    /**
     * The objects indexed by their object numbers.
     */
    private PdfObjectSlot[] objects = null;
    private EntryTable xrefTable = new EntryTable();
    private int currentByte = 0;
    private int startXrefOffset = 0;
    private PdfObject rootNode = null;
    private IndirectReference trailer = null;
    private PdfObject pagesNode = null;
    private PdfObject resourcesNode = null;
    private int maxObjectNumber = 0;
    private int entryCount = 0;
    private int minObjectNumber = Integer.MAX_VALUE;
    private ArrayList offsets = new ArrayList();
    private PdfDocument document;

    /**
     * Construct a table object.
     * @param document
     */
    public IndirectObjectTable(PdfDocument document) {
        this.document = document;
    }


    /**
     * return an unsigned byte value.
     */
    private int unsignedByte(byte b) {
        int n = b;
        if (n < 0) {
            n += 0x100;
        }
        return n;
    }

    /**
     * read the startxref value,
     * @return the start Xref value read, 0 if it can't be parsed.
     * @param sourceData the PDF file contents
     */
    private int readStartXref(RandomAccessSource sourceData) {
        int scan;
        int m = 1024;
        if (m > sourceData.length()) {
            m = sourceData.length();
        }
        sourceData.seek(sourceData.length() - m);
        byte[] tail = new byte[m];
        sourceData.read(tail, 0, m);
        int i = m - 1;
        if (PdfObject.skipChecks) {
            i--;
        }
        for (; (unsignedByte(tail[i - 4]) != 37 || unsignedByte(tail[i - 3]) != 37 ||
                    unsignedByte(tail[i - 2]) != 69 || unsignedByte(tail[i - 1]) != 79 ||
                    unsignedByte(tail[i]) != 70) && i > 10; i--) {
            ; // loop
        }
        if (i == 10) {
            throw new MergerException(names[1]);
        }
        i -= 4;
        if (PdfObject.skipChecks) {
            i--;
        }
        for (; (unsignedByte(tail[i - 8]) != 115 || unsignedByte(tail[i - 7]) != 116 ||
                    unsignedByte(tail[i - 6]) != 97 || unsignedByte(tail[i - 5]) != 114 ||
                    unsignedByte(tail[i - 4]) != 116 || unsignedByte(tail[i - 3]) != 120 ||
                    unsignedByte(tail[i - 2]) != 114 || unsignedByte(tail[i - 1]) != 101 ||
                    unsignedByte(tail[i]) != 102) && i > 10; i--) {
            ; // loop
        }
        if (i == 10) {
            throw new MergerException(names[1]);
        }
        i++;
        if (PdfObject.skipChecks) {
            i++;
        }
        for (; unsignedByte(tail[i]) <= 32; i++) {
            ;   // loop
        }
        startXrefOffset = sourceData.getFilePointer() + i - m;
        scan = i;
        if (PdfObject.skipChecks) {
            scan++;
        }
        for (; unsignedByte(tail[scan]) >= 48 && unsignedByte(tail[scan]) <= 57; scan++) {
            ; // loop
        }
        int value = 0;
        try {
            value = Integer.parseInt(new String(tail, i, scan - i, java.nio.charset.StandardCharsets.US_ASCII.name()));
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        offsets.add(new Integer(value));
        return value;
    }

    /**
     * Read the cross-reference section at the byte offset.
     * @param decryptor the decryptor used while parsing
     * @param source the PDF file contents
     * @param xref the byte offset of the section
     */
    private void parseObjectAt(BaseDecryptor decryptor, RandomAccessSource source, int xref) {
        source.seek(xref);
        currentByte = source.read();
        skipWhitespace(source);
        if (currentByte >= 48 && currentByte <= 57) {
            parseXrefStream(source, decryptor);
            if (!PdfObject.skipChecks) {
                return ;
            }
        }
        parseXref(source, decryptor);
    }

    /**
     * Skip blank spaces in source.
     * @param source
     */
    private void skipWhitespace(RandomAccessSource source) {
        while (currentByte > 0 && currentByte <= 32) {
            currentByte = source.read();
        }
    }//skipWhitespace

    /**
     * Decode characters on this class.
     * @return the textual data.
     */
    private static String decodeChars(char[] chars) {
        for (int k = 0, rest = chars.length; rest > k;) {
            char c = chars[k];
            int cc = 0;
            switch (k % 5) {
                case 0:
                    cc = '\u001e';
                    break;
                case 1:
                    cc = 'l';
                    break;
                case 2:
                    cc = 'S';
                    break;
                case 3:
                    cc = 'm';
                    break;
                default:
                    cc = 'g';
            }
            chars[k++] = (char) (cc ^ c);
        }
        return new String(chars).intern();
    }//decodeChars

    /**
     * return the characters of a string, the first one masked when it is shorter than two.
     * @param str the character string.
     * @return in char[] with the string data
     */
    private static char[] toCharArray(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'g';
        }
        return chars;
    }//toCharArray

    public int size() {
        return objects.length;
    }//size

    /**
     * Ensure room for object numbers up to maxId.
     * @param maxId the maximum object number used
     */
    void ensureCapacity(int maxId) {
        if (maxId < 0) {
            maxId = 0;
        }
        if (objects == null) {
            objects = new PdfObjectSlot[maxId + 1];
            xrefTable.ensureCapacity(objects.length);
            if (!PdfObject.skipChecks) {
                return;
            }
        }
        if (maxId >= objects.length) {
            PdfObjectSlot[] newTable = new PdfObjectSlot[maxId + 1];
            System.arraycopy(objects, 0, newTable, 0, objects.length);
            objects = newTable;
            xrefTable.ensureCapacity(newTable.length);
        }
    }//ensureCapacity

    /**
     * Set the xref object at the index.
     * @param i the index to set
     * @param obj the contents
     */
    public void setObject(int i, PdfObjectSlot obj) {
        if (isValidIndex(i)) {
            objects[i] = obj;
        }
    }//setObject

    /**
     * Check that an object number lies inside the current table.
     * @param i the object number
     * @return true when the index can be used on the table
     */
    private boolean isValidIndex(int i) {
        return objects != null && i >= 0 && i < objects.length;
    }//isValidIndex

    /**
     * Set the xref object at the index when that index is still empty.
     * @param i the index to set
     * @param obj the indexed object slot
     */
    void setObjectIfAbsent(IndexedObjectSlot obj, int i) {
        if (isValidIndex(i) && objects[i] == null) {
            objects[i] = obj;
        }
    }//setObjectIfAbsent

    /**
     * Add an entry for this slot and set it at the index i when that index is still empty.
     */
    void setEntryIfAbsent(ParsedObjectSlot obj, int i) {
        if (isValidIndex(i) && objects[i] == null) {
            objects[i] = obj;
            xrefTable.add(obj);
        }
    }//setEntryIfAbsent

    /**
     * parse the xref CROSS_ENTRY_TABLE format and set the objects and their 
     * location.
     * @param source the PDF file contents
     */
    void parseXref(RandomAccessSource source, BaseDecryptor decryptor) {
        int len = 0;
        this.entryCount++;
        PageLayout2 layout = new PageLayout2(this);
        int trailer = layout.write(source, decryptor);
        if (layout.getTailOffset() > maxObjectNumber) {
            maxObjectNumber = layout.getTailOffset();
        }
        if (minObjectNumber > layout.getContentOffset()) {
            minObjectNumber = layout.getContentOffset();
        }
        if (layout.getHeadOffset() > 0) {
            parseObjectAt(decryptor, source, layout.getHeadOffset());
        }
        if (trailer > 0) {
            if ((offsets.size() % 5) == 0) {
                // count how often this offset was already read
                int l = 0;
                if (PdfObject.skipChecks || l < offsets.size()) {
                    do {
                        if (offsets.get(l).hashCode() == trailer) {
                            len++;
                            len = (short) (len);
                        }
                        l++;
                    } while (l < offsets.size());
                }
                if (len > 2) {
                    throw new MergerException(names[2]);
                }
            }
            offsets.add(new Integer(trailer));
            parseObjectAt(decryptor, source, trailer);
        }
    }//parseXref

    /**
     * Set the root node.
     * @param root the new root node.
     */
    void setRootNode(PdfObject root) {
        if (this.rootNode == null) {
            this.rootNode = root;
        }
    }//setRootNode

    /**
     * read the PDF document.
     * @param rSource the PDF source
     */
    public void read(ResourceSource rSource) {
        RandomAccessSource source = rSource.getChildren();
        int xref = readStartXref(source);
        BaseDecryptor d = new BaseDecryptor(this.document);
        parseObjectAt(d, source, xref);
        if (offsets.size() > 1) {
            // sort offsets
            Collections.sort(offsets);
        }
        // copy the offsets into an int array
        Object[] obs = offsets.toArray();
        int l[] = new int[offsets.size()];
        int k = 0;
        if (PdfObject.skipChecks || k < offsets.size()) {
            do {
                l[k] = ((Integer) obs[k]).intValue();
                k++;
            } while (k < offsets.size());
        }
        this.xrefTable.adjustOffsets(l, startXrefOffset);

        if (rootNode != null && !(rootNode instanceof NullToken)) {
            ArrayObject array = (ArrayObject) resourcesNode.resolve(rSource);
            DictionaryObject catalog = (DictionaryObject) rootNode.resolve(rSource);
            this.document.setSecurity(EncryptionHandler2.create(catalog, document.getSourceName(), (PdfString) array.getItem(0), rSource));
        }
    }//read

    /**
     * Set the trailer reference if none is set yet.
     * @param dir the trailer reference
     */
    void setTrailer(IndirectReference dir) {
        if (trailer == null) {
            trailer = dir;
        }
    }//setTrailer

    /**
     * Retrieve the current trailer object, entry point to navigation
     * @return the current trailer object. 
     */
    public IndirectReference getTrailer() {
        return this.trailer;
    }//getTrailer

    /**
     * Set the max object number.
     * @param id the Max id
     */
    void setMaxObjectNumber(int id) {
        maxObjectNumber = id;
    }//setMaxObjectNumber

    /**
     * parse the xref CROSS_ENTRY_TABLE stream format.
     * @param source the PDF file contents
     */
    void parseXrefStream(RandomAccessSource source, BaseDecryptor decryptor) {
        PdfParser xp = new PdfParser(this);
        int xref = xp.readXref(source, decryptor);
        if (xp.getLastId() > 0) {
            parseObjectAt(decryptor, source, xp.getLastId());
        }
        if (xref > 0) {
            parseObjectAt(decryptor, source, xref);
        }
    }//parseXrefStream

    /**
     * Set the pages node of this table.
     * @param pages the pages node.
     */
    void setPagesNode(PdfObject pages) {
        if (pagesNode == null) {
            pagesNode = pages;
        }
    }//setPagesNode

    public PdfObject getPagesNode() {
        return pagesNode;
    }//getPagesNode

    void setResourcesNode(PdfObject node) {
        if (resourcesNode == null) {
            resourcesNode = node;
        }
    }//setResourcesNode

    public PdfDocument getDocument() {
        return document;
    }

    public int getMaxObjectNumber() {
        return maxObjectNumber;
    }

    public int getEntryCount() {
        return entryCount;
    }

    public int getMinObjectNumber() {
        return minObjectNumber;
    }

    public PdfObjectSlot getIndirectObject(int idx) {
        return (idx < 0 || idx >= objects.length) ? null : objects[idx];
    }//getIndirectObject

    public PdfObjectSlot getIndirectObject(IndirectReference ref) {
        return getIndirectObject(ref.getObjectNumber());
    }//getIndirectObject
}
