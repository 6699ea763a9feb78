/*
 * Resolves the items of a PDF array into thread objects and later writes them back as an array,
 * drawing each thread's page state between the open and close markers.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.io.DocumentWriter;

public class ThreadArray
{
    ThreadArray(ArrayObject arrayObject, ResourceSource resourceSource, PdfPage pdfPage)
    {
        this.threads = new PdfThread[arrayObject.getItemCount()];

        int index = 0;
        if ((PdfDocument.tracing != 0) || (index < arrayObject.getItemCount()))
        {
            do
            {
                // Only indirect references are resolved; any other item leaves its slot null.
                if (arrayObject.getItem(index) instanceof IndirectReference)
                    this.threads[index] = ((IndirectReference)arrayObject.getItem(index)).getReferencedObject().getPdfBead((IndirectReference)arrayObject.getItem(index), resourceSource);
                ++index;
            }
            while (index < arrayObject.getItemCount());
        }
    }

    void writeThreads(DocumentWriter writer)
    {
        writer.writeName((byte)66);
        writer.writeArrayOpen();
        int index = 0;
        if ((PdfDocument.tracing != 0) || (index < this.threads.length))
        {
            do
            {
                // Threads are written in the same order as the source array's items.
                this.threads[index].getPage().getState().draw(writer);
                ++index;
            }
            while (index < this.threads.length);
        }
        writer.writeArrayClose();
    }

    private PdfThread[] threads;
}
