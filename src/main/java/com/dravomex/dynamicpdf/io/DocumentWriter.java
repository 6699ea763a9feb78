package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.Page;
import com.dravomex.dynamicpdf.PageList;
import com.dravomex.dynamicpdf.PdfFormat;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.Section;
import com.dravomex.dynamicpdf.text.IFontSubsettable;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.Deflater;

/**
 * Writes a document in a single pass: the header, the catalog, the info dictionary, the page tree,
 * the pages, then every resource that they queue, the cross-reference table and the trailer.
 */
public class DocumentWriter {
    /** Guard flags read by the library's loops; they stay 0. */
    public static int flowFlag = 0;
    public static int globalFlag = 0;
    public static int controlFlag = 0;
    public static int verbose = 0;
    /** The bytes that open and close a stream's data. */
    public static byte[] streamPrefix = {'s', 't', 'r', 'e', 'a', 'm', '\n'};
    public static byte[] streamSuffix = {'\n', 'e', 'n', 'd', 's', 't', 'r', 'e', 'a', 'm'};

    private static final byte[] HEX = "0123456789ABCDEF".getBytes(StandardCharsets.ISO_8859_1);

    private final OutputStream out;
    private final Document document;
    private int position = 0;
    private boolean spaceNeeded = false;

    private int[] offsets = new int[64];
    private int currentObject = 0;
    private int nextObjectToBegin = 1;
    private DocumentResourceList resources;
    private int pagesReference;
    private int firstPageObject;

    private ContentBuffer writerContext;
    private ChunkedByteBuffer chunkedBuffer;
    private final HashMap fontSubsetters = new HashMap();
    private FontSubsetter fontSubsetter = null;
    private Section currentSection = null;
    private int sectionIndex = -1;
    private int elementCounter = 0;
    private int structureCounter = 0;
    private int structureIndex = 0;
    private int markedContentId = 0;
    private int outlinesReference = 0;
    private int signatureCount = 0;
    private final ArrayList signaturePlaceholders = new ArrayList();
    private com.dravomex.dynamicpdf.merger.ResourceSet currentContext = null;
    private int pageOffset = 0;

    protected DocumentWriter(OutputStream out, Document document) {
        this.out = new java.io.BufferedOutputStream(out, 65536);
        this.document = document;
    }

    /**
     * Creates the writer for the document's format.
     */
    public static DocumentWriter createWriter(OutputStream out, Document document, PdfFormat format) {
        // An encrypted document is written in a single pass (its objects' keys follow their numbers).
        if (document.getSecurity() != null) {
            return new EncryptedDocumentWriter(out, document, document.getSecurity() instanceof com.dravomex.dynamicpdf.cryptography.Aes128Security
                    || document.getSecurity() instanceof com.dravomex.dynamicpdf.cryptography.Aes256Security ? EncryptionMethod.AES : EncryptionMethod.RC4);
        }
        if (PdfFormat.LINEARIZED.equals(format)) {
            return new BaseWriter(out, document);
        }
        return new DocumentWriter(out, document);
    }

