package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.cryptography.EncryptDocumentComponents;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts objects and streams with a block cipher, prefixing each
 * encrypted block with a random 16-byte initialization vector.
 */
public class AesEncrypter extends Encrypter {
    private static String[] messages = {
         decode(toChars(""))
        ,decode(toChars(""))
        ,decode(toChars(""))
        ,decode(toChars(""))
        ,decode(toChars(""))
    };

    private EncryptDocumentComponents components = EncryptDocumentComponents.ALL;

/**
 * Creates an encrypter object using the specified encryption key,
 * owner key, user key and permissions flags.
 *
 * @param encryptionKey The encryption key.
 * @param ownerKey The owner key entry for the encrypted document.
 * @param userKey The user key entry for the encrypted document.
 * @param permissions The permissions flags for the encrypted document.
 * @param components Determines which document components are encrypted.
 */
    public AesEncrypter(byte[] encryptionKey,
                        byte[] ownerKey,
                        byte[] userKey,
                        int permissions,
                        EncryptDocumentComponents components)
    {
        super(encryptionKey, ownerKey, userKey, permissions);
        this.components = components;
    }



	private byte[] toBigEndianBytes(int value) {
		byte[] bytes = new byte[4];

        int i = 3;
        int j = 24;
        if (DocumentWriter.controlFlag!=0 || i>=0) {
		    do {
                bytes[i] = (byte)((value>>j)&0xFF);
                --i;
                j-=8;
		    } while (i>=0);
        }

		return bytes;
	}

    private static String decode(char[] chars) {
        for (int i = 0; chars.length > i; i++) {
            int key;
            switch(i % 5) {
                case 0  : key = 69; break;
                case 1  : key = 52; break;
                case 2  : key = 52; break;
                case 3  : key = 126; break;
                default : key = 109;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // strings shorter than two characters have their first character masked
        if (chars.length == 1) {
            chars[0] ^= 0x6d;
        }
        return chars;
    }

/**
 * Encrypts the given stream bytes and writes the initialization vector
 * followed by the encrypted bytes to the output stream.
 *
 * @param o The output stream receiving the encrypted bytes.
 * @param bytes The bytes to be encrypted.
 * @param offset The offset of the first byte to encrypt.
 * @param length The number of bytes to encrypt.
 */
	@Override
	public void encrypt(OutputStream o, byte[] bytes, int offset, int length) {
        byte[] temp=new byte[length - (length % 16) + 16];
        byte[] iv=new byte[16];
    	SecureRandom rand = new SecureRandom();
        rand.nextBytes(iv);
        try
   		{
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec key = new SecretKeySpec(objectKey, "AES");
    	    IvParameterSpec ivspec = new IvParameterSpec(iv);
   			cipher.init(Cipher.ENCRYPT_MODE, key, ivspec);
   			byte[] out = cipher.doFinal(bytes, offset, length);
            o.write(iv, 0, 16);
            o.write(out,0,out.length);
       	} catch (Exception e) {
        		System.out.println(messages[2] + e.getMessage());
       	}
    }



/**
 * Encrypts string bytes, returning the initialization vector
 * followed by the encrypted bytes.
 *
 * @param bytes string bytes to be encrypted.
 */
	@Override
	public byte[] encrypt(byte[] bytes) {
        byte[] b=new byte[16];
        byte[] iv={ };
        byte[] temp={ };

    	SecureRandom rand = new SecureRandom();
        rand.nextBytes(b);
        temp=new byte[bytes.length + (16 - bytes.length % 16)];
        iv=new byte[bytes.length + (16 - bytes.length % 16) + 16];
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    	    SecretKeySpec key = new SecretKeySpec(objectKey, "AES");
    	    IvParameterSpec ivspec = new IvParameterSpec(b);
    	    cipher.init(Cipher.ENCRYPT_MODE, key, ivspec);
    	    byte[] out = cipher.doFinal(bytes);
    	    // copy all to a byte array of temp.length + 16 bytes
    	    System.arraycopy(out,0,iv,16,out.length);
       } catch (Exception e) {
    		System.out.println(messages[2] + e.getMessage());
       }
        System.arraycopy(b,0, iv, 0, 16);
        return iv;
    }

/**
 * Recomputes the object encryption key when the object number changes.
 *
 * @param i the object number.
 */
	@Override
	public void reset(int i) {
        if (objectNumber != i){
			if (components == EncryptDocumentComponents.ONLYFILEATTACHMENTS){
           		System.arraycopy(baseKey, 0, objectKey, 0, objectKey.length);
           		objectNumber = i;
                if (DocumentWriter.controlFlag==0) return;
  			}
              MessageDigest md5;
            try {
                md5 = MessageDigest.getInstance("MD5");
            }
            catch (NoSuchAlgorithmException s) {
                throw new GeneratorException(messages[0]+s);
            }

        		byte[] temp = new byte[baseKey.length + 9];

        		System.arraycopy(baseKey, 0, temp, 0, baseKey.length);

            		System.arraycopy(toBigEndianBytes(i), 0, temp, baseKey.length, 3);
            		System.arraycopy(new byte[]{'s', 'A', 'l', 'T'}, 0, temp, baseKey.length + 5, 4);

        		byte[] digest = md5.digest(temp);
        		System.arraycopy(digest, 0, objectKey, 0, digest.length);

            	objectNumber = i;
        }
    }

}
