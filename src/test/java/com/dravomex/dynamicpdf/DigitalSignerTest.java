/*
 * Checks DigitalSigner and TimestampClient directly, with no PDF involved. A fixed byte array is
 * signed with a self-signed RSA key read from a PKCS#12 file, and Bouncy Castle verifies the CMS
 * result as a detached signature over those bytes. One test time-stamps the signature through a
 * local responder and feeds the token back as an unsigned attribute. Another places a relay in
 * front of the responder that rewrites each request's imprint, and the client must reject the
 * answer. The key pair and certificate are made once per class, while key files go into the
 * per-test temporary folder.
 */
package com.dravomex.dynamicpdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tsa.TimestampResponder;

/**
 * Signs bytes as Document.drawWithSignatures does, with a certificate from a PKCS#12 file, and
 * checks the PKCS#7 signature and its time stamp with Bouncy Castle.
 */
public class DigitalSignerTest {
    /**
     * The content every signature in this class covers; verifiedSigner hands it to CMSSignedData
     * as the detached content, so the signer must sign exactly these bytes.
     */
    private static final byte[] SIGNED = "%PDF-1.5 the bytes of the byte range".getBytes(StandardCharsets.ISO_8859_1);
    private static KeyPair keys;
    private static X509Certificate x509;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a self-signed certificate, once for the class: subject and issuer are the same name,
     * and it is signed with its own private key. Its validity runs from one day (86400000 ms)
     * before now to one day after, so it is valid whenever the tests run.
     */
    @BeforeClass
    public static void makeKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Test Signer");
        Date now = new Date();
        x509 = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.TEN,
                new Date(now.getTime() - 86400000L), new Date(now.getTime() + 86400000L), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    }

    /**
     * With withKey true, the store holds the private key under the alias plus a one-certificate
     * chain; with false, it holds only a certificate entry, which DigitalSigner cannot sign with.
     * Returns the path of a new file in this test's temporary folder.
     */
    private String pkcs12(boolean withKey) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        // A KeyStore must be loaded before entries can be set; loading null creates an empty
        // store.
        store.load(null, null);
        if (withKey) {
            store.setKeyEntry("signer", keys.getPrivate(), "secret".toCharArray(), new java.security.cert.Certificate[]{x509});
        } else {
            store.setCertificateEntry("signer", x509);
        }
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "secret".toCharArray());
        }
        return file.getPath();
    }

    /**
     * Verifies the signature as detached data over SIGNED, requires exactly one signer, and checks
     * that signer against the test certificate's public key; returns it for further checks.
     */
    private static SignerInformation verifiedSigner(byte[] signature) throws Exception {
        CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(SIGNED), signature);
        assertEquals(1, signed.getSignerInfos().size());
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(x509)));
        return signer;
    }

    @Test
    public void signatureOverTheBytesVerifies() throws Exception {
        DigitalSigner signer = new DigitalSigner(new Certificate(pkcs12(true), "secret"), SIGNED);
        // Only the verification in verifiedSigner is asserted; any failure there, or an exception
        // from buildSignature, fails the test.
        verifiedSigner(signer.buildSignature());
    }

    @Test
    public void timeStampedSignatureCarriesTheServersToken() throws Exception {
        DigitalSigner signer = new DigitalSigner(new Certificate(pkcs12(true), "secret"), SIGNED);
        // The signature is built once, before stamping, so its value can be hashed; the test
        // relies on the second build keeping that same value and adding the token as an unsigned
        // attribute.
        signer.buildSignature();
        // The imprint is the SHA-1 of the signature value, not of SIGNED; the OID passed with it
        // must name the same digest algorithm.
        byte[] imprint = MessageDigest.getInstance("SHA-1").digest(signer.getEncodedSignature());
        try (TimestampResponder server = TimestampResponder.start()) {
            byte[] token = new TimestampClient().requestTimestamp(imprint, "1.3.14.3.2.26", new TimestampServer(server.getUrl()));
            signer.feed(new TimestampAttribute("1.2.840.113549.1.9.16.2.14", token).getEncoded());
            SignerInformation info = verifiedSigner(signer.buildSignature());

            // The fed attribute must come back under Bouncy Castle's signature time-stamp token
            // identifier.
            Attribute attribute = info.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
            assertNotNull(attribute);
            // The attribute's first value is the token's CMS structure; it is re-encoded to parse
            // it as CMSSignedData.
            TimeStampToken stamp = new TimeStampToken(new CMSSignedData(attribute.getAttrValues().getObjectAt(0).toASN1Primitive().getEncoded()));
            // Checks that the responder's certificate signed the token.
            stamp.validate(new JcaSimpleSignerInfoVerifierBuilder().build(server.getCertificate()));
            // Ties the token to this signature: its imprint must equal the SHA-1 of the signature
            // value found in the final signer info.
            assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(info.getSignature()), stamp.getTimeStampInfo().getMessageImprintDigest());
        }
    }

    /** Posts the request, with its imprint's first byte changed, to the responder and returns its answer. */
    private static byte[] answerForAnotherImprint(byte[] body, String responderUrl) throws Exception {
        TimeStampRequest request = new TimeStampRequest(body);
        // The flip is made on a clone. The request is then regenerated with the original
        // algorithm, nonce and certificate request, so the imprint is the only field that differs.
        byte[] imprint = request.getMessageImprintDigest().clone();
        // Flips the lowest bit of the first byte, for example 0x3A becomes 0x3B, which yields a
        // different SHA-1 imprint of the same length.
        imprint[0] ^= 1;
        TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
        generator.setCertReq(request.getCertReq());
        byte[] changed = generator.generate(request.getMessageImprintAlgOID(), imprint, request.getNonce()).getEncoded();
        // A plain HTTP POST of the rewritten query to the real responder, with 10-second connect
        // and read timeouts; the responder's reply is returned unchanged.
        HttpURLConnection connection = (HttpURLConnection) new URL(responderUrl).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/timestamp-query");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(changed);
        }
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The timeout bounds the test if a network call through the relay hangs.
     */
    @Test(timeout = 60000)
    public void tokenForAnotherImprintIsRefused() throws Exception {
        byte[] imprint = MessageDigest.getInstance("SHA-1").digest(SIGNED);
        // Port 0 lets the system choose a free port; the chosen port is read back when the relay's
        // URL is built.
        HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        try (TimestampResponder server = TimestampResponder.start()) {
            relay.createContext("/", exchange -> {
                byte[] answer;
                try (InputStream in = exchange.getRequestBody()) {
                    // Any failure in forwarding becomes an empty answer, which is sent below as a
                    // 500 status.
                    answer = answerForAnotherImprint(in.readAllBytes(), server.getUrl());
                } catch (Exception e) {
                    answer = new byte[0];
                }
                // A length of -1 sends headers with no body, so an empty answer goes out as a bare
                // 500; otherwise the body length is declared exactly.
                exchange.sendResponseHeaders(answer.length == 0 ? 500 : 200, answer.length == 0 ? -1 : answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            });
            relay.start();
            TimestampServer relayed = new TimestampServer("http://127.0.0.1:" + relay.getAddress().getPort() + "/");
            // a valid token, with the same SHA-1 algorithm and nonce, but for another imprint
            assertThrows(TimestampException.class, () -> new TimestampClient().requestTimestamp(imprint, "1.3.14.3.2.26", relayed));
        } finally {
            // Stopped in finally, so the relay's port is freed even when the assertion fails.
            relay.stop(0);
        }
    }

    @Test
    public void certificateWithoutPrivateKeyCannotSign() throws Exception {
        // The key file holds only the certificate, so there is no private key to sign with.
        DigitalSigner signer = new DigitalSigner(new Certificate(pkcs12(false), "secret"), SIGNED);
        assertThrows(GeneratorException.class, signer::buildSignature);
    }
}
