/*
 * Writes PDF string and stream objects through a shared cipher, using a per-byte path when the
 * method is RC4 and a whole-array path otherwise. Each write resets the cipher with the inherited
 * dictionary before encrypting, so every string or stream starts from a fresh cipher state. On the
 * non-RC4 path, lengths that are written or added to encryptedLength grow to a padded size: the
 * length, plus one 16-byte block, plus the bytes needed to reach the next 16-byte boundary. Text
 * for which toByte yields a zero byte is rewritten as UTF-16 with a byte order mark.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.Document;

import java.io.OutputStream;
import java.util.zip.Deflater;

class EncryptingWriter extends BaseWriter {
	private EncryptionMethod encryption;
	
	EncryptingWriter(OutputStream stream, Document owner, EncryptionMethod encryption) {
		super(stream, owner);
		this.encryption = encryption;
	}

	/**
	 * Example for the padded case: num 20 gives 16 + 20 + 12 = 48, and num 32, already aligned,
	 * still gains a full extra block and gives 64. RC4 and an active owner keep the raw number.
	 */
	@Override
	public void writeNumberPadded(int num) {
		if (encryption == EncryptionMethod.RC4) {
			writeNumber(num);
		} else if (owner.isActive()) {
			writeNumber(num);
		} else {
			// round up to the next 16-byte block and add one more block
			writeNumber(16 + num + (16 - num % 16));
		}
	}

	/**
	 * Each input byte becomes a big-endian UTF-16 unit with a zero high byte, so the capacity
	 * reserves up to four output bytes per input byte plus the parentheses.
	 */
	public void writeBytes(byte[] bytes, boolean isString) {
		ensureCapacity(4 + bytes.length * 4);
		output[position++] = (byte) '(';
		cipher.reset(dictionary);
		if (encryption == EncryptionMethod.RC4) {
			// UTF-16 byte order mark
			byte x = (byte) -2;
			byte y = (byte) -1;
			output[position++] = (byte) cipher.encrypt(x);
			output[position++] = (byte) cipher.encrypt(y);
			for (int i = 0; i < bytes.length; i++) {
				x = 0;
				y = (byte) bytes[i];
				writeByte(cipher.encrypt(x));
				writeByte(cipher.encrypt(y));
			}
		} else {
			// The whole plaintext is built first because this path encrypts one array in a single
			// call, and the number of bytes written is taken from the returned array.
			byte[] c = new byte[bytes.length * 2 + 2];
			// UTF-16 byte order mark
			c[0] = (byte) -2;
			c[1] = (byte) -1;
			for (int i = 0, j = 2; i < bytes.length; i++, j += 2) {
				byte h = 0;
				byte l = (byte) bytes[i];
				c[j] = h;
				c[j + 1] = l;
			}
			byte[] f = cipher.encrypt(c);
			for (int i = 0; i < f.length; i++) {
				writeByte(f[i]);
			}
		}
		output[position++] = (byte) ')';
		inString = false;
	}
	
	@Override
	public void writeStream(Buffer buffer, int offset, int length, int x, int y, int endLength) {
		ensureCapacity(7);
		System.arraycopy(DocumentWriter.streamPrefix, 0, output, position, DocumentWriter.streamPrefix.length);
		position += 7;
		markStart();
		cipher.reset(dictionary);
		buffer.write(objectNumber, offset, length, x, y, cipher);
		if (encryption == EncryptionMethod.RC4) {
			encryptedLength += endLength;
		} else {
			encryptedLength += endLength + 16 + (16 - endLength % 16);
		}
		System.arraycopy(DocumentWriter.streamSuffix, 0, output, 0, DocumentWriter.streamSuffix.length);
		position = 10;
	}
	
	@Override
	public void writeStream(byte[] bytes, int endLength) {
		writeStream(bytes, 0, endLength);
	}
	
	@Override
	public void writeStream(byte[] bytes, int offset, int length) {
		ensureCapacity(7);
		System.arraycopy(DocumentWriter.streamPrefix, 0, output, position, DocumentWriter.streamPrefix.length);
		position += 7;
		markStart();
		cipher.reset(dictionary);
		cipher.encrypt(objectNumber, bytes, offset, length);
		if (encryption == EncryptionMethod.RC4) {
			encryptedLength += length;
		} else {
			encryptedLength += length + 16 + (16 - length % 16);
		}
		ensureCapacity(10);
		System.arraycopy(DocumentWriter.streamSuffix, 0, output, position, DocumentWriter.streamSuffix.length);
		position += 10;
	}
	
	@Override
	public int writeStreamWithCompression(byte[] bytes, int endLength) {
		int length;
		ensureCapacity(7);
		System.arraycopy(DocumentWriter.streamPrefix, 0, output, position, DocumentWriter.streamPrefix.length);
		position += 7;
		markStart();
		Deflater deflater = new Deflater();
		deflater.setInput(bytes, 0, endLength);
		deflater.finish();
		// The output buffer is sized at 0.2% above the input plus 12 bytes, so endLength 1000
		// gives 1014.
		byte[] buf = new byte[(int) (endLength * 1.002f + 12f)];
		// A single deflate call; its return value is the number of compressed bytes placed in buf.
		length = deflater.deflate(buf);
		cipher.reset(dictionary);
		cipher.encrypt(objectNumber, buf, 0, length);
		System.arraycopy(DocumentWriter.streamSuffix, 0, output, 0, DocumentWriter.streamSuffix.length);
		position = 10;
		if (encryption == EncryptionMethod.RC4) {
			encryptedLength += length;
		} else {
			encryptedLength += length + 16 + (16 - length % 16);
			length += 16 + (16 - length % 16);
		}
		return length;
	}
	
	@Override
	public void writeText(String s) {
		ensureCapacity(4 + s.length() * 4);
		output[position++] = '(';
		// offset marks the first byte after the opening parenthesis, so a failed single-byte
		// attempt can be rewound.
		int offset = position;
		cipher.reset(dictionary);
		if (encryption == EncryptionMethod.RC4) {
			boolean hasNull = false;
			for (int i = 0; i < s.length(); i++) {
				// A zero from toByte stops the single-byte attempt, and the whole string is then
				// redone as UTF-16.
				byte b = toByte(s.charAt(i));
				if (b != 0) {
					writeByte(cipher.encrypt(b));
				} else {
					hasNull = true;
					break;
				}
			}
			if (hasNull) {
				// restart the string as UTF-16
				position = offset;
				// The cipher is reset again so the UTF-16 version is encrypted from the start
				// instead of continuing after the abandoned bytes.
				cipher.reset(dictionary);
				byte x = (byte) -2;
				byte y = (byte) -1;
				output[position++] = (byte) cipher.encrypt(x);
				output[position++] = (byte) cipher.encrypt(y);
				for (int i = 0; i < s.length(); i++) {
					// Each char is split into its high and low bytes, high byte first.
					x = (byte) (s.charAt(i) >> 8);
					y = (byte) s.charAt(i);
					writeByte(cipher.encrypt(x));
					writeByte(cipher.encrypt(y));
				}
			}
		} else {
			// All single bytes are collected first because this path encrypts the array in one
			// call.
			byte[] c = new byte[s.length()];
			boolean hasNull = false;
			for (int i = 0; i < s.length(); i++) {
				c[i] = toByte(s.charAt(i));
				if (c[i] == 0) {
					hasNull = true;
					break;
				}
			}
			if (!hasNull) {
				byte[] f = cipher.encrypt(c);
				ensureCapacity(1 + f.length);
				for (int i = 0; i < f.length; i++) {
					writeByte(f[i]);
				}
			} else {
				// restart the string as UTF-16
				position = offset;
				cipher.reset(dictionary);
				c = new byte[s.length() * 2 + 2];
				c[0] = (byte) -2;
				c[1] = (byte) -1;
				for (int i = 0, j = 2; i < s.length(); i++, j += 2) {
					byte h = (byte) (s.charAt(i) >> 8);
					byte l = (byte) s.charAt(i);
					c[j] = h;
					c[j + 1] = l;
				}
				byte[] f = cipher.encrypt(c);
				for (int i = 0; i < f.length; i++) {
					writeByte(f[i]);
				}
			}
		}
		output[position++] = (byte) ')';
		inString = false;
	}
	
	@Override
	public void writeText(byte[] bytes) {
		// Raw bytes are encrypted as given, with no byte order mark and no character conversion.
		ensureCapacity(2 + bytes.length * 2);
		output[position++] = '(';
		markStart();
		cipher.reset(dictionary);
		if (encryption == EncryptionMethod.RC4) {
			for (int i = 0; i < bytes.length; i++) {
				writeByte(cipher.encrypt(bytes[i]));
			}
		} else {
			byte[] f = cipher.encrypt(bytes);
			for (int i = 0; i < f.length; i++) {
				writeByte(f[i]);
			}
		}
		output[position++] = (byte) ')';
		inString = false;
	}

}
