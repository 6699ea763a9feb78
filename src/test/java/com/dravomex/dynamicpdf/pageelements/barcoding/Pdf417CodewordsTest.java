/*
 * Three tests that share no state: the encoder's output is checked by arithmetic done here rather
 * than against stored codeword lists, and the cluster tables are checked pattern by pattern for
 * their width and cluster rules.
 */
package com.dravomex.dynamicpdf.pageelements.barcoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The rules under a PDF417 symbol: byte compaction, Reed-Solomon error correction over GF(929), the codeword bar patterns. */
public class Pdf417CodewordsTest
{
	@Test
	public void errorCorrectionCodewordsMakeTheSymbolVanishAtTheGeneratorRoots()
	{
		int[] data = new Pdf417Encoder("Hello PDF417".getBytes(StandardCharsets.ISO_8859_1), Compaction.AUTOMATIC).encode();
		int[] symbol = new int[data.length + 1];
		// The first codeword is the length descriptor, which counts itself, and the error
		// correction covers it as well.
		symbol[0] = symbol.length;
		System.arraycopy(data, 0, symbol, 1, data.length);
		for (ErrorCorrection level : new ErrorCorrection[] { ErrorCorrection.LEVEL1, ErrorCorrection.LEVEL5 })
		{
			int[] ec = ErrorCorrectionEncoder.encode(symbol, level);
			// k is 2 to the power value+1, so a value of 1 gives 4 codewords and a value of 5
			// gives 64.
			int k = 1 << (level.getValue() + 1);
			assertEquals(k, ec.length);
			int[] all = new int[symbol.length + k];
			System.arraycopy(symbol, 0, all, 0, symbol.length);
			for (int i = 0; i < k; i++)
			{
				// The encoder's array is reversed here so that all lists the codewords highest
				// degree first, which is the order the evaluation below assumes.
				all[symbol.length + i] = ec[k - 1 - i];
			}
			int root = 1;
			for (int i = 1; i <= k; i++)
			{
				root = root * 3 % 929;
				long value = 0;
				for (int codeword : all)
				{
					// Horner's rule evaluates all as a polynomial at 3^i mod 929. A valid
					// Reed-Solomon word is a multiple of the generator, so it is zero at each root
					// from 3^1 to 3^k, and value*root stays below 929*929.
					value = (value * root + codeword) % 929;
				}
				assertEquals("root 3^" + i + " at " + level.getName(), 0, value);
			}
		}
	}

	@Test
	public void byteCompactionTurnsSixBytesIntoFiveBase900Codewords()
	{
		int[] six = new Pdf417Encoder("ABCDEF".getBytes(StandardCharsets.ISO_8859_1), Compaction.AUTOMATIC).encode();
		assertEquals(6, six.length);
		// Latch 924 starts byte compaction when the bytes form whole groups of six.
		assertEquals(924, six[0]);
		long value = 0;
		for (int i = 1; i < 6; i++)
		{
			assertTrue(six[i] < 900);
			value = value * 900 + six[i];
		}
		assertEquals(0x414243444546L, value);

		int[] seven = new Pdf417Encoder("ABCDEFG".getBytes(StandardCharsets.ISO_8859_1), Compaction.AUTOMATIC).encode();
		assertEquals(7, seven.length);
		// With seven bytes the latch is 901, and the leftover 'G' (71) is stored as a codeword by
		// itself.
		assertEquals(901, seven[0]);
		assertEquals('G', seven[6]);
	}

	@Test
	public void eachClusterHoldsDistinctSeventeenModulePatternsOfItsClusterNumber()
	{
		int[][] clusters = { CodewordLookup.clusterZeroCodewords, CodewordLookup.clusterOneCodewords, CodewordLookup.clusterTwoCodewords };
		for (int c = 0; c < 3; c++)
		{
			assertEquals(929, clusters[c].length);
			Set<Integer> seen = new HashSet<Integer>();
			for (int pattern : clusters[c])
			{
				assertTrue(seen.add(pattern));
				String runs = String.valueOf(pattern);
				// Each pattern is eight decimal digits, and each digit is the width of one bar or
				// space.
				assertEquals(8, runs.length());
				int sum = 0;
				int[] w = new int[8];
				for (int i = 0; i < 8; i++)
				{
					w[i] = runs.charAt(i) - '0';
					assertTrue(w[i] >= 1 && w[i] <= 6);
					sum += w[i];
				}
				assertEquals(17, sum);
				// Java's % keeps the sign of the dividend, hence the 9 added first. Clusters 0, 1
				// and 2 must give 0, 3 and 6.
				assertEquals(3 * c, (w[0] - w[2] + w[4] - w[6] + 9) % 9);
			}
		}
	}
}
