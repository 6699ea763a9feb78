package com.dravomex.dynamicpdf.pageelements.barcoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.Page;
import com.dravomex.dynamicpdf.PageOrientation;
import com.dravomex.dynamicpdf.PageSize;
import com.dravomex.dynamicpdf.pageelements.TaggablePageElement;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

/**
 * Each symbology drawn on a page and read back: the modules of its inline images are checked
 * against the symbology's own tables, which the test holds.
 */
public class BarCodeJobsTest
{
	/** EAN/UPC digit patterns, 1 a dark module: L (odd parity) codes; G is R reversed, R is L inverted. */
	private static final String[] L = { "0001101", "0011001", "0010011", "0111101", "0100011",
			"0110001", "0101111", "0111011", "0110111", "0001011" };
	/** EAN-13 parity of digits 2 to 7 by the first digit. */
	private static final String[] PARITY = { "LLLLLL", "LLGLGG", "LLGGLG", "LLGGGL", "LGLLGG",
			"LGGLLG", "LGGGLL", "LGLGLG", "LGLGGL", "LGGLGL" };
	/** Postnet: 1 a full bar, 0 a half bar. */
	private static final String[] POSTNET = { "11000", "00011", "00101", "00110", "01001",
			"01010", "01100", "10001", "10010", "10100" };

	private static final class Drawn
	{
		String text;
		List<Operator> images = new ArrayList<Operator>();
	}

	/**
	 * Draws the bar code on two pages, as a template's element is drawn on each page, and reads
	 * back the first page after checking that the second holds the same bars.
	 */
	private static Drawn draw(TaggablePageElement barCode) throws Exception
	{
		Document document = new Document();
		for (int i = 0; i < 2; i++)
		{
			Page page = new Page(PageSize.A4, PageOrientation.PORTRAIT, 36);
			page.getElements().add(barCode);
			document.getPages().add(page);
		}
		Drawn drawn = new Drawn();
		try (PDDocument pdf = Loader.loadPDF(document.draw()))
		{
			PDFTextStripper stripper = new PDFTextStripper();
			stripper.setEndPage(1);
			drawn.text = stripper.getText(pdf).replaceAll("\\s+", " ");
			List<String> again = new ArrayList<String>();
			for (int i = 0; i < 2; i++)
			{
				for (Object token : new PDFStreamParser(pdf.getPage(i)).parse())
				{
					if (token instanceof Operator && ((Operator) token).getName().equals("BI"))
					{
						if (i == 0)
						{
							drawn.images.add((Operator) token);
						}
						else
						{
							again.add(Arrays.toString(((Operator) token).getImageData()));
						}
					}
				}
			}
			assertEquals(drawn.images.size(), again.size());
			for (int i = 0; i < again.size(); i++)
			{
				assertEquals("image " + i + " drawn again", Arrays.toString(drawn.images.get(i).getImageData()), again.get(i));
			}
		}
		return drawn;
	}

	private static int width(Operator image)
	{
		return image.getImageParameters().getInt(COSName.W);
	}

	private static int height(Operator image)
	{
		return image.getImageParameters().getInt(COSName.H);
	}

	/** Whether the module at row, column is dark: a clear bit of the image mask. */
	private static boolean dark(Operator image, int row, int column)
	{
		int rowBytes = (width(image) + 7) / 8;
		return (image.getImageData()[row * rowBytes + column / 8] & (0x80 >>> (column % 8))) == 0;
	}

	/** The modules of one-row images laid over each other: 1 where any is dark. */
	private static String modules(Operator... images)
	{
		StringBuilder modules = new StringBuilder();
		for (int column = 0; column < width(images[0]); column++)
		{
			boolean dark = false;
			for (Operator image : images)
			{
				assertEquals(1, height(image));
				dark |= dark(image, 0, column);
			}
			modules.append(dark ? '1' : '0');
		}
		return modules.toString();
	}

	private static String code(char digit, char parity)
	{
		String l = L[digit - '0'];
		if (parity == 'L')
		{
			return l;
		}
		String r = l.replace('0', 'x').replace('1', '0').replace('x', '1');
		return parity == 'R' ? r : new StringBuilder(r).reverse().toString();
	}

	/** The 95 modules of an EAN-13 symbol for its 13 digits. */
	private static String ean13(String digits)
	{
		StringBuilder modules = new StringBuilder("101");
		String parity = PARITY[digits.charAt(0) - '0'];
		for (int i = 1; i < 7; i++)
		{
			modules.append(code(digits.charAt(i), parity.charAt(i - 1)));
		}
		modules.append("01010");
		for (int i = 7; i < 13; i++)
		{
			modules.append(code(digits.charAt(i), 'R'));
		}
		return modules.append("101").toString();
	}

