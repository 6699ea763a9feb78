/*
 * Writes the signature dictionary of a signature field. It leaves fixed-size blank room for
 * /ByteRange and writes a /Contents hex string filled with zeros, recording where each one starts
 * in the writer's output. After the object is drawn, it registers itself through
 * addSignaturePlaceholder. These offsets, together with getContentsLength, mark the exact regions
 * to overwrite once the file's bytes are final. A DocMDP reference is added only when the
 * document's certifying permission is present and not 0.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.CertifyingPermission;
import com.dravomex.dynamicpdf.DigitalSignatureData;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.TimestampServer;

import java.nio.charset.StandardCharsets;

/**
 * The signature dictionary of a signature field. It is written with room for the byte range
 * and for the PKCS#7 signature, whose places the writer keeps, so that the signature can be
 * filled in once the whole file is written.
 */
public class SignatureReference extends Resource {
    private static final byte[] HEX = "0123456789ABCDEF".getBytes(StandardCharsets.ISO_8859_1);
    /** Room for the DER signature, in bytes. */
    private static final int SIGNATURE_SIZE = 8192;
    /**
     * Count of blank characters kept for the byte range array, not counting the space that
     * separates it from its key.
     */
    private static final int BYTE_RANGE_SIZE = 48;

    private static final byte[] sigName = {'S', 'i', 'g'};
    private static final byte[] filterValue = {'A', 'd', 'o', 'b', 'e', '.', 'P', 'P', 'K', 'L', 'i', 't', 'e'};
    private static final byte[] subFilterKey = {'S', 'u', 'b', 'F', 'i', 'l', 't', 'e', 'r'};
    private static final byte[] subFilterValue = {'a', 'd', 'b', 'e', '.', 'p', 'k', 'c', 's', '7', '.', 'd', 'e', 't', 'a', 'c', 'h', 'e', 'd'};
    private static final byte[] byteRangeKey = {'B', 'y', 't', 'e', 'R', 'a', 'n', 'g', 'e'};
    private static final byte[] contentsKey = {'C', 'o', 'n', 't', 'e', 'n', 't', 's'};
    private static final byte[] reasonKey = {'R', 'e', 'a', 's', 'o', 'n'};
    private static final byte[] locationKey = {'L', 'o', 'c', 'a', 't', 'i', 'o', 'n'};
    private static final byte[] referenceKey = {'R', 'e', 'f', 'e', 'r', 'e', 'n', 'c', 'e'};
    private static final byte[] sigRefName = {'S', 'i', 'g', 'R', 'e', 'f'};
    private static final byte[] transformMethodKey = {'T', 'r', 'a', 'n', 's', 'f', 'o', 'r', 'm', 'M', 'e', 't', 'h', 'o', 'd'};
    private static final byte[] docMdpName = {'D', 'o', 'c', 'M', 'D', 'P'};
    private static final byte[] transformParamsKey = {'T', 'r', 'a', 'n', 's', 'f', 'o', 'r', 'm', 'P', 'a', 'r', 'a', 'm', 's'};
    private static final byte[] versionValue = {'1', '.', '2'};

    private final DigitalSignatureData signature;
    private final String reason;
    private final String location;
    private int byteRangeOffset;
    private int contentsOffset;

    public SignatureReference(DigitalSignatureData signature, String reason, String location, int index) {
        this.signature = signature;
        this.reason = reason;
        this.location = location;
    }

    /** The hexadecimal digits of the bytes. */
    public static byte[] toHex(byte[] bytes) {
        // Writes two digits per byte, high nibble first, and the & 15 removes sign extension. For
        // example, byte 0xA7 is -89; -89 >> 4 is -6, and -6 & 15 is 10, giving 'A'; the low nibble
        // 7 gives '7'.
        byte[] hex = new byte[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            hex[2 * i] = HEX[(bytes[i] >> 4) & 15];
            hex[2 * i + 1] = HEX[bytes[i] & 15];
        }
        return hex;
    }

