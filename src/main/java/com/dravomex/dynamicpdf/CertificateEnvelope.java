/*
 * Assembles a CMS SignedData-style body around one certificate, and separately reads such a
 * structure back from a stream. The two-argument constructor creates a SignatureBlockBuilder over
 * the same certificate and data. buildSignatureBlock takes the signer bytes from that builder and
 * joins them with a version integer, a digest-algorithm set, the content type and the certificate
 * under tag 0xA0. parseStream walks a DER stream and keeps the first [0] element it meets as a
 * NestedBlock. setExtraData must come before buildSignatureBlock for the extra data to reach the
 * signer.
 */
package com.dravomex.dynamicpdf;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

class CertificateEnvelope {

    private static String[] lookupStrings = new String[] {
        xorDecode(stringToChars("")),
        xorDecode(stringToChars(""))
    };

    private byte[] data, encodedCertificate, extraData = null;
    private Certificate certificate;
    private X509Certificate x509Certificate;
    private NestedBlock nestedBlock = null;

    private SignatureBlockBuilder signer;

    /**
     * Leaves the certificate, its X.509 form and the signer unset, so buildSignatureBlock needs
     * the two-argument constructor; this form suits parseStream.
     */
    CertificateEnvelope() {

    }

    public CertificateEnvelope(Certificate certificate, byte[] data) {
        this.certificate = certificate;
        this.data = data;
        this.x509Certificate = certificate.getCertificate();
        this.signer = new SignatureBlockBuilder(this.certificate, this.data);
    }

    /**
     * Returns a copy two bytes longer and leaves the input unchanged; an 11-byte input yields 13
     * bytes with 0x05 at index 11 and 0x00 at index 12.
     */
    private byte[] appendNullTag(byte[] data) {
        byte[] nullTagged = new byte[data.length + 2];  // DER NULL (0x05 0x00)
        System.arraycopy(data, 0, nullTagged, 0, data.length);
        nullTagged[nullTagged.length - 2] = (byte) 0x05;
        nullTagged[nullTagged.length - 1] = (byte) 0x00;

        return nullTagged;
    }

    /**
     * XORs each char in place with one of five keys chosen by position modulo 5, then interns the
     * result; position 7 uses the case-2 key and position 3 the a5 key.
     */
    private static String xorDecode(char[] input) {
        
        
        final int a5 = 3 % 5;
        final int mod5 = 5;
        for (int i = 0, l = input.length; i < l; i++) {
            int xorKey;            
            switch (i % mod5) {
                case 0: xorKey = 0x28; break;
                case 1: xorKey = 0x4D; break;
                case 2: xorKey = 0x5B; break;
                case a5: xorKey = 0xA; break;
                default: xorKey = 0x29; break;
            }
            input[i] ^= xorKey;
        }
        
        return new String(input).intern();
    }

    private static char[] stringToChars(String input) {
        final char[] result = input.toCharArray();

        // A one-char input thus has its first char XORed twice, here and again at position 0 in
        // xorDecode.
        if (result.length == 1) { // short strings get an extra XOR on the first character
            result[0] ^= 0x29;
        }
        return result;
    }
 
    /**
     * With DigitalSigner.state at 0, reads one tag. If that tag is a SEQUENCE, reads its children
     * one by one: the first 0xA0 child goes to NestedBlock.read, and each other child's content is
     * skipped into a throwaway buffer. A non-SEQUENCE element is skipped whole. Reading stops when
     * read returns 0 or less, so a zero tag byte ends parsing like end of stream. An IOException
     * is printed and swallowed.
     */
    void parseStream(InputStream input) {
        int nextTag = 0;
        final int state = DigitalSigner.state;
        try {
            if (state == 0) {
                nextTag = input.read();
                if (nextTag <= 0) {
                    return;
                }
            }

            do {
                int length = TlvEncoder.readLength(input);

                if (nextTag == 0x30) { // SEQUENCE tag

                    do {
                        nextTag = input.read();
                        boolean stopParsing = false;

                        if (nextTag > 0) {
                            int chunkLength = TlvEncoder.readLength(input);

                            if (nextTag == 0xA0 && nestedBlock == null) { // context-specific [0] tag: the content, not the certificates

                                nestedBlock = new NestedBlock();
                                nestedBlock.read(input);
                                // With state 0, the chunk is not skipped a second time after
                                // NestedBlock.read has read from the stream.
                                stopParsing = state == 0;
                            }

                            if (!(stopParsing)) {
                                input.read(new byte[chunkLength], 0, chunkLength);
                            }
                        }
                    } while (nextTag > 0);
                } else {
                    input.read(new byte[length], 0, length);
                }
                nextTag = input.read();
            } while (nextTag > 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    byte[] buildSignatureBlock() {    
        final int callsOf_buildSignatureBlock = DigitalSigner.state;
        // the CMS identifiers of the SHA-256 digest and of the data content type
        final String versionStr = "2.16.840.1.101.3.4.2.1",
                     nameStr= "1.2.840.113549.1.7.1";
        
        new SetEncoder();
        final byte[] version = new IntegerEncoder().toBytes(1);
        
        try {
            encodedCertificate = x509Certificate.getEncoded();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }

        final byte[] name, certificate, signer;
        
        final TlvEncoder tlv = new TlvEncoder();
        final StringEncoder str = new StringEncoder();
        final Compressor lempelZiv = new Compressor();

        name = SetEncoder.encode(lempelZiv.encode(appendNullTag(str.encode(versionStr))));
        certificate = lempelZiv.encode(str.encode(nameStr));
        signer = tlv.encode((byte) 0xA0, encodedCertificate);

        byte[] signerInfo, exdata = null, signers;
        // SignatureBlockBuilder keeps the signature it computes on this first build, so the second
        // build after setExtraData reuses it instead of signing again.
        signerInfo = this.signer.buildSignatureBlock();

        if (extraData != null) {
            this.signer.setExtraData(extraData);
            exdata = this.signer.buildSignatureBlock();
        }

        // one signer: with the extra (unsigned) attributes once they are given
        signers = (extraData != null) ? exdata : signerInfo;

        signers = SetEncoder.encode(signers);

        // With parts of 3, 15, 11, 900 and 400 bytes the buffer holds 1329 bytes, and the parts
        // start at offsets 0, 3, 18, 29 and 929.
        byte[] certificateBlock = new byte[version.length + name.length + certificate.length + signer.length + signers.length];

        System.arraycopy(version, 0, certificateBlock, 0, version.length);
        int index = version.length;

        System.arraycopy(name, 0, certificateBlock, index, name.length);
        index += name.length;

        System.arraycopy(certificate, 0, certificateBlock, index, certificate.length);
        index += certificate.length;

        System.arraycopy(signer, 0, certificateBlock, index, signer.length);
        index += signer.length;

        System.arraycopy(signers, 0, certificateBlock, index, signers.length);
        certificateBlock = lempelZiv.encode(certificateBlock);
        
        if (Resource.count != 0) DigitalSigner.state = callsOf_buildSignatureBlock + 1;
        return certificateBlock;
    }

    SignatureBlockBuilder getSigner() {
        return signer;
    }

    /**
     * Read only by buildSignatureBlock; while it is null the signer set carries the plain signer
     * info.
     */
    void setExtraData(byte[] extra) {
        this.extraData = extra;
    }

    NestedBlock getNestedBlock() {
        return nestedBlock;
    }
  
}
