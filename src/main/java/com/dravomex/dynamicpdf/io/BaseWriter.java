package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.GeneratorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The writer of a linearized document (PDF 32000-1, Annex F): it lets the single-pass writer
 * write every object into memory, keeping where each object lies and which objects it refers
 * to, then has a {@link DocumentModel} renumber and reorder them behind a linearization
 * dictionary, the first page's cross-reference section and a hint stream. References are
 * written with eight digits so that their new numbers fit in their place.
 */
public class BaseWriter extends DocumentWriter {
	// Added to a referenced object's number so that the reference keeps eight digits
	private static final int REFERENCE_BASE = 10000000;

	private final OutputStream target;
	private final ByteArrayOutputStream file;
	private final byte[] fileId;
	// object number -> {start of the object's data after its "n 0 obj" line, end}
	private final HashMap<Integer, int[]> spans = new HashMap<Integer, int[]>();
	// object number -> the {position, object number} of each reference that it holds
	private final HashMap<Integer, ArrayList<int[]>> references = new HashMap<Integer, ArrayList<int[]>>();
	private int current = -1;
	private int dataStart;

	private IndirectObjectEntry catalogEntry;
	private IndirectObjectEntry infoEntry;
	private NodeGroup nodeGroup;
	private int estimatedLength;

	/** Bytes written through {@link #writeByte(byte)} and not yet passed on. */
	protected byte[] output = new byte[256];
	protected int position = 0;
	/** The cipher of an encrypting subclass; null when the document has no security. */
	protected Encrypter cipher;
	/** The number of the object being written, which the cipher's key is derived from. */
	protected int dictionary;
	/** Passes bytes on to the document's data. */
	protected OutputStream objectNumber = new OutputStream() {
		@Override
		public void write(int b) {
			writeBytes(new byte[] {(byte) b}, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) {
			writeBytes(b, off, len);
		}
	};
	protected int encryptedLength;
	protected boolean inString;
	protected BaseWriter owner = this;

	public BaseWriter(OutputStream stream, Document document) {
		this(stream, document, new ByteArrayOutputStream(65536));
	}

	private BaseWriter(OutputStream stream, Document document, ByteArrayOutputStream file) {
		super(file, document);
		this.target = stream;
		this.file = file;
		// The identifier hashes the clock and the document's identity hash, so it differs from run
		// to run.
		java.security.MessageDigest md5 = Encrypter.md5();
		md5.update(Long.toString(System.nanoTime()).getBytes(StandardCharsets.ISO_8859_1));
		md5.update(Integer.toString(System.identityHashCode(document)).getBytes(StandardCharsets.ISO_8859_1));
		fileId = md5.digest();
		// The cipher is built from the identifier, so the identifier has to exist first.
		cipher = document.getSecurity() == null ? null : document.getSecurity().getEncrypter(fileId);
	}

	/** Writes the document, then lays it out linearized on the stream. */
	@Override
	public void draw() {
		super.draw();
		markStart();
		try {
			if (getDocument().getPages().size() == 0 || getSignatureCount() > 0) {
				// a linearized file needs a first page, and signatures are placed by their offsets
				// in the single-pass form: that form is written
				file.writeTo(target);
			} else {
				new DocumentModel(this).writeTo(target);
			}
			target.flush();
		} catch (IOException e) {
			throw new GeneratorException(e.getMessage());
		}
	}

	@Override
	public void writeBeginObject() {
		// Bytes held by writeByte go out before any position is taken, so the previous object's
		// span ends after them.
		markStart();
		// Closes the object still open, so its span ends where this one begins.
		endCapture();
		super.writeBeginObject();
		current = getObjectNumber();
		dictionary = current;
		// The data starts after the "n 0 obj" line that the super call wrote.
		dataStart = getPosition();
		references.put(current, new ArrayList<int[]>());
	}

	@Override
	public void writeEndObject() {
		super.writeEndObject();
		markStart();
		endCapture();
	}

	private void endCapture() {
		if (current >= 0) {
			spans.put(current, new int[] {dataStart, getPosition()});
			current = -1;
		}
	}

	@Override
	public void writeReference(int number) {
		markStart();
		// The base keeps eight digits for numbers up to 89999999: object 5 is written as 10000005,
		// and DocumentModel later overwrites those digits with the new number.
		super.writeReference(REFERENCE_BASE + number);
		// A reference written outside an indirect object is not recorded, so it keeps its old
		// number.
		if (current >= 0) {
			// the eight digits before " 0 R"
			references.get(current).add(new int[] {getPosition() - 12, number});
		}
	}

	@Override
	protected void writeBytes(byte[] b, int offset, int length) {
		markStart();
		super.writeBytes(b, offset, length);
	}

	@Override
	public void writeByte(byte b) {
		ensureCapacity(1);
		// These bytes reach the document's data only at the next markStart.
		output[position++] = b;
	}

	/** Passes the bytes written through {@link #writeByte(byte)} on to the document's data. */
	protected void markStart() {
		if (position > 0) {
			int count = position;
			position = 0;
			super.writeBytes(output, 0, count);
		}
	}

	protected void ensureCapacity(int count) {
		if (position + count > output.length) {
			// Doubles the buffer, or grows it to exactly what is needed when doubling falls short.
			byte[] t = new byte[Math.max(output.length * 2, position + count)];
			System.arraycopy(output, 0, t, 0, position);
			output = t;
		}
	}

	/** The character's byte in a text string, or 0 when it has none. */
	protected byte toByte(char c) {
		// Characters 1 to 255 become their own byte; 0 and anything above 255 become 0, so '€' is
		// written as 0.
		return c > 0 && c < 256 ? (byte) c : 0;
	}

	/** Writes a stream's length; an encrypting subclass adds what its cipher adds. */
	public void writeNumberPadded(int num) {
		writeNumber(num);
	}

	/** True when the writer writes without a cipher, so lengths stay as they are. */
	boolean isActive() {
		return cipher == null;
	}

	// ---- what the DocumentModel reads ----

	byte[] getFileBytes() {
		return file.toByteArray();
	}

	HashMap<Integer, int[]> getSpans() {
		return spans;
	}

	HashMap<Integer, ArrayList<int[]>> getReferences() {
		return references;
	}

	byte[] getFileId() {
		return fileId;
	}

	/** The entry of the document catalog, which the first-page trailer names as /Root. */
	IndirectObjectEntry getInfoEntry() {
		return catalogEntry;
	}

	/** The entry of the document information dictionary, named as /Info. */
	IndirectObjectEntry getPagesEntry() {
		return infoEntry;
	}

	/** The entry of the encryption dictionary, named as /Encrypt: this writer writes none. */
	IndirectObjectEntry getOutlinesEntry() {
		return null;
	}

	void setEntries(IndirectObjectEntry catalog, IndirectObjectEntry info) {
		catalogEntry = catalog;
		infoEntry = info;
	}

	NodeGroup getNodeGroup() {
		return nodeGroup;
	}

	void setNodeGroup(NodeGroup group) {
		nodeGroup = group;
	}

	/** A length at least that of the file, which the fixed parts reserve digits for. */
	int getEstimatedLength() {
		return estimatedLength;
	}

	void setEstimatedLength(int length) {
		estimatedLength = length;
	}
}
