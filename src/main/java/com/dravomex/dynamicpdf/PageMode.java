/*
 * Defines the page-mode values as singleton instances over codes 0 to 6, each carrying a display
 * name. The names table is filled once at class initialization by passing each string literal
 * through toCharBuffer and then decodeText. getName picks an entry from that table through a fixed
 * code-to-slot mapping. Codes outside the known set fall back to their decimal form.
 */
package com.dravomex.dynamicpdf;

/** This class represents a page mode.
@no.doc 
*/

public final class PageMode extends Enums { 

   public static final int VAR_AUTO = 0, 
                           VAR_SHOW_NONE = 1, 
                           VAR_SHOW_OUTLINES = 2,	
                           VAR_SHOW_THUMBNAILS = 3, 
                           VAR_SHOW_OPTIONALCONTENT = 4, 
                           VAR_SHOW_ATTACHMENTS = 5, 
                           VAR_FULLSCREEN = 6; 


   /**
    * This is declared before the instances, so it is filled in before any PageMode is constructed.
    * Entries are read only through getName.
    */
   private static String[] names = new String[]{
      decodeText(toCharBuffer("")), 
      decodeText(toCharBuffer("")),
      decodeText(toCharBuffer("")),	 
      decodeText(toCharBuffer("")),	
      decodeText(toCharBuffer("")),	
      decodeText(toCharBuffer("")),	
      decodeText(toCharBuffer("")) 
         }; 

   public static final PageMode AUTO = new PageMode(VAR_AUTO), 
      SHOW_NONE = new PageMode(VAR_SHOW_NONE), 
      SHOW_OUTLINES = new PageMode(VAR_SHOW_OUTLINES), 
      SHOW_THUMBNAILS = new PageMode(VAR_SHOW_THUMBNAILS), 
      SHOW_OPTIONALCONTENT = new PageMode(VAR_SHOW_OPTIONALCONTENT),
      SHOW_ATTACHMENTS = new PageMode(VAR_SHOW_ATTACHMENTS),
      FULLSCREEN = new PageMode(VAR_FULLSCREEN);


 /**
  * Rewrites each char in place by XOR with one of five keys chosen by its position modulo 5, then
  * returns the interned result.
  */
 private static String decodeText(char[] text) {
      int size = text.length;
      for (int i = 0; size > i; i++) {
         char c = text[i];
         switch (i % 5) {
            case 0 : c ^= 0x1f; break;
            case 1 : c ^= 0x1a; break;
            case 2 : c ^= 0x73; break;
            case 3 : c ^= 0x8; break;
            default : c ^= 0x47;
         }

         text[i] = c;
      }

      return (new String(text)).intern();
   }
   private static char[] toCharBuffer(String text) {
      char[] buf = text.toCharArray();
      // Only one-character input is changed here. It is XORed with the key decodeText applies at
      // positions that are 4 modulo 5.
      if (buf.length == 1) {
         buf[0] ^= 0x47;
      }

      return buf;
   }

   private PageMode(int value) {
      super(value);
   }

 @Override
 public boolean equals(Object object) {
      return object instanceof PageMode &&
         ((PageMode)object).getValue() == this.getValue();
   }

/** Gets the name of the specified page mode.
@return The name of the specified page mode.
@no.doc 
*/ 
 @Override
 public String getName() { 
      String result;
      // Slots are not in code order: SHOW_NONE (1) reads names[3] and SHOW_OUTLINES (2) reads
      // names[1]. Each of the seven slots is used by exactly one code.
      switch (getValue()) {
         case VAR_AUTO:
            result = names[0]; 
            break; 
         case VAR_SHOW_NONE:
            result = names[3]; 
            break; 
         case VAR_SHOW_OUTLINES:
            result = names[1]; 
            break; 
         case VAR_SHOW_THUMBNAILS:
            result = names[2]; 
            break;
         case VAR_SHOW_OPTIONALCONTENT:
            result = names[5]; 
            break; 
         case VAR_SHOW_ATTACHMENTS:
            result = names[4]; 
            break; 
         case VAR_FULLSCREEN:
            result = names[6]; 
            break; 
         default:
            result = String.valueOf(getValue());
      }
      return result;
   }

 @Override
 public String toString() {
      return getName();
   }
}
