/*
 * Encodes and decodes tag-length-value headers in DER style. Lengths below 128 take one byte;
 * longer lengths take a byte of 128 plus the count of length bytes, followed by those bytes with
 * the most significant first. readLength is static and is used by the stream parsers. encode
 * builds a new buffer on each call and keeps it in the buffer field.
 */
package com.dravomex.dynamicpdf;

import java.io.IOException;
import java.io.InputStream;

class TlvEncoder {
    private byte[] buffer;


    public TlvEncoder() {
    }

    /**
     * Returns 1 for lengths under 256, 2 for 256 to 65535, and 0 for anything larger.
     */
    private byte lengthByteCount(int length) {
        byte count = (byte) 0;
        if (length < 256) {
            count += 1;
            if (DigitalSigner.state == 0) {
                return count;
            }
        }

        if (length >= 256 && length < 65536) {
            ++count;
            ++count;
            return count;
        } else {
            return count;
        }
    }

    static int readLength(InputStream stream) {
        try {
            int c = stream.read();

            // A first byte below 128 is the length itself; end of stream also returns -1 here.
            if (c < 128) {
                return c;
            }

            if (c >= 128) {
                c -= 128;

                if (c == 1) {
                    return stream.read();
                }

                if (c == 2) {
                    int b1 = stream.read();
                    int b2 = stream.read();

                    return (b1 << 8) + b2;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Also reached for long forms with other than one or two length bytes.
        return -1;
    }

    byte[] encode(byte typeTag, byte[] bytes) {
        int state = DigitalSigner.state;

        int length = bytes.length;

        if (length > 0 && length < 128) {
            this.buffer = new byte[length + 2];
            this.buffer[0] = typeTag;
            this.buffer[1] = (byte) length;
            System.arraycopy(bytes, 0, this.buffer, 2, length);

            if (state == 0) {
                return this.buffer;
            }
        }

        byte numBytes;
        // Example: 200 bytes of data give the tag, 0x81 and 200, then the data, 203 bytes in all.
        if (length >= 128 && length < 256) {
            numBytes = this.lengthByteCount(length);

            this.buffer = new byte[length + 2 + numBytes];
            this.buffer[0] = typeTag;
            this.buffer[1] = (byte) (128 + numBytes);
            this.buffer[2] = (byte) length;
            System.arraycopy(bytes, 0, this.buffer, 3, length);

            if (state == 0) {
                return this.buffer;
            }
        }

        if (length >= 256) {
            numBytes = this.lengthByteCount(length);

            this.buffer = new byte[length + 2 + numBytes];
            this.buffer[0] = typeTag;
            this.buffer[1] = (byte) (128 + numBytes);

            // Example: 300 bytes of data give length bytes 0x01 and 0x2C after the 0x82 byte,
            // since 300 is 256 plus 44.
            byte[] lengthBuf = new byte[]{
                    (byte) ((length & 0xff00) >> 8)
                    , (byte) (length & 255)};

            System.arraycopy(lengthBuf, 0, this.buffer, 2, lengthBuf.length);
            int offset = 2 + lengthBuf.length;

            System.arraycopy(bytes, 0, this.buffer, offset, length);
        }

        return this.buffer;
    }
}
