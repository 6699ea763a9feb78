package com.dravomex.dynamicpdf.pageelements.barcoding;

import com.dravomex.dynamicpdf.Enums;

/**
 * An enumeration used to provide the version of the QrCode barcode.
 */
public class QrCodeVersion extends Enums
{
	
	//Versions 1-40, and Auto.
	
	// Version 1-40, and Auto
	 public static final int VAR_VERSION1 = 0;
	 public static final int VAR_VERSION2 = 1;
	 public static final int VAR_VERSION3 = 2;
	 public static final int VAR_VERSION4 = 3;
	 public static final int VAR_VERSION5 = 4;
	 public static final int VAR_VERSION6 = 5;
	 public static final int VAR_VERSION7 = 6;
	 public static final int VAR_VERSION8 = 7;
	 public static final int VAR_VERSION9 = 8;
	 public static final int VAR_VERSION10= 9;
	 public static final int VAR_VERSION11 = 10;
	 public static final int VAR_VERSION12 = 11;
	 public static final int VAR_VERSION13 = 12;
	 public static final int VAR_VERSION14 = 13;
	 public static final int VAR_VERSION15 = 14;
	 public static final int VAR_VERSION16 = 15;
	 public static final int VAR_VERSION17 = 16;
	 public static final int VAR_VERSION18 = 17;
	 public static final int VAR_VERSION19 = 18;
	 public static final int VAR_VERSION20 = 19;
	 public static final int VAR_VERSION21 = 20;
	 public static final int VAR_VERSION22 = 21;
	 public static final int VAR_VERSION23 = 22;
	 public static final int VAR_VERSION24 = 23;
	 public static final int VAR_VERSION25 = 24;
	 public static final int VAR_VERSION26 = 25;
	 public static final int VAR_VERSION27 = 26;
	 public static final int VAR_VERSION28 = 27;
	 public static final int VAR_VERSION29 = 28;
	 public static final int VAR_VERSION30 = 29;
	 public static final int VAR_VERSION31 = 30;
	 public static final int VAR_VERSION32 = 31;
	 public static final int VAR_VERSION33 = 32;
	 public static final int VAR_VERSION34 = 33;
	 public static final int VAR_VERSION35 = 34;
	 public static final int VAR_VERSION36 = 35;
	 public static final int VAR_VERSION37 = 36;
	 public static final int VAR_VERSION38 = 37;
	 public static final int VAR_VERSION39 = 38;
	 public static final int VAR_VERSION40 = 39;
	 public static final int VAR_AUTO = 40;

	//The following are the constants used in this enumeration.
	
	/**
	 * Version 1 of QrCode Barcode.
	 */
	public static final QrCodeVersion VERSION1 = new QrCodeVersion( VAR_VERSION1 );

