package com.dravomex.dynamicpdf;

/**
 * Class PageBoundary represents the predefined boundaries on the page's dimensions object.
 * 
 *
 */
public class PageBoundary extends Enums {
	public static final int VAR_ARTBOX = 4;
	public static final int VAR_BLEEDBOX = 2;
	public static final int VAR_CROPBOX = 1;
	public static final int VAR_MEDIABOX = 0;
	public static final int VAR_TRIMBOX = 3;
	private static String[] strings = new String[] {
			com.dravomex.dynamicpdf.PageBoundary
					.decodeChars(com.dravomex.dynamicpdf.PageBoundary.toKeyChars("")),
			com.dravomex.dynamicpdf.PageBoundary
					.decodeChars(com.dravomex.dynamicpdf.PageBoundary.toKeyChars("")),
			com.dravomex.dynamicpdf.PageBoundary
					.decodeChars(com.dravomex.dynamicpdf.PageBoundary.toKeyChars("")),
			com.dravomex.dynamicpdf.PageBoundary
					.decodeChars(com.dravomex.dynamicpdf.PageBoundary.toKeyChars("")),
			com.dravomex.dynamicpdf.PageBoundary
					.decodeChars(com.dravomex.dynamicpdf.PageBoundary.toKeyChars("")) };
	public static final PageBoundary MEDIABOX = new PageBoundary(0);
	public static final PageBoundary CROPBOX = new PageBoundary(1);
	public static final PageBoundary BLEEDBOX = new PageBoundary(2);
	public static final PageBoundary TRIMBOX = new PageBoundary(3);
	public static final PageBoundary ARTBOX = new PageBoundary(4);

	private PageBoundary(int state) {
		super(state);
	}

	private static String decodeChars(char[] in) {
		int len = in.length;
		for (int i = 0; len > i; i++) {

			int xorKey = 52;
			switch (i % 5) {
			case 0:
				xorKey = 89;
				break;
			case 1:
				xorKey = 89;
				break;
			case 2:
				xorKey = 107;
				break;
			case 3:
				xorKey = 111;
				break;
			case 4:
				xorKey = 52;
				break;
			}

			in[i] ^= xorKey;
		}
		return new String(in).intern();
	}

	private static char[] toKeyChars(String in) {
		char[] ret = in.toCharArray();
		if (ret.length == 1) {
			ret[0] ^= 52;
		}
		return ret;
	}

	/**
	 * Returns true if the given object is the same as this one.
	 * 
	 * @param obj
	 *            The object to compare with this one.
	 * @return True if the given object is the same as this one.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof PageBoundary && ((PageBoundary) obj).getValue() == getValue();
	}

	/**
	 * Returns the name of the PageBoundary.
	 * 
	 * @return The name of the PageBoundary.
	 */
	@Override
	public String getName() {
		String returnStr = null;

		switch (getValue()) {
		case 0:
			returnStr = strings[4];
			break;
		case 1:
			returnStr = strings[1];
			break;
		case 2:
			returnStr = strings[3];
			break;
		case 3:
			returnStr = strings[0];
			break;
		case 4:
			returnStr = strings[2];
			break;
		default:
			returnStr = String.valueOf(getValue());
			break;
		}
		return returnStr;
	}

	/**
	 * Works like getName method
	 * 
	 * @return The name of the PageBoundary.
	 */
	@Override
	public String toString() {
		return getName();
	}

}
