/*
 * Builds a lookup table from string keys to integer values for one base font, and uses it to turn
 * a byte array into text. The constructor compares the font name with entries of a static string
 * array and runs one of three loaders, each of which replaces charMap with a fresh Hashtable, so
 * the last loader to run decides the table. The key strings are made once, at class load, by
 * passing literals through toCharArray and then decrypt, which XOR characters with a repeating
 * five-value key. toText only reads charMap, so an instance is ready as soon as its constructor
 * returns. The static PdfDocument.tracing flag changes both the branching in the constructor and
 * the loop guard in toText.
 */
package com.dravomex.dynamicpdf.merger;

import java.util.Hashtable;

/**
 * Package-private class. The three loaders are private and are called only from the constructor,
 * and toText never writes charMap, so an instance's table does not change after construction.
 */
class SymbolEncoding {
   /**
    * Raw Hashtable whose keys are elements of encodedStrings, or string literals, and whose values
    * are boxed Integers. Each loader assigns a new table instead of clearing the old one, so
    * nothing from an earlier loader remains. Hashtable rejects null keys and values. Every key
    * here comes from decrypt, which builds a new String, or from a literal, and every value from
    * new Integer, so no put in this class can throw for a null argument.
    */
   private Hashtable charMap;
   /**
    * Filled during static initialization, before any constructor runs. Each element is the
    * interned result of decrypt applied to the array that toCharArray returns for one literal.
    * Both helpers are static and use only their argument, so it does not matter that they are
    * declared after this field. The loaders and the constructor read elements only by fixed index,
    * so moving or removing an element shifts the meaning of every index after it.
    */
   private static String[] encodedStrings = new String[]{
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")),
           decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray("")), decrypt(toCharArray(""))};

   /**
    * Picks the table from the base font name. Without tracing, a name equal to element 247 gets
    * the symbol table; otherwise a name starting with element 246 or element 245 gets the second
    * table; any other name gets loadDingbatMap. A null baseFont throws NullPointerException at the
    * first equals call, before any table exists.
    */
   SymbolEncoding(String baseFont) {
      // with the trace flag set, every branch falls through to the next map
      int traceOn = PdfDocument.tracing;
      // String.equals is exact and case-sensitive. A name that matches only when case or
      // surrounding spaces are ignored falls through to the prefix test below.
      if(baseFont.equals(encodedStrings[247])) {
         this.loadSymbolMap();
         // This early return keeps loadDingbatMap from replacing the table that was just built.
         // Removing it would leave every matching font with the dingbat table.
         if(traceOn == 0) {
            return;
         }
      }

      // The two prefixes are tested in order and || stops at the first match, so element 245 is
      // read only when the name does not start with element 246. Like equals above, startsWith is
      // case-sensitive. With tracing set, this test runs even after the symbol table has been
      // built, and a match builds another table that replaces it.
      if(baseFont.startsWith(encodedStrings[246]) || baseFont.startsWith(encodedStrings[245])) {
         this.loadZapfDingbatsMap();
         if(traceOn == 0) {
            return;
         }
      }

      // Default table, reached without tracing when neither test above matched. With tracing set
      // it is reached on every call, and because it assigns a new Hashtable, the result is always
      // the dingbat table whatever the font name was.
      this.loadDingbatMap();
   }

   /**
    * Replaces charMap with a table built from array elements. Under tracing the constructor builds
    * a later table over this one, so this content survives only on the untraced, exact-name path.
    * Later puts replace earlier ones for an equal key, so if two indexed elements hold equal
    * strings, the entry written last wins.
    */
   private void loadSymbolMap() {
      this.charMap = new Hashtable();
      // Each value is a freshly boxed Integer. Hashtable compares values and keys by equals, so
      // distinct Integer objects with the same number behave as one value.
      this.charMap.put(encodedStrings[198], new Integer(32));
      this.charMap.put(encodedStrings[123], new Integer(33));
      this.charMap.put(encodedStrings[28], new Integer(8704));
      this.charMap.put(encodedStrings[86], new Integer(35));
      this.charMap.put(encodedStrings[85], new Integer(8707));
      this.charMap.put(encodedStrings[100], new Integer(37));
      this.charMap.put(encodedStrings[112], new Integer(38));
      this.charMap.put(encodedStrings[27], new Integer(8717));
      this.charMap.put(encodedStrings[65], new Integer(40));
      this.charMap.put(encodedStrings[14], new Integer(41));
      this.charMap.put(encodedStrings[22], new Integer(8727));
      this.charMap.put(encodedStrings[32], new Integer(43));
      this.charMap.put(encodedStrings[3], new Integer(44));
      this.charMap.put(encodedStrings[58], new Integer(8722));
      this.charMap.put(encodedStrings[80], new Integer(46));
      this.charMap.put(encodedStrings[13], new Integer(47));
      this.charMap.put(encodedStrings[167], new Integer(48));
      this.charMap.put(encodedStrings[111], new Integer(49));
      this.charMap.put(encodedStrings[17], new Integer(50));
      this.charMap.put(encodedStrings[83], new Integer(51));
      this.charMap.put(encodedStrings[6], new Integer(52));
      this.charMap.put(encodedStrings[153], new Integer(53));
      this.charMap.put(encodedStrings[142], new Integer(54));
      this.charMap.put(encodedStrings[37], new Integer(55));
      this.charMap.put(encodedStrings[41], new Integer(56));
      this.charMap.put(encodedStrings[129], new Integer(57));
      this.charMap.put(encodedStrings[168], new Integer(58));
      this.charMap.put(encodedStrings[20], new Integer(59));
      this.charMap.put(encodedStrings[122], new Integer(60));
      this.charMap.put(encodedStrings[169], new Integer(61));
      this.charMap.put(encodedStrings[48], new Integer(62));
      this.charMap.put(encodedStrings[16], new Integer(63));
      // Keys in this table repeat indices that the other two loaders also use, each with its own
      // value. For example, element 101 maps to 8592 here, 9312 in loadDingbatMap and 10145 in
      // loadZapfDingbatsMap, so a lookup's result depends entirely on which loader the constructor
      // ran.
      this.charMap.put(encodedStrings[38], new Integer(8773));
      this.charMap.put(encodedStrings[47], new Integer(913));
      this.charMap.put(encodedStrings[91], new Integer(914));
      this.charMap.put(encodedStrings[23], new Integer(935));
      this.charMap.put(encodedStrings[7], new Integer(916));
      this.charMap.put(encodedStrings[8], new Integer(917));
      this.charMap.put(encodedStrings[5], new Integer(934));
      this.charMap.put(encodedStrings[84], new Integer(915));
      this.charMap.put(encodedStrings[119], new Integer(919));
      this.charMap.put(encodedStrings[18], new Integer(921));
      this.charMap.put(encodedStrings[133], new Integer(977));
      this.charMap.put(encodedStrings[39], new Integer(922));
      this.charMap.put(encodedStrings[60], new Integer(923));
      this.charMap.put(encodedStrings[166], new Integer(924));
      this.charMap.put(encodedStrings[172], new Integer(925));
      this.charMap.put(encodedStrings[74], new Integer(927));
      this.charMap.put(encodedStrings[34], new Integer(928));
      this.charMap.put(encodedStrings[179], new Integer(920));
      this.charMap.put(encodedStrings[151], new Integer(929));
      this.charMap.put(encodedStrings[25], new Integer(931));
      this.charMap.put(encodedStrings[174], new Integer(932));
      this.charMap.put(encodedStrings[75], new Integer(933));
      this.charMap.put(encodedStrings[176], new Integer(962));
      this.charMap.put(encodedStrings[121], new Integer(937));
      this.charMap.put(encodedStrings[56], new Integer(926));
      this.charMap.put(encodedStrings[62], new Integer(936));
      this.charMap.put(encodedStrings[24], new Integer(918));
      this.charMap.put(encodedStrings[130], new Integer(91));
      this.charMap.put(encodedStrings[97], new Integer(8756));
      this.charMap.put(encodedStrings[45], new Integer(93));
      this.charMap.put(encodedStrings[44], new Integer(8869));
      this.charMap.put(encodedStrings[9], new Integer(95));
      // Values are not in key order and several appear under more than one key, so the table
      // cannot be inverted into a one-to-one map. For example, 174 is stored under elements 148
      // and 165, 169 under 51 and 98, and 8482 under 63 and 160.
      this.charMap.put(encodedStrings[131], new Integer(63717));
      this.charMap.put(encodedStrings[4], new Integer(945));
      this.charMap.put(encodedStrings[46], new Integer(946));
      this.charMap.put(encodedStrings[141], new Integer(967));
      this.charMap.put(encodedStrings[139], new Integer(948));
      this.charMap.put(encodedStrings[2], new Integer(949));
      this.charMap.put(encodedStrings[82], new Integer(966));
      this.charMap.put(encodedStrings[146], new Integer(947));
      this.charMap.put(encodedStrings[164], new Integer(951));
      this.charMap.put(encodedStrings[89], new Integer(953));
      this.charMap.put(encodedStrings[171], new Integer(981));
      this.charMap.put(encodedStrings[42], new Integer(954));
      this.charMap.put(encodedStrings[66], new Integer(955));
      this.charMap.put(encodedStrings[136], new Integer(956));
      this.charMap.put(encodedStrings[145], new Integer(957));
      this.charMap.put(encodedStrings[152], new Integer(959));
      this.charMap.put(encodedStrings[1], new Integer(960));
      this.charMap.put(encodedStrings[126], new Integer(952));
      this.charMap.put(encodedStrings[155], new Integer(961));
      this.charMap.put(encodedStrings[144], new Integer(963));
      this.charMap.put(encodedStrings[96], new Integer(964));
      this.charMap.put(encodedStrings[177], new Integer(965));
      this.charMap.put(encodedStrings[87], new Integer(982));
      this.charMap.put(encodedStrings[78], new Integer(969));
      this.charMap.put(encodedStrings[173], new Integer(958));
      this.charMap.put(encodedStrings[69], new Integer(968));
      this.charMap.put(encodedStrings[134], new Integer(950));
      this.charMap.put(encodedStrings[19], new Integer(123));
      this.charMap.put(encodedStrings[68], new Integer(124));
      this.charMap.put(encodedStrings[92], new Integer(125));
      this.charMap.put(encodedStrings[57], new Integer(8764));
      this.charMap.put(encodedStrings[220], new Integer(8364));
      this.charMap.put(encodedStrings[113], new Integer(978));
      this.charMap.put(encodedStrings[53], new Integer(8242));
      this.charMap.put(encodedStrings[70], new Integer(8804));
      this.charMap.put(encodedStrings[137], new Integer(8260));
      this.charMap.put(encodedStrings[35], new Integer(8734));
      this.charMap.put(encodedStrings[61], new Integer(402));
      this.charMap.put(encodedStrings[117], new Integer(9827));
      this.charMap.put(encodedStrings[49], new Integer(9830));
      this.charMap.put(encodedStrings[40], new Integer(9829));
      this.charMap.put(encodedStrings[109], new Integer(9824));
      this.charMap.put(encodedStrings[154], new Integer(8596));
      this.charMap.put(encodedStrings[101], new Integer(8592));
      this.charMap.put(encodedStrings[127], new Integer(8593));
      this.charMap.put(encodedStrings[29], new Integer(8594));
      this.charMap.put(encodedStrings[94], new Integer(8595));
      this.charMap.put(encodedStrings[79], new Integer(176));
      this.charMap.put(encodedStrings[93], new Integer(177));
      this.charMap.put(encodedStrings[67], new Integer(8243));
      this.charMap.put(encodedStrings[54], new Integer(8805));
      this.charMap.put(encodedStrings[118], new Integer(215));
      this.charMap.put(encodedStrings[135], new Integer(8733));
      this.charMap.put(encodedStrings[124], new Integer(8706));
      this.charMap.put(encodedStrings[159], new Integer(8226));
      this.charMap.put(encodedStrings[147], new Integer(247));
      this.charMap.put(encodedStrings[52], new Integer(8800));
      this.charMap.put(encodedStrings[170], new Integer(8801));
      this.charMap.put(encodedStrings[90], new Integer(8776));
      this.charMap.put(encodedStrings[162], new Integer(8230));
      this.charMap.put(encodedStrings[150], new Integer(63718));
      this.charMap.put(encodedStrings[120], new Integer(63719));
      this.charMap.put(encodedStrings[33], new Integer(8629));
      this.charMap.put(encodedStrings[140], new Integer(8501));
      this.charMap.put(encodedStrings[104], new Integer(8465));
      this.charMap.put(encodedStrings[107], new Integer(8476));
      this.charMap.put(encodedStrings[110], new Integer(8472));
      this.charMap.put(encodedStrings[161], new Integer(8855));
      this.charMap.put(encodedStrings[21], new Integer(8853));
      this.charMap.put(encodedStrings[182], new Integer(8709));
      this.charMap.put(encodedStrings[143], new Integer(8745));
      this.charMap.put(encodedStrings[26], new Integer(8746));
      this.charMap.put(encodedStrings[128], new Integer(8835));
      this.charMap.put(encodedStrings[125], new Integer(8839));
      this.charMap.put(encodedStrings[55], new Integer(8836));
      this.charMap.put(encodedStrings[10], new Integer(8834));
      this.charMap.put(encodedStrings[102], new Integer(8838));
      this.charMap.put(encodedStrings[12], new Integer(8712));
      this.charMap.put(encodedStrings[180], new Integer(8713));
      this.charMap.put(encodedStrings[50], new Integer(8736));
      this.charMap.put(encodedStrings[36], new Integer(8711));
      this.charMap.put(encodedStrings[148], new Integer(174));
      this.charMap.put(encodedStrings[51], new Integer(169));
      this.charMap.put(encodedStrings[63], new Integer(8482));
      // Elements 241, 242 and 243 are read only in this loader, as is element 244 further down.
      // Changing them affects only the symbol table.
      this.charMap.put(encodedStrings[241], new Integer(8719));
      this.charMap.put(encodedStrings[242], new Integer(8730));
      this.charMap.put(encodedStrings[243], new Integer(8901));
      this.charMap.put(encodedStrings[116], new Integer(172));
      this.charMap.put(encodedStrings[114], new Integer(8743));
      this.charMap.put(encodedStrings[138], new Integer(8744));
      this.charMap.put(encodedStrings[88], new Integer(8660));
      this.charMap.put(encodedStrings[132], new Integer(8656));
      this.charMap.put(encodedStrings[11], new Integer(8657));
      this.charMap.put(encodedStrings[81], new Integer(8658));
      this.charMap.put(encodedStrings[43], new Integer(8659));
      this.charMap.put(encodedStrings[71], new Integer(8900));
      this.charMap.put(encodedStrings[99], new Integer(12296));
      // These three puts repeat the values 174, 169 and 8482 from earlier in this loader under
      // different keys. Removing them drops the lookup for those keys, but the first set of
      // entries still yields the same values.
      this.charMap.put(encodedStrings[165], new Integer(174));
      this.charMap.put(encodedStrings[98], new Integer(169));
      this.charMap.put(encodedStrings[160], new Integer(8482));
      this.charMap.put(encodedStrings[181], new Integer(8721));
      this.charMap.put(encodedStrings[106], new Integer(9484));
      // Value 9474 is stored here and again under element 108 below, another case of two keys
      // giving one value.
      this.charMap.put(encodedStrings[163], new Integer(9474));
      this.charMap.put(encodedStrings[157], new Integer(9492));
      this.charMap.put(encodedStrings[149], new Integer(63723));
      this.charMap.put(encodedStrings[59], new Integer(63724));
      this.charMap.put(encodedStrings[0], new Integer(63725));
      this.charMap.put(encodedStrings[76], new Integer(63732));
      this.charMap.put(encodedStrings[244], new Integer(63743));
      this.charMap.put(encodedStrings[95], new Integer(12297));
      this.charMap.put(encodedStrings[175], new Integer(8747));
      this.charMap.put(encodedStrings[15], new Integer(8992));
      this.charMap.put(encodedStrings[73], new Integer(72048));
      this.charMap.put(encodedStrings[103], new Integer(8993));
      this.charMap.put(encodedStrings[115], new Integer(63641));
      this.charMap.put(encodedStrings[183], new Integer(63642));
      this.charMap.put(encodedStrings[72], new Integer(63643));
      this.charMap.put(encodedStrings[31], new Integer(9488));
      this.charMap.put(encodedStrings[108], new Integer(9474));
      this.charMap.put(encodedStrings[105], new Integer(9496));
      // The closing entries repeat values already present under other keys: 40 under element 65,
      // 124 under element 68 and 41 under element 14. This is the last put in the loader, so no
      // later line in this method replaces any of these keys.
      this.charMap.put(encodedStrings[178], new Integer(40));
      this.charMap.put(encodedStrings[77], new Integer(124));
      this.charMap.put(encodedStrings[156], new Integer(41));
   }

   /**
    * Replaces charMap with a table whose values rise through runs of consecutive numbers, such as
    * 9312 to 9321 and 9985 to 10174. The runs have gaps, for example 9989 and 10024 are never
    * stored, so those values cannot come out of this table. It is the only loader that runs on
    * every traced construction, and it always runs last there.
    */
   private void loadDingbatMap() {
      this.charMap = new Hashtable();
      // The first ten puts reuse elements 101, 127, 29, 94, 79, 93, 67, 54, 118 and 135, which map
      // to arrow and other values in loadSymbolMap. Here they map to the consecutive values 9312
      // through 9321 in that order.
      this.charMap.put(encodedStrings[101], new Integer(9312));
      this.charMap.put(encodedStrings[127], new Integer(9313));
      this.charMap.put(encodedStrings[29], new Integer(9314));
      this.charMap.put(encodedStrings[94], new Integer(9315));
      this.charMap.put(encodedStrings[79], new Integer(9316));
      this.charMap.put(encodedStrings[93], new Integer(9317));
      this.charMap.put(encodedStrings[67], new Integer(9318));
      this.charMap.put(encodedStrings[54], new Integer(9319));
      this.charMap.put(encodedStrings[118], new Integer(9320));
      this.charMap.put(encodedStrings[135], new Integer(9321));
      // The values from 9632 to 9830 in these puts are not in numeric order and skip many numbers,
      // unlike the runs around them. Keep each key paired with its value when reordering lines.
      this.charMap.put(encodedStrings[145], new Integer(9632));
      this.charMap.put(encodedStrings[144], new Integer(9650));
      this.charMap.put(encodedStrings[96], new Integer(9660));
      this.charMap.put(encodedStrings[177], new Integer(9670));
      this.charMap.put(encodedStrings[66], new Integer(9679));
      this.charMap.put(encodedStrings[78], new Integer(9687));
      this.charMap.put(encodedStrings[119], new Integer(9733));
      this.charMap.put(encodedStrings[100], new Integer(9742));
      this.charMap.put(encodedStrings[22], new Integer(9755));
      this.charMap.put(encodedStrings[32], new Integer(9758));
      this.charMap.put(encodedStrings[154], new Integer(9824));
      this.charMap.put(encodedStrings[49], new Integer(9827));
      this.charMap.put(encodedStrings[109], new Integer(9829));
      this.charMap.put(encodedStrings[40], new Integer(9830));
      // From here the values climb mostly by one per line, from 9985 upward. Missing numbers such
      // as 9989, 10024 and 10060 show where no key was assigned.
      this.charMap.put(encodedStrings[123], new Integer(9985));
      this.charMap.put(encodedStrings[28], new Integer(9986));
      this.charMap.put(encodedStrings[86], new Integer(9987));
      this.charMap.put(encodedStrings[85], new Integer(9988));
      this.charMap.put(encodedStrings[112], new Integer(9990));
      this.charMap.put(encodedStrings[27], new Integer(9991));
      this.charMap.put(encodedStrings[65], new Integer(9992));
      this.charMap.put(encodedStrings[14], new Integer(9993));
      this.charMap.put(encodedStrings[3], new Integer(9996));
      this.charMap.put(encodedStrings[58], new Integer(9997));
      this.charMap.put(encodedStrings[80], new Integer(9998));
      this.charMap.put(encodedStrings[13], new Integer(9999));
      this.charMap.put(encodedStrings[167], new Integer(10000));
      this.charMap.put(encodedStrings[111], new Integer(10001));
      this.charMap.put(encodedStrings[17], new Integer(10002));
      this.charMap.put(encodedStrings[83], new Integer(10003));
      this.charMap.put(encodedStrings[6], new Integer(10004));
      this.charMap.put(encodedStrings[153], new Integer(10005));
      this.charMap.put(encodedStrings[142], new Integer(10006));
      this.charMap.put(encodedStrings[37], new Integer(10007));
      this.charMap.put(encodedStrings[41], new Integer(10008));
      this.charMap.put(encodedStrings[129], new Integer(10009));
      this.charMap.put(encodedStrings[168], new Integer(10010));
      this.charMap.put(encodedStrings[20], new Integer(10011));
      this.charMap.put(encodedStrings[122], new Integer(10012));
      this.charMap.put(encodedStrings[169], new Integer(10013));
      this.charMap.put(encodedStrings[48], new Integer(10014));
      this.charMap.put(encodedStrings[16], new Integer(10015));
      this.charMap.put(encodedStrings[38], new Integer(10016));
      this.charMap.put(encodedStrings[47], new Integer(10017));
      this.charMap.put(encodedStrings[91], new Integer(10018));
      this.charMap.put(encodedStrings[23], new Integer(10019));
      this.charMap.put(encodedStrings[7], new Integer(10020));
      this.charMap.put(encodedStrings[8], new Integer(10021));
      this.charMap.put(encodedStrings[5], new Integer(10022));
      this.charMap.put(encodedStrings[84], new Integer(10023));
      this.charMap.put(encodedStrings[18], new Integer(10025));
      this.charMap.put(encodedStrings[133], new Integer(10026));
      this.charMap.put(encodedStrings[39], new Integer(10027));
      this.charMap.put(encodedStrings[60], new Integer(10028));
      this.charMap.put(encodedStrings[166], new Integer(10029));
      this.charMap.put(encodedStrings[172], new Integer(10030));
      this.charMap.put(encodedStrings[74], new Integer(10031));
      this.charMap.put(encodedStrings[34], new Integer(10032));
      this.charMap.put(encodedStrings[179], new Integer(10033));
      this.charMap.put(encodedStrings[151], new Integer(10034));
      this.charMap.put(encodedStrings[25], new Integer(10035));
      this.charMap.put(encodedStrings[174], new Integer(10036));
      this.charMap.put(encodedStrings[75], new Integer(10037));
      this.charMap.put(encodedStrings[176], new Integer(10038));
      this.charMap.put(encodedStrings[121], new Integer(10039));
      this.charMap.put(encodedStrings[56], new Integer(10040));
      this.charMap.put(encodedStrings[62], new Integer(10041));
      this.charMap.put(encodedStrings[24], new Integer(10042));
      this.charMap.put(encodedStrings[130], new Integer(10043));
      this.charMap.put(encodedStrings[97], new Integer(10044));
      this.charMap.put(encodedStrings[45], new Integer(10045));
      this.charMap.put(encodedStrings[44], new Integer(10046));
      this.charMap.put(encodedStrings[9], new Integer(10047));
      this.charMap.put(encodedStrings[131], new Integer(10048));
      this.charMap.put(encodedStrings[4], new Integer(10049));
      this.charMap.put(encodedStrings[46], new Integer(10050));
      this.charMap.put(encodedStrings[141], new Integer(10051));
      this.charMap.put(encodedStrings[139], new Integer(10052));
      this.charMap.put(encodedStrings[2], new Integer(10053));
      this.charMap.put(encodedStrings[82], new Integer(10054));
      this.charMap.put(encodedStrings[146], new Integer(10055));
      this.charMap.put(encodedStrings[164], new Integer(10056));
      this.charMap.put(encodedStrings[89], new Integer(10057));
      this.charMap.put(encodedStrings[171], new Integer(10058));
      this.charMap.put(encodedStrings[42], new Integer(10059));
      this.charMap.put(encodedStrings[136], new Integer(10061));
      this.charMap.put(encodedStrings[152], new Integer(10063));
      this.charMap.put(encodedStrings[1], new Integer(10064));
      this.charMap.put(encodedStrings[126], new Integer(10065));
      this.charMap.put(encodedStrings[155], new Integer(10066));
      this.charMap.put(encodedStrings[87], new Integer(10070));
      this.charMap.put(encodedStrings[173], new Integer(10072));
      this.charMap.put(encodedStrings[69], new Integer(10073));
      this.charMap.put(encodedStrings[134], new Integer(10074));
      this.charMap.put(encodedStrings[19], new Integer(10075));
      this.charMap.put(encodedStrings[68], new Integer(10076));
      this.charMap.put(encodedStrings[92], new Integer(10077));
      this.charMap.put(encodedStrings[57], new Integer(10078));
      this.charMap.put(encodedStrings[113], new Integer(10081));
      this.charMap.put(encodedStrings[53], new Integer(10082));
      this.charMap.put(encodedStrings[70], new Integer(10083));
      this.charMap.put(encodedStrings[137], new Integer(10084));
      this.charMap.put(encodedStrings[35], new Integer(10085));
      this.charMap.put(encodedStrings[61], new Integer(10086));
      this.charMap.put(encodedStrings[117], new Integer(10087));
      // The values jump from 10087 to 10102 here. No key in this table maps to any number in
      // between.
      this.charMap.put(encodedStrings[124], new Integer(10102));
      this.charMap.put(encodedStrings[159], new Integer(10103));
      this.charMap.put(encodedStrings[147], new Integer(10104));
      this.charMap.put(encodedStrings[52], new Integer(10105));
      this.charMap.put(encodedStrings[170], new Integer(10106));
      this.charMap.put(encodedStrings[90], new Integer(10107));
      this.charMap.put(encodedStrings[162], new Integer(10108));
      this.charMap.put(encodedStrings[150], new Integer(10109));
      this.charMap.put(encodedStrings[120], new Integer(10110));
      this.charMap.put(encodedStrings[33], new Integer(10111));
      this.charMap.put(encodedStrings[140], new Integer(10112));
      this.charMap.put(encodedStrings[104], new Integer(10113));
      this.charMap.put(encodedStrings[107], new Integer(10114));
      this.charMap.put(encodedStrings[110], new Integer(10115));
      this.charMap.put(encodedStrings[161], new Integer(10116));
      this.charMap.put(encodedStrings[21], new Integer(10117));
      this.charMap.put(encodedStrings[182], new Integer(10118));
      this.charMap.put(encodedStrings[143], new Integer(10119));
      this.charMap.put(encodedStrings[26], new Integer(10120));
      this.charMap.put(encodedStrings[128], new Integer(10121));
      this.charMap.put(encodedStrings[125], new Integer(10122));
      this.charMap.put(encodedStrings[55], new Integer(10123));
      this.charMap.put(encodedStrings[10], new Integer(10124));
      this.charMap.put(encodedStrings[102], new Integer(10125));
      this.charMap.put(encodedStrings[12], new Integer(10126));
      this.charMap.put(encodedStrings[180], new Integer(10127));
      this.charMap.put(encodedStrings[50], new Integer(10128));
      this.charMap.put(encodedStrings[36], new Integer(10129));
      this.charMap.put(encodedStrings[148], new Integer(10130));
      this.charMap.put(encodedStrings[51], new Integer(10131));
      this.charMap.put(encodedStrings[63], new Integer(10132));
      // The values skip from 10132 to 10136. This gap also appears in loadZapfDingbatsMap.
      this.charMap.put(encodedStrings[116], new Integer(10136));
      this.charMap.put(encodedStrings[114], new Integer(10137));
      this.charMap.put(encodedStrings[138], new Integer(10138));
      this.charMap.put(encodedStrings[88], new Integer(10139));
      this.charMap.put(encodedStrings[132], new Integer(10140));
      this.charMap.put(encodedStrings[11], new Integer(10141));
      this.charMap.put(encodedStrings[81], new Integer(10142));
      this.charMap.put(encodedStrings[43], new Integer(10143));
      this.charMap.put(encodedStrings[71], new Integer(10144));
      this.charMap.put(encodedStrings[99], new Integer(10145));
      this.charMap.put(encodedStrings[165], new Integer(10146));
      this.charMap.put(encodedStrings[98], new Integer(10147));
      this.charMap.put(encodedStrings[160], new Integer(10148));
      this.charMap.put(encodedStrings[181], new Integer(10149));
      this.charMap.put(encodedStrings[178], new Integer(10150));
      this.charMap.put(encodedStrings[77], new Integer(10151));
      this.charMap.put(encodedStrings[156], new Integer(10152));
      this.charMap.put(encodedStrings[106], new Integer(10153));
      this.charMap.put(encodedStrings[163], new Integer(10154));
      this.charMap.put(encodedStrings[157], new Integer(10155));
      this.charMap.put(encodedStrings[149], new Integer(10156));
      this.charMap.put(encodedStrings[59], new Integer(10157));
      this.charMap.put(encodedStrings[0], new Integer(10158));
      this.charMap.put(encodedStrings[76], new Integer(10159));
      this.charMap.put(encodedStrings[95], new Integer(10161));
      this.charMap.put(encodedStrings[175], new Integer(10162));
      this.charMap.put(encodedStrings[15], new Integer(10163));
      this.charMap.put(encodedStrings[73], new Integer(10164));
      this.charMap.put(encodedStrings[103], new Integer(10165));
      this.charMap.put(encodedStrings[115], new Integer(10166));
      this.charMap.put(encodedStrings[183], new Integer(10167));
      this.charMap.put(encodedStrings[72], new Integer(10168));
      this.charMap.put(encodedStrings[31], new Integer(10169));
      this.charMap.put(encodedStrings[108], new Integer(10170));
      this.charMap.put(encodedStrings[105], new Integer(10171));
      // Elements 158, 64 and 30 are read only by this loader. Changing them affects no other
      // table.
      this.charMap.put(encodedStrings[158], new Integer(10172));
      this.charMap.put(encodedStrings[64], new Integer(10173));
      this.charMap.put(encodedStrings[30], new Integer(10174));
   }

   /**
    * Replaces charMap with the table chosen for the two font-name prefixes. Some keys are string
    * literals written in place rather than array elements, so they skip toCharArray and decrypt
    * and are used exactly as written. Hashtable matches keys by equals, so a literal key equal to
    * an earlier literal or decrypted element replaces that entry.
    */
   private void loadZapfDingbatsMap() {
      this.charMap = new Hashtable();
      // Literal keys and indexed keys are mixed in one sequence. A later put with an equal key
      // replaces an earlier one, so the order of these lines matters whenever two keys compare
      // equal.
      this.charMap.put("", new Integer(9985));
      this.charMap.put("", new Integer(9986));
      this.charMap.put(encodedStrings[125], new Integer(9987));
      this.charMap.put("", new Integer(9988));
      this.charMap.put("", new Integer(9742));
      this.charMap.put("", new Integer(9990));
      this.charMap.put(encodedStrings[78], new Integer(9991));
      this.charMap.put(encodedStrings[87], new Integer(9992));
      this.charMap.put(encodedStrings[177], new Integer(9993));
      // Apart from elements 198 and 220, which loadSymbolMap also reads, the indices from 184 to
      // 240 appear only in this loader.
      this.charMap.put(encodedStrings[239], new Integer(9755));
      this.charMap.put(encodedStrings[230], new Integer(9758));
      this.charMap.put(encodedStrings[200], new Integer(9996));
      this.charMap.put(encodedStrings[224], new Integer(9997));
      this.charMap.put(encodedStrings[201], new Integer(9998));
      this.charMap.put(encodedStrings[226], new Integer(9999));
      this.charMap.put(encodedStrings[89], new Integer(10000));
      this.charMap.put(encodedStrings[206], new Integer(10001));
      this.charMap.put(encodedStrings[203], new Integer(10002));
      this.charMap.put(encodedStrings[234], new Integer(10003));
      this.charMap.put(encodedStrings[213], new Integer(10004));
      this.charMap.put(encodedStrings[188], new Integer(10005));
      this.charMap.put(encodedStrings[184], new Integer(10006));
      this.charMap.put(encodedStrings[238], new Integer(10007));
      this.charMap.put(encodedStrings[233], new Integer(10008));
      this.charMap.put(encodedStrings[221], new Integer(10009));
      this.charMap.put(encodedStrings[219], new Integer(10010));
      this.charMap.put(encodedStrings[205], new Integer(10011));
      this.charMap.put(encodedStrings[196], new Integer(10012));
      this.charMap.put("", new Integer(10013));
      this.charMap.put("", new Integer(10014));
      this.charMap.put("", new Integer(10015));
      this.charMap.put("", new Integer(10016));
      this.charMap.put(encodedStrings[215], new Integer(10017));
      this.charMap.put(encodedStrings[209], new Integer(10018));
      this.charMap.put(encodedStrings[212], new Integer(10019));
      this.charMap.put(encodedStrings[191], new Integer(10020));
      this.charMap.put(encodedStrings[198], new Integer(10021));
      this.charMap.put(encodedStrings[123], new Integer(10022));
      this.charMap.put(encodedStrings[28], new Integer(10023));
      this.charMap.put(encodedStrings[86], new Integer(9733));
      this.charMap.put(encodedStrings[85], new Integer(10025));
      this.charMap.put(encodedStrings[100], new Integer(10026));
      this.charMap.put(encodedStrings[112], new Integer(10027));
      this.charMap.put(encodedStrings[27], new Integer(10028));
      this.charMap.put(encodedStrings[65], new Integer(10029));
      this.charMap.put(encodedStrings[14], new Integer(10030));
      this.charMap.put(encodedStrings[22], new Integer(10031));
      this.charMap.put(encodedStrings[32], new Integer(10032));
      this.charMap.put(encodedStrings[3], new Integer(10033));
      this.charMap.put(encodedStrings[58], new Integer(10034));
      this.charMap.put(encodedStrings[80], new Integer(10035));
      this.charMap.put(encodedStrings[13], new Integer(10036));
      this.charMap.put(encodedStrings[167], new Integer(10037));
      this.charMap.put(encodedStrings[111], new Integer(10038));
      this.charMap.put(encodedStrings[17], new Integer(10039));
      this.charMap.put(encodedStrings[83], new Integer(10040));
      this.charMap.put(encodedStrings[6], new Integer(10041));
      this.charMap.put(encodedStrings[153], new Integer(10042));
      this.charMap.put(encodedStrings[142], new Integer(10043));
      this.charMap.put(encodedStrings[37], new Integer(10044));
      this.charMap.put(encodedStrings[41], new Integer(10045));
      this.charMap.put(encodedStrings[129], new Integer(10046));
      this.charMap.put(encodedStrings[168], new Integer(10047));
      this.charMap.put(encodedStrings[20], new Integer(10048));
      this.charMap.put(encodedStrings[122], new Integer(10049));
      this.charMap.put(encodedStrings[169], new Integer(10050));
      this.charMap.put(encodedStrings[48], new Integer(10051));
      this.charMap.put(encodedStrings[16], new Integer(10052));
      this.charMap.put(encodedStrings[38], new Integer(10053));
      this.charMap.put(encodedStrings[47], new Integer(10054));
      this.charMap.put(encodedStrings[91], new Integer(10055));
      this.charMap.put(encodedStrings[23], new Integer(10056));
      this.charMap.put(encodedStrings[7], new Integer(10057));
      this.charMap.put(encodedStrings[8], new Integer(10058));
      this.charMap.put(encodedStrings[5], new Integer(10059));
      // The values here are interleaved with numbers outside the current run, such as 9679, 9632
      // and 9650 between 10059 and 10070. Gaps like 10060 and 10062 in this range have no key in
      // this table.
      this.charMap.put(encodedStrings[84], new Integer(9679));
      this.charMap.put(encodedStrings[119], new Integer(10061));
      this.charMap.put(encodedStrings[18], new Integer(9632));
      this.charMap.put(encodedStrings[133], new Integer(10063));
      this.charMap.put(encodedStrings[55], new Integer(10064));
      this.charMap.put(encodedStrings[39], new Integer(10065));
      this.charMap.put(encodedStrings[10], new Integer(10066));
      this.charMap.put(encodedStrings[60], new Integer(9650));
      this.charMap.put(encodedStrings[166], new Integer(9660));
      this.charMap.put(encodedStrings[172], new Integer(9670));
      this.charMap.put(encodedStrings[74], new Integer(10070));
      this.charMap.put(encodedStrings[179], new Integer(9687));
      this.charMap.put(encodedStrings[151], new Integer(10072));
      this.charMap.put(encodedStrings[25], new Integer(10073));
      this.charMap.put(encodedStrings[174], new Integer(10074));
      this.charMap.put(encodedStrings[4], new Integer(10075));
      this.charMap.put(encodedStrings[46], new Integer(10076));
      this.charMap.put(encodedStrings[141], new Integer(10077));
      this.charMap.put(encodedStrings[139], new Integer(10078));
      // This block stores 63703 through 63716, one per line in order. These values appear in no
      // other loader; loadSymbolMap uses separate numbers above 63700.
      this.charMap.put(encodedStrings[62], new Integer(63703));
      this.charMap.put(encodedStrings[24], new Integer(63704));
      this.charMap.put(encodedStrings[45], new Integer(63705));
      this.charMap.put(encodedStrings[44], new Integer(63706));
      this.charMap.put(encodedStrings[130], new Integer(63707));
      this.charMap.put(encodedStrings[97], new Integer(63708));
      this.charMap.put(encodedStrings[102], new Integer(63709));
      this.charMap.put(encodedStrings[75], new Integer(63710));
      this.charMap.put(encodedStrings[12], new Integer(63711));
      this.charMap.put(encodedStrings[176], new Integer(63712));
      this.charMap.put(encodedStrings[121], new Integer(63713));
      this.charMap.put(encodedStrings[56], new Integer(63714));
      this.charMap.put(encodedStrings[9], new Integer(63715));
      this.charMap.put(encodedStrings[131], new Integer(63716));
      this.charMap.put(encodedStrings[2], new Integer(10081));
      this.charMap.put(encodedStrings[82], new Integer(10082));
      this.charMap.put(encodedStrings[146], new Integer(10083));
      this.charMap.put(encodedStrings[164], new Integer(10084));
      this.charMap.put(encodedStrings[171], new Integer(10085));
      this.charMap.put(encodedStrings[42], new Integer(10086));
      this.charMap.put(encodedStrings[66], new Integer(10087));
      // Values 9827, 9830, 9829 and 9824 are also stored by the other two loaders under different
      // keys. For example, element 1 gives 9827 here but 960 in loadSymbolMap.
      this.charMap.put(encodedStrings[1], new Integer(9827));
      this.charMap.put(encodedStrings[152], new Integer(9830));
      this.charMap.put(encodedStrings[145], new Integer(9829));
      this.charMap.put(encodedStrings[136], new Integer(9824));
      this.charMap.put(encodedStrings[173], new Integer(9312));
      this.charMap.put(encodedStrings[69], new Integer(9313));
      this.charMap.put(encodedStrings[134], new Integer(9314));
      this.charMap.put(encodedStrings[19], new Integer(9315));
      this.charMap.put(encodedStrings[68], new Integer(9316));
      this.charMap.put(encodedStrings[92], new Integer(9317));
      this.charMap.put(encodedStrings[57], new Integer(9318));
      this.charMap.put(encodedStrings[208], new Integer(9319));
      this.charMap.put(encodedStrings[222], new Integer(9320));
      this.charMap.put(encodedStrings[190], new Integer(9321));
      this.charMap.put(encodedStrings[232], new Integer(10102));
      this.charMap.put(encodedStrings[192], new Integer(10103));
      this.charMap.put(encodedStrings[204], new Integer(10104));
      this.charMap.put(encodedStrings[207], new Integer(10105));
      this.charMap.put(encodedStrings[227], new Integer(10106));
      this.charMap.put(encodedStrings[211], new Integer(10107));
      this.charMap.put(encodedStrings[218], new Integer(10108));
      this.charMap.put(encodedStrings[197], new Integer(10109));
      this.charMap.put(encodedStrings[195], new Integer(10110));
      this.charMap.put(encodedStrings[189], new Integer(10111));
      this.charMap.put(encodedStrings[229], new Integer(10112));
      this.charMap.put(encodedStrings[237], new Integer(10113));
      this.charMap.put(encodedStrings[199], new Integer(10114));
      this.charMap.put(encodedStrings[240], new Integer(10115));
      this.charMap.put(encodedStrings[202], new Integer(10116));
      this.charMap.put(encodedStrings[235], new Integer(10117));
      this.charMap.put(encodedStrings[186], new Integer(10118));
      this.charMap.put(encodedStrings[225], new Integer(10119));
      this.charMap.put(encodedStrings[193], new Integer(10120));
      this.charMap.put(encodedStrings[236], new Integer(10121));
      this.charMap.put(encodedStrings[194], new Integer(10122));
      this.charMap.put(encodedStrings[217], new Integer(10123));
      this.charMap.put(encodedStrings[210], new Integer(10124));
      this.charMap.put(encodedStrings[223], new Integer(10125));
      this.charMap.put(encodedStrings[214], new Integer(10126));
      this.charMap.put(encodedStrings[185], new Integer(10127));
      this.charMap.put(encodedStrings[187], new Integer(10128));
      this.charMap.put(encodedStrings[231], new Integer(10129));
      this.charMap.put(encodedStrings[216], new Integer(10130));
      this.charMap.put(encodedStrings[228], new Integer(10131));
      this.charMap.put(encodedStrings[220], new Integer(10132));
      // Between 10132 and 10136 this loader stores the values 8594, 8596 and 8597 under elements
      // 113, 70 and 137. The run then resumes at 10136.
      this.charMap.put(encodedStrings[113], new Integer(8594));
      this.charMap.put(encodedStrings[70], new Integer(8596));
      this.charMap.put(encodedStrings[137], new Integer(8597));
      this.charMap.put(encodedStrings[161], new Integer(10136));
      this.charMap.put(encodedStrings[35], new Integer(10137));
      this.charMap.put(encodedStrings[140], new Integer(10138));
      this.charMap.put(encodedStrings[61], new Integer(10139));
      this.charMap.put(encodedStrings[117], new Integer(10140));
      this.charMap.put(encodedStrings[49], new Integer(10141));
      this.charMap.put(encodedStrings[40], new Integer(10142));
      this.charMap.put(encodedStrings[109], new Integer(10143));
      this.charMap.put(encodedStrings[154], new Integer(10144));
      this.charMap.put(encodedStrings[101], new Integer(10145));
      this.charMap.put(encodedStrings[127], new Integer(10146));
      this.charMap.put(encodedStrings[53], new Integer(10147));
      this.charMap.put(encodedStrings[29], new Integer(10148));
      this.charMap.put(encodedStrings[94], new Integer(10149));
      this.charMap.put(encodedStrings[79], new Integer(10150));
      this.charMap.put(encodedStrings[93], new Integer(10151));
      this.charMap.put(encodedStrings[67], new Integer(10152));
      this.charMap.put(encodedStrings[54], new Integer(10153));
      this.charMap.put(encodedStrings[104], new Integer(10154));
      this.charMap.put(encodedStrings[118], new Integer(10155));
      this.charMap.put(encodedStrings[143], new Integer(10156));
      this.charMap.put(encodedStrings[135], new Integer(10157));
      this.charMap.put(encodedStrings[26], new Integer(10158));
      this.charMap.put(encodedStrings[124], new Integer(10159));
      this.charMap.put(encodedStrings[128], new Integer(10161));
      this.charMap.put(encodedStrings[159], new Integer(10162));
      this.charMap.put(encodedStrings[147], new Integer(10163));
      this.charMap.put(encodedStrings[21], new Integer(10164));
      this.charMap.put(encodedStrings[52], new Integer(10165));
      this.charMap.put(encodedStrings[107], new Integer(10166));
      this.charMap.put(encodedStrings[182], new Integer(10167));
      this.charMap.put(encodedStrings[170], new Integer(10168));
      this.charMap.put(encodedStrings[110], new Integer(10169));
      this.charMap.put(encodedStrings[90], new Integer(10170));
      this.charMap.put(encodedStrings[162], new Integer(10171));
      this.charMap.put(encodedStrings[150], new Integer(10172));
      this.charMap.put(encodedStrings[120], new Integer(10173));
      // Last put of this loader. The value 10174 is also the last value of loadDingbatMap, under a
      // different key.
      this.charMap.put(encodedStrings[33], new Integer(10174));
   }

   /**
    * Turns an encoded character array into a String by XORing each position with a key chosen by
    * its index modulo 5. The array is changed in place and then copied into the new String. Every
    * call site passes an array freshly made by String.toCharArray, so no shared data is changed.
    * XOR is its own inverse, so running the same array through this loop twice gives back the
    * original characters. An empty array skips the loop.
    */
   private static String decrypt(char[] chars) {
      int i = 0;
      int length = chars.length;

      while(length > i) {
         char c = chars[i];
         int key;
         // The five keys repeat every five characters: positions 0, 5, 10 use 49; 1, 6 use 111; 2,
         // 7 use 46; 3, 8 use 108; 4, 9 use 9. For example, a character with value 65 at position
         // 3 becomes 65 XOR 108, which is 45.
         switch (i % 5) {
            case 0:
               key = 49;
                  break;
            case 1:
               key = 111;
                  break;
            case 2:
               key = 46;
                  break;
            case 3:
               key = 108;
                  break;
            default:
               key = 9;
               break;
         }

         // XOR works on the 16-bit char value and the result is cast back to char. Since every key
         // is below 128, only the low seven bits can change and the upper bits of each character
         // are kept.
         chars[i] = (char)(c ^ key);
         ++i;
      }

      // Interning gives strings with equal content one shared instance. This saves memory for
      // repeated keys, but Hashtable still compares keys by equals, not by reference.
      return (new String(chars)).intern();
   }

   /**
    * Copies the text into a new char array for decrypt to rewrite. A one-character array is XORed
    * with 9 first, and decrypt then XORs position 0 with 49, so a single character ends up XORed
    * with 9 XOR 49, which is 56. Arrays of any other length are returned unchanged, so only
    * single-character strings get this extra step.
    */
   private static char[] toCharArray(String text) {
      char[] chars = text.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 9);
      }

      return chars;
   }

   /**
    * Builds a string by looking up each input byte in charMap and appending a character for every
    * byte that has an entry. Bytes with no entry are skipped without a placeholder, so the output
    * can be shorter than the input. A null array throws NullPointerException when its length is
    * read.
    */
   String toText(byte[] bytes) {
      StringBuffer buffer = new StringBuffer();
      int i = 0;
      // Java bytes are signed, so new Integer(bytes[i]) gives values from -128 to 127, never 128
      // to 255. For example, the byte 0xC8 is looked up as -56, and a table entry would need that
      // key to match. With tracing off, an empty array fails this guard and the method returns an
      // empty string without entering the loop.
      if(PdfDocument.tracing != 0 || i < bytes.length) {
         // The do-while runs its body before testing, so the guard above is what keeps index 0
         // from being read when there are no bytes.
         do {
            if(this.charMap.containsKey(new Integer(bytes[i]))) {
               // The looked-up entry is parsed as a decimal integer and cast to char, which keeps
               // only the low 16 bits of the number. For example, 65601 would become 65.
               buffer.append((char)Integer.parseInt((String)this.charMap.get(new Integer(bytes[i]))));
            }

            ++i;
         } while(i < bytes.length);
      }

      // StringBuffer is synchronized, but the buffer is local, so its locking has no effect
      // outside this call.
      return buffer.toString();
   }
}
