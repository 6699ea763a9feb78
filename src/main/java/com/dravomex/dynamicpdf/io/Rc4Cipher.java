package com.dravomex.dynamicpdf.io;

/** 
 * Represents the RC4 cipher. 
 */
public class Rc4Cipher
{

    /**
     * Encrypts or decrypts a range of the buffer in place.
     * 
     * @param buffer Represents the buffer.
     * @param offset The offset.
     * @param range The range.
     * @param key The apply key.
     */
    void cryptInPlace(byte[] buffer , int offset , int range , byte[] key)
    {
        int[] keyState = createKeyState(key);
        int crypto_i = 0;
        int crypto_j = 0;
        int k = offset;
        int l = offset + range;
        if (DocumentWriter.controlFlag != 0 || k < l)
        {
            for (;;)
            {
                crypto_i++;
                crypto_i &= 255;
                int keyI = keyState[crypto_i];
                crypto_j += keyI;
                crypto_j &= 255;
                int keyJ = keyState[crypto_j];
                keyState[crypto_i] = keyJ;
                keyState[crypto_j] = keyI;
                byte b1 = buffer[k];
                byte b2 = (byte)keyState[(keyI + keyJ) & 255];
                buffer[k] = (byte)(b1 ^ b2);
                k++;
                if (k >= l)
                {
                    break;
                }
            }
        }
    }

    /**
     * Encrypts or decrypts the buffer into a new array.
     * 
     * @param buffer Represents the buffer.
     * @param key The apply key.
     * 
     * @return Returns a buffer.
     */
    byte[] processCopy(byte[] buffer , byte[] key)
    {
        return cryptRange(buffer, 0, buffer.length, key);
    }

    /**
     * Builds the cipher state from the key.
     * 
     * @param key The apply key.
     * 
     * @return Returns a key state.
     */
    int[] createKeyState(byte[] key)
    {
        int tmp;
        int[] keyState = new int[256];
        int keyLength = key.length;
        int i = 0;
        if (DocumentWriter.controlFlag != 0 || i < 256)
        {
            do
            {
                keyState[i] = i;
                i++;
            }
            while (i < 256);
        }
        i = 0;
        int j = 0;
        int k = 0;
        if (DocumentWriter.controlFlag != 0 || i < 256)
        {
            do
            {
                tmp = keyState[i];
                k += tmp;
                k += key[j];
                k &= 255;
                tmp = keyState[i];
                keyState[i] = keyState[k];
                keyState[k] = tmp;
                j++;
                if (j >= keyLength)
                {
                    j = 0;
                }
                i++;
            }
            while (i < 256);
        }
        return keyState;
    }

    /**
     * Encrypts or decrypts a range of the buffer into a new array.
     * 
     * @param buffer Represents the buffer.
     * @param offset The offset.
     * @param count The count.
     * @param key The apply key.
     * 
     * @return Returns a range.
     */
    byte[] cryptRange(byte[] buffer , int offset , int count , byte[] key)
    {
        int crypto_i = 0;
        int crypto_j = 0;
        int[] keyState = createKeyState(key);
        byte[] range = new byte[count];
        int i = 0;
        if (DocumentWriter.controlFlag != 0 || i < count)
        {
            for (;;)
            {
                crypto_i++;
                crypto_i &= 255;
                int keyI = keyState[crypto_i];
                crypto_j += keyI;
                crypto_j &= 255;
                int keyJ = keyState[crypto_j];
                keyState[crypto_i] = keyJ;
                keyState[crypto_j] = keyI;
                int b1 = buffer[offset];
                byte b2 = (byte)keyState[(keyI + keyJ) & 255];
                range[i] = (byte)(b1 ^ b2);
                i++;
                offset++;
                if (i >= count)
                {
                    break;
                }
            }
        }
        return range;
    }

    /**
     * Encrypts or decrypts the whole buffer in place.
     * 
     * @param buffer Represents the buffer.
     * @param key The apply key.
     */
    public void crypt(byte[] buffer , byte[] key)
    {
        cryptInPlace(buffer, 0, buffer.length, key);
    }
}
