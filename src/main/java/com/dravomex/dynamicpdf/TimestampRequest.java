/*
 * Builds the DER body of an RFC 3161 time-stamp request. getEncoded joins the encoded version,
 * message imprint, nonce and optional certReq in the order the standard fixes, then hands the
 * joined bytes to Compressor.compress. The getters return the stored values unchanged.
 */
package com.dravomex.dynamicpdf;

/**
 * A time-stamp request (RFC 3161, TimeStampReq): version 1, the message imprint (the digest
 * algorithm and the digest), the nonce and whether the server's certificate is wanted.
 */
class TimestampRequest {
    private final String digestUrn;
    private final byte[] messageImprint;
    private final boolean certificateRequested;
    private final int nonce;

    TimestampRequest(String digestUrn, byte[] messageImprint, boolean certificateRequested, int nonce) {
        this.digestUrn = digestUrn;
        this.messageImprint = messageImprint;
        this.certificateRequested = certificateRequested;
        this.nonce = nonce;
    }

    byte[] getEncoded() {
        IntegerEncoder integers = new IntegerEncoder();
        byte[] version = integers.toBytes(1);
        byte[] imprint = new PdfStreamPart(digestUrn, messageImprint).encode();
        byte[] nonceBytes = integers.toBytes(nonce);
        // DER omits a field that equals its DEFAULT. certReq defaults to false, so it is written
        // only when true, as BOOLEAN TRUE: tag 01, length 01, value FF.
        byte[] certReq = certificateRequested ? new byte[]{0x01, 0x01, (byte) 0xFF} : new byte[0];
        // Sized to exactly the four parts; each copy then moves index past the bytes it wrote.
        byte[] content = new byte[version.length + imprint.length + nonceBytes.length + certReq.length];
        int index = 0;
        System.arraycopy(version, 0, content, index, version.length);
        index += version.length;
        System.arraycopy(imprint, 0, content, index, imprint.length);
        index += imprint.length;
        System.arraycopy(nonceBytes, 0, content, index, nonceBytes.length);
        index += nonceBytes.length;
        System.arraycopy(certReq, 0, content, index, certReq.length);
        return Compressor.compress(content);
    }

    int getNonce() {
        return nonce;
    }

    byte[] getMessageImprint() {
        return messageImprint;
    }

    String getDigestUrn() {
        return digestUrn;
    }
}
