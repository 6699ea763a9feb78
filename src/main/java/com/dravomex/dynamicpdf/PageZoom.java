/*
 * Defines five page-zoom singletons over codes 0 to 4, each named from a table filled at class
 * initialization. Each string literal is XOR-transformed through toCharBuffer and decodeText to
 * build that table. getName maps each code to a table slot through a fixed permutation, and
 * returns the decimal code for anything else.
 */
package com.dravomex.dynamicpdf;

/** This enumeration represents PageZoom settings for PDF pages.
@no.doc 
*/

public final class PageZoom extends Enums { 

   public static final int VAR_RETAIN = 0, 
                           VAR_FIT_PAGE = 1, 
                           VAR_FIT_WIDTH = 2, 
                           VAR_FIT_HEIGHT = 3, 
                           VAR_FIT_BOX = 4; 

   private static String[] names = new String[]{
      decodeText(toCharBuffer("")),
      decodeText(toCharBuffer("")),
      decodeText(toCharBuffer("")),	 
      decodeText(toCharBuffer("")),	
      decodeText(toCharBuffer(""))	 
         }; 

   public static final PageZoom 
      RETAIN = new PageZoom(VAR_RETAIN), 
      FIT_PAGE = new PageZoom(VAR_FIT_PAGE), 
      FIT_WIDTH = new PageZoom(VAR_FIT_WIDTH), 
      FIT_HEIGHT = new PageZoom(VAR_FIT_HEIGHT), 
      FIT_BOX = new PageZoom(VAR_FIT_BOX); 

   private  static String decodeText(char[] text) {
      int size = text.length;
      // Keys cycle every five chars by position. The result is interned, so equal names share one
      // String instance.
      for (int i = 0; size > i; i++) {
         char c = text[i];
         switch (i % 5) {
            case 0 : c ^= 0x7f; break;
            case 1 : c ^= 0x69; break;
            case 2 : c ^= 0x4e; break;
            case 3 : c ^= 0x70; break;
            default : c ^= 0x34;
          }
         text[i] = c;
      } 
      return (new String(text)).intern();
   }

   private static char[] toCharBuffer(String text) {
      char[] buf = text.toCharArray();
      // Only single-character literals are changed here, with the key used at positions 4 modulo
      // 5.
      if (buf.length == 1) {
         buf[0] ^= 0x34; 
      }

      return buf;
   }

   private PageZoom(int value) {
      super(value);
   } 

 @Override
 public boolean equals(Object object) {
      return object instanceof PageZoom &&
         ((PageZoom)object).getValue() == this.getValue();
   } 


/** Gets the name of the specified page zoom type.
@return The name of the specified page zoom type.
@no.doc */  
 @Override
 public String getName() { 
      String result; 
      // The VAR_ constants serve as slot numbers. RETAIN (0) reads names[VAR_FIT_WIDTH], which is
      // names[2], and FIT_HEIGHT (3) reads names[4]. All five slots are used exactly once.
      switch (getValue()) {
         case VAR_RETAIN:
            result = names[VAR_FIT_WIDTH]; 
            break; 
         case VAR_FIT_PAGE:
            result = names[VAR_RETAIN]; 
            break; 
         case VAR_FIT_WIDTH:
            result = names[VAR_FIT_PAGE]; 
            break; 
         case VAR_FIT_HEIGHT:
            result = names[VAR_FIT_BOX]; 
            break; 
         case VAR_FIT_BOX:
            result = names[VAR_FIT_HEIGHT]; 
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
