/*
 * Wraps an in-memory byte array as a resource source: each getChildren call opens a fresh
 * random-access reader over it, and execute closes the latest one.
 */
package com.dravomex.dynamicpdf.merger;

class ByteArraySource extends ResourceSource {

	private byte[] data;
    private RandomAccessSource reader;

    ByteArraySource(byte[] data)
	{

		this.data = data;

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
		reader = new ByteArrayRandomAccess(data);
        return reader;
	}

}
