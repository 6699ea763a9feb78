/*
 * Groups the four faces of one family so that styled text can pick a face by weight and slant. The
 * static getters build each standard family on first request from the cached standard fonts and
 * keep it. For Symbol and ZapfDingbats, all four slots hold the same font, so asking for bold or
 * italic gives the regular face.
 */
package com.dravomex.dynamicpdf;

/**
 * A font family: the regular, bold, italic and bold italic faces that formatted text picks from.
 */
public class FontFamily
{
	/**
	 * Each family is built by its synchronized getter and stays null until first requested.
	 */
	private static FontFamily helvetica;
	private static FontFamily times;
	private static FontFamily courier;
	private static FontFamily symbol;
	private static FontFamily zapfDingbats;

	private String name;
	private Font regular;
	private Font bold;
	private Font italic;
	private Font boldItalic;

	/**
	 * Faces are stored as given, with no check; a null face is later returned as null by its
	 * getter.
	 */
	public FontFamily(String name, Font regular, Font bold, Font italic, Font boldItalic)
	{
		this.name = name;
		this.regular = regular;
		this.bold = bold;
		this.italic = italic;
		this.boldItalic = boldItalic;
	}

	public String getName()
	{
		return name;
	}

	public Font getRegular()
	{
		return regular;
	}

	public Font getBold()
	{
		return bold;
	}

	public Font getItalic()
	{
		return italic;
	}

	public Font getBoldItalic()
	{
		return boldItalic;
	}

	/**
	 * Locks the FontFamily class; the Font getters it calls take the separate Font class lock, so
	 * each face is still a single shared instance.
	 */
	public static synchronized FontFamily getHelvetica()
	{
		if (helvetica == null)
			helvetica = new FontFamily("Helvetica", Font.getHelvetica(), Font.getHelveticaBold(),
					Font.getHelveticaOblique(), Font.getHelveticaBoldOblique());
		return helvetica;
	}

	public static synchronized FontFamily getTimes()
	{
		if (times == null)
			times = new FontFamily("Times", Font.getTimesRoman(), Font.getTimesBold(), Font.getTimesItalic(),
					Font.getTimesBoldItalic());
		return times;
	}

	public static synchronized FontFamily getCourier()
	{
		if (courier == null)
			courier = new FontFamily("Courier", Font.getCourier(), Font.getCourierBold(), Font.getCourierOblique(),
					Font.getCourierBoldOblique());
		return courier;
	}

	public static synchronized FontFamily getSymbol()
	{
		// The same font fills all four slots, so no style change is possible in this family.
		if (symbol == null)
			symbol = new FontFamily("Symbol", Font.getSymbol(), Font.getSymbol(), Font.getSymbol(), Font.getSymbol());
		return symbol;
	}

	public static synchronized FontFamily getZapfDingbats()
	{
		if (zapfDingbats == null)
			zapfDingbats = new FontFamily("ZapfDingbats", Font.getZapfDingbats(), Font.getZapfDingbats(),
					Font.getZapfDingbats(), Font.getZapfDingbats());
		return zapfDingbats;
	}
}