    /**
     * Writes the whole document.
     */
    public void draw() {
        PageList pages = document.getPages();
        int pageCount = pages.size();
        // Up to 16 pages hang from one node. More pages get a root and one child node per 16
        // pages. For example, 40 pages give (39 / 16) + 2 = 4 nodes: root 3, children 4 to 6,
        // first page 7.
        int nodeCount = pageCount > 16 ? (pageCount - 1) / 16 + 2 : 1;
        // 1 catalog, 2 info, then the page tree nodes, then the pages, then the resources
        pagesReference = 3;
        firstPageObject = pagesReference + nodeCount;
        // Resources are numbered after the last page object.
        resources = new DocumentResourceList(firstPageObject + pageCount);

        writeHeader();
        // the catalog (object 1) is written after the pages: drawing them adds its form fields,
        // outlines and structure elements
        nextObjectToBegin = 2;
        // drawInfo's writeBeginObject takes nextObjectToBegin, so the info dictionary becomes
        // object 2.
        document.drawInfo(this);

        nextObjectToBegin = pagesReference;
        if (pageCount > 0) {
            pages.drawPageTree(this, firstPageObject, firstPageObject + pageCount - 1);
        } else {
            // An empty document still gets a page tree root at object 3, with no kids.
            writeBeginObject();
            writeDictionaryOpen();
            writeRaw("/Type /Pages /Kids [] /Count 0");
            writeDictionaryClose();
            writeEndObject();
        }

        for (int i = 0; i < pageCount; i++) {
            nextObjectToBegin = firstPageObject + i;
            // With more than 16 pages, page i hangs from child node pagesReference + 1 + i / 16.
            // For example, page index 20 goes under node 5.
            int parent = pageCount > 16 ? pagesReference + 1 + i / 16 : pagesReference;
            Section section = document.getSections().getSection(i);
            // sectionIndex starts at -1, so the first page's section gets index 0.
            if (section != currentSection) {
                sectionIndex++;
            }
            currentSection = section;
            // For example, in a section whose first page has index 4 and which starts at number 1,
            // page index 6 gets number 3.
            int sectionPageNumber = currentSection == null ? i + 1 : i - currentSection.getPageIndex() + currentSection.getStartingPageNumber();
            pages.getPage(i).writePageObject(this, parent, i + 1, sectionPageNumber);
        }
        currentSection = null;
        // The catalog is written last but still gets number 1. The cross-reference table records
        // each object's offset, so the order in the file does not matter.
        nextObjectToBegin = 1;
        document.drawCatalog(this);

        ArrayList list = resources.getResourceList();
        // The size is read on every pass because drawing a resource can queue further ones at the
        // end of the list, and those are drawn in this same loop.
        for (int i = 0; i < list.size(); i++) {
            Resource resource = (Resource) list.get(i);
            nextObjectToBegin = resources.getObjectNumber(i);
            // Set ahead of the resource's writeBeginObject, so getObjectNumber(offset) already
            // gives this resource's numbers while it prepares.
            currentObject = nextObjectToBegin;
            // A font gets the subsetter that the pages filled while using it. Other resources get
            // none.
            fontSubsetter = resource instanceof IFontSubsettable
                    ? (FontSubsetter) fontSubsetters.get(resource) : null;
            resource.draw(this);
        }

        writeTrailer(resources.getCurrentObjectNumber());
        try {
            out.flush();
        } catch (IOException e) {
            throw new GeneratorException(e.getMessage());
        }
    }

    private void writeHeader() {
        int version = document.getPdfVersion().getValue();
        // For example, version 17 gives "%PDF-1.7".
        writeRaw("%PDF-" + version / 10 + "." + version % 10 + "\n");
        // A comment of bytes above 127, so that readers treat the file as binary.
        writeBytes(new byte[]{'%', (byte) 0xE2, (byte) 0xE3, (byte) 0xCF, (byte) 0xD3, '\n'});
    }

    private void writeTrailer(int size) {
        // Taken before the table is written, since startxref must point at the "xref" keyword.
        int xref = position;
        // Entry 0 is the head of the free list and has generation 65535.
        writeRaw("xref\n0 " + size + "\n0000000000 65535 f \n");
        for (int i = 1; i < size; i++) {
            String n = Integer.toString(i < offsets.length ? offsets[i] : 0);
            // Each entry is 20 bytes with a 10-digit, zero-padded offset; for example, offset 1234
            // gives "0000001234 00000 n \n". Numbers that were reserved but never begun have
            // offset 0 and are listed as free.
            writeRaw("0000000000".substring(n.length()) + n + (i < offsets.length && offsets[i] > 0 ? " 00000 n \n" : " 00000 f \n"));
        }
        writeRaw("trailer\n<</Size " + size + " /Root 1 0 R /Info 2 0 R");
        writeTrailerEntries();
        writeRaw(">>\nstartxref\n" + xref + "\n%%EOF\n");
    }

    /** Writes the trailer's entries after /Info; the encrypting writer adds its own. */
    protected void writeTrailerEntries() {
    }

    // ---- output ----

