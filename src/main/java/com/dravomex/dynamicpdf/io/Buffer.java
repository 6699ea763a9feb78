package com.dravomex.dynamicpdf.io;

import java.io.OutputStream;

/**
 * A buffer of blocks whose content between two positions can be copied to a stream.
 */
public abstract class Buffer {
    /**
     * Copies the bytes from a block and offset up to another block and offset.
     */
    public abstract void write(OutputStream out, int fromBlock, int fromOffset, int toBlock, int toOffset);

    /**
     * Copies the bytes as the other form does, encrypting them.
     */
    public abstract void write(OutputStream out, int fromBlock, int fromOffset, int toBlock, int toOffset, Encrypter encrypter);
}
