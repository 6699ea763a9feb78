package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.Document;

import java.io.OutputStream;
import java.util.zip.Deflater;

/**
 * Provides an encrypting implementation of the
 * <code>ContentWriter</code> class to allow for the
 * encryption of PDF content.
 */
public class EncryptedDocumentWriter extends ContentWriter {
	
	
	
	// Encryption method to use
	private EncryptionMethod encryptionMethod;
	
	/**
	 * Constructor for the EncryptedDocumentWriter object.
	 * 
	 * <remarks>A new encrypting document writer is created using the
	 * supplied parameters.
	 * </remarks>
	 * 
	 * @param   ostream       Stream to write the output of this content
	 * stream to.
	 * @param   document      Document that the content is to be written
	 * as part of.
	 * @param   encMethod     Encryption method to use.
	 * 
	 */
	public EncryptedDocumentWriter(OutputStream ostream, Document document, 
			
			EncryptionMethod encMethod)
	{
		
		super(ostream, document);
		
		encryptionMethod = encMethod;
		
		
		return;
		
	}
	
	// The padded length adds 16 bytes and rounds the value up to the next
	// 16 byte block
	
	/**
	 * Writes out a length value.
	 * 
	 * <remarks>The value is written as is for RC4 or when no padding is
	 * applied, otherwise it is written with the padding added.
	 * </remarks>
	 * 
	 * @param value Int value to write
	 * 
	 */
	@Override
	public void writeEncryptedInt(int value)
	{
		final boolean verbose = IndirectObjectEntry.verbose;
		
		// If we're using the RC4 encryption method
		if (encryptionMethod == EncryptionMethod.RC4)
		{
			this.writeNumber(value);
			if (!verbose)
				return;
			
		}
		
		if (encryptable.skipsPadding())
		{
			this.writeNumber(value);
			if (!verbose)
				return;
			
		}
		
		this.writeNumber(value + 16 + 16 - value % 16);
		
		return;
		
	}
	
	
	// Utf16 encoded data.
	void writeUtf16Bytes(byte[] bytes, boolean escape)
	{
		
		// Open string sequence
		
		ensureCapacity(4 + (bytes.length * 4));
		
		outBuffer[writePos++] = '(';
		
		// Add the segment up to this point
		addRawSegment();
		
		// And the unicode specifier
		
		outBuffer[writePos++] = (byte) 0xfe;
		
		outBuffer[writePos++] = (byte) 0xff;
		
		
		int index = 0;
		if (IndirectObjectEntry.verbose || index < bytes.length)
		{
			do
			{
				
				outBuffer[writePos++] = (byte)(bytes[index] >> 8);
				outBuffer[writePos++] = (byte)(bytes[index]);
				
				index++;
				
			} while (index < bytes.length);
		}
		
		
		// Write the value contents
		helper.getSegments().add(new ByteArrayContent(
				
				outBuffer, segmentStart, writePos - segmentStart
			));
		
		
		
		segmentStart = writePos;
		
		// Write out string literal indicator
		outBuffer[writePos++] = ')';
		writingText = false;
		
		return;
		
	}
	
	/**
	 * Performs writing a string to the output stream.
	 * 
	 * <remarks>The string is encoded to the PDF Doc Encoding. If a
	 * character can't be encoded, the whole string is written as
	 * UTF-16BE instead.
	 * </remarks>
	 * 
	 * @param value String to be written.
	 * 
	 */
	public void writeString(String value)
	{
		final boolean verbose = IndirectObjectEntry.verbose;
		
		ensureCapacity(4 + (value.length() * 4));
		
		
		// Open string sequence
		outBuffer[writePos++] = '(';
		
		int startPos = writePos;
		
		// Add the segment up to this point
		addRawSegment();
		
		boolean hasUnicode = false;
		
		int index = 0;
		if (verbose || index < value.length())
		{
			do
			{
				
				byte writeValue = encodeChar(value.charAt(index));
				
				// If this character requires encoding beyond
				// pdfDocEncoding, then break and switch to
				// utf16BE encoding
				if (writeValue == 0)
				{
					hasUnicode = true;
					if (!verbose)
						break;
					
				}
				
				outBuffer[writePos++] = writeValue;
				
				index++;
				
			} while (index < value.length());
		}
		
		// Write the value contents up to this point
		helper.getSegments().add(new ByteArrayContent(
				
				outBuffer, startPos, writePos - startPos
			));
		
		segmentStart = writePos;
		
		// Now switch to utf16 encoding for the whole string.
		if (hasUnicode)
		{
			
			addRawSegment();
			writePos = startPos;
			
			// And the unicode specifier
			
			outBuffer[writePos++] = (byte) 0xfe;
			outBuffer[writePos++] = (byte) 0xff;
			
			for (int charIndex = 0; charIndex < value.length(); charIndex++)
			{
				
				outBuffer[writePos++] = (byte)(value.charAt(charIndex) >> 8);
				outBuffer[writePos++] = (byte)(value.charAt(charIndex));
				
				
			}
			
			// Write the value contents
			helper.getSegments().add(new ByteArrayContent(
					
					outBuffer, segmentStart, writePos - segmentStart
				));
			
			
			
			segmentStart = writePos;
			
		}
		
		// Write out string literal indicator
		outBuffer[writePos++] = ')';
		writingText = false;
		return;
		
	}
	
