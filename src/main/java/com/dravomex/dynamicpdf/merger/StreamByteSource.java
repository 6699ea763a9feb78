/*
 * Serves bytes from a ByteArrayInputStream as a resource source: getChildren wraps the stream in a
 * new random-access reader and keeps it so execute can close it.
 */
package com.dravomex.dynamicpdf.merger;

import java.io.ByteArrayInputStream;

class StreamByteSource extends ResourceSource {

	private ByteArrayInputStream stream;
    private ByteArrayRandomAccess reader;

    StreamByteSource(ByteArrayInputStream  stream)
	{
		this.stream = stream;
	}

    @Override
    public void execute()
    {
        if (reader != null)
        {
        	reader.close();
        }
    }

    @Override
    public RandomAccessSource getChildren()
	{
    	reader = new ByteArrayRandomAccess(stream);
    	return reader;
	}
}
