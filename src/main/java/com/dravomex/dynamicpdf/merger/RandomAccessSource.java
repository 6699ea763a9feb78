/*
 * Abstract positioned byte source; PdfParser moves it with skip and seek and copies bytes with
 * read, treating a single read of 0 or less as the end.
 */
package com.dravomex.dynamicpdf.merger;

public abstract class RandomAccessSource {
   public RandomAccessSource() { } 

   public abstract void close();
   public abstract int getFilePointer();
   public abstract int length();
   public abstract int read();
   public abstract int read(byte[] buffer, int offset, int count);
   public abstract void seek(int position);
   public abstract int skip(int count); 
}