    @Override
    public void draw(DocumentWriter writer) {
        writer.writeBeginObject();
        writer.writeDictionaryOpen();
        writer.writeName(Resource.getType2());
        writer.writeName(sigName);
        writer.writeName(Resource.getFilter());
        writer.writeName(filterValue);
        writer.writeName(subFilterKey);
        writer.writeName(subFilterValue);
        // Reason and Location are left out when they are null or empty.
        if (reason != null && reason.length() > 0) {
            writer.writeName(reasonKey);
            writer.writeText(reason);
        }
        if (location != null && location.length() > 0) {
            writer.writeName(locationKey);
            writer.writeText(location);
        }
        writer.writeName((byte) 'M');
        // The signing time is a PDF date string taken from the local clock, with no time zone
        // part.
        writer.writeText(new java.text.SimpleDateFormat("'D:'yyyyMMddHHmmss").format(new java.util.Date()));
        CertifyingPermission permission = writer.getDocument().getCertifyingPermission();
        // A missing permission, or one whose value is 0, writes no /Reference, so the signature
        // carries no DocMDP transform.
        if (permission != null && permission.getValue() != 0) {
            writer.writeName(referenceKey);
            writer.writeArrayOpen();
            writer.writeDictionaryOpen();
            writer.writeName(Resource.getType2());
            writer.writeName(sigRefName);
            writer.writeName(transformMethodKey);
            writer.writeName(docMdpName);
            writer.writeName(transformParamsKey);
            writer.writeDictionaryOpen();
            // P carries the permission value; V is written as the name /1.2.
            writer.writeName((byte) 'P');
            writer.writeNumber(permission.getValue());
            writer.writeName((byte) 'V');
            writer.writeName(versionValue);
            writer.writeDictionaryClose();
            writer.writeDictionaryClose();
            writer.writeArrayClose();
        }
        writer.writeName(byteRangeKey);
        // One buffer of 49 spaces serves both places. Its first byte is the space after each key,
        // and the other 48 bytes are the byte range room.
        byte[] room = new byte[BYTE_RANGE_SIZE + 1];
        java.util.Arrays.fill(room, (byte) ' ');
        writer.writeBytes(room, 0, 1);
        // This position is taken after the separating space, so the offset is the first byte that
        // the byte range may overwrite.
        byteRangeOffset = writer.getPosition();
        writer.writeBytes(room, 1, BYTE_RANGE_SIZE);
        writer.writeName(contentsKey);
        writer.writeBytes(room, 0, 1);
        // This points at the '<', so the whole getContentsLength span, brackets included, is the
        // part that gets replaced.
        contentsOffset = writer.getPosition();
        // 8192 bytes need 16384 hex digits; with the brackets the string is 16386 bytes, and every
        // byte between the brackets is '0'.
        byte[] contents = new byte[getContentsLength()];
        java.util.Arrays.fill(contents, (byte) '0');
        contents[0] = '<';
        contents[contents.length - 1] = '>';
        writer.writeBytes(contents, 0, contents.length);
        writer.writeDictionaryClose();
        writer.writeEndObject();
        // Registration happens only after the object is fully written, so both offsets are already
        // set when the writer receives this placeholder.
        writer.addSignaturePlaceholder(this);
    }

    /** The signature, or null if the dictionary is not drawn for one. */
    public DigitalSignatureData getSignature() {
        return signature;
    }

    public TimestampServer getTimestampServer() {
        // Returns null when no signature data was given; otherwise returns the server that the
        // signature data holds.
        return signature == null ? null : signature.getTimestampServer();
    }

    /** Where the byte range array starts in the file. */
    public int getByteRangeOffset() {
        return byteRangeOffset;
    }

    /** Where the hexadecimal signature string starts in the file. */
    public int getContentsOffset() {
        return contentsOffset;
    }

    /** The length of the signature string with its angle brackets. */
    public int getContentsLength() {
        return SIGNATURE_SIZE * 2 + 2;
    }
}
