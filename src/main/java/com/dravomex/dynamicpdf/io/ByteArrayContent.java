/*
 * Holds a slice of a byte array as a content part and writes it straight to an output stream.
 * setEncrypter re-encrypts the slice into a ContentWriter's buffer and repoints data and offset
 * there, so it must run before length() and writeTo() whenever the content is to be encrypted.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.GeneratorException;

import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayContent extends ContentPart implements Encryptable
{

	private static String errorPrefix = decodeString(prepareChars(""));
	/**
	 * setEncrypter replaces data and offset, and also replaces length when the cipher changes the
	 * size.
	 */
	private byte[] data;
	private int offset;
	private int length;

	ByteArrayContent(byte[] data, int offset, int length) {
		this.data = data;
		this.offset = offset;
		this.length = length;
	}

	/**
	 * XORs each character in place with a mask chosen by its index modulo 5, then interns the
	 * result.
	 */
	private static String decodeString(char[] encoded) {
		char mask;
		int i = encoded.length;
		for (int idx = 0; i > idx; idx++) {
			switch (idx % 5) {
				case 0: {
					mask = 0xB;
					break;
				}
				case 1: {
					mask = 0x3d;
					break;
				}
				case 2: {
					mask = 0x2D;
					break;
				}
				case 3: {
					mask = 0x20;
					break;
				}
				default: {
					mask = 0x10;
				}
			}
			encoded[idx] ^= mask;
		}
		return new String(encoded).intern();
	}

	private static char[] prepareChars(String input) {
		char[] chars = input.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x10);
		}
		return chars;
	}

	@Override
	int length() {
		return length;
	}

	@Override
	void writeTo(OutputStream out) {
		try {
			out.write(data, offset, length);
		} catch (IOException e) {
			throw new GeneratorException(errorPrefix + e);
		}
	}

	@Override
	public void setEncrypter(ContentWriter pdfWriter, int objectNumber) {

		boolean flag = IndirectObjectEntry.verbose;
		int i = 0;
		byte[] contentOfPdfWriter = data;
		int contentOffset = offset;
		int contentLength = length;
		Encrypter encrypterOfWriter = pdfWriter.getEncrypter();
		// Twice the plain length plus two bytes are reserved before the buffer and position are
		// read below.
		pdfWriter.ensureCapacity(contentLength * 2 + 2);

		data = pdfWriter.getBuffer();
		offset = pdfWriter.getPosition();
		encrypterOfWriter.reset(objectNumber);

		// AES encrypts the whole slice at once and may change its size, so length becomes the
		// ciphertext length. Other encrypters map byte to byte and keep length unchanged.
		if ((encrypterOfWriter instanceof AesEncrypter) || (encrypterOfWriter instanceof Aes256Encrypter)) {

			byte[] encrypted;

			byte[] tmp = new byte[contentLength];
			System.arraycopy(contentOfPdfWriter, contentOffset, tmp, 0, contentLength);
			encrypted = encrypterOfWriter.encrypt(tmp);
			length = encrypted.length;

			// An empty result skips the write loop.
			if (!flag && (i >= encrypted.length)) {
				return;
			}

			do {
				pdfWriter.writeByte(encrypted[i]);
				i++;

			} while (i < encrypted.length);

		} else {

			if (!flag && (i >= contentLength)) {
				return;
			}
			do {
				pdfWriter.writeByte(encrypterOfWriter.encrypt(contentOfPdfWriter[contentOffset++]));
				i++;

			} while (i < contentLength);
		}
	}
}
