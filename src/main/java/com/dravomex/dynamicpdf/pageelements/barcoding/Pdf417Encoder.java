package com.dravomex.dynamicpdf.pageelements.barcoding;

/**
 * Turns a PDF417 symbol's data into data codewords (without the symbol length descriptor).
 * Automatic compaction uses byte compaction, which holds any data.
 */
class Pdf417Encoder
{
	private final byte[] data;
	private final Compaction compaction;

	Pdf417Encoder(byte[] data, Compaction compaction)
	{
		this.data = data;
		this.compaction = compaction;
	}

	/* Byte compaction: six bytes become five base 900 codewords, the rest one codeword each. */
	int[] encode()
	{
		int full = data.length / 6;
		int rest = data.length % 6;
		// One latch, five codewords for each six bytes, one for each byte left: 14 bytes give 1 +
		// 10 + 2 = 13.
		int[] codewords = new int[1 + full * 5 + rest];
		int n = 0;
		// A different latch is written when the length is a multiple of six.
		codewords[n++] = rest == 0 ? CodewordLookup.getByteCompactionLatchSix() : CodewordLookup.getByteCompactionLatch();
		for (int group = 0; group < full; group++)
		{
			long value = 0;
			// Six bytes fill 48 bits of a long. 900^5 is above 2^48, so five base 900 digits
			// always hold them.
			for (int i = 0; i < 6; i++)
			{
				value = (value << 8) | (data[group * 6 + i] & 0xFF);
			}
			// Filled from the end, so the most significant codeword comes first.
			for (int i = 4; i >= 0; i--)
			{
				codewords[n + i] = (int) (value % 900);
				value /= 900;
			}
			n += 5;
		}
		for (int i = full * 6; i < data.length; i++)
		{
			// & 0xFF turns the signed byte into 0..255.
			codewords[n++] = data[i] & 0xFF;
		}
		return codewords;
	}
}