	/** The modules of a 2 or 5 digit supplement with its parity. */
	private static String supplement(String digits, String parity)
	{
		StringBuilder modules = new StringBuilder("1011");
		for (int i = 0; i < digits.length(); i++)
		{
			modules.append(i > 0 ? "01" : "").append(code(digits.charAt(i), parity.charAt(i)));
		}
		return modules.toString();
	}

	private static void assertText(Drawn drawn, String... parts)
	{
		for (String part : parts)
		{
			assertTrue(part + " in " + drawn.text, drawn.text.contains(part));
		}
	}

	@Test
	public void ean13DrawsItsCheckDigitParityAndTwoDigitSupplement() throws Exception
	{
		// 4006381333931: check digit 1 computed; first digit 4 gives the parity LGLLGG
		Drawn drawn = draw(new Ean13("400638133393", 0, 0));
		assertEquals(2, drawn.images.size());
		assertEquals(ean13("4006381333931"), modules(drawn.images.get(0), drawn.images.get(1)));
		assertText(drawn, "4", "006381", "333931");

		// 12 % 4 == 0: both supplement digits of odd parity; 7 as first digit gives LGLGLG
		drawn = draw(new Ean13Sup2("7501031311309", "12", 0, 0));
		assertEquals(3, drawn.images.size());
		assertEquals(ean13("7501031311309"), modules(drawn.images.get(0), drawn.images.get(1)));
		assertEquals(supplement("12", "LL"), modules(drawn.images.get(2)));
		assertText(drawn, "501031", "311309", "12");
	}

