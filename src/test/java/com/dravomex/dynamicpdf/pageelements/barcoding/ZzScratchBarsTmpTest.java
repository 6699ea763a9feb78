package com.dravomex.dynamicpdf.pageelements.barcoding;

import com.dravomex.dynamicpdf.*;
import com.dravomex.dynamicpdf.pageelements.TaggablePageElement;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

public class ZzScratchBarsTmpTest
{
	private static String images(byte[] b) throws Exception {
		StringBuilder s = new StringBuilder();
		try (PDDocument pdf = Loader.loadPDF(b)) {
			s.append(new PDFTextStripper().getText(pdf).replaceAll("\\s+", " "));
			for (Object t : new PDFStreamParser(pdf.getPage(0)).parse())
				if (t instanceof Operator && ((Operator) t).getName().equals("BI"))
					s.append(" ").append(java.util.HexFormat.of().formatHex(((Operator) t).getImageData()));
		}
		return s.toString();
	}
	private static void run(String name, TaggablePageElement e) {
		try {
			Document document = new Document();
			Page page = new Page(PageSize.A4, PageOrientation.PORTRAIT, 36);
			page.getElements().add(e);
			document.getPages().add(page);
			String a = images(document.draw());
			String b = images(document.draw());
			System.out.println((a.equals(b) ? "SAME " : "DIFF ") + name + "\n  " + a + "\n  " + b);
		} catch (Throwable t) { System.out.println("FAIL " + name + ": " + t); t.printStackTrace(System.out); }
	}
	@Test
	public void all() {
		run("ean13", new Ean13("400638133393", 0, 0));
		run("ean13sup2", new Ean13Sup2("400638133393", "12", 0, 0));
		run("upca", new UpcVersionA("03600029145", 0, 0));
		run("upcasup2", new UpcVersionASup2("03600029145", "12", 0, 0));
		run("upcasup5", new UpcVersionASup5("03600029145", "12345", 0, 0));
		run("postnet", new Postnet("12345", 0, 0));
		run("pdf417", new Pdf417("Hello PDF417", 0, 0, 3, 1));
		Ean13 rotated = new Ean13("400638133393", 100, 100); rotated.setAngle(90);
		run("ean13-rot", rotated);
		Pdf417 p = new Pdf417("Hello PDF417", 100, 100, 3, 1); p.setAngle(90);
		run("pdf417-rot", p);
	}
}
