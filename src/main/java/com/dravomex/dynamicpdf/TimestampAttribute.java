package com.dravomex.dynamicpdf;

/**
 * The unsigned attribute that carries a time-stamp token in a signer's information: a SEQUENCE
 * of the attribute's object identifier and a SET that holds the token.
 */
public class TimestampAttribute {
    private final String identifier;
    private final byte[] token;

    /**
     * @param identifier the attribute's object identifier in dotted form.
     * @param token the content of the token's ContentInfo SEQUENCE, as the time-stamp client
     *              returns it.
     */
    public TimestampAttribute(String identifier, byte[] token) {
        this.identifier = identifier;
        this.token = token;
    }

    public byte[] getEncoded() {
        // The object identifier comes first and the SET second; the attribute's SEQUENCE needs
        // this order.
        byte[] oid = new StringEncoder().encode(identifier);
        // The token arrives as the ContentInfo SEQUENCE's content only, so it gets the same
        // Compressor.compress wrapping before going into the SET.
        byte[] values = SetEncoder.encode(Compressor.compress(token));
        byte[] content = new byte[oid.length + values.length];
        System.arraycopy(oid, 0, content, 0, oid.length);
        System.arraycopy(values, 0, content, oid.length, values.length);
        // Wrapping the identifier and the SET together gives the attribute's outer SEQUENCE.
        return Compressor.compress(content);
    }
}
