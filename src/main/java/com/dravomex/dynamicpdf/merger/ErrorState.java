/*
 * Page-entry state that wraps an ObjectStreamReader. getLayer hands the reader back, while draw
 * always throws MergerException, so an object held in this state cannot be written out as itself.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.io.DocumentWriter;

class ErrorState extends PageEntry2 {
   private ObjectStreamReader resourceRef;
   private static String message = decodeChars(toChars(""));
   ErrorState(ObjectStreamReader resourceRef) {
      super(resourceRef);
      this.resourceRef = resourceRef;
   }
   /**
    * XORs each char with a mask picked by its index modulo 5 and interns the result.
    */
   private static String decodeChars(char[] chars) {
      int length = chars.length;
      for(int i = 0; length > i; i++) {
         char c = chars[i];
         int mask;
         switch(i % 5) {
         case 0:
            mask = 91;
            break;
         case 1:
            mask = 15;
            break;
         case 2:
            mask = 69;
            break;
         case 3:
            mask = 20;
            break;
         default:
            mask = 73;
            break;
         }
         chars[i] = (char)(mask ^ c);
      }
      return (new String(chars)).intern();
   }
   private static char[] toChars(String text) {
      char[] chars = text.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 73);
      }
      return chars;
   }
   @Override
   public void draw(DocumentWriter writer) {
      throw new MergerException(message);
   }
   @Override
   ObjectStreamReader getLayer() {
      return this.resourceRef;
   }
}
