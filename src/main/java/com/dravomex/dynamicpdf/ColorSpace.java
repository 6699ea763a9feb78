/*
 * Abstract base for PDF color-space resources, with shared instances for the device gray, RGB and
 * CMYK spaces and for a pattern space. The device spaces are built when the class loads, each from
 * the ASCII bytes of its name; the pattern space is built on the first getPattern call and reused
 * afterwards. Subclasses write the space's name to a page and the space itself to the document.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.PageWriter;

public abstract class ColorSpace extends Resource {
	private static String message = decode(toChars(""));
	private static ColorSpace deviceGray = new BytesColorSpace(new byte[]{'D', 'e', 'v', 'i', 'c', 'e', 'G', 'r', 'a', 'y'});
	private static ColorSpace deviceRgb = new BytesColorSpace(new byte[]{'D', 'e', 'v', 'i', 'c', 'e', 'R', 'G', 'B'});
	private static ColorSpace deviceCmyk = new BytesColorSpace(new byte[]{'D', 'e', 'v', 'i', 'c', 'e', 'C', 'M', 'Y', 'K'});
	/** Created on first use. */
	private static ColorSpace pattern = null;
	/** @return The DeviceCMYK color space. */
	public static ColorSpace getDeviceCmyk() {return deviceCmyk;}
	/** @return The DeviceGray color space. */
	public static ColorSpace getDeviceGray() {return deviceGray;}
	/** @return The DeviceRGB color space. */
	public static ColorSpace getDeviceRgb() {return deviceRgb;}
	/** @return Pattern color space. */
	public static ColorSpace getPattern() {
		if(pattern == null) {
			pattern = new BytesColorSpace(new byte[]{'P', 'a', 't', 't', 'e', 'r', 'n'});
		}
		return pattern;
	}
	
	private static String decode(char[] arr) {
		for(int i = 0, len = arr.length; i < len; i++) {
			arr[i] ^= i % 5 == 0? 57 : 
			i % 5 == 1? 120 :
			i % 5 == 2? 26 :
			i % 5 == 3? 1 : 
			73;
		}
		return new String(arr).intern();
	}
	private static char[] toChars(String str) {
		char[] chars = str.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= 73;
		}
		return chars;
	}
	public abstract void drawName(PageWriter pageWriter);
	public void draw(DocumentWriter documentWriter) {
		// Always throws, so a color space can get through draw only by a subclass override.
		throw new GeneratorException(message);
	}
	public abstract void drawColorSpace(DocumentWriter documentWriter);
}
