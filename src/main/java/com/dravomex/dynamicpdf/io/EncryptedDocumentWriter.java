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
		// A byte order mark, then each value as a high and a low byte
		byte[] utf16 = new byte[2 + bytes.length * 2];
		utf16[0] = (byte) 0xfe;
		utf16[1] = (byte) 0xff;
		for (int index = 0; index < bytes.length; index++)
		{
			utf16[2 + index * 2] = (byte)((bytes[index] & 0xff) >> 8);
			utf16[3 + index * 2] = bytes[index];
		}
		writeText(utf16, 0, utf16.length);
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
		writeText(value);
	}
	
	/**
	 * Writes the bytes of a string, encrypted with the key of the
	 * object that holds it.
	 */
	@Override
	public void writeText(byte[] bytes, int offset, int length)
	{
		if (plain)
		{
			super.writeText(bytes, offset, length);
			return;
		}
		byte[] value = new byte[length];
		System.arraycopy(bytes, offset, value, 0, length);
		encrypter.reset(getObjectNumber());
		byte[] encrypted = encrypter.encrypt(value);
		super.writeText(encrypted, 0, encrypted.length);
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
	 * @param length Length of the data to write out.
	 * 
	 */
	@Override
	public void writeStream(Buffer buf, int index1, int index2, 
			int flags, int offset, int length)
	{
		if (plain)
		{
			// through the object's bytes, which are kept until the object ends
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream(length);
			buf.write(bytes, index1, index2, flags, offset);
			super.writeStream(bytes.toByteArray(), 0, bytes.size());
			return;
		}
		encryptedLength += paddedLength(length);
		EncryptedSection section = new EncryptedSection(buf, index1, index2, flags, offset, length);
		section.setEncrypter(this, getObjectNumber());
		writePart(section, length);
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
		if (plain)
		{
			super.writeStream(data, offset, length);
			return;
		}
		encryptedLength += paddedLength(length);
		EncryptedStreamWriter part = new EncryptedStreamWriter(data, offset, length);
		part.setEncrypter(this, getObjectNumber());
		writePart(part, length);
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
	 * @return                The number of bytes that the stream holds.
	 * 
	 * 
	 */
	@Override
	public int writeStreamWithCompression(byte[] data, int length)
	{
		byte[] compressed = DocumentWriter.deflate(data, length, Math.max(getDocument().getCompressionLevel(), 1));
		this.writeStream(compressed, 0, compressed.length);
		return plain ? compressed.length : paddedLength(compressed.length);
	}
	
	// The length that the cipher makes of the given count of bytes: RC4 keeps it,
	// AES adds the initialization vector and pads to whole 16 byte blocks.
	private int paddedLength(int length)
	{
		if (encryptionMethod == EncryptionMethod.RC4)
		{
			return length;
		}
		return length + 16 + (16 - length % 16);
	}
	
	
	// Writes the given bytes as a string literal
	@Override
	public void writeText(byte[] bytes)
	{
		writeText(bytes, 0, bytes.length);
	}
	
	
}
