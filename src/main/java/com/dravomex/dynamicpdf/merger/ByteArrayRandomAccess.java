package com.dravomex.dynamicpdf.merger;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * <p>ByteArrayRandomAccess implements <see cref="RandomAccessSource"/> by 
 * providing access to data stored in a ByteArrayInputStream.</p>
 */
public class ByteArrayRandomAccess extends RandomAccessSource
	{
	private ByteArrayInputStream stream = null;
	private int length            = 0;
	
    //--- ByteArrayRandomAccess
    
    /**
     * <p>Creates a new instance of <see cref="ByteArrayRandomAccess"/> using the provided <see cref="ByteArrayInputStream"/>.</p>
     *
     * @param stream The <see cref="ByteArrayInputStream"/> to use as the source.
     */
    public ByteArrayRandomAccess(ByteArrayInputStream stream)
    	{
    	stream.reset();
    	this.stream = stream;
    	this.length = this.stream.available();
    	}

    /**
     * <p>Creates a new instance of <see cref="ByteArrayRandomAccess"/> using the provided array of bytes as the source.</p>
     *
     * @param bytes The array of bytes to use as the source.
     */    
    public ByteArrayRandomAccess(byte[] bytes)
    	{
    	this.stream = new ByteArrayInputStream(bytes);
    	this.length = this.stream.available();
    	}

	//--- available
    
    /**
     * <p>Returns an estimate of the number of bytes that can be read from the underlying <see cref="ByteArrayInputStream"/>.</p>
     * 
     * @return an estimate of the number of bytes that can be read from the underlying <see cref="ByteArrayInputStream"/>.
     */
	public int available()
		{
		return this.stream.available();
		}
	
	//--- close
	
	/**
	 * <p>Closes the random access source by closing the underlying <see cref="ByteArrayInputStream"/>.</p>
	 */
	public void close()
		{
		try
			{
			this.stream.close();
			this.stream = null;
			}
		catch (IOException e)
			{
			e.printStackTrace(System.err);
			}
		}
	
	//--- getFilePointer
	
	/**
	 * <p>Returns the offset from the beginning of the source where the next read will occur.</p>
	 *
	 * @return the offset from the beginning of the source where the next read will occur.
	 */
	public int getFilePointer()
		{
		return this.length - this.stream.available();
		}

	//--- length
	
	/**
	 * <p>Returns the length of the underlying <see cref="ByteArrayInputStream"/>.</p>
	 * 
	 * @return the length of the underlying <see cref="ByteArrayInputStream"/>.
	 */
	public int length()
		{
		return this.length;
		}

	//--- read
	
	/**
	 * <p>Reads a byte from the underlying <see cref="ByteArrayInputStream"/>.</p>
	 * 
	 * @return the byte read from the underlying <see cref="ByteArrayInputStream"/>.
	 */
	public int read()
		{
		int result = -1;

		try
			{
			result = this.stream.read();
			}
		catch (Exception e)
			{
			e.printStackTrace(System.err);
			}

		return result;
		}

	//--- read
	
	/**
	 * <p>Reads a series of bytes from the underlying <see cref="ByteArrayInputStream"/> and writes them to the provided buffer.</p>
     *
	 * @param buffer The array of bytes to be populated by the read operation.
	 * @param offset The offset in the buffer array at which to begin writing data.
	 * @param _length The maximum number of bytes to read.
	 * @return the number of bytes read.
	 */
	public int read(byte[] buffer, int offset, int _length)
		{
		int result = this.stream.read(buffer, offset, _length);

		return result;
		}

	//--- seek
	
	/**
     * <p>Sets the offset from the beginning of the underlying <see cref="ByteArrayInputStream"/> where the
     * next read will occur.</p>
     *
	 * @param offset The offset at which to move the read marker.
	 */
	public void seek(int offset) 
		{
		this.stream.reset();
		this.stream.skip(offset);
		}

	//--- skip
	
	/**
	 * <p>Skips over the number of bytes specified by the provided value in the underlying <see cref="ByteArrayInputStream"/>.</p>
	 *
	 * @param count The number of bytes to skip over.
	 * @return the number of bytes skipped.
	 */
	public int skip(int count)
		{
		return (int)this.stream.skip(count);
		}
	}
