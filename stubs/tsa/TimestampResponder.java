/*
 * Builds a fresh RSA key pair and certificate, then starts the HTTP server. Each exchange reads
 * the whole body, and respond parses it as a time-stamp request and signs a token numbered from
 * the serial counter. Any failure answers 400 with an empty body.
 */
package tsa;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

/**
 * Stand-in for a time-stamp authority: a small RFC 3161 responder over HTTP. It answers each
 * POSTed time-stamp request with a token that it signs, for the request's message imprint and
 * nonce, with a key and self-signed certificate that it makes when it starts. Bouncy Castle does
 * the ASN.1 and CMS work. It listens on the host of the setting {@code tsa.host} (default the
 * loopback address) and the port of {@code tsa.port} (default: any free one).
 */
public final class TimestampResponder implements AutoCloseable {
    private static final ASN1ObjectIdentifier POLICY = new ASN1ObjectIdentifier("1.3.6.1.4.1.55555.1.1");

    private final HttpServer server;
    private final PrivateKey key;
    private final X509Certificate certificate;
    private final AtomicLong serial = new AtomicLong(1);

    private TimestampResponder() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        key = pair.getPrivate();
        X500Name name = new X500Name("CN=Test Time Stamp Authority");
        Date now = new Date();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(now.getTime() - 86400000L), new Date(now.getTime() + 86400000L * 365), name, pair.getPublic());
        builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        // The certificate is self-signed and made anew at each start, so a verifier must trust
        // getCertificate directly rather than a chain to a known authority.
        certificate = new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(key)));

        String host = System.getProperty("tsa.host", "127.0.0.1");
        int port = Integer.getInteger("tsa.port", 0);
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        // Every method and path gets an answer here, while RFC 3161 over HTTP uses POST.
        server.createContext("/", exchange -> {
            byte[] answer;
            int status = 200;
            try (InputStream in = exchange.getRequestBody()) {
                answer = respond(readAll(in));
            } catch (Exception e) {
                answer = new byte[0];
                status = 400;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** Starts a responder. */
    public static TimestampResponder start() throws Exception {
        return new TimestampResponder();
    }

    /** The URL that requests are posted to. */
    public String getUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + "/";
    }

    /** The certificate that verifies the tokens. */
    public X509Certificate getCertificate() {
        return certificate;
    }

    private byte[] respond(byte[] body) throws Exception {
        TimeStampRequest request = new TimeStampRequest(body);
        DigestCalculator sha1 = new JcaDigestCalculatorProviderBuilder().build()
                .get(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
                        org.bouncycastle.asn1.oiw.OIWObjectIdentifiers.idSHA1));
        TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
                new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", key, certificate), sha1, POLICY);
        tokens.addCertificates(new JcaCertStore(java.util.Collections.singletonList(certificate)));
        TimeStampResponseGenerator responses = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
        TimeStampResponse response = responses.generate(request, BigInteger.valueOf(serial.getAndIncrement()), new Date());
        // definite lengths throughout (DER), as a reader of plain TLV lengths expects
        return ASN1Primitive.fromByteArray(response.getEncoded()).getEncoded(ASN1Encoding.DER);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
