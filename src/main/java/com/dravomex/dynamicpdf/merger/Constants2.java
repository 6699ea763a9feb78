/*
 * Holds three package-level integer constants with the values 4, 13 and 31.
 */
package com.dravomex.dynamicpdf.merger;

class Constants2 {
   static final int FIRST = 4;
   static final int SECOND = 13;
   static final int THIRD = 31;
}
