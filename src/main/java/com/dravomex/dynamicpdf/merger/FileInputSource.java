/*
 * Wraps an already opened file stream so that opening this source returns a stream-backed document
 * source over it.
 */
package com.dravomex.dynamicpdf.merger;

import java.io.FileInputStream;

public class FileInputSource extends DataSource
{
    private FileInputStream stream;

    public FileInputSource(FileInputStream fis)
    {
        stream = fis;
    }

    @Override
    public ResourceSource open() {
        return new StreamDocumentSource(stream);
    }
}
