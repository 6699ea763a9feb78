/*
 * Builds an XMP packet as UTF-8 bytes in a growable buffer and then emits it as a PDF stream
 * object through a DocumentWriter. Schema and data classes append text with draw(String),
 * draw(Date), draw(boolean) and the beginDescription/endDescription helpers, and they read
 * document metadata through the getters. The expected order is writeHeader, then the content, then
 * writeFooter, then draw(DocumentWriter), which copies the first position bytes of the buffer. The
 * buffer is never reset, so a second call writes the same bytes again.
 */
package com.dravomex.dynamicpdf.xmp;

import com.dravomex.dynamicpdf.PageDimensions;
import com.dravomex.dynamicpdf.PageList;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.DateFormatKt;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class XmpWriter {

	/**
	 * Count of bytes written so far, which is also the next write index; capacity tracks
	 * buffer.length.
	 */
	private int position = 0;

	private byte[] buffer = new byte[1024];

	private int capacity = 1024;

	private DocumentWriter documentWriter;

	private void ensureCapacity(int length) {
		// Doubles until the request fits: at position 1000 with capacity 1024, a 3000-byte request
		// grows the buffer to 2048 and then to 4096.
		while ((capacity - position) < length) {
			grow();
		}
	}

	private void writePadding() {
		final int padding = 2048;

		ensureCapacity(padding);

		// Of the 2048 bytes, k = 0, 101, ..., 2020 become newlines, giving 21 newlines and 2027
		// spaces.
		for (int k = 0; k < padding; k++) {
			// every 101st byte is a line break instead of a space
			if (k % 101 == 0) {
				writeNewline();
			} else {
				buffer[position++] = 32; // space
			}

		}

	}

	private void grow() {

		capacity *= 2;

		byte[] temp = new byte[capacity];

		System.arraycopy(buffer, 0, temp, 0, buffer.length);

		buffer = temp;

	}

	private void writeNewline() {

		ensureCapacity(1);

		buffer[position++] = 10; // newline (0x0a)

	}

	/**
	 * draw(DocumentWriter) writes the first four of these names in declaration order; lengthKey
	 * and the filter pair depend on the security settings.
	 */
	static private byte[] typeKey = {
		'T', 'y', 'p', 'e'
	};

	static private byte[] subtypeKey = {
		'M', 'e', 't', 'a', 'd', 'a', 't', 'a'
	};

	static private byte[] formKey = {
		'S', 'u', 'b', 't', 'y', 'p', 'e'
	};

	static private byte[] bboxKey = {
		'X', 'M', 'L'
	};

	static private byte[] lengthKey = {
		'L', 'e', 'n', 'g', 't', 'h'
	};

	static private byte[] filterValue = {

	};

	static private byte[] filterKey = {

	};

	public XmpWriter(DocumentWriter documentWriter) {
		this.documentWriter = documentWriter;
	}

	public String getCreator2() {
		return documentWriter.getDocument().getCreator();
	}

	XmpPageSize getLargestPageSize() {
		float maxWidth = 0;
		float maxHeight = 0;
		float largestArea = 0;

		PageList pageList = documentWriter.getDocument().getPages();

		for (int i = 0, j = pageList.size(); i < j; i++) {

			PageDimensions pd = pageList.getPage(i).getDimensions();

			// Keeps the page with the largest width times height; on a tie the earlier page wins,
			// and an empty page list yields 0 by 0. For example, a 612x792 page (area 484704)
			// loses to an 842x595 page (area 500990).
			if (largestArea < (pd.getWidth() * pd.getHeight())) {
				maxWidth = pd.getWidth();
				maxHeight = pd.getHeight();
				largestArea = maxWidth * maxHeight;
			}

		}

		return new XmpPageSize(maxWidth, maxHeight, strings[9]);
	}

	/**
	 * Writes begin description with no attributes
	 */
	public void beginDescription() {
		draw(strings[15]);
	}

	public void beginDescription(String key, String nameSpace) {
		// The namespace is written before the key, the reverse of the parameter order.
		draw(strings[6] + nameSpace + strings[4] + key + strings[5]);
	}

	public void beginDescription(String key, String nameSpace, String parseType) {
		draw(strings[7] + parseType + strings[8] + nameSpace + strings[4] + key
				+ strings[5]);
	}

	void writeFooter() {
		draw(strings[14]);
		draw(strings[13]);
		draw(strings[12]);
	}

	void writeHeader() {
		draw(strings[2]);
		draw(strings[0]);
		// The padding sits between the two header entries, before any content.
		writePadding();
		draw(strings[1]);
	}

	public void draw(DocumentWriter documentWriter) {

		documentWriter.writeBeginObject();

		documentWriter.writeDictionaryOpen();

		documentWriter.writeName(typeKey);

		documentWriter.writeName(subtypeKey);

		documentWriter.writeName(formKey);

		documentWriter.writeName(bboxKey);

		// The two conditions are exact opposites, so each call takes exactly one branch. With
		// security set and metadata left unencrypted, a filter array is written, and the stream
		// goes out unencrypted with a plain number as its length. Otherwise writeStreamLength and
		// writeStream are used.
		if (documentWriter.getDocument().getSecurity() != null
				&& !documentWriter.getDocument().getSecurity().encryptsMetadata()) {

			documentWriter.writeName(filterKey);

			documentWriter.writeArrayOpen();

			documentWriter.writeName(filterValue);

			documentWriter.writeArrayClose();
		}

		if (documentWriter.getDocument().getSecurity() == null
				|| documentWriter.getDocument().getSecurity().encryptsMetadata()) {

			documentWriter.writeName(lengthKey);

			// Only the first position bytes are written, not the whole buffer capacity.
			documentWriter.writeStreamLength(position);

			documentWriter.writeDictionaryClose();

			documentWriter.writeStream(buffer, position);

		} else {

			documentWriter.writeName(lengthKey);

			documentWriter.writeNumber(position);

			documentWriter.writeDictionaryClose();

			documentWriter.writeUnencryptedStream(buffer, position);

		}

		documentWriter.writeEndObject();

	}

	/**
	 * Draws the supplied string
	 * 
	 * @param str
	 *            The string to draw
	 */
	public void draw(String str) {

		byte[] utf8 = getUtf8(str);

		int length = utf8.length;

		ensureCapacity(length);

		System.arraycopy(utf8, 0, buffer, position, length);

		position += length;

	}

	/**
	 * Draws the Date in the W3C date format.
	 * 
	 * @param date
	 *            The Date to draw
	 */
	public void draw(Date date) {
		draw(DateFormatKt.w3cDate(date));
	}

	/**
	 * Draws the supplied boolean
	 * 
	 * @param b
	 *            The True or False value
	 */
	public void draw(boolean b) {
		if (b == true) {
			draw(strings[10]);
		} else {
			draw(strings[11]);
		}
	}

	/**
	 * Writes end description and endline
	 */
	public void endDescription() {
		draw(strings[3]);
		writeNewline();
	}

	public String getAuthor() {
		return documentWriter.getDocument().getAuthor();
	}

	public Date getDate() {
		return documentWriter.getDocument().getCreationDate();
	}

	public String getKeywords() {
		return documentWriter.getDocument().getKeywords();
	}

	public float getPdfVersion() {
		// A version value of 17 becomes 1.7F.
		return documentWriter.getDocument().getPdfVersion().getValue() / 10.0F;
	}

	public String getProducer() {
		return documentWriter.getDocument().getProducer();
	}

	public String getTitle() {
		return documentWriter.getDocument().getTitle();
	}

	public int getTotalPages() {
		return documentWriter.getDocument().getPages().size();
	}

	public byte[] getUtf8(String str) {
		byte[] retval = null;

		try {

			// A null str throws NullPointerException here; the checked-exception path prints the
			// stack trace and returns null.
			retval = str.getBytes(java.nio.charset.StandardCharsets.UTF_8.name());

		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace(System.err);
		}

		return retval;

	}

	/**
	 * Built once at class initialization; the indices are fixed positions used by the methods
	 * above, so reordering the entries changes the written packet.
	 */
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
			decrypt(toChars("")), //14
			decrypt(toChars("")), //15
			decrypt(toChars("")) }; //16

	private static char[] toChars(String str) { 
		char[] charArray = str.toCharArray();
		if(charArray.length == 1){
			charArray[0] ^= (char)62;
		}
		return charArray;
	}
	
	/**
	 * Each char is XORed in place with one of five key chars chosen by its index mod 5, for
	 * example index 3 uses 'z', and the result is interned.
	 */
	private static String decrypt(char[] strChars) {
		for (int i = 0, j = strChars.length; j > i; ++i) {
			char c = strChars[i];
			int key;
			switch (i % 5) {
			case 0:
				key = (int) '?';
				break;
			case 1:
				key = (int) ')';
				break;
			case 2:
				key = (int) 'e';
				break;
			case 3:
				key = (int) 'z';
				break;
			default:
				key = (int) '>';
				break;
			}
			strChars[i] = (char) (c ^ key);
		}
		return (new java.lang.String(strChars)).intern();
	}
}
