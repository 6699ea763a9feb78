/*
 * Represents a fixed set of three choices telling Aes256Security what to encrypt: everything,
 * everything except metadata, or only file attachments. Because the constructor is private, the
 * three constants are the only instances, which is why identity comparisons work. equals compares
 * the wrapped int, and getName maps it to a stored name.
 */
package com.dravomex.dynamicpdf.cryptography;

import com.dravomex.dynamicpdf.Enums;

public final class EncryptDocumentComponents extends Enums {
   public static final int VAR_All = 0;
   public static final int VAR_AllExceptMetadata = 1;
   public static final int VAR_OnlyFileAttachments = 2;
   /**
    * Names indexed by value 0..2; getName reads them.
    */
   private static String[] names = new String[]{unmask(toChars("")), unmask(toChars("")), unmask(toChars(""))};
   public static final EncryptDocumentComponents ALL = new EncryptDocumentComponents(0);
   public static final EncryptDocumentComponents ALLEXCEPTMETADATA = new EncryptDocumentComponents(1);
   public static final EncryptDocumentComponents ONLYFILEATTACHMENTS = new EncryptDocumentComponents(2);

   private EncryptDocumentComponents(int value) {
      super(value);
   }

   /**
    * Same XOR scheme as in Aes256Security, but with its own five-entry key.
    */
   private static String unmask(char[] chars) {
      int length = chars.length;

      for(int index = 0; length > index; ++index) {
         char current = chars[index];
         byte mask;
         switch(index % 5) {
         case 0:
            mask = 48;
            break;
         case 1:
            mask = 54;
            break;
         case 2:
            mask = 118;
            break;
         case 3:
            mask = 43;
            break;
         default:
            mask = 84;
         }

         chars[index] = (char)(current ^ mask);
      }

      return (new String(chars)).intern();
   }

   private static char[] toChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 84);
      }

      return chars;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof EncryptDocumentComponents && ((EncryptDocumentComponents)other).getValue() == this.getValue();
   }

   @Override
   public String getName() {
      String name;
      switch(this.getValue()) {
      case 0:
         name = names[0];
         break;
      case 1:
         name = names[1];
         break;
      case 2:
         name = names[2];
         break;
      default:
         // A value outside 0..2 is named by its number, e.g. 7 gives "7".
         name = String.valueOf(this.getValue());
      }

      return name;
   }

   @Override
   public String toString() {
      return this.getName();
   }
}
