/*
 * Scans a tag-length-encoded stream for SEQUENCE tags (byte 48) and splits its content by
 * position. The first is stepped into, the second is read by XrefStream and then passed over, and
 * from the third on the remaining bytes are copied to rawData and parsed by DigitalSigner. The
 * getters report those results, so parse must run first. The input must support mark and reset,
 * since both parts are read ahead and rewound.
 */
package com.dravomex.dynamicpdf;

import java.io.IOException;
import java.io.InputStream;

class DocumentStreamParser {
  private InputStream input = null;
  private byte[] rawData = null;
  private XrefStream xrefStream = null;
  private DigitalSigner rootObject = null;

  DocumentStreamParser(InputStream input) {
    this.input = input;
  }

  void parse() {
    int state = DigitalSigner.state;

    try {

      boolean outerSequence = true;
      boolean xrefRead = false;
      int c;

      // read returns -1 at end of stream, so the loop ends there and also on a zero byte; bytes
      // other than 48 are passed over one at a time.
      while ((c = this.input.read()) > 0) {
        if (c != 48) {
          continue;
        }

        int length = TlvEncoder.readLength(this.input);

        // the enclosing sequence is entered, not skipped
        if (outerSequence) {
          outerSequence = false;
          continue;
        }

        if (!xrefRead) {
          // Rewinding to this mark lets the skip below start at the content's first byte after
          // XrefStream has consumed it.
          this.input.mark(length);

          this.xrefStream = new XrefStream();
          this.xrefStream.readFrom(this.input, length);

          this.input.reset();

          int skipped = (int) this.input.skip((long) length);
          if (state != 0) {
            skipped = (int) this.input.skip((long) length);
          }
          // skip may return fewer bytes than asked, so it repeats on the remainder until the whole
          // length is passed or the stream ends.
          while (skipped < length) {
            long n = this.input.skip((long) (length - skipped));
            if (n <= 0) {
              if (this.input.read() < 0) {
                break;
              }
              n = 1;
            }
            skipped += (int) n;
          }

          xrefRead = true;
          continue;
        }

        // Everything left in the stream is copied into rawData, then rewound so DigitalSigner
        // parses the same bytes.
        this.input.mark(this.input.available());

        this.rawData = new byte[this.input.available()];

        this.input.read(this.rawData, 0, this.input.available());

        this.input.reset();

        this.rootObject = new DigitalSigner();
        this.rootObject.parseStream(this.input);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  byte[] getRawData() {
    return this.rawData;
  }

  int getXrefCount() {
    return this.xrefStream.getCount();
  }

  int getObjectCount() {
    // Yields 0 when no third SEQUENCE was parsed.
    return rootObject != null ? this.rootObject.getSigner().getNestedBlock().getHeader().getStartOffset() : 0;
  }

  byte[] getIdBytes() {
    return rootObject != null ? this.rootObject.getSigner().getNestedBlock().getHeader().getTrailer()
        .getData() : null;
  }

  String getIdString() {
    return rootObject != null ? this.rootObject.getSigner().getNestedBlock().getHeader().getTrailer()
        .getName() : "";
  }
}
