/*
 * Implements the RC4 stream cipher. initState runs the key schedule into a 256-entry permutation,
 * and encrypt and decrypt run the keystream generator over a byte range, encrypt in place and
 * decrypt into a new array. Each call restarts from the key, so no keystream state carries between
 * calls.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Resource;

public class Rc4Cipher {
/**
 * Works in place from index length; maxLength becomes an end index, so length 4 and maxLength 10
 * cover indexes 4 to 13.
 */
public void encrypt(byte[] data, int length, int maxLength, byte[] key) {
    int[] info = initState(key);
    int a = 0;
    int k = 0;

    maxLength += length;

    if (!DataSource.enabled) {
        if (length >= maxLength) {
            return;
        }
    }

    do {
        a = (a + 1) & 0xFF;
        k = (k + info[a]) & 0xFF;
        int temp = info[a];
        info[a] = info[k];
        info[k] = temp;
        int t = (info[a] + info[k]) & 0xFF;
        data[length] = (byte)
            (data[length++] ^ (byte) info[t]);
    } while (length < maxLength);
}

public void encrypt(byte[] data, byte[] key) {
    encrypt(data, 0, data.length, key);
}

/**
 * Shuffles the identity permutation once per index using key bytes in rotation. The & 0xFF keeps k
 * in 0..255 even for negative key bytes, and an empty key fails at key[0].
 */
int[] initState(byte[] key) {
	boolean bFlag = DataSource.enabled;
	int[] info = new int[256];
	int keyLength = key.length;
	
	if (bFlag) {
		Resource.count++;
	}
	for(int i = 0; i < 256; info[i] = i++);
	for (int i = 0, j = 0, k = 0; i < 256; i++) {
        k = (key[j] + info[i] + k) & 0xFF;
        int temp = info[i];
        info[i] = info[k];
        info[k] = temp;
        if (++j >= keyLength) {j = 0;
        }
    }
    return info;
}

/**
 * Reads maxLength bytes from data starting at index length and returns them decrypted in a new
 * array of that size, leaving data untouched.
 */
byte[] decrypt(byte[] data, int length, int maxLength, byte[] key) {
	boolean bFlag = DataSource.enabled;
	int[] info = initState(key);
    byte[] outdata = new byte[maxLength];
    int a=0,k = 0,j=0;

    if (bFlag || j < maxLength) {
        do {
            a = (a + 1) & 0xFF;
            k = (k + info[a]) & 0xFF;
            int temp = info[a];
            info[a] = info[k];
            info[k] = temp;
            int t = (info[a] + info[k]) & 0xFF;
            outdata[j++] = (byte)
                (data[length++] ^ (byte) info[t]);
        } while (j < maxLength);
    }

    if (Resource.count != 0) {
        DataSource.enabled = !bFlag;
    }

    return outdata;
}

byte[] decrypt(byte[] data, byte[] key) {
    return decrypt(data, 0, data.length, key);
}
}
