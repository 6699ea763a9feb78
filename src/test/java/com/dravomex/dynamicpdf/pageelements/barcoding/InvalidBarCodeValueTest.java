/*
 * Each case gives a barcode class a value or supplement of the wrong length, and assertRefused
 * passes only if drawBarCode throws InvalidValueBarCodeException.
 */
package com.dravomex.dynamicpdf.pageelements.barcoding;

import static org.junit.Assert.fail;

import org.junit.Test;

/** A value that its symbology can't hold is refused before anything is drawn. */
public class InvalidBarCodeValueTest
{
	private static void assertRefused(BarCode barCode)
	{
		try
		{
			// The null argument means that a class that went on to draw would throw some other
			// exception; that exception escapes and fails the test, just as a normal return
			// reaches fail.
			barCode.drawBarCode(null);
			fail(barCode.getClass().getSimpleName() + " drew " + barCode.getValue());
		}
		catch (InvalidValueBarCodeException expected)
		{
		}
	}

	@Test
	public void valuesOfTheWrongLengthAreRefused()
	{
		assertRefused(new Ean13("12345", 0, 0));
		assertRefused(new Ean13("12345678901234", 0, 0));
		assertRefused(new UpcVersionA("1234567890", 0, 0));
		assertRefused(new Ean13Sup2("400638133393", "123", 0, 0));
		assertRefused(new UpcVersionASup5("03600029145", "1234", 0, 0));
	}
}
