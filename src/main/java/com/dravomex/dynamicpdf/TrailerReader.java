/*
 * Walks the top-level tag-length-value elements of a stream, reading each tag byte and then its
 * length. It keeps the value of one INTEGER (tag 2) and the content of one SEQUENCE (tag 48) as a
 * PdfStreamPart. The content of every other element is read and dropped so the next tag lines up.
 */
package com.dravomex.dynamicpdf;

import java.io.IOException;
import java.io.InputStream;

class TrailerReader {
    /**
     * Stays -1 if the stream holds fewer than three INTEGER elements.
     */
    private int startOffset = -1;
    private PdfStreamPart trailer = null;

    int getStartOffset() {
        return this.startOffset;
    }

    // The third INTEGER gives the start offset, the first SEQUENCE the trailer.
    void parse(InputStream stream) {
        boolean found1 = false;
        int state = DigitalSigner.state;

        try {

            int count1;
            int c;
            if (state != 0) {
                c = 0;
                count1 = 1;
            } else {
                count1 = 1;
                c = stream.read();
                // An empty stream or a leading zero byte ends parsing with both results unset.
                if (c <= 0) {
                    return;
                }
            }

            do {
                int length = TlvEncoder.readLength(stream);

                entry:
                {
                    if (c == 2) {
                        // count1 starts at 1 and rises by one for each INTEGER, so it equals 3 on
                        // the third one.
                        if (count1 == 3) {
                            count1++;

                            byte[] buf = new byte[length];
                            stream.read(buf, 0, length);
                            this.startOffset = (new IntegerEncoder())
                                    .fromBytes(buf);

                            if (state == 0) {
                                break entry;
                            }
                        }

                        count1++;

                        stream.read(new byte[length], 0, length);

                        if (state == 0) {
                            break entry;
                        }
                    }

                    if (c == 48 && !found1) {
                        this.trailer = new PdfStreamPart();
                        this.trailer.readFrom(stream, length);

                        found1 = true;

                        if (state == 0) {
                            break entry;
                        }
                    }

                    if (length >= 0) {
                        stream.read(new byte[length], 0, length);
                    }
                }

                // A zero byte or end of stream where the next tag should be ends the walk.
                c = stream.read();

            } while (c > 0);

        } catch (IOException e) {
        }
    }

    PdfStreamPart getTrailer() {
        return this.trailer;
    }
}
