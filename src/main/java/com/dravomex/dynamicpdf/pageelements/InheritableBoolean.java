/*
 * Three-valued enum-like constants TRUE, FALSE and INHERIT, with values 1, 2 and 3. Because the
 * constructor is private, these are the only instances. Equality compares the numeric value, and
 * names come from a static table built at class initialisation, which getName and toString read.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Enums;

public class InheritableBoolean extends Enums {
   public static final int VAR_TRUE = 1;
   public static final int VAR_FALSE = 2;
   public static final int VAR_INHERIT = 3;
   /**
    * This table is initialised before the constants that follow, and getName only reads it at call
    * time.
    */
   private static String[] names = {decode(prepare("")), decode(prepare("")), decode(prepare(""))};
   public static final InheritableBoolean TRUE = new InheritableBoolean(1);
   public static final InheritableBoolean FALSE = new InheritableBoolean(2);
   public static final InheritableBoolean INHERIT = new InheritableBoolean(3);

   private InheritableBoolean(int value) {
      super(value);
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof InheritableBoolean && ((InheritableBoolean)other).getValue() == this.getValue();
   }

   @Override
   public String getName() {
      // The mapping crosses indices: value 1 reads names[1], value 2 reads names[0] and value 3
      // reads names[2]. Any other value falls back to its decimal digits.
      switch(this.getValue()) {
      case 1:
         return names[1];
      case 2:
         return names[0];
      case 3:
         return names[2];
      default:
         return String.valueOf(this.getValue());
      }
   }

   @Override
   public String toString() {
      return this.getName();
   }

   // Reverses the XOR obfuscation of a string constant.
   private static String decode(char[] chars) {
      int length = chars.length;
      for (int i = 0; length > i; i++) {
         char c = chars[i];
         int key;
         switch (i % 5) {
         case 0:
            key = 106;
            break;
         case 1:
            key = 101;
            break;
         case 2:
            key = 98;
            break;
         case 3:
            key = 116;
            break;
         default:
            key = 106;
            break;
         }
         chars[i] = (char) (key ^ c);
      }
      return new String(chars).intern();
   }

   private static char[] prepare(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 106;
      }

      return chars;
   }
}
