package com.dravomex.dynamicpdf.io;

/**
 * What a writer keeps about one indirect object of the document it writes: a state count that
 * the objects referring to it adjust; for the linearizing writer, also the object's bytes, its
 * offsets and, for a page, what the page offset hint table says of it.
 */
public class IndirectObjectEntry {
    /** Guard flag read by the writers' loops; it stays false. */
    static boolean verbose = false;

    private final int objectNumber;
    /**
     * Starts at 0 until the objects referring to this one adjust it.
     */
    private byte state;

    IndirectObjectEntry(int objectNumber) {
        this.objectNumber = objectNumber;
    }

    public int getObjectNumber() {
        return objectNumber;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    // Set by the linearizing writer's DocumentModel for the objects that it lays out
    private byte[] data = new byte[0];
    private byte[] body;
    private int offset;
    private int baseOffset;
    private int objectCount;
    private final Segments segments = new Segments();

    /** Gives the entry its object's bytes after the object's "n 0 obj" line. */
    void setBody(byte[] body) {
        this.body = body;
        // The object number's decimal digits, one byte each; for object 42 this is "42", 2 bytes.
        this.data = Integer.toString(objectNumber).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** The length of the object number's digits. */
    int getDataLength() {
        return data.length;
    }

    void copyDataTo(byte[] dest, int pos) {
        System.arraycopy(data, 0, dest, pos, data.length);
    }

    void writeData(java.io.OutputStream stream) {
        try {
            stream.write(data);
        } catch (java.io.IOException e) {
            // The IOException is rethrown unchecked, carrying only its message.
            throw new com.dravomex.dynamicpdf.GeneratorException(e.getMessage());
        }
    }

    /** Writes the whole object. */
    void writeObject(java.io.OutputStream stream) {
        writeData(stream);
        try {
            // These 7 bytes are the 7 that getLength counts between the digits and the body.
            stream.write(new byte[] {' ', '0', ' ', 'o', 'b', 'j', '\n'});
            stream.write(body);
        } catch (java.io.IOException e) {
            throw new com.dravomex.dynamicpdf.GeneratorException(e.getMessage());
        }
    }

    /** The length of the whole object. */
    int getLength() {
        // Valid only after setBody: body is null until then. For object 42 with a 100-byte body: 2
        // + 7 + 100 = 109.
        return data.length + 7 + body.length;
    }

    /** The object's offset in the file. */
    int getOffset() {
        return offset;
    }

    /** The object's offset as the hint tables give it: as if the primary hint stream were absent. */
    int getBaseOffset() {
        return baseOffset;
    }

    void setOffset(int offset, int baseOffset) {
        this.offset = offset;
        this.baseOffset = baseOffset;
    }

    /** For a page's object: the count of the objects in the page's part of the file. */
    int getPosition() {
        return objectCount;
    }

    /** For the first page's object: the count of the objects in the first page's part. */
    int getCurrentOffset() {
        return objectCount;
    }

    void setObjectCount(int count) {
        objectCount = count;
    }

    /** For a page's object: the shared objects that the page uses. */
    Segments getSegments() {
        return segments;
    }

    /** The object numbers of the shared objects that a page uses, as its page offset hint lists them. */
    static class Segments {
        // bits of the numerator of each reference's fractional position (its denominator is 1)
        private static final int NUMERATOR_BITS = 2;
        private final java.util.ArrayList<Integer> numbers = new java.util.ArrayList<Integer>();

        void addValue(int objectNumber) {
            // Duplicates are kept and written once each.
            numbers.add(objectNumber);
        }

        int getCount() {
            return numbers.size();
        }

        void flush() {
            numbers.clear();
        }

        /** Writes the shared object identifiers in the given width. */
        void addRange(OutputBuffer buffer, int bits, ObjectResolver resolver) {
            for (int i = 0; i < numbers.size(); i++) {
                // An object the resolver does not know is written as identifier 0. Only the low
                // bits of each identifier are kept, so bits must cover the resolver's greatest
                // identifier.
                buffer.writeBits(resolver.resolve(numbers.get(i)), bits);
            }
        }

        /** Writes the numerators: each object is needed from the page's start. */
        void addBuffer(OutputBuffer buffer) {
            for (int i = 0; i < numbers.size(); i++) {
                // Each numerator is 0 in 2 bits, so 3 references take 6 bits.
                buffer.writeBits(0, NUMERATOR_BITS);
            }
        }
    }
}
