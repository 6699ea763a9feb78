/*
 * Defines the vertical cell alignments as singleton instances built on Enums, with int values 0 to
 * 3. getName looks up a name table filled at class load through toXorChars and decryptString, and
 * toString returns that name.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Enums;

public class CellVAlign extends Enums
{
  public static final int VAR_INHERIT = 0;
  public static final int VAR_TOP = 1;
  public static final int VAR_CENTER = 2;
  public static final int VAR_BOTTOM = 3;
  /**
   * The table's order differs from the values: getName reads index 3 for INHERIT, 0 for TOP, 1 for
   * CENTER and 2 for BOTTOM.
   */
  private static String[] strings = {decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
      decryptString(toXorChars(""))};
  public static final CellVAlign TOP = new CellVAlign(1);
  public static final CellVAlign CENTER = new CellVAlign(2);
  public static final CellVAlign BOTTOM = new CellVAlign(3);
  public static final CellVAlign INHERIT = new CellVAlign(0);

  private CellVAlign(int value)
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
         key = 26;
         break;
      case 1:
         key = 109;
         break;
      case 2:
         key = 72;
         break;
      case 3:
         key = 30;
         break;
      default:
         key = 64;
      }

      chars[i] = (char)(key ^ c);
    }

    return (new String(chars)).intern();
  }

  /**
   * A one-character input is XORed with 64 first; input of any other length passes through
   * unchanged.
   */
  private static char[] toXorChars(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 64;
    }

    return chars;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof CellVAlign && ((CellVAlign)other).getValue() == this.getValue();
  }

  @Override
  public String getName() {
    String name;
    switch (this.getValue()) {
    case 0:
       name = strings[3];
       break;
    case 1:
       name = strings[0];
       break;
    case 2:
       name = strings[1];
       break;
    case 3:
       name = strings[2];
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
