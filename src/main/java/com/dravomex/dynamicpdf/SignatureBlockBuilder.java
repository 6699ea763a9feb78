/*
 * Builds one CMS SignerInfo-style block for a certificate and the bytes it signs. The block joins
 * version 1, the issuer name with the serial, the SHA-256 identifier, the RSA identifier, the
 * signature octets and, when set, extra data under tag 0xA1, then passes the whole through
 * Compressor. The SHA256withRSA signature is computed on the first buildSignatureBlock call and
 * kept in a field. Later calls, such as the one CertificateEnvelope makes after setExtraData,
 * therefore carry the same signature.
 */
package com.dravomex.dynamicpdf;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;

class SignatureBlockBuilder {
    private static String[] lookupStrings = new String[] {
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars(""))
    };

    private Certificate certificate;
    /**
     * Set from certificate.getCertificate(); buildIssuerAndSerial reads its issuer name and serial
     * number.
     */
    private X509Certificate issuerCertificate;
    private byte[] signedData, signature, extraData;
    PrivateKey privateKey;

    public SignatureBlockBuilder(Certificate certificate, byte[] signedData) {
        this.issuerCertificate = certificate.getCertificate();
        this.signedData = signedData;
        this.certificate = certificate;
    }

    private byte[] appendNullTag(byte[] data) {
        byte[] nullTagged = new byte[data.length + 2];  // DER NULL (0x05 0x00)
        System.arraycopy(data, 0, nullTagged, 0, data.length);
        nullTagged[nullTagged.length - 2] = (byte) 0x05;
        nullTagged[nullTagged.length - 1] = (byte) 0x00;

        return nullTagged;
    }

    /**
     * Joins the DER issuer name with the serial passed through IntegerEncoder.
     * BigInteger.toByteArray gives the minimal two's-complement form, so serial 255 arrives as
     * 0x00 0xFF. A 60-byte name and a 4-byte encoded serial give 64 bytes.
     */
    private byte[] buildIssuerAndSerial() {
        byte[] issuer = issuerCertificate.getIssuerX500Principal().getEncoded();
        byte[] serial = issuerCertificate.getSerialNumber().toByteArray();

        IntegerEncoder integer = new IntegerEncoder();
        byte[] encodedSerial = integer.encodeBytes(serial);

        int index = 0;
        byte[] result = new byte[issuer.length + encodedSerial.length];

        System.arraycopy(issuer, 0, result, index, issuer.length);
        index += issuer.length;

        System.arraycopy(encodedSerial, 0, result, index, encodedSerial.length);
        return result;
    }

    /**
     * Same position-modulo-5 XOR scheme as in CertificateEnvelope, with this class's five keys.
     */
    private static String xorDecode(char[] input) {
        final int a5 = 3 % 5;
        final int mod5 = 5;
        for (int i = 0, l = input.length; i < l; i++) {
            int xorKey;
            switch (i % mod5) {
                case 0:  xorKey = 0x31; break;
                case 1:  xorKey = 0x26; break;
                case 2:  xorKey = 0x26; break;
                case a5: xorKey = 0x43; break;
                default: xorKey = 0x51; break;
            }
            input[i] ^= xorKey;
        }
        return new String(input).intern();
    }
    
    private static char[] stringToChars(String input) {
        char[] result = input.toCharArray();

        if (result.length == 1) { // short strings get an extra XOR on the first character
            result[0] ^= 0x51;
        }
        return result;
    }

    byte[] buildSignatureBlock() {
        final int callsOf_buildSignatureBlock = DigitalSigner.state;
        // the CMS identifiers of the SHA-256 digest and of RSA, which the signature is made with
        final String versionStr = "2.16.840.1.101.3.4.2.1",
                nameStr = "1.2.840.113549.1.1.1";
        final byte[] version, versionBlock, name, issuerAndSerial, issuerName;

        version = new IntegerEncoder().toBytes(1);
        issuerAndSerial = buildIssuerAndSerial();
        Compressor lz77 = new Compressor();
        issuerName = lz77.encode(issuerAndSerial);
        StringEncoder str = new StringEncoder();
        versionBlock = lz77.encode(appendNullTag(str.encode(versionStr)));
        name = lz77.encode(appendNullTag(str.encode(nameStr)));

        byte[] sig;
        DataEncoder data = new DataEncoder();

        try {
            // Signs only once per instance; the private key is fetched from
            // certificate.getPrivateKey at that moment.
            if (this.signature == null) {
                Signature signer = Signature.getInstance("SHA256withRSA");
                signer.initSign(certificate.getPrivateKey());
                signer.update(signedData);
                this.signature = signer.sign();
            }
            sig = data.encode(this.signature);
        } catch (InvalidKeyException e) {
            throw new GeneratorException(lookupStrings[5] + e);
        } catch (SignatureException e) {
            throw new GeneratorException(lookupStrings[4] + e);
        } catch (NoSuchAlgorithmException e) {
            throw new GeneratorException(lookupStrings[2] + e);
        }

        byte[] signedBlock = null;
        // Sum of the five fixed parts; the tagged extra data adds its full encoded length only
        // when extraData is set.
        int length = version.length + issuerName.length + versionBlock.length + name.length + sig.length;

        if (extraData != null) {
            signedBlock = new TlvEncoder().encode((byte) 0xA1, extraData);
            length += signedBlock.length;
        }
        
        // This local shadows the signature field: the field keeps only the raw signature bytes,
        // while this array holds the whole block.
        byte[] signature = new byte[length];
        System.arraycopy(version, 0, signature, 0, version.length);
        int index = version.length;

        System.arraycopy(issuerName, 0, signature, index, issuerName.length);
        index += issuerName.length;

        System.arraycopy(versionBlock, 0, signature, index, versionBlock.length);
        index += versionBlock.length;

        System.arraycopy(name, 0, signature, index, name.length);
        index += name.length;

        System.arraycopy(sig, 0, signature, index, sig.length);
        // index moves past the signature only when something follows it.
        if (extraData != null && signedBlock != null) {
            index += sig.length;
            System.arraycopy(signedBlock, 0, signature, index, signedBlock.length);
        }
        signature = lz77.encode(signature);
        if (callsOf_buildSignatureBlock != 0) Resource.count++;
        return signature;
    }

    void setExtraData(byte[] extra) {
        this.extraData = extra;
    }

    /**
     * Null until buildSignatureBlock has signed successfully.
     */
    byte[] getSignature() {
        return signature;
    }
}