	/**
	 * Version 2 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION2 = new QrCodeVersion( VAR_VERSION2 );

	/**
	 * Version 3 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION3 = new QrCodeVersion( VAR_VERSION3 );

	/**
	 * Version 4 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION4 = new QrCodeVersion( VAR_VERSION4 );

	/**
	 * Version 5 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION5 = new QrCodeVersion( VAR_VERSION5 );

	/**
	 * Version 6 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION6 = new QrCodeVersion( VAR_VERSION6 );

	/**
	 * Version 7 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION7 = new QrCodeVersion( VAR_VERSION7 );

	/**
	 * Version 8 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION8 = new QrCodeVersion( VAR_VERSION8 );

	/**
	 * Version 9 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION9 = new QrCodeVersion( VAR_VERSION9 );

	/**
	 * Version 10 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION10 = new QrCodeVersion( VAR_VERSION10 );

	/**
	 * Version 11 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION11 = new QrCodeVersion( VAR_VERSION11 );

	/**
	 * Version 12 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION12 = new QrCodeVersion( VAR_VERSION12 );

	/**
	 * Version 13 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION13 = new QrCodeVersion( VAR_VERSION13 );

	/**
	 * Version 14 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION14 = new QrCodeVersion( VAR_VERSION14 );

	/**
	 * Version 15 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION15 = new QrCodeVersion( VAR_VERSION15 );

	/**
	 * Version 16 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION16 = new QrCodeVersion( VAR_VERSION16 );

	/**
	 * Version 17 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION17 = new QrCodeVersion( VAR_VERSION17 );

	/**
	 * Version 18 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION18 = new QrCodeVersion( VAR_VERSION18 );

	/**
	 * Version 19 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION19 = new QrCodeVersion( VAR_VERSION19 );

	/**
	 * Version 20 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION20 = new QrCodeVersion( VAR_VERSION20 );

	/**
	 * Version 21 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION21 = new QrCodeVersion( VAR_VERSION21 );

	/**
	 * Version 22 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION22 = new QrCodeVersion( VAR_VERSION22 );

	/**
	 * Version 23 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION23 = new QrCodeVersion( VAR_VERSION23 );

	/**
	 * Version 24 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION24 = new QrCodeVersion( VAR_VERSION24 );

	/**
	 * Version 25 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION25 = new QrCodeVersion( VAR_VERSION25 );

	/**
	 * Version 26 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION26 = new QrCodeVersion( VAR_VERSION26 );

	/**
	 * Version 27 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION27 = new QrCodeVersion( VAR_VERSION27 );

	/**
	 * Version 28 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION28 = new QrCodeVersion( VAR_VERSION28 );

	/**
	 * Version 29 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION29 = new QrCodeVersion( VAR_VERSION29 );

	/**
	 * Version 30 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION30 = new QrCodeVersion( VAR_VERSION30 );

	/**
	 * Version 31 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION31 = new QrCodeVersion( VAR_VERSION31 );

	/**
	 * Version 32 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION32 = new QrCodeVersion( VAR_VERSION32 );

	/**
	 * Version 33 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION33 = new QrCodeVersion( VAR_VERSION33 );

	/**
	 * Version 34 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION34 = new QrCodeVersion( VAR_VERSION34 );

	/**
	 * Version 35 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION35 = new QrCodeVersion( VAR_VERSION35 );

	/**
	 * Version 36 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION36 = new QrCodeVersion( VAR_VERSION36 );

	/**
	 * Version 37 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION37 = new QrCodeVersion( VAR_VERSION37 );

	/**
	 * Version 38 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION38 = new QrCodeVersion( VAR_VERSION38 );

	/**
	 * Version 39 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION39 = new QrCodeVersion( VAR_VERSION39 );

	/**
	 * Version 40 of QrCode Barcode.
	 */
	 public static final QrCodeVersion VERSION40 = new QrCodeVersion( VAR_VERSION40 );

	/**
	 * Automatically selects between version 1 and version 40.
	 */
	public static final QrCodeVersion AUTO = new QrCodeVersion( VAR_AUTO );
	 
	 private static String xorDecode(char[] encodedChars) {
		int length  = encodedChars.length;
		for (int i = 0; i < length; i++) {
			switch(i % 5) {
				case 0:encodedChars[i]^=0x35;break;
				case 1:encodedChars[i]^=0x6e;break;
				case 2:encodedChars[i]^=0x19;break;
				case 3:encodedChars[i]^=0x4b;break;
				default:encodedChars[i]^=0x41;break;
			}
		}

		return (new String(encodedChars)).intern();
	}

	private static char[] toXorChars(String s) {
		char[] xorChars = s.toCharArray();

		if (xorChars.length == 1) {
			xorChars[0]^=0x41;
		}

		return xorChars;
	}

	private static String[] encodedNames = {
		/* 0 */      xorDecode(toXorChars("")),
		/* 1 */      xorDecode(toXorChars("")),
		/* 2 */      xorDecode(toXorChars("")),
		/* 3 */      xorDecode(toXorChars("")),
		/* 4 */      xorDecode(toXorChars("")),
		/* 5 */      xorDecode(toXorChars("")),
		/* 6 */      xorDecode(toXorChars("")),
		/* 7 */ xorDecode(toXorChars("")),
		/* 8 */ xorDecode(toXorChars("")),
		/* 9 */ xorDecode(toXorChars("")),
		/* 10 */ xorDecode(toXorChars("")),
		/* 11 */ xorDecode(toXorChars("")),
		/* 12 */ xorDecode(toXorChars("")),
		/* 13 */ xorDecode(toXorChars("")),
		/* 14 */ xorDecode(toXorChars("")),
		/* 15 */ xorDecode(toXorChars("")),
		/* 16 */ xorDecode(toXorChars("")),
		/* 17 */ xorDecode(toXorChars("")),
		/* 18 */ xorDecode(toXorChars("")),
		/* 19 */ xorDecode(toXorChars("")),
		/* 20 */ xorDecode(toXorChars("")),
		/* 21 */ xorDecode(toXorChars("")),
		/* 22 */ xorDecode(toXorChars("")),
		/* 23 */ xorDecode(toXorChars("")),
		/* 24 */ xorDecode(toXorChars("")),
		/* 25 */ xorDecode(toXorChars("")),
		/* 26 */ xorDecode(toXorChars("")),
		/* 27 */ xorDecode(toXorChars("")),
		/* 28 */ xorDecode(toXorChars("")),
		/* 29 */ xorDecode(toXorChars("")),
		/* 30 */ xorDecode(toXorChars("")),
		/* 31 */ xorDecode(toXorChars("")),
		/* 32 */ xorDecode(toXorChars("")),
		/* 33 */ xorDecode(toXorChars("")),
		/* 34 */ xorDecode(toXorChars("")),
		/* 35 */ xorDecode(toXorChars("")),
		/* 36 */ xorDecode(toXorChars("")),
		/* 37 */ xorDecode(toXorChars("")),
		/* 38 */ xorDecode(toXorChars("")),
		/* 39 */ xorDecode(toXorChars("")),
		/* 40 */ xorDecode(toXorChars("")),
	};


