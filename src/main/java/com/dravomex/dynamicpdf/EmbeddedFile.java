/*
 * Holds a file to embed: its bytes stored deflate-compressed, the uncompressed length, a name, a
 * modification date, a description and a DocumentContext stream. Each public constructor gets its
 * bytes and then compresses them. It labels an enabled stream with the next number from a static
 * counter that starts at 1 and is shared by all instances. writeTo draws that stream and then
 * writes a reference to an EmbeddedFileResource wrapping this object.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.zip.Deflater;

public class EmbeddedFile {

	private String name;
	private String description;
	private byte data[];
	private int size;
	private DocumentContext stream;
	private Date modified;
	private static int instanceCount = 1;
	private static String strings[] = {
			decode(prepareChars("")),
			decode(prepareChars("")),
			decode(prepareChars("")),
			decode(prepareChars("")),
			decode(prepareChars(""))
	};

	/**
	 * Reuses a stream it is given, leaves name null and data unset, and does not advance the
	 * shared counter.
	 */
	EmbeddedFile(DocumentContext stream) {
		description = "";
		this.stream = stream;
		name = null;
	}

	public EmbeddedFile(FileInputStream fileinputstream, String name,
			Date modified) {
		description = "";
		if (name.equals(""))
			throw new GeneratorException(strings[0]);
		if (name.indexOf("") == -1)
			throw new GeneratorException(strings[1]);

        try {
			// The buffer is sized from available() and filled by a single read. The caller's
			// stream is closed here.
			data = new byte[fileinputstream.available()];
			fileinputstream.read(data, 0, data.length);
			fileinputstream.close();
        } catch (IOException ioexception) {
			// Any IOException is rethrown as a GeneratorException whose message is a fixed prefix
			// followed by the exception text.
			throw new GeneratorException(strings[2] + ioexception);
        }
		data = compress(data, 0, data.length);
		this.name = name;
		this.modified = modified;
		// The label is a fixed prefix plus the current counter, so the third file built gets the
		// prefix followed by "3". The counter is raised only afterwards.
		stream = new DocumentContext(strings[3] + String.valueOf(instanceCount));
		stream.setEnabled(true);
		instanceCount++;
	}

	public EmbeddedFile(String name) {
		description = "";
		File file = new File(name);
        try {
			FileInputStream fileinputstream = new FileInputStream(file);
			data = new byte[fileinputstream.available()];
			fileinputstream.read(data, 0, data.length);
			fileinputstream.close();
        } catch (FileNotFoundException filenotfoundexception) {
			throw new GeneratorException(strings[4] + filenotfoundexception);
        } catch (IOException ioexception) {
			throw new GeneratorException(strings[2] + ioexception);
        }
		data = compress(data, 0, data.length);
		// The name and date come from the file: getName gives the last path part, and lastModified
		// gives the date.
		modified = new Date(file.lastModified());
		this.name = file.getName();
		stream = new DocumentContext(strings[3] + String.valueOf(instanceCount));
		stream.setEnabled(true);
		instanceCount++;
	}

	public EmbeddedFile(byte bytes[], String name, Date modified) {
		description = "";
		if (name.equals(""))
			throw new GeneratorException(strings[0]);
		if (name.indexOf("") == -1)
			throw new GeneratorException(strings[1]);
		data = compress(bytes, 0, bytes.length);
		this.name = name;
		this.modified = modified;
		stream = new DocumentContext(strings[3] + String.valueOf(instanceCount));
		stream.setEnabled(true);
		instanceCount++;
	}

	/**
	 * Records the uncompressed length in size before deflating. The output buffer is j*1.002+12
	 * bytes, so 1000 input bytes get a 1014-byte buffer. One deflate call fills it, and the result
	 * is trimmed to the count that call returns.
	 */
	private byte[] compress(byte bytes[], int i, int j) {
		size = j;
		Deflater deflater = new Deflater();
		deflater.setInput(bytes, i, j);
		deflater.finish();
		byte buffer[] = new byte[(int) ((float) j * 1.002F + 12F)];
		int length = deflater.deflate(buffer);
		byte result[] = new byte[length];
		System.arraycopy(buffer, 0, result, 0, length);
		return result;
	}

	private static String decode(char chars[]) {
		int i = chars.length;
		for (int j = 0; i > j; j++)
			chars[j] ^= ((char[])(new char[] {34, 101, 107, 76, 124})) [j % 5];

		return(new String(chars)).intern();
	}

	private static char[] prepareChars(String s) {
		char chars[] = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= '|';
		return chars;
	}

	/**
	 * The stream must be drawn before the reference to the file resource is written.
	 */
	void writeTo(DocumentWriter documentwriter) {
		stream.draw(documentwriter);
		drawReference(documentwriter);
	}

	void setStream(DocumentContext documentcontext) {
		stream = documentcontext;
	}

	void setModified(Date date) {
		modified = date;
	}

	/**
	 * Compares the two stream objects through matches, not the data arrays.
	 */
	boolean sameContentAs(EmbeddedFile embeddedfile) {
		return stream.matches(embeddedfile.stream);
	}

	byte[] encodeName() {
		return DocumentContext.encodeText(name);
	}

	Date getModified() {
		return modified;
	}

	/**
	 * Returns the held compressed array itself.
	 */
	byte[] getData() {
		return data;
	}

	/**
	 * The original, uncompressed byte count set by compress.
	 */
	int getSize() {
		return size;
	}

	DocumentContext getStream() {
		return stream;
	}

	/**
	 * Wraps this file in a new EmbeddedFileResource for each call.
	 */
	public void drawReference(DocumentWriter documentwriter) {
		documentwriter.writeReferenceUnique(new EmbeddedFileResource(this));
	}

	public String fileName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String s) {
		description = s;
	}

	/**
	 * Runs the same two checks the constructors apply to names before replacing the name.
	 */
	public void setFileName(String s) {
		if (s.equals(""))
			throw new GeneratorException(strings[0]);
		if (s.indexOf("") == -1) {
			throw new GeneratorException(strings[1]);
		} else {
			name = s;
			return;
		}
	}

}
