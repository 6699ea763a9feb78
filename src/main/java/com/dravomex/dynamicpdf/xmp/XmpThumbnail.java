/*
 * Collects thumbnails in four parallel arrays of width, height, name and Base64 text, and writes
 * them into an XMP packet through an XmpWriter. add checks its arguments and appends at index
 * count, growing all four arrays together. draw writes an opening entry, then one block per stored
 * thumbnail, then a closing entry. The arrays are created on the first add call, and draw writes
 * nothing before that.
 */
package com.dravomex.dynamicpdf.xmp;

import com.dravomex.dynamicpdf.Base64Codec;

public class XmpThumbnail extends XmpDataType {

	private int[] widths;

	private int[] heights;

	private String[] names;

	private String[] encodedData;

	/**
	 * Number of filled slots; array positions at or beyond it are unused capacity.
	 */
	private int count = 0;

	XmpThumbnail() {

	}

	private void ensureCapacity(int size) {

		// add requests one slot, which a single doubling covers: with length 1 and count 1 the
		// arrays grow to length 2.
		if (widths.length - count < size) {

			int[] w = new int[2 * widths.length];

			int[] h = new int[2 * heights.length];

			String[] n = new String[2 * names.length];

			String[] d = new String[2 * encodedData.length];

			System.arraycopy(widths, 0, w, 0, widths.length);

			System.arraycopy(heights, 0, h, 0, heights.length);

			System.arraycopy(names, 0, n, 0, names.length);

			System.arraycopy(encodedData, 0, d, 0, encodedData.length);

			widths = w;

			heights = h;

			names = n;

			encodedData = d;

		}

	}

	/**
	 * Adds a thumbnail to the PDF.
	 * 
	 * @param width
	 *            The width of the thumbnail.
	 * 
	 * @param height
	 *            The height of the thumbnail.
	 * 
	 * @param name
	 *            The name of the thumbnail.
	 * 
	 * @param data
	 *            The data of the thumbnail.
	 */
	public void add(int width, int height, String name, byte[] data) {

		// Allocation happens even when the arguments are then rejected, so after add(0, 0, null,
		// null) draw writes the opening and closing entries with no items between them.
		if (encodedData == null) {
			widths = new int[1];
			heights = new int[1];
			names = new String[1];
			encodedData = new String[1];

		}

		// Invalid entries are dropped silently, and count is unchanged.
		if ((width > 0) && (height > 0) && (name != null) && (data != null)) {

			ensureCapacity(1);

			widths[count] = width;

			heights[count] = height;

			names[count] = name;

			// The data is encoded now, so later edits to the caller's byte array do not change the
			// output.
			encodedData[count] = Base64Codec.encode(data);

			count++;
		}
	}

	/**
	 * Draws the XMP data.
	 */
	@Override
	public void draw(XmpWriter writer) {

		if ((encodedData == null) || (names == null)) {
			return;
		}

		writer.draw(strings[6]);

		for (int i = 0; i < count; i++) {

			writer.draw(strings[1]);
			// Each item follows a fixed order of height, width, name, then data, each framed by
			// two table entries.
			writer.beginDescription(strings[3], strings[13]);
			writer.draw(strings[0] + heights[i] + strings[4]);
			writer.draw(strings[12] + widths[i] + strings[9]);
			writer.draw(strings[14] + names[i] + strings[2]);
			writer.draw(strings[8] + encodedData[i] + strings[5]);
			writer.draw(strings[11]);
			writer.draw(strings[10]);

		}

		writer.draw(strings[7]);

	}

	private static String[] strings = { decrypt(toChars("")), //0
			decrypt(toChars("")), //1
			decrypt(toChars("")), //2
			decrypt(toChars("")), //3
			decrypt(toChars("")), //4
			decrypt(toChars("")), //5
			decrypt(toChars("")), //6
			decrypt(toChars("")), //7
			decrypt(toChars("")), //8
			decrypt(toChars("")), //9
			decrypt(toChars("")), //10
			decrypt(toChars("")), //11
			decrypt(toChars("")), //12
			decrypt(toChars("")), //13
			decrypt(toChars("")) //14
	};

	private static char[] toChars(String str) {
		char[] charArray = str.toCharArray();
		if(charArray.length == 1){
			charArray[0] ^= (char)107;
		}
		return charArray;
	}
		
	private static String decrypt(char[] strChars) {
		for (int i = 0, j = strChars.length; j > i; ++i) {
			char c = strChars[i];
			int key;
			switch (i % 5) {
			case 0:
				key = (int) '>';
				break;
			case 1:
				key = (int) '!';
				break;
			case 2:
				key = (int) 'z';
				break;
			case 3:
				key = (int) 'H';
				break;
			default:
				key = (int) 'k';
				break;
			}
			strChars[i] = (char) (c ^ key);
		}
		return (new java.lang.String(strChars)).intern();
	}
}
