package com.dravomex.dynamicpdf;

/**
 * What a document is signed with: the certificate and, if one is used, the time-stamp server.
 */
public class DigitalSignatureData {
    private final Certificate certificate;
    private final TimestampServer timestampServer;

    /**
     * Both are stored as given; nothing here checks for null.
     */
    public DigitalSignatureData(Certificate certificate, TimestampServer timestampServer) {
        this.certificate = certificate;
        this.timestampServer = timestampServer;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    /** The certificate, whose names the signature's appearance shows. */
    public Certificate getContents() {
        // Returns the same object as getCertificate.
        return certificate;
    }

    public TimestampServer getTimestampServer() {
        return timestampServer;
    }
}
