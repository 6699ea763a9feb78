package com.dravomex.dynamicpdf;

/**
 * Class PageLayout represents the different visual layouts for presenting the
 * document on the screen.
 * 
 *
 */
public class PageLayout extends Enums {
	public static final int VAR_ONE_COLUMN = 1;
	public static final int VAR_SINGLE_PAGE = 0;
	public static final int VAR_TWO_COLUMN_LEFT = 2;
	public static final int VAR_TWO_COLUMN_RIGHT = 3;
	public static final int VAR_TWO_PAGE_LEFT = 4;
	public static final int VAR_TWO_PAGE_RIGHT = 5;
	private static String[] strings = new String[] {
			com.dravomex.dynamicpdf.PageLayout
					.decodeChars(com.dravomex.dynamicpdf.PageLayout.toKeyChars("")),
			com.dravomex.dynamicpdf.PageLayout
					.decodeChars(com.dravomex.dynamicpdf.PageLayout.toKeyChars("")),
			com.dravomex.dynamicpdf.PageLayout
					.decodeChars(com.dravomex.dynamicpdf.PageLayout.toKeyChars("")),
			com.dravomex.dynamicpdf.PageLayout
					.decodeChars(com.dravomex.dynamicpdf.PageLayout.toKeyChars("")),
			com.dravomex.dynamicpdf.PageLayout
					.decodeChars(com.dravomex.dynamicpdf.PageLayout.toKeyChars("")),
			com.dravomex.dynamicpdf.PageLayout
					.decodeChars(com.dravomex.dynamicpdf.PageLayout.toKeyChars("")) };
	public static final PageLayout SINGLE_PAGE = new PageLayout(0);
	public static final PageLayout ONE_COLUMN = new PageLayout(1);
	public static final PageLayout TWO_COLUMN_LEFT = new PageLayout(2);
	public static final PageLayout TWO_COLUMN_RIGHT = new PageLayout(3);
	public static final PageLayout TWO_PAGE_LEFT = new PageLayout(4);
	public static final PageLayout TWO_PAGE_RIGHT = new PageLayout(5);

	private PageLayout(int state) {
		super(state);
	}

	private static String decodeChars(char[] in) {
		int len = in.length;
		for (int i = 0; len > i; i++) {

			int xorKey = 126;
			switch (i % 5) {
			case 0:
				xorKey = 121;
				break;
			case 1:
				xorKey = 111;
				break;
			case 2:
				xorKey = 79;
				break;
			case 3:
				xorKey = 12;
				break;
			case 4:
				xorKey = 126;
				break;
			}

			in[i] ^= xorKey;
		}
		return new String(in).intern();
	}

	private static char[] toKeyChars(String in) {
		char[] ret = in.toCharArray();
		if (ret.length == 1) {
			ret[0] ^= 126;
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
		return obj instanceof PageLayout && ((PageLayout) obj).getValue() == getValue();
	}

	/**
	 * Returns the name of the PageLayout.
	 * 
	 * @return The name of the PageLayout.
	 */
	@Override
	public String getName() {
		String returnStr = null;

		switch (getValue()) {
		case 0:
			returnStr = strings[5];
			break;
		case 1:
			returnStr = strings[2];
			break;
		case 2:
			returnStr = strings[1];
			break;
		case 3:
			returnStr = strings[4];
			break;
		case 4:
			returnStr = strings[3];
			break;
		case 5:
			returnStr = strings[0];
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
	 * @return The name of the PageLayout.
	 */
	@Override
	public String toString() {
		return getName();
	}

}
