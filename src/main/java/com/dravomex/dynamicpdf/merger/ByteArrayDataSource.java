/*
 * Passes the byte array it was given to a new ByteArraySource on every open call.
 */
package com.dravomex.dynamicpdf.merger;

public class ByteArrayDataSource extends DataSource
{
	public ByteArrayDataSource(byte[] data)
	{
		this.data = data;
	}
	
	@Override
	public ResourceSource open()
	{
		return new ByteArraySource(this.data);
	}

	// Fields
    private byte[] data;
}
