/*
 * Gives random access over an already opened FileInputStream. Each getChildren call wraps that
 * same stream in a new FileRandomAccess. execute closes neither the reader nor the stream.
 */
package com.dravomex.dynamicpdf.merger;

import java.io.FileInputStream;

class StreamDocumentSource extends ResourceSource {
   private RandomAccessSource reader;

   private FileInputStream stream;

   StreamDocumentSource(FileInputStream value) {
      stream = value;
   }

   @Override
   public void execute() {
   }

   @Override
   public RandomAccessSource getChildren() {
      reader = new FileRandomAccess(stream);
      return reader;
   }
}