    private void writeRaw(String s) {
        writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    private void writeBytes(byte[] b) {
        writeBytes(b, 0, b.length);
    }

    protected void writeBytes(byte[] b, int offset, int length) {
        try {
            out.write(b, offset, length);
        } catch (IOException e) {
            throw new GeneratorException(e.getMessage());
        }
        // Counts every byte handed to the buffered stream, so position is the file offset even
        // before a flush.
        position += length;
        spaceNeeded = false;
    }

    /**
     * A space is needed only between two adjacent tokens. Delimiters such as <<, [ and / need
     * none.
     */
    private void separate() {
        if (spaceNeeded) {
            writeBytes(new byte[]{' '});
        }
    }

    private void writeToken(String s) {
        separate();
        writeRaw(s);
        spaceNeeded = true;
    }

    /** Writes a raw byte. */
    public void writeByte(byte b) {
        writeBytes(new byte[]{b});
    }

    // ---- objects ----

    public void writeBeginObject() {
        currentObject = nextObjectToBegin++;
        // The table doubles, or grows straight to the new number when that is larger, so any
        // object number can be recorded.
        if (currentObject >= offsets.length) {
            int[] t = new int[Math.max(offsets.length * 2, currentObject + 1)];
            System.arraycopy(offsets, 0, t, 0, offsets.length);
            offsets = t;
        }
        offsets[currentObject] = position;
        writeRaw(currentObject + " 0 obj\n");
    }

    public void writeEndObject() {
        writeRaw("\nendobj\n");
    }

    /** The number of the object being written. */
    public int getObjectNumber() {
        return currentObject;
    }

    /** The number of the object that lies the given count after the one being written. */
    public int getObjectNumber(int offset) {
        return currentObject + offset;
    }

    public void writeDictionaryOpen() {
        separate();
        writeRaw("<<");
    }

    public void writeDictionaryClose() {
        writeRaw(">>");
        spaceNeeded = false;
    }

    public void writeArrayOpen() {
        separate();
        writeRaw("[");
    }

    public void writeArrayClose() {
        writeRaw("]");
    }

    public void writeName(byte[] name) {
        writeBytes(new byte[]{'/'});
        for (int i = 0; i < name.length; i++) {
            int b = name[i] & 0xFF;
            // Bytes outside '!'..'~', delimiters and '#' itself are escaped; for example, a space
            // becomes #20.
            if (b < '!' || b > '~' || "()<>[]{}/%#".indexOf(b) >= 0) {
                // characters outside the regular set are written as #xx
                writeBytes(new byte[]{'#', HEX[b >> 4], HEX[b & 15]});
            } else {
                writeBytes(name, i, 1);
            }
        }
        // Set after the loop because each writeBytes call clears it.
        spaceNeeded = true;
    }

    /** Writes one name made of a prefix (such as a subset tag) and a name. */
    public void writeName(byte[] prefix, byte[] name) {
        byte[] whole = java.util.Arrays.copyOf(prefix, prefix.length + name.length);
        System.arraycopy(name, 0, whole, prefix.length, name.length);
        writeName(whole);
    }

    public void writeName(String name) {
        writeName(name.getBytes(StandardCharsets.UTF_8));
    }

    public void writeName(byte name) {
        // The byte is written unescaped, so it must be a regular character.
        writeBytes(new byte[]{'/', name});
        spaceNeeded = true;
    }

    /** Writes a name made of a prefix letter and a number, such as /F0. */
    public void writeName(byte prefix, int number) {
        writeBytes(new byte[]{'/', prefix});
        writeRaw(Integer.toString(number));
        spaceNeeded = true;
    }

    public void writeNumber(int value) {
        writeToken(Integer.toString(value));
    }

    public void write(int value) {
        writeNumber(value);
    }

    public void writeNumber(long value) {
        writeToken(Long.toString(value));
    }

    public void writeNumber(float value) {
        writeToken(formatReal(value));
    }

    public void writeNumber0() {
        writeToken("0");
    }

    public void writeNumber1() {
        writeToken("1");
    }

    public void writeNumberNeg1() {
        writeToken("-1");
    }

    public void writeNumberColor(float value) {
        writeNumber(value);
    }

    public void writeLength(int length) {
        writeNumber(length);
    }

    public void writeStreamLength(int length) {
        writeNumber(length);
    }

    static String formatReal(float value) {
        // Whole values are written without a decimal point. Others are rounded half up to 4 places
        // and lose trailing zeros; for example, 0.5f gives "0.5" and 1.23456f gives "1.2346".
        // toPlainString keeps exponent notation out of the file.
        if (value == (int) value) {
            return Integer.toString((int) value);
        }
        String s = new java.math.BigDecimal(value).setScale(4, java.math.RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
        return s.equals("-0") ? "0" : s;
    }

    public void writeBoolean(boolean value) {
        writeToken(value ? "true" : "false");
    }

    public void writeTrue() {
        writeToken("true");
    }

    public void writeNull() {
        writeToken("null");
    }

    /** Writes a text string: PDFDocEncoding's Latin-1 range as is, other text as UTF-16BE with a byte order mark. */
    public void writeText(String text) {
        boolean latin = true;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 0xFF) {
                latin = false;
                break;
            }
        }
        if (latin) {
            writeText(text.getBytes(StandardCharsets.ISO_8859_1));
        } else {
            // The FE FF byte order mark is what marks a text string as UTF-16BE.
            byte[] utf16 = text.getBytes(StandardCharsets.UTF_16BE);
            byte[] b = new byte[utf16.length + 2];
            b[0] = (byte) 0xFE;
            b[1] = (byte) 0xFF;
            System.arraycopy(utf16, 0, b, 2, utf16.length);
            writeText(b);
        }
    }

