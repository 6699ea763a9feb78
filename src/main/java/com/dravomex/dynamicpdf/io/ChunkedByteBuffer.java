/*
 * Accumulates output bytes in a list of byte-array chunks that grow in size, so a deflater can
 * write into them without one large reallocation, and later copies any (chunk, offset) range to a
 * stream, either plainly or through an encrypter. The write position is chunkIndex plus offset,
 * with previousChunksLength summing the full chunks before it, and it only moves forward through
 * nextChunk. mark and reset save and restore that position, and getBytesSinceMark measures the
 * distance from it. Ranges passed to write are end-exclusive.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.GeneratorException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

public class ChunkedByteBuffer extends Buffer
{
    /**
     * Chunk table. It starts with five slots and is tripled when full, so slots beyond chunkIndex
     * may be null or may hold chunks kept from before a reset.
     */
    private byte[][] chunks;
    /**
     * Total bytes in all chunks before chunkIndex. Because a chunk is only left once it is full,
     * this equals the sum of their lengths.
     */
    private int previousChunksLength;
    private int chunkIndex;
    private byte[] chunk;
    private int markChunkIndex;
    private int offset;
    private int markOffset;

    /**
     * Value of previousChunksLength at the last mark, used by reset and getBytesSinceMark.
     */
    private int markLength;

    private static final int INITIAL_BLOCK_SIZE = 512;
    private static final int BLOCK_SIZE = 512;


    ChunkedByteBuffer()
    {
        chunks = new byte[5][];
        previousChunksLength = 0;
        chunkIndex = 0;
        chunk = new byte[INITIAL_BLOCK_SIZE];
        markChunkIndex = 0;
        markOffset = 0;
        markLength = 0;
        chunks[0] = chunk;
    }

    // Moves on to the next chunk once the current one is full, growing the chunk table as needed.
    void nextChunk()
    {
        // Does nothing until the current chunk is full, so callers can invoke it before every
        // write.
        if (offset >= chunk.length)
        {
            chunkIndex++;

            if (chunkIndex == chunks.length)
            {
                // The table grows to 5, 15, 45 slots and so on.
                byte[][] newChunks = new byte[chunks.length * 3][];
                System.arraycopy(chunks, 0, newChunks, 0, chunks.length);
                this.chunks = newChunks;
            }
            previousChunksLength += offset;
            offset = 0;
            // A chunk left over from before a reset is reused as is. Otherwise each new chunk is
            // BLOCK_SIZE larger than the current one, giving 512, 1024, 1536 bytes and so on.
            if (chunks[chunkIndex] == null)
            {
                chunk = new byte[chunk.length + BLOCK_SIZE];
                chunks[chunkIndex] = chunk;
                if (DocumentWriter.verbose == 0) return;
            }

            chunk = chunks[chunkIndex];
        }
    }

    void deflateInto(Deflater deflater)
    {
        do
        {
            nextChunk();
            // deflate returns how many bytes it placed in the free tail of the chunk. The loop
            // keeps rolling to new chunks until the deflater has consumed all its input.
            offset += deflater.deflate(chunk, offset, chunk.length - offset);
        }
        while (!deflater.needsInput());
    }

    public void mark()
    {
        markChunkIndex = chunkIndex;
        markOffset = offset;
        markLength = previousChunksLength;
    }

    void finishDeflate(Deflater deflater)
    {
        // finished() only becomes true after finish() has been called on the deflater and all
        // output is drained, so the caller must call finish() first. end() then releases the
        // deflater, which can't be used afterwards.
        do
        {
            nextChunk();
            offset += deflater.deflate(chunk, offset, chunk.length - offset);
        }
        while (!deflater.finished());
        deflater.end();
    }

    /**
     * Rewinds to the mark. Bytes written after the mark stay in the chunks until later writes
     * overwrite them.
     */
    public void reset()
    {
        offset = markOffset;
        chunkIndex = markChunkIndex;
        chunk = chunks[chunkIndex];
        previousChunksLength = markLength;
    }

    public int getChunkIndex()
    {
        return chunkIndex;
    }

    public int getOffset()
    {
        return offset;
    }

    public int getMarkOffset()
    {
        return markOffset;
    }

    public int getMarkChunkIndex()
    {
        return markChunkIndex;
    }

    public int getBytesSinceMark()
    {
        // Example: mark at chunk 0 offset 100, and the buffer is now at chunk 1 offset 20 after a
        // full 512-byte chunk. That gives 512 - 0 + 20 - 100 = 432, which is the 412 bytes left in
        // chunk 0 plus 20.
        return previousChunksLength - markLength + offset - markOffset;
    }

    int size()
    {
        return previousChunksLength + offset;
    }

    @Override
    public void write(OutputStream outputStream, int fromChunk, int fromOffset, int toChunk, int toOffset)
    {
        // A range inside one chunk is a single write. Otherwise the tail of fromChunk, each whole
        // chunk in between and the head of toChunk are written in order.
        if (fromChunk == toChunk)
        {
            try
            {
                outputStream.write(chunks[fromChunk], fromOffset, toOffset - fromOffset);
            }
            catch (IOException e)
            {
                // IOExceptions are rethrown unchecked as GeneratorException, carrying only the
                // message.
                throw new GeneratorException(e.getMessage());
            }
        }
        else
        {
            try
            {
                outputStream.write(chunks[fromChunk], fromOffset, chunks[fromChunk].length - fromOffset);
            }
            catch (IOException e)
            {
                throw new GeneratorException(e.getMessage());
            }

            int i = fromChunk + 1;
            if (DocumentWriter.verbose != 0 || i < toChunk)
            do
            {
                try
                {
                    outputStream.write(chunks[i], 0 , chunks[i].length);
                }
                catch (IOException e)
                {
                    throw new GeneratorException(e.getMessage());
                }
                i++;
            }
                while (i < toChunk);
            try
            {
                outputStream.write(chunks[toChunk], 0, toOffset);
            }
            catch (IOException e)
            {
                throw new GeneratorException(e.getMessage());
            }
        }
    }

    @Override
    public void write(OutputStream outputStream, int fromChunk, int fromOffset, int toChunk, int toOffset, Encrypter encrypter)
    {
        if (fromChunk == toChunk)
        {
            encrypter.encrypt(outputStream, chunks[fromChunk], fromOffset, toOffset - fromOffset);
        }
        else
        {
            // For the AES encrypters the pieces are joined, so the encrypter receives the whole
            // range as one contiguous input in a single call. Other encrypters are called once per
            // piece.
            if (encrypter instanceof AesEncrypter || encrypter instanceof Aes256Encrypter)
            {
                // Copy the whole range into one array and encrypt it in a single call.
                int totalLength = chunks[fromChunk].length - fromOffset;
                int i = fromChunk + 1;
                if (DocumentWriter.verbose != 0 || i < toChunk)
                    do
                    {
                        totalLength += chunks[i].length;
                        i++;
                    }
                    while (i < toChunk);
                totalLength += toOffset;
                // Example: from chunk 0 offset 500 (a 512-byte chunk) to chunk 2 offset 30, with a
                // 1024-byte chunk 1 in between, gives 12 + 1024 + 30 = 1066 bytes.
                byte[] ba = new byte[totalLength];
                System.arraycopy(chunks[fromChunk], fromOffset, ba, 0, chunks[fromChunk].length - fromOffset);
                int index = chunks[fromChunk].length - fromOffset;
                i = fromChunk + 1;
                if (DocumentWriter.verbose != 0 || i < toChunk)
                    do
                    {
                        System.arraycopy(chunks[i], 0, ba, index, chunks[i].length);
                        index += chunks[i].length;
                        i++;
                    }
                    while (i < toChunk);
                System.arraycopy(chunks[toChunk], 0, ba, index, toOffset);
                encrypter.encrypt(outputStream, ba, 0, ba.length);
                if (DocumentWriter.verbose == 0) return;
            }

            encrypter.encrypt(outputStream, chunks[fromChunk], fromOffset, chunks[fromChunk].length - fromOffset);
            int i = fromChunk + 1;
            if (DocumentWriter.verbose != 0 || i < toChunk)
                do
                {
                    encrypter.encrypt(outputStream, chunks[i], 0, chunks[i].length);
                    i++;
                }
                while (i < toChunk);
            encrypter.encrypt(outputStream, chunks[toChunk], 0, toOffset);
        }
    }
}
