/*
 * Checks that ContentBuffer and ChunkedByteBuffer each raise a GeneratorException when the target
 * stream throws an IOException, instead of returning as if written. The stream fails on its first
 * byte, as a full disk would.
 */
package com.dravomex.dynamicpdf.io;

import static org.junit.Assert.fail;

import com.dravomex.dynamicpdf.GeneratorException;

import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;

/** A page's content and compressed data reach the output through these buffers; a failed write must reach the caller. */
public class BufferOutputTest {

    private static final OutputStream FULL_DISK = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            // OutputStream's array writes call write(int) byte by byte, so any write to this
            // stream fails.
            throw new IOException("No space left on device");
        }
    };

    @Test
    public void aFailedWriteOfEitherBufferIsReported() {
        ContentBuffer content = new ContentBuffer();
        content.writeBytes("0 0 m 10 10 l S".getBytes());
        Buffer[] buffers = {content, new ChunkedByteBuffer()};
        for (Buffer buffer : buffers) {
            try {
                // The content buffer holds a short path and the chunked buffer holds nothing; a
                // write of either must end in a GeneratorException.
                buffer.write(FULL_DISK, 0, 0, 0, 10);
                fail(buffer.getClass().getSimpleName() + " reported a failed write as written");
            } catch (GeneratorException expected) {
            }
        }
    }
}