    public void writeText(char[] text) {
        writeText(new String(text));
    }

    /** Writes bytes as a hexadecimal string. */
    public void writeText(byte[] text) {
        writeText(text, 0, text.length);
    }

    public void writeText(byte[] text, int offset, int length) {
        separate();
        // Two hex digits per byte plus the brackets. For example, {0x1F, 0xA0} gives "<1FA0>", and
        // no bytes give "<>".
        byte[] b = new byte[length * 2 + 2];
        b[0] = '<';
        for (int i = 0; i < length; i++) {
            // The mask drops the sign extension of negative bytes.
            b[1 + 2 * i] = HEX[(text[offset + i] >> 4) & 15];
            b[2 + 2 * i] = HEX[text[offset + i] & 15];
        }
        b[b.length - 1] = '>';
        writeBytes(b);
    }

    /** Writes a string token's bytes as they stand, delimiters included. */
    public void writeTextRawWithoutEncryption(byte[] text, int offset, int length) {
        separate();
        writeBytes(text, offset, length);
    }

    // ---- references ----

    public void writeReference(int objectNumber) {
        writeToken(objectNumber + " 0 R");
    }

    /** Writes a reference to the resource, registering it once. */
    public void writeReference(Resource resource) {
        writeReference(resources.add(resource));
    }

    /** Writes a reference to the resource, registering it as a new object every time. */
    public void writeReferenceUnique(Resource resource) {
        writeReference(resources.addUnique(resource));
    }

    /** Writes a reference to an object whose number is already known. */
    public void writeReferenceShallow(int objectNumber) {
        writeReference(objectNumber);
    }

    // ---- streams ----

    private void beginStream() {
        writeRaw("\n");
        writeBytes(streamPrefix);
    }

    private void endStream() {
        writeBytes(streamSuffix);
    }

    /** Writes the stream data held in a buffer between two positions. */
    public void writeStream(Buffer buffer, int fromBlock, int fromOffset, int toBlock, int toOffset, int length) {
        beginStream();
        // The buffer writes straight to the output and bypasses writeBytes, so its bytes are
        // counted here to keep position right.
        CountingStream counter = new CountingStream(out);
        buffer.write(counter, fromBlock, fromOffset, toBlock, toOffset);
        position += counter.count;
        endStream();
    }

    public void writeStream(byte[] data, int offset, int length) {
        beginStream();
        writeBytes(data, offset, length);
        endStream();
    }

    public void writeStream(byte[] data, int length) {
        writeStream(data, 0, length);
    }

    public void writeUnencryptedStream(byte[] data, int length) {
        writeStream(data, 0, length);
    }

    public void writeEncryptedStream(byte[] data, int length) {
        writeStream(data, 0, length);
    }

    /** Deflates the data at the document's compression level, writes it as a stream and returns its length. */
    public int writeStreamWithCompression(byte[] data, int length) {
        // The level is at least 1, so the data is always deflated, even at level 0.
        byte[] compressed = deflate(data, length, Math.max(document.getCompressionLevel(), 1));
        writeStream(compressed, 0, compressed.length);
        return compressed.length;
    }

    /** Deflates the first length bytes of the data at the given level. */
    public static byte[] deflate(byte[] data, int length, int level) {
        Deflater deflater = new Deflater(level);
        deflater.setInput(data, 0, length);
        // finish() has to come before the loop, or deflate never reports finished.
        deflater.finish();
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream(length / 2 + 16);
        byte[] chunk = new byte[8192];
        // A result larger than one chunk takes several rounds.
        while (!deflater.finished()) {
            bos.write(chunk, 0, deflater.deflate(chunk));
        }
        // Releases the deflater's native memory at once, rather than waiting for garbage
        // collection.
        deflater.end();
        return bos.toByteArray();
    }

    private static class CountingStream extends OutputStream {
        private final OutputStream target;
        int count = 0;

        CountingStream(OutputStream target) {
            this.target = target;
        }

        @Override
        public void write(int b) throws IOException {
            target.write(b);
            count++;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            target.write(b, off, len);
            count += len;
        }
    }

    // ---- state used while pages and resources are written ----

