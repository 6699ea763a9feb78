/*
 * Builds a signature blob from a certificate and the bytes to sign. The public constructor wraps
 * both in a CertificateEnvelope, and feed, buildSignature and getEncodedSignature all delegate to
 * that envelope. buildSignature joins an encoded object identifier with the envelope's signature
 * block under a 0xA0 tag and compresses the result. parseStream reads a tag-length-value stream
 * and replaces the envelope with one parsed from the input. The static key string is set once,
 * when the class loads.
 */
package com.dravomex.dynamicpdf;

import java.io.IOException;
import java.io.InputStream;

public class DigitalSigner {
    private Certificate certificate;
    private byte[] bytesToSign;
    private static String key;
    /**
     * Every signing method dereferences this field, so it must be set by the public constructor or
     * by parseStream before feed, buildSignature or getEncodedSignature run; the package-private
     * constructor leaves it null.
     */
    private CertificateEnvelope signer;


    /**
     * Shared static int read here and by IntegerEncoder.toBytes to choose a code path; as a static
     * field it starts at 0.
     */
    public static int state;
    DigitalSigner() {
    }

    public DigitalSigner(Certificate certificate, byte[] bytesToSign) {
        this.certificate = certificate;
        this.bytesToSign = bytesToSign;

        signer = new CertificateEnvelope(certificate, bytesToSign);
    }

    /**
     * XORs each char in place with a key that cycles every five positions (127, 31, 81, 53, 45),
     * so the caller's array is changed, then returns the interned string.
     */
    private static String decryptString(char[] primaryString) {
        String secondaryString;
        int i;
        char[] chars;
        char[] tmpStr;
        int j;
        int len;
        len = primaryString.length;
        tmpStr = primaryString;
        i = 0;
        while (len > i) {
            j = 45;
            switch (i % 5) {
                default:
                    break;

                case 0:
                    j = 127;
                    break;

                case 1:
                    j = 31;
                    break;

                case 2:
                    j = 81;
                    break;

                case 3:
                    j = 53;
            }

            chars = tmpStr;
            chars[i] = (char) (tmpStr[i] ^ j);
            i++;
        }

        secondaryString = new String(primaryString);
        secondaryString = secondaryString.intern();
        return secondaryString;
    }


    static {
        key = decryptString(stringToChars(
                ""));

    }

    /**
     * A one-char input is XORed with 45 before decryptString applies its own cycle to it.
     */
    private static char[] stringToChars(String primaryString) {
        char[] tmpStr;
        tmpStr = primaryString.toCharArray();
        if (tmpStr.length == 1) {
            tmpStr[0] = (char) (tmpStr[0] ^ 45);
        }

        return tmpStr;
    }

    /**
     * Reads records until a tag byte of 0 or end of stream, where read returns -1. With state 0
     * the first tag is read up front, so an empty stream returns at once. Under an outer tag of
     * 160 (0xA0), inner 48 (0x30) records become a fresh CertificateEnvelope and other inner
     * records are skipped by their length. Outer records with other tags are skipped whole. An
     * IOException is printed, not thrown.
     */
    void parseStream(InputStream inputstream) {
        int i;
        int i1;
        try {
            i = state;
            i1 = 0;
            if (i == 0) {
                i1 = inputstream.read();
                if (i1 <= 0) {
                    return;
                }
            }
            while (true) {
                int j = TlvEncoder.readLength(inputstream);
                if (i1 == 160) {
                    do {
                        int k = inputstream.read();
                        if (k <= 0)
                            break;
                        int l = TlvEncoder.readLength(inputstream);
                        if (k == 48) {
                            signer = new CertificateEnvelope();
                            signer.parseStream(inputstream);
                            // With state 0 the loop moves straight to the next inner record once
                            // the envelope has parsed its own bytes, so those bytes are not
                            // skipped a second time.
                            if (i == 0)
                                continue;
                        }
                        byte skipped[] = new byte[l];
                        inputstream.read(skipped, 0, l);
                    } while (true);
                } else {
                    byte skipped[] = new byte[j];
                    inputstream.read(skipped, 0, j);
                }
                i1 = inputstream.read();
                if (i1 <= 0)
                    break;
            }
        }
        catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
    }


    public void feed(byte[] bytesToFeed) {
        signer.setExtraData(bytesToFeed);

    }

    /**
     * The result is compress(OID record followed by a 0xA0 record that wraps the envelope's
     * signature block); the Compressor instance created here is discarded, because compress is
     * static.
     */
    public byte[] buildSignature() {
        String obj;
        obj = key;
        new Compressor();
        StringEncoder stringEncoder = new StringEncoder();
        TlvEncoder tlvEncoder = new TlvEncoder();


        byte[] keyBytes = stringEncoder.encode("1.2.840.113549.1.7.2"); // CMS signed data
        byte[] signatureBlock = tlvEncoder.encode((byte) -96, signer.buildSignatureBlock());

        byte[] combined = new byte[keyBytes.length + signatureBlock.length];
        System.arraycopy(keyBytes, 0, combined, 0, keyBytes.length);
        System.arraycopy(signatureBlock, 0, combined, keyBytes.length, signatureBlock.length);


        combined = Compressor.compress(combined);
        return combined;


    }

    /**
     * Gives the raw signature from the envelope's signer, without the identifier prefix and
     * compression that buildSignature adds.
     */
    public byte[] getEncodedSignature() {
        return signer.getSigner().getSignature();
    }

    CertificateEnvelope getSigner() {
        return signer;
    }
}
