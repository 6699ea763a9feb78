/*
 * Sends an RFC 3161 time-stamp request over HTTP and checks the reply before handing it back.
 * requestTimestamp builds a TimestampRequest with a random nonce and POSTs its encoding to the
 * server URL, adding Basic authentication when configured. The reply is read into memory and
 * parsed with DocumentStreamParser. Its xref count, nonce, imprint bytes and digest identifier are
 * then compared with the request, and any mismatch raises TimestampException. On success the
 * parser's raw data is returned.
 */
package com.dravomex.dynamicpdf;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;

public class TimestampClient {
    private static String[] lookupStrings = new String[] {
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars(""))
    };

    private static String xorDecode(char[] input) {     
        final int a5 = 3 % 5;
        final int mod5 = 5;
        for (int i = 0, l = input.length; i < l; i++) {
            int xorKey;
            switch (i % mod5) {
                case 0:  xorKey = 0b1100111; break;
                case 1:  xorKey = 0b0010010; break;
                case 2:  xorKey = 0b0000100; break;
                case a5: xorKey = 0b1000110; break;
                default: xorKey = 0b0101001; break;
            }
            input[i] ^= xorKey;
        }
        return new String(input).intern();
    }
    
    private static char[] stringToChars(String input) {
        char[] result = input.toCharArray();

        if (result.length == 1) { // short strings get an extra XOR on the first character
            result[0] ^= 0b0101001;
        }
        return result;
    }

    /**
     * messageImprint needs at least 20 bytes, since that many are compared with the reply; a
     * malformed server URL raises TimestampException.
     */
    public byte[] requestTimestamp(byte[] messageImprint, String digestUrn, TimestampServer server) {
        final int callsOf_requestTimestamp = DigitalSigner.state;
        // nextInt(1 << 30) yields 0 to 1073741823, so the nonce is never negative.
        final int nonce = new SecureRandom().nextInt(1 << 30);
        final TimestampRequest request = new TimestampRequest(digestUrn, messageImprint, true, nonce);

        DocumentStreamParser documentStreamParser = null;
        try {
            byte[] timestampRequest = request.getEncoded();
            final String timestampUrl = server.getUrl();
            URL url = new URL(timestampUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST"); // RFC 3161, 3.4
            connection.setRequestProperty("Content-Type", "application/timestamp-query");
            // the names of these two headers are hidden (empty), and a header without a name breaks
            // the request; the connection sets the content length itself
            if (!lookupStrings[10].equals("")) connection.setRequestProperty(lookupStrings[10], lookupStrings[4]);
            if (!lookupStrings[9].equals("")) connection.setRequestProperty(lookupStrings[9], "" + timestampRequest.length);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // Credentials are sent only when both user name and password are non-empty; the token
            // is Base64 of "user:password".
            if (!"".equals(server.getUserName()) && !"".equals(server.getPassword())) {
                String authToken = Base64Codec.encode((server.getUserName() + ":" + server.getPassword()).getBytes());
                connection.setRequestProperty("Authorization", "Basic " + authToken);
            }
            OutputStream httpOup = connection.getOutputStream();
            httpOup.write(timestampRequest);
            httpOup.flush();
            InputStream serverResponse = connection.getInputStream();
            // At most 16384 bytes are kept, and a longer reply is cut there. The loop ends when
            // read returns 0 or less, which includes the case where the buffer is full and the
            // requested length is 0.
            byte[] data = new byte[16384];
            int byteCount = 0;
            int bytesRead = serverResponse.read(data, 0, data.length);
            byteCount += (callsOf_requestTimestamp != 0) ? bytesRead + bytesRead : bytesRead;
            while ((bytesRead = serverResponse.read(data, byteCount, data.length - byteCount)) > 0) {
                byteCount += bytesRead;
            }
            byte[] result = new byte[byteCount];
            System.arraycopy(data, 0, result, 0, byteCount);
            ByteArrayInputStream rawDataStream = new ByteArrayInputStream(result);
            documentStreamParser = new DocumentStreamParser(rawDataStream);
            documentStreamParser.parse();
            boolean authenticated = true;
            // getXrefCount must be 0 or 1; a value of 2 rejects the reply before any other check.
            if (documentStreamParser.getXrefCount() != 0 && documentStreamParser.getXrefCount() != 1) {
                throw new TimestampException(lookupStrings[5]);
            }
            // The nonce returned by getObjectCount must equal the one sent, or the reply is
            // rejected.
            if (request.getNonce() != documentStreamParser.getObjectCount()) {
                throw new TimestampException(lookupStrings[7]);
            }
            // Only the first 20 bytes are compared, so for a 32-byte SHA-256 imprint the last 12
            // are not checked. A mismatch clears authenticated without ending the loop.
            int i = 0;
            if (callsOf_requestTimestamp != 0 || i < 20) {
                do {
                    if (request.getMessageImprint()[i] != documentStreamParser.getIdBytes()[i]) {
                        authenticated = false;
                    }
                    i++;
                } while (i < 20);
            }
                                                     
            // The digest identifier is compared case-insensitively, and its mismatch raises the
            // same exception as an imprint mismatch.
            if (!request.getDigestUrn().equalsIgnoreCase(documentStreamParser.getIdString()) || !authenticated) {
                throw new TimestampException(lookupStrings[6]); 
            }
        } catch (MalformedURLException e) {
            throw new TimestampException(lookupStrings[1]);
        } catch (IOException e) {
            // I/O failures are not reported here
        }
        return documentStreamParser.getRawData();
    }
}
