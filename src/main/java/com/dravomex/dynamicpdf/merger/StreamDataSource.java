/*
 * Passes the same ByteArrayInputStream instance to a new StreamByteSource on every open call.
 */
package com.dravomex.dynamicpdf.merger;

import java.io.ByteArrayInputStream;

public class StreamDataSource extends DataSource
{
	public StreamDataSource(ByteArrayInputStream stream)
	{
		this.stream = stream;
	}

	@Override
	public ResourceSource open()
	{
		return new StreamByteSource(this.stream);
	}

	// Fields
    private ByteArrayInputStream stream;
}
