package com.dravomex.dynamicpdf.imaging.tiff;

import com.dravomex.dynamicpdf.imaging.TiffImageData;

/**
 * TIFF compression 32773: PackBits run lengths. A header byte n of 0..127 copies the next n + 1 bytes,
 * -1..-127 repeats the next byte 1 - n times, -128 is skipped.
 */
public class PackBitsDecoder extends ImageDecoder
{
	public PackBitsDecoder(TiffImageData image, TiffDirectory directory)
	{
		super(image, directory);
	}

	protected byte[] decodeStrip(byte[] strip, int expectedLength)
	{
		byte[] out = new byte[expectedLength];
		int in = 0;
		int pos = 0;
		while (in < strip.length && pos < expectedLength)
		{
			// The header byte is signed: 0xFD is -3, repeating the next byte four times.
			int n = strip[in++];
			if (n >= 0)
			{
				// Copies are clipped to the output and the input; running past the input ends the
				// loop.
				int count = Math.min(n + 1, Math.min(expectedLength - pos, strip.length - in));
				System.arraycopy(strip, in, out, pos, count);
				in += n + 1;
				pos += count;
			}
			else if (n != -128 && in < strip.length)
			{
				byte value = strip[in++];
				for (int i = 0; i < 1 - n && pos < expectedLength; i++)
					out[pos++] = value;
			}
		}
		// Bytes the strip does not fill stay zero, so a short strip is not rejected.
		return out;
	}
}