	private QrCodeVersion( int value )
	 {
	  super( value );
	 }

	/**
	 * Checks whether the passed <code>QrCodeVersion</code> object and the current <code>QrCodeVersion</code> object are equal. 
	 * @param obj the object to test.
	 * @return true if the passed object and the current object are equal; otherwise false.
	 */
	 @Override
	 public boolean equals( Object obj )
	 {
	  return obj instanceof QrCodeVersion && ( (QrCodeVersion) obj ).getValue() == this.getValue();
	 }

	 
	/**
	 * Returns the name of the current <code>QrCodeVersion</code> object.
	 * @return the name of the current <code>QrCodeVersion</code> object.
	 */
	 @Override
	 public String getName()
	 {
	  String name = null;
	  switch( getValue() )
	  {
	   case VAR_VERSION1: name = encodedNames[33]; break;
	   case VAR_VERSION2: name = encodedNames[1]; break;
	   case VAR_VERSION3: name = encodedNames[34]; break;
	   case VAR_VERSION4: name = encodedNames[15]; break;
	   case VAR_VERSION5: name = encodedNames[21]; break;
	   case VAR_VERSION6: name = encodedNames[26]; break;
	   case VAR_VERSION7: name = encodedNames[23]; break;
	   case VAR_VERSION8: name = encodedNames[14]; break;
	   case VAR_VERSION9: name = encodedNames[20]; break;
	   case VAR_VERSION10: name = encodedNames[22]; break;
	   case VAR_VERSION11: name = encodedNames[12]; break;
	   case VAR_VERSION12: name = encodedNames[39]; break;
	   case VAR_VERSION13: name = encodedNames[16]; break;
	   case VAR_VERSION14: name = encodedNames[27]; break;
	   case VAR_VERSION15: name = encodedNames[25]; break;
	   case VAR_VERSION16: name = encodedNames[31]; break;
	   case VAR_VERSION17: name = encodedNames[7]; break;
	   case VAR_VERSION18: name = encodedNames[36]; break;
	   case VAR_VERSION19: name = encodedNames[29]; break;
	   case VAR_VERSION20: name = encodedNames[3]; break;
	   case VAR_VERSION21: name = encodedNames[38]; break;
	   case VAR_VERSION22: name = encodedNames[32]; break;
	   case VAR_VERSION23: name = encodedNames[2]; break;
	   case VAR_VERSION24: name = encodedNames[8]; break;
	   case VAR_VERSION25: name = encodedNames[37]; break;
	   case VAR_VERSION26: name = encodedNames[6]; break;
	   case VAR_VERSION27: name = encodedNames[0]; break;
	   case VAR_VERSION28: name = encodedNames[35]; break;
	   case VAR_VERSION29: name = encodedNames[4]; break;
	   case VAR_VERSION30: name = encodedNames[17]; break;
	   case VAR_VERSION31: name = encodedNames[5]; break;
	   case VAR_VERSION32: name = encodedNames[11]; break;
	   case VAR_VERSION33: name = encodedNames[9]; break;
	   case VAR_VERSION34: name = encodedNames[10]; break;
	   case VAR_VERSION35: name = encodedNames[24]; break;
	   case VAR_VERSION36: name = encodedNames[40]; break;
	   case VAR_VERSION37: name = encodedNames[19]; break;
	   case VAR_VERSION38: name = encodedNames[13]; break;
	   case VAR_VERSION39: name = encodedNames[18]; break;
	   case VAR_VERSION40: name = encodedNames[28]; break;
	   case VAR_AUTO: name = encodedNames[30]; break;
	   default: name = String.valueOf( getValue() );
	  }
	  return name;
	 }

	/**
	 * Returns a string representing the current <code>QrCodeVersion</code> object.
	 * @return the name of the current <code>QrCodeVersion</code> object.
	 */
	 @Override
	 public String toString()
	 {
	  return getName();
	 }
	 
	 
}
