/*
 * Gives random access to a PDF read from a file path. The file is opened lazily by the first
 * getChildren call, and later calls reuse that reader until execute closes it. After execute, the
 * next getChildren opens the file again. Any failure to open the file is rethrown as a
 * GeneratorException.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.GeneratorException;

import java.io.FileInputStream;
import java.io.IOException;

class FileDocumentSource extends ResourceSource {
   private RandomAccessSource reader;

   private static String errorPrefix = decodeChars(
         toCharsForDecode(""));

   /**
    * Rewrites each character in place by XOR with a key picked from the character's position
    * modulo 5, then returns the interned string.
    */
   private static String decodeChars(char[] chars) {
      for (int i = 0, len = chars.length; len > i; i++) {
         char c = chars[i];
         int key;
         switch (i % 5) {
            case 0:
               key = 5;
               break;
            case 1:
               key = 60;
               break;
            case 2:
               key = 68;
               break;
            case 3:
               key = 59;
               break;
            default:
               key = 47;
               break;
         }
         chars[i] = (char) (c ^ key);
      }
      return (new String(chars)).intern();
   }

   private static char[] toCharsForDecode(String value) {
      char[] result = value.toCharArray();
      if (result.length == 1) {
         result[0] ^= 47;
      }
      return result;
   }

   private String path;

   FileDocumentSource(String value) {
      path = value;
   }

   /**
    * The null check makes repeated getChildren calls share one FileRandomAccess. An IOException,
    * which includes a missing file, becomes a GeneratorException whose message is errorPrefix
    * followed by the exception's own text.
    */
   private void openReader() {
      if (reader == null) {
         try {
            FileInputStream file = new FileInputStream(path);

            reader = new FileRandomAccess(file);
         } catch (IOException err) {
            throw new GeneratorException(errorPrefix + err);
         }
      }
   }

   @Override
   public void execute() {
      // Setting the field back to null matters: without it, getChildren would hand out a closed
      // reader instead of reopening the file.
      if (reader != null) {
         reader.close();
         reader = null;
      }
   }

   @Override
   public RandomAccessSource getChildren() {
      openReader();
      return reader;
   }
}