	/**
	 * Performs writing an encrypted stream to the output stream.
	 * 
	 * <remarks>Writes the specified data to the output stream as an
	 * encrypted stream.
	 * </remarks>
	 * 
	 * 
	 * @param buf Buffer containing the stream data to write.
	 *      
	 * @param offset Location in the buffer from where to begin writing.
	 * 
	 * @param length Number of bytes to write to the output stream.
	 * 
	 */
	@Override
	public void writeStream(Buffer buf, int index1, int index2, 
			int flags, int offset, int length)
	{
		
		helper.setFlags((byte)(helper.getFlags() | 0x80));
		
		if (encryptionMethod == EncryptionMethod.RC4)
		{
			encryptedLength += length;
			if (IndirectObjectEntry.verbose)
				encryptedLength += length + 16 + (16 - length % 16);
			
			
		} else {
			encryptedLength += length + 16 + (16 - length % 16);
			
		}
		
		// Add the segment up to this point
		addRawSegment();
		
		
		
		// Add an encrypted stream writer to the content list
		
		helper.getSegments().add(
				
				new EncryptedSection(buf, index1, index2, 
				flags, offset, length)
			);
		
		return;
		
	}
	
	/**
	 * Performs writing an encrypted stream to the output stream.
	 * 
	 * <remarks>Writes the data contained in the specified byte array to
	 * the output stream as a stream.
	 * </remarks>
	 * 
	 * @param data Array of bytes containing the stream data to write.
	 * 
	 * @param length Number of bytes to write out.
	 * 
	 */
	@Override
	public void writeStream(byte[] data, int length)
	{
		
		this.writeStream(data, 0, length);
		
	}
	
	/**
	 * Writes an encrypted stream to the output stream.
	 * 
	 * <remarks>Writes the contents of the given byte array to the output
	 * stream as a stream.
	 * </remarks>
	 * 
	 * @param data Array of bytes containing the stream data to write.
	 * 
	 * @param offset Location in the buffer from where to begin writing.
	 * 
	 * @param length Number of bytes to write to the output stream.
	 * 
	 */
	@Override
	public void writeStream(byte[] data, int offset, int length)
	{
		
		helper.setFlags((byte)(helper.getFlags() | 0x80));
		
		if (encryptionMethod == EncryptionMethod.RC4)
		{
			encryptedLength += length;
			if (IndirectObjectEntry.verbose)
				encryptedLength += length + 16 + (16 - length % 16);
			
		} else {
			encryptedLength += length + 16 + (16 - length % 16);
			
		}
		
		// Add the segment up to this point
		addRawSegment();
		
		// Add an encrypted stream writer to the content list
		
		helper.getSegments().add(
				
				new EncryptedStreamWriter(data, offset, length)
			);
		
		return;
		
	}
	
	
	/**
	 * Writes a buffer of bytes to the stream using the flate compression
	 * method.
	 * 
	 * <remarks>Unlike the writeStream method, this method compresses the
	 * contents to be written to the output stream.
	 * </remarks>
	 * 
	 * @param data Array of bytes to be compressed and written to the
	 * output stream.
	 * 
	 * @param length Number of bytes of data to compress.
	 * 
	 * @return                The compressed number of bytes written out.
	 * 
	 * 
	 */
	@Override
	public int writeStreamWithCompression(byte[] data, int length)
	{
		
		int bytesWritten = 0;
		
		helper.setFlags((byte)(helper.getFlags() | 0x80));
		
		
		// Add the segment up to this point
		addRawSegment();
		
		// The flate filter's buffer overhead
		int compressedSize = (int)((length * 1.002F) + 12);
		
		ensureCapacity(compressedSize);
		
		Deflater deflater = new Deflater();
		
		deflater.setInput(data, 0, length);
		
		deflater.finish();
		
		bytesWritten = deflater.deflate(outBuffer, writePos, 
				
				compressedSize);
		
		helper.getSegments().add(new EncryptedStreamWriter(outBuffer, 
				
				writePos, bytesWritten));
		
		// Update the write position to the end of the written data
		writePos += bytesWritten;
		
		segmentStart = writePos;
		
		if (encryptionMethod == EncryptionMethod.RC4)
		{
			encryptedLength += bytesWritten;
			if (!IndirectObjectEntry.verbose)
				return bytesWritten;
			
		}
		
		this.encryptedLength += bytesWritten + 16 + (16 - bytesWritten % 16);
		
		return bytesWritten;
		
	}
	
	
	// Writes the given bytes as a string literal
	@Override
	public void writeText(byte[] bytes)
	{
		
		ensureCapacity(1);
		
		
		// Open the string
		outBuffer[writePos++] = '(';
		
		// Add the segment up to this point
		addRawSegment();
		
		
		// Write this value
		helper.getSegments().add(new ByteArrayContent(
				
				bytes, 0, bytes.length
			));
		
		// Close the string
		outBuffer[writePos++] = ')';
		writingText = false;
		
		return;
		
	}
	
	
}
