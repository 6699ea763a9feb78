/*
 * Holds a named byte payload that can be parsed from tagged input or encoded into a compressed
 * byte array: readFrom fills name and data from an InputStream, and encode joins the name encoding
 * with the data encoding before compressing them.
 */
package com.dravomex.dynamicpdf;

import java.io.IOException;
import java.io.InputStream;

class PdfStreamPart
{
	private String name;
	private byte[] data;

	PdfStreamPart() {
	}

	PdfStreamPart(String name, byte[] data)
	{
		this.name = name;
		this.data = data;
	}

	void readFrom(InputStream is, int remaining)
	{
		int tag = 0;
		int state = DigitalSigner.state;
		try
		{
			if (state == 0)
			{
				if (remaining <= 0) {
					return;
				}
				tag = is.read();
				if (tag <= 0) {
					return;
				}
			}
			do
			{
				int length = TlvEncoder.readLength(is);
				// Each element counts as its length plus two header bytes; for example, remaining
				// 20 and a length of 5 leave 13.
				remaining = remaining - length - 2;
				if (tag == 4)
				{
					this.data = new byte[length];
					is.read(this.data, 0, length);
				}
				else if (tag == 48)
				{
					NameEncoder nameEncoder = new NameEncoder();
					nameEncoder.readFrom(is);
					this.name = nameEncoder.getName();
				}
				if (remaining <= 0) {
					return;
				}
				tag = is.read();
			} while (tag > 0);
		}
		catch (IOException exception)
		{
			// An IOException stops parsing and keeps whatever name or data was already read.
			exception.printStackTrace();
		}
	}

	byte[] encode()
	{
		byte[] nameBytes = new NameEncoder(this.name).encode();
		byte[] dataBytes = new DataEncoder().encode(this.data);

		byte[] combined = new byte[nameBytes.length + dataBytes.length];
		System.arraycopy(nameBytes, 0, combined, 0, nameBytes.length);
		System.arraycopy(dataBytes, 0, combined, nameBytes.length, dataBytes.length);

		return Compressor.compress(combined);
	}

	byte[] getData()
	{
		return this.data;
	}

	String getName()
	{
		return this.name;
	}
}
