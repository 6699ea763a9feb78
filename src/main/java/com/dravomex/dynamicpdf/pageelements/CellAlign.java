/*
 * Defines the horizontal cell alignments as singleton instances built on Enums, each holding an
 * int from 0 to 5. getName maps that int to an entry of a static name table. The table is filled
 * at class load by running each literal through toXorChars and then decryptString, and toString
 * returns the same name.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Enums;

public class CellAlign extends Enums
{
  public static final int VAR_INHERIT = 0;
  public static final int VAR_LEFT = 1;
  public static final int VAR_CENTER = 2;
  public static final int VAR_RIGHT = 3;
  public static final int VAR_JUSTIFY = 4;
  public static final int VAR_FULLJUSTIFY = 5;
  /**
   * The table's order differs from the values: getName reads index 0 for INHERIT, 5 for LEFT, 4
   * for CENTER, 2 for RIGHT, 1 for JUSTIFY and 3 for FULLJUSTIFY.
   */
  private static String[] strings = {decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
      decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))};
  public static final CellAlign LEFT = new CellAlign(1);
  public static final CellAlign CENTER = new CellAlign(2);
  public static final CellAlign RIGHT = new CellAlign(3);
  public static final CellAlign JUSTIFY = new CellAlign(4);
  public static final CellAlign FULLJUSTIFY = new CellAlign(5);
  public static final CellAlign INHERIT = new CellAlign(0);

  private CellAlign(int value)
  {
    super(value);
  }

  // XORs each character with a key that cycles every five positions
  private static String decryptString(char[] chars)
  {
    int length = chars.length;

    for (int i = 0; length > i; i++) {
      char c = chars[i];
      int key;
      switch (i % 5) {
      case 0:
         key = 89;
         break;
      case 1:
         key = 81;
         break;
      case 2:
         key = 23;
         break;
      case 3:
         key = 6;
         break;
      default:
         key = 16;
      }

      chars[i] = (char)(key ^ c);
    }

    return (new String(chars)).intern();
  }

  /**
   * A one-character input is XORed with 16 before decryptString runs; input of any other length
   * passes through unchanged.
   */
  private static char[] toXorChars(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 16;
    }

    return chars;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof CellAlign && ((CellAlign)other).getValue() == this.getValue();
  }

  @Override
  public String getName() {
    String name;
    switch (this.getValue()) {
    case 0:
       name = strings[0];
       break;
    case 1:
       name = strings[5];
       break;
    case 2:
       name = strings[4];
       break;
    case 3:
       name = strings[2];
       break;
    case 4:
       name = strings[1];
       break;
    case 5:
       name = strings[3];
       break;
    default:
       name = String.valueOf(this.getValue());
    }

    return name;
  }

  @Override
  public String toString() {
    return this.getName();
  }
}