	/** The codes drawn as image masks show: rendered with PDFBox, ZXing reads them back as given. */
	@Test
	public void drawnEan13AndUpcAScanFromTheRenderedPage() throws Exception
	{
		TaggablePageElement[] barCodes = { new Ean13("400638133393", 0, 0), new UpcVersionA("03600029145", 0, 0) };
		String[] values = { "4006381333931", "036000291452" };
		for (int i = 0; i < barCodes.length; i++)
		{
			Document document = new Document();
			Page page = new Page(PageSize.A4, PageOrientation.PORTRAIT, 36);
			page.getElements().add(barCodes[i]);
			document.getPages().add(page);
			try (PDDocument pdf = Loader.loadPDF(document.draw()))
			{
				BufferedImage image = new PDFRenderer(pdf).renderImageWithDPI(0, 150).getSubimage(0, 0, 600, 300);
				int[] pixels = image.getRGB(0, 0, 600, 300, null, 0, 600);
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(600, 300, pixels)));
				assertEquals(values[i], new MultiFormatReader().decode(bitmap).getText());
			}
		}
	}

	@Test
	public void upcVersionADrawsItsCheckDigitAndFiveDigitSupplement() throws Exception
	{
		// 036000291452: check digit 2 computed; UPC-A is EAN-13 with a leading 0
		Drawn drawn = draw(new UpcVersionASup5("03600029145", "12345", 0, 0));
		assertEquals(3, drawn.images.size());
		assertEquals(ean13("0036000291452"), modules(drawn.images.get(0), drawn.images.get(1)));
		// supplement check 3*(1+3+5) + 9*(2+4) = 81, 1 selects the parity GLGLL
		assertEquals(supplement("12345", "GLGLL"), modules(drawn.images.get(2)));
		assertText(drawn, "36000", "29145", "12345");
	}

	@Test
	public void postnetDrawsFiveBarsADigitAndItsCheckDigitBetweenFrameBars() throws Exception
	{
		// 1+2+3+4+5 = 15: the check digit is 5
		Drawn drawn = draw(new Postnet("12345", 0, 0));
		assertEquals(1, drawn.images.size());
		Operator image = drawn.images.get(0);
		assertEquals(3, height(image));
		StringBuilder expected = new StringBuilder("1");
		for (char digit : "123455".toCharArray())
		{
			expected.append(POSTNET[digit - '0']);
		}
		expected.append('1');
		StringBuilder bars = new StringBuilder();
		for (int column = 0; column < width(image); column++)
		{
			if (column % 2 == 0)
			{
				assertTrue(dark(image, 2, column));
				bars.append(dark(image, 0, column) ? '1' : '0');
			}
			else
			{
				assertTrue(!dark(image, 0, column) && !dark(image, 2, column));
			}
		}
		assertEquals(expected.toString(), bars.toString());
	}

	/** The spaces a value may hold are not drawn, so they take no width: the bars are drawn as wide as those of the digits alone. */
	@Test
	public void postnetWidthCountsTheDigitsNotTheSpaces()
	{
		// 8 digits take no check digit, though with the space the value is 9 characters long
		assertEquals(new Postnet("12345678", 0, 0).getSymbolWidth(), new Postnet("1234 5678", 0, 0).getSymbolWidth(), 0);
		Postnet always = new Postnet("12345 6789", 0, 0);
		always.setAppendCheckDigit(Calculate.YES);
		Postnet digits = new Postnet("123456789", 0, 0);
		digits.setAppendCheckDigit(Calculate.YES);
		assertEquals(digits.getSymbolWidth(), always.getSymbolWidth(), 0);
	}

	@Test
	public void pdf417DrawsItsCodewordsRowByRowInTheRowsClusters() throws Exception
	{
		String value = "Hello PDF417";
		Pdf417 pdf417 = new Pdf417(value, 0, 0, 3, 1);
		Drawn drawn = draw(pdf417);
		assertEquals(1, drawn.images.size());
		Operator image = drawn.images.get(0);
		int rows = height(image);
		// the start and stop patterns are hidden strings and stay empty: row indicators and 3 data columns
		assertEquals(5 * 17, width(image));
		int[][] clusters = { CodewordLookup.clusterZeroCodewords, CodewordLookup.clusterOneCodewords,
				CodewordLookup.clusterTwoCodewords };
		List<Integer> codewords = new ArrayList<Integer>();
		for (int row = 0; row < rows; row++)
		{
			for (int column = 0; column < 5; column++)
			{
				int codeword = codeword(image, row, column * 17, clusters[row % 3]);
				assertTrue("row " + row + " column " + column, codeword >= 0);
				if (column > 0 && column < 4)
				{
					codewords.add(codeword);
				}
			}
		}
		int[] data = new Pdf417Encoder(value.getBytes(StandardCharsets.ISO_8859_1), Compaction.AUTOMATIC).encode();
		int length = codewords.get(0);
		assertTrue(length > data.length);
		for (int i = 0; i < data.length; i++)
		{
			assertEquals(data[i], (int) codewords.get(i + 1));
		}
		for (int i = data.length + 1; i < length; i++)
		{
			assertEquals(900, (int) codewords.get(i));
		}
		assertEquals(rows * 3, codewords.size());
	}

	/** 30 columns hold at most 30 rows (900 of the 928 codewords a symbol may have): a value that needs a 31st row is refused. */
	@Test
	public void pdf417WithThirtyColumnsRefusesAValueThatNeedsMoreThan928Codewords() throws Exception
	{
		StringBuilder value = new StringBuilder();
		while (value.length() < 1000)
		{
			value.append("0123456789");
		}
		// 1 + 166 * 5 + 4 data codewords, the length descriptor and 64 error correction codewords: 900
		assertEquals(30, height(draw(new Pdf417(value.toString(), 0, 0, 30, 1)).images.get(0)));
		try
		{
			draw(new Pdf417(value.append("0123456789").toString(), 0, 0, 30, 1));
			fail("drew a 30 by 31 symbol");
		}
		catch (GeneratorException expected)
		{
		}
	}

	/** The highest error correction levels are refused only for a value with too many data codewords for them. */
	@Test
	public void pdf417TakesErrorCorrectionLevelEightForAShortValue() throws Exception
	{
		Pdf417 pdf417 = new Pdf417("Hello PDF417", 0, 0, 30, 1);
		pdf417.setErrorCorrection(ErrorCorrection.LEVEL8);
		// 14 data codewords, the length descriptor and 512 error correction codewords: 18 rows of 30
		assertEquals(18, height(draw(pdf417).images.get(0)));
		char[] value = new char[600];
		Arrays.fill(value, 'x');
		try
		{
			new Pdf417(new String(value), 0, 0, 30, 1).setErrorCorrection(ErrorCorrection.LEVEL8);
			fail("took level 8 for 501 data codewords");
		}
		catch (GeneratorException expected)
		{
		}
	}

	/* The value of the 17 modules at column in row, looked up in its cluster's patterns; -1 if none. */
	private static int codeword(Operator image, int row, int column, int[] cluster)
	{
		StringBuilder runs = new StringBuilder();
		int run = 0;
		for (int i = 0; i < 17; i++)
		{
			run++;
			if (i == 16 || dark(image, row, column + i) != dark(image, row, column + i + 1))
			{
				runs.append(run);
				run = 0;
			}
		}
		assertTrue(dark(image, row, column));
		for (int value = 0; value < cluster.length; value++)
		{
			if (String.valueOf(cluster[value]).equals(runs.toString()))
			{
				return value;
			}
		}
		return -1;
	}
}