    /** Sets the imported annotation array whose entries are being written (null once they are done). */
    public void writeResourceSet(com.dravomex.dynamicpdf.merger.ResourceSet set) {
        currentContext = set;
    }

    public com.dravomex.dynamicpdf.merger.ResourceSet getCurrentContext() {
        return currentContext;
    }

    /** Sets the index, within the current array, of the entry being written: its objects follow in that order. */
    public void writeIndex(int index) {
        pageOffset = index;
    }

    public int getPageOffset() {
        return pageOffset;
    }

    public Document getDocument() {
        return document;
    }

    public DocumentResourceList getResources() {
        return resources;
    }

    public int getPagesReference() {
        return pagesReference;
    }

    /** The object number of the page with the given number, counted from 1. */
    public int getPageObject(int pageNumber) {
        // For example, page 1 gives firstPageObject.
        return firstPageObject + pageNumber - 1;
    }

    /** The object number of the given page. */
    public int findPageObject(Page page) {
        for (int i = 0; i < document.getPages().size(); i++) {
            if (document.getPages().getPage(i) == page) {
                return firstPageObject + i;
            }
        }
        // 0 means that the page is not in the document. Object 0 is never a real object.
        return 0;
    }

    /** The buffer that page contents are written into; reused for every page. */
    public ContentBuffer getWriterContext() {
        // Created once and reused for every page.
        if (writerContext == null) {
            writerContext = new ContentBuffer();
        }
        return writerContext;
    }

    /** A new buffer for a field's appearance: they are drawn while the page's own buffer is in use. */
    public ContentBuffer getContentBuffer() {
        return new ContentBuffer();
    }

    /** A new buffer for an appearance stream. */
    public ContentBuffer createContentBuffer() {
        return new ContentBuffer();
    }

    /** A new buffer for content that is drawn while a page's own buffer is in use. */
    public ContentBuffer createPageContentBuffer() {
        return new ContentBuffer();
    }

    public ContentBuffer getAppearanceBuffer() {
        return new ContentBuffer();
    }

    /** The buffer that compressed contents are kept in until they are written. */
    public ChunkedByteBuffer getChunkedBuffer() {
        if (chunkedBuffer == null) {
            chunkedBuffer = new ChunkedByteBuffer();
        }
        return chunkedBuffer;
    }

    public FontSubsetter setFontSubsetter(IFontSubsettable font) {
        // There is one subsetter per font for the whole document. The resource loop in draw looks
        // the same one up when the font is written.
        FontSubsetter subsetter = (FontSubsetter) fontSubsetters.get(font);
        if (subsetter == null) {
            subsetter = new FontSubsetter();
            fontSubsetters.put(font, subsetter);
        }
        fontSubsetter = subsetter;
        return subsetter;
    }

    public void clearFontSubsetter() {
        fontSubsetter = null;
    }

    public FontSubsetter getFontSubsetter() {
        return fontSubsetter;
    }

    public Section getCurrentSection() {
        return currentSection;
    }

    public void setCurrentSection(Section section) {
        currentSection = section;
    }

    /** The zero-based index of the section of the page being written. */
    public int getSectionIndex() {
        return sectionIndex;
    }

    public int getElementCounter() {
        return elementCounter;
    }

    public void setElementCounter(int value) {
        elementCounter = value;
    }

    public int getStructureCounter() {
        return structureCounter;
    }

    public void setStructureCounter(int value) {
        structureCounter = value;
    }

    public int getStructureIndex() {
        return structureIndex;
    }

    public void setStructureIndex(int value) {
        structureIndex = value;
    }

    public int getMarkedContentId() {
        return markedContentId;
    }

    public void setMarkedContentId(int value) {
        markedContentId = value;
    }

    public int getOutlinesReference() {
        return outlinesReference;
    }

    public void setOutlinesReference(int value) {
        outlinesReference = value;
    }

    /** The signature dictionaries written, in their order in the file. */
    public SignatureReference[] getSignaturePlaceholders() {
        // A copy: placeholders added later do not appear in it.
        return (SignatureReference[]) signaturePlaceholders.toArray(new SignatureReference[0]);
    }

    void addSignaturePlaceholder(SignatureReference placeholder) {
        signaturePlaceholders.add(placeholder);
    }

    /** The offset in the file of the next byte written. */
    public int getPosition() {
        return position;
    }

    public int getSignatureCount() {
        return signatureCount;
    }

    public void setSignatureCount(int value) {
        signatureCount = value;
    }
}
