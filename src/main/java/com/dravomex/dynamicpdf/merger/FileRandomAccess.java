package com.dravomex.dynamicpdf.merger;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * <p>FileRandomAccess implements <see cref="RandomAccessSource"/> by providing access
 * to data stored in a FileInputStream.</p> 
 * 
 */
public class FileRandomAccess  extends RandomAccessSource
	{
	private FileInputStream stream = null;
	private int offset       = 0;

    //--- FileRandomAccess
    
    /**
     * <p>Creates a new instance of <see cref="FileRandomAccess"/> using the provided <see cref="FileInputStream"/>.</p>
     *
     * @param stream The <see cref="FileInputStream"/> to use as the source.
     */
    public FileRandomAccess(FileInputStream stream)
    	{
    	this.stream = stream;
    	}
    
    //--- available
    
    /**
     * <p>Provides an estimate of the number of bytes that can be read from the underlying <see cref="FileInputStream"/>.</p>
     * 
     * @return an estimate of the number of bytes that can be read from the underlying <see cref="FileInputStream"/>.
     */
	public int available()
		{
		int result = 0;

		try
			{
			result = this.stream.available();
			}
		catch (IOException e)
			{
			e.printStackTrace(System.err);
			}

		return result;
		}
	
	//--- close
	
	/**
      * <p>Closes the random access source by closing the underlying <see cref="FileInputStream"></see>.</p>
      */
	public void close()
		{
		try
			{
			this.stream.close();
			}
		catch (IOException e)
			{
			e.printStackTrace(System.err);
			}
		}
	
	//--- getFilePointer
	
	/**
	 * <p>Returns the offset from the beginning of the underlying <see cref="FileInputStream"/> where the
     * next read will occur.</p>
     *
	 * @return the offset from the beginning of the underlying <see cref="FileInputStream"/> where the
     * next read will occur.
	 */
	public int getFilePointer()
		{
		int result = 0;

		try
			{
			result = (int)this.stream.getChannel().position();
			}
		catch (IOException e)
			{
			e.printStackTrace(System.err);
			}

		return result;
		}
	
	//--- length
	
	/**
	 * <p>Returns the length of the underlying <see cref="FileInputStream"/>.</p>
	 * 
	 * @return the length of the underlying <see cref="FileInputStream"/>.
	 */
	public int length()
		{
		int result = 0;

		try
			{
			result = this.getFilePointer() + this.stream.available();
			}
		catch (IOException e)
			{
			e.printStackTrace(System.err);
			}
		
		return result;
		}

	//--- read
	
	/**
	 * <p>Reads a byte from the underlying <see cref="FileInputStream"/>.</p>
	 * 
	 * @return the byte read from the underlying <see cref="FileInputStream"/>.
	 */
	public int read()
		{
		int result = -1;

		try
			{
			result = this.stream.read();
			}
		catch (IOException e)
			{
			e.printStackTrace(System.err);
			}

		return result;
		}

	//--- read
	
	/**
	 * <p>Reads a series of bytes from the underlying <see cref="FileInputStream"/> and writes them to the provided buffer.</p>
     *
	 * @param buffer The buffer to be populated by the read operation.
	 * @param offset The offset in the buffer array at which to begin writing data.
	 * @param _length The maximum number of bytes to read.
	 * @return the number of bytes read.
	 */
	public int read(byte[] buffer, int offset, int _length)
		{
		int result = 0;

		try
			{
			result = this.stream.read(buffer, offset, _length);
			}
		catch (IOException e)
			{
			e.printStackTrace(System.err);
			}

		return result;
		}

	//--- seek
	
	/**
     * <p>Sets the offset from the beginning of the underlying <see cref="FileInputStream"/> where the
     * next read will occur.</p>
     *
	 * @param offset The offset at which to move the read marker.
	 */
	public void seek(int offset) 
		{
		try
			{
			this.stream.skip(-this.stream.getChannel().position());
			this.stream.skip(offset);
			}
		catch (IOException e)
			{
			e.printStackTrace(System.err);
			}
		}

	//--- skip
	
	/**
	 * <p>Skips over the number of bytes specified by the provided value in the underlying <see cref="FileInputStream"/>.</p>
	 *
	 * @param count The number of bytes to skip over.
	 * @return the number of bytes skipped.
	 */
	public int skip(int count)
		{
		int result = 0;

		try
			{
			result = (int)this.stream.skip(count);
			}
		catch (IOException e)
			{
			e.printStackTrace(System.err);
			}

		return result;
		}
	}
