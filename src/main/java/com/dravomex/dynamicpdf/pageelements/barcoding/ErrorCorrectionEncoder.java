package com.dravomex.dynamicpdf.pageelements.barcoding;

/**
 * Computes PDF417 error correction codewords: a Reed-Solomon code over GF(929) whose
 * generator polynomial has the roots 3^1 ... 3^k.
 */
final class ErrorCorrectionEncoder
{
	private ErrorCorrectionEncoder()
	{
	}

	/* Coefficients a[0..k-1] of the generator polynomial x^k + a[k-1]x^(k-1) + ... + a[0]. */
	static int[] generator(int k)
	{
		int[] g = new int[k + 1];
		g[0] = 1;
		int root = 1;
		for (int i = 1; i <= k; i++)
		{
			// root runs through 3^i mod 929: 3, 9, 27 and on.
			root = root * 3 % 929;
			// Multiplies g by (x - root) in place. Walking j downward means g[j - 1] still holds
			// its old coefficient when read.
			for (int j = i; j >= 0; j--)
			{
				int shifted = j > 0 ? g[j - 1] : 0;
				// Java's % keeps the sign of the dividend, so 929 is added to keep the result in
				// 0..928.
				g[j] = ((shifted - root * g[j]) % 929 + 929) % 929;
			}
		}
		// The leading coefficient g[k] is always 1 and is left out.
		int[] a = new int[k];
		System.arraycopy(g, 0, a, 0, k);
		return a;
	}

	/**
	 * Returns the k error correction codewords of the data codewords; element k-1 is
	 * written first after the data.
	 */
	static int[] encode(int[] data, ErrorCorrection level)
	{
		// k = 2^(level + 1): level 2 gives 8 codewords.
		int k = 1 << (level.getValue() + 1);
		int[] a = generator(k);
		int[] e = new int[k];
		for (int d : data)
		{
			// Divides by the generator as a shift register; t1 is the feedback term.
			int t1 = (d + e[k - 1]) % 929;
			for (int j = k - 1; j >= 1; j--)
			{
				e[j] = (e[j - 1] + 929 - t1 * a[j] % 929) % 929;
			}
			e[0] = (929 - t1 * a[0] % 929) % 929;
		}
		for (int j = 0; j < k; j++)
		{
			if (e[j] != 0)
			{
				// Each remainder is negated mod 929; 0 stays 0.
				e[j] = 929 - e[j];
			}
		}
		return e;
	}
}
