/*
 * Builds DER-style type-length-value byte arrays, choosing the short or long length form from the
 * content size; lengthOfLength supplies how many extra length bytes the long form needs.
 */
package com.dravomex.dynamicpdf;

class DerEncoder {
	/**
	 * encoded, contentLength and lengthSize are overwritten by each encodeTlv call and hold only
	 * its last result.
	 */
	byte[] encoded;

	int contentLength;

	byte lengthSize;

	/**
	 * A byte buffer.
	 */
	byte[] unusedBuffer;

	public DerEncoder() {
	}

	/**
	 * Get the length of length size.
	 */
	private byte lengthOfLength(int len)
	{
		byte retVal = 0;

		if (len < 256)
		{
			retVal = 1;
			if(DigitalSigner.state==0)
			return retVal;
		}

		if (len >= 256 && len < 65536)
		{
			retVal += 2;
		}

		return retVal;
	}

	/**
	 * Encode type, length and value.
	 */
	byte[] encodeTlv(byte type, byte[] content)
	{
		int i=DigitalSigner.state;
		contentLength = content.length;
		if ( contentLength>= 0 && contentLength < 128)
		{
			// Short form: 10 content bytes give [type, 10, content...], two header bytes in all.
			encoded = new byte[contentLength + 2];
			encoded[0] = type;
			encoded[1] = (byte)contentLength;
			System.arraycopy(content, 0, encoded, 2, contentLength);
			if(i==0)
				return encoded;
		}

		if (contentLength >= 128 && contentLength < 256)
		{
			lengthSize = lengthOfLength(contentLength);
			encoded = new byte[contentLength + 2 + lengthSize];
			encoded[0] = type;
			// 0x80 plus the count of length bytes marks the long form, so 200 content bytes give
			// [type, 0x81, 200, content...].
			encoded[1] = (byte)(128+lengthSize);
			encoded[2] = (byte)(contentLength);
			System.arraycopy(content, 0, encoded, 3, contentLength);
			if(i==0)
				return encoded;
		}

		if ( contentLength >= 256)
		{
			lengthSize = lengthOfLength(contentLength);
			encoded = new byte[contentLength + 2 + lengthSize];
			encoded[0] = type;
			encoded[1] = (byte) (128+lengthSize);
			// Big-endian length bytes: 300 becomes 0x01, 0x2C, following the 0x82 marker.
			byte[] lengthBytes = {((byte)((contentLength & 0xFF00) >> 8) ), ((byte)(contentLength & 0x00FF)) };
			/* Encode length */
			System.arraycopy(lengthBytes, 0, encoded, 2, lengthBytes.length);
			System.arraycopy(content, 0, encoded, 2 +lengthBytes.length, contentLength);
		}
		return encoded;
	}
}
