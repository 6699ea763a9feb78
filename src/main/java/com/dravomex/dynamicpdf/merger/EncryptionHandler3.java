/*
 * Checks a password against an encryption dictionary, derives the document key from it, and then
 * gives per-object keys and decrypts data in place. The constructor reads the dictionary entries
 * and hashes the padded password with the NU_O bytes using MD5 and RC4. It hashes that result,
 * with the NU_O bytes, permissions and file ID, into encryptionKey, and throws unless a check
 * value built from encryptionKey matches the first 16 bytes of the NU_U string. computeObjectKey
 * salts encryptionKey for each object, and transform takes its IV from the first 16 bytes of the
 * data. All instances share one static Rc4Cipher and one static message table.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.io.Rc4Cipher;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class EncryptionHandler3 extends EncryptionHandler2
{
	/**
	 * Filled by the static block; entries 0 and 1 are the key algorithm and the cipher
	 * transformation used by transform, 2 is printed when decryption fails, and 4 to 6 are
	 * exception messages.
	 */
	private static String[] decodedStrings;
	private static Rc4Cipher rc4;

	/**
	 * Key length in bytes, set from NU_LENGTH before computeHash reads it; it must not exceed 16,
	 * the size of an MD5 digest.
	 */
	private int keyLength;
	private boolean encryptMetadata;
	/**
	 * Reported by isIdentity; while true, computeObjectKey returns encryptionKey itself and not a
	 * salted key.
	 */
	private boolean authenticated;
	/**
	 * Holds min(keyLength + 5, 16) bytes and is handed out without copying in identity mode.
	 */
	byte[] encryptionKey;


	EncryptionHandler3( DictionaryObject cryptFilterDict, String password, PdfString fileId )
	{
		// An absent NU_ENCRYPTMETADATA entry means true; the flag must be settled before
		// computeEncryptionKey reads it.
		encryptMetadata = true;
		authenticated = false;

		NumberToken keyLengthValue = null;
		PdfString ownerKey = null;
		PdfString userKey = null;
		NumberToken permissionsValue = null;
		NumberToken lengthValue = null;

		// Unknown keys are skipped, but NU_O, NU_U, NU_P, NU_V and NU_LENGTH must all be present,
		// since their values are used below without null checks, and a value of another type fails
		// its cast.
		DictionaryEntry entry = cryptFilterDict.getFirstEntry();
		while( entry != null )
		{

			switch( entry.getKey().getNumber() )
			{
			case NU_O:
				ownerKey = (PdfString)entry.getValue();
				break;
			case NU_U:
				userKey = (PdfString)entry.getValue();
				break;
			case NU_P:
				permissionsValue = (NumberToken)entry.getValue();
				break;
			case NU_V:
				lengthValue = (NumberToken)entry.getValue();
				break;
			case NU_ENCRYPTMETADATA:
				encryptMetadata = ((BooleanObject)entry.getValue()).getValue();
				break;
			case NU_LENGTH:
				keyLengthValue = (NumberToken)entry.getValue();
				break;			
			}

			entry = entry.getNext();
		}
		// Only a NU_V of 4 is accepted; anything else throws before any hashing.
		if (lengthValue.getInt() != 4)
			throw new MergerException( decodedStrings[6] );

		// Bits to bytes: 128 gives 16, and 40 gives 5.
		keyLength = keyLengthValue.getInt() / 8;

		MessageDigest md5Hash;
		try
		{
			md5Hash = MessageDigest.getInstance("MD5");
		}
		catch ( NoSuchAlgorithmException e )
		{
			throw new GeneratorException( decodedStrings[4] + e );
		}

		// One MessageDigest serves every step because digest() resets it after each result.
		byte[] hash = computeHash( md5Hash, padPassword( password ), ownerKey.getRawBytes() );

		encryptionKey = 
			computeEncryptionKey( md5Hash, hash, fileId.getRawBytes(), ownerKey.getRawBytes(),  
				permissionsValue.getInt() );
		
		byte[] userKeyCheck = computeUserKey( md5Hash, fileId.getRawBytes(), encryptionKey );
		
		// A wrong password throws here, so no handler exists without a matching check value.
		if( !hashesMatch( userKey.getRawBytes(), userKeyCheck ) )
			throw new MergerException( decodedStrings[5] );
	}

	
	/**
	 * Hashes the padded password with MD5 and then 50 more times over its own digest, and keeps
	 * the first keyLength bytes as an RC4 key. It copies the second argument into a zero-filled
	 * 32-byte buffer, which limits it to 32 bytes, and runs 20 RC4 passes over that buffer with
	 * the key XORed by 19 down to 0, ending with the unmodified key.
	 */
	private byte[] computeHash( MessageDigest md5Hash, byte[] password, byte[] ownerPassword )
	{
		md5Hash.update( password );
		byte[] digestValue = md5Hash.digest();

		for( int i = 0; i < 50; i++ )
		{
			md5Hash.update( digestValue );
			digestValue = md5Hash.digest();
		}

		byte[] truncatedKey = new byte[keyLength];
		System.arraycopy( digestValue, 0, truncatedKey, 0, keyLength );

		byte[] resultBuffer = new byte[32];
		System.arraycopy( ownerPassword, 0, resultBuffer, 0, ownerPassword.length );

		// 20 RC4 passes, each with the key XORed by the pass number
		for( int i = 19; i >= 0; i-- )
		{
			byte[] xoredKey = xorWith( truncatedKey, (byte)i );
			rc4.crypt( resultBuffer,  xoredKey );
		}

		return resultBuffer;
	}

	
	/**
	 * Lays out bytes 0-31 from the first argument, 32-63 from the fifth-named array argument,
	 * 64-67 from the permissions, 68-83 from the file ID and, only when metadata is unencrypted,
	 * 84-87 as 0xFF. It then hashes with MD5 plus 50 rounds over the digest. Both 32-byte
	 * arguments need at least 32 bytes, and fileId needs at least 16.
	 */
	private byte[] computeEncryptionKey( MessageDigest md5Hash, byte[] ownerPassword, byte[] fileId, byte[] userPassword,   int permissions )
	{
		// This local shadows the field: keyLength + 5 capped at 16, so a 5-byte field gives 10 and
		// 16 gives 16.
		int keyLength = this.keyLength + 5;
		if( keyLength > 16 )
			keyLength = 16;

		byte[] objectKey = new byte[keyLength];

		byte[] resultBuffer;
		if( !encryptMetadata )
			resultBuffer = new byte[88];
		else
			resultBuffer = new byte[84];

		System.arraycopy( ownerPassword, 0, resultBuffer, 0, 32 );
		System.arraycopy( userPassword, 0, resultBuffer, 32, 32 );

		byte[] permissionsBytes = new byte[4];
		// Low byte first: i = 3 takes bits 24-31, so -4 (0xFFFFFFFC) becomes FC FF FF FF.
		for( int i = 3, j = 24; i >= 0; i--, j-= 8 )
			permissionsBytes[i] = (byte)((permissions >> j) & 0xFF);

		System.arraycopy( permissionsBytes, 0, resultBuffer, 64, 4 );
		System.arraycopy( fileId, 0, resultBuffer, 68, 16 );
		if( !encryptMetadata )
		{
			System.arraycopy( new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}, 0, resultBuffer, 84, 4 );
		}
		md5Hash.update( resultBuffer );
		byte[] digestValue = md5Hash.digest();

		for( int i = 0; i < 50; i++ )
		{
			md5Hash.update( digestValue );
			digestValue = md5Hash.digest();
		}

		// The key is the first keyLength bytes of the last digest.
		System.arraycopy( digestValue, 0, objectKey, 0, keyLength );
		return objectKey;
	}

	/**
	 * Returns a new array so the caller's key stays unchanged for the next pass; key byte 0x12
	 * with value 3 gives 0x11.
	 */
	private byte[] xorWith( byte[] bytes, byte value )
	{
		byte[] temp = new byte[bytes.length];
		System.arraycopy( bytes, 0, temp, 0, bytes.length );

		for( int i = 0; i < bytes.length; i++ )
			temp[i] ^= value;
		return temp;
	}
	/**
	 * Both arrays need at least 16 bytes; bytes beyond 16 are never compared.
	 */
	private boolean hashesMatch( byte[] hash1, byte[] hash2 )
	{
		for( int i = 0; i < 16; i++ )
			if( hash1[i] != hash2[i] )
				return false;

		return true;
	}


	/**
	 * Hashes a 48-byte block, the padding followed by the file ID, with MD5. It RC4-encrypts the
	 * 16-byte digest with the key and then with the key XORed by 1 through 19, and returns those
	 * 16 bytes followed by the first 16 padding bytes. The padding may be at most 32 bytes and
	 * fileId at most 16; unused bytes stay zero.
	 */
	private byte[] computeUserKey( MessageDigest md5Hash, byte[] fileId, byte[] userPassword )
	{
		byte[] resultBuffer = new byte[32];
		byte[] tempBuffer = new byte[48];
		byte[] padding =EncryptionHandler2.getPadding();

		System.arraycopy( padding, 0, tempBuffer, 0, padding.length );
		System.arraycopy( fileId, 0, tempBuffer, 32, fileId.length );

		md5Hash.update( tempBuffer );
		byte[] digestValue = md5Hash.digest();

		rc4.crypt( digestValue,  userPassword );

		for( int i = 1; i < 20; i++ )
		{
			byte[] xoredKey = xorWith( userPassword, (byte)i );
			rc4.crypt( digestValue,  xoredKey );
		}

		System.arraycopy( digestValue, 0, resultBuffer, 0, 16 );
		System.arraycopy( padding, 0, resultBuffer, 16, 16 );

		return resultBuffer;
	}


	/**
	 * Sets the flag that isIdentity reports, not encryptMetadata.
	 */
	@Override
	public void setMetadataFlag( boolean value )
	{
		authenticated = value;
	}

	/**
	 * Decrypts buffer[offset, offset + length) in place, using its first 16 bytes as the IV and
	 * the rest as ciphertext, and writes the plaintext back from offset with zeros up to length. A
	 * 48-byte region yielding 20 plaintext bytes therefore ends in 28 zeros. A region of 16 bytes
	 * or fewer is zeroed, and null or empty arrays or a non-positive length leave the buffer
	 * untouched.
	 */
	@Override
	public void transform( byte[] buffer, int offset, int length, byte[] key )
	{
		if( buffer != null && buffer.length > 0 && key != null && key.length > 0 && length > 0 )
		{
			if( length > 16 )
			{
				byte[] encryptedBuffer = new byte[length - 16];
				byte[] resultBuffer = new byte[length];

				// Extract the initialization vector
				byte[] ivBytes = new byte[16];
				System.arraycopy( buffer, offset, ivBytes, 0, 16 );
				try
				{
					Cipher cipher = Cipher.getInstance( decodedStrings[1] );
					SecretKeySpec pdfSecretKey = 
						new SecretKeySpec( key, decodedStrings[0] );
					IvParameterSpec aesIv = new IvParameterSpec( ivBytes );
					System.arraycopy( buffer, offset + 16, encryptedBuffer, 0, length - 16 );
					cipher.init( Cipher.DECRYPT_MODE, pdfSecretKey, aesIv );
					byte[] plainBuffer = cipher.doFinal( encryptedBuffer );
					System.arraycopy( plainBuffer, 0, resultBuffer, 0, plainBuffer.length );
					System.arraycopy( resultBuffer, 0, buffer, offset, length );
					return;
				}
				catch ( Exception e )
				{
					// Nothing has been written back yet, so a failure leaves the buffer as it was.
					System.out.println( decodedStrings[2]
					                                   + e.getMessage() );
					return;
				}
			}
			System.arraycopy( new byte[length], 0, buffer, offset, length );
		}
	}

	/**
	 * In identity mode the base key array itself is returned. Otherwise MD5 runs over keyLength +
	 * 9 bytes: the base key, the low 3 bytes of the object number and the low 2 of the generation
	 * number, both low byte first, then 's','A','l','T'. The first min(keyLength + 9, 16) digest
	 * bytes form the key. With keyLength 16, object 10 and generation 0, bytes 16-20 are 0A 00 00
	 * 00 00 and all 16 digest bytes are used.
	 */
	@Override
	public byte[] computeObjectKey( int objectNumber, int generationNumber )
	{
		byte[] objectKey;

		if( isIdentity() )
			objectKey = encryptionKey;
		else
		{
			MessageDigest md5Hash;
			try
			{
				md5Hash = MessageDigest.getInstance("MD5");
			}
			catch ( NoSuchAlgorithmException e )
			{
				throw new GeneratorException( decodedStrings[4] + e );
			}

			int keyLength = this.keyLength + 9;

			byte[] resultBuffer = new byte[keyLength];
			System.arraycopy( encryptionKey, 0, resultBuffer, 0, encryptionKey.length );

			byte[] objectNumberBytes = new byte[4];
			for( int i = 3, j = 24; i >= 0; i--, j-= 8 )
				objectNumberBytes[i] = (byte)((objectNumber >> j) & 0xFF);
			System.arraycopy( objectNumberBytes, 0, resultBuffer, this.keyLength, 3 );

			byte[] generationNumberBytes = new byte[4];
			for( int i = 3, j = 24; i >= 0; i--, j-= 8 )
				generationNumberBytes[i] = (byte)((generationNumber >> j) & 0xFF);
			System.arraycopy( generationNumberBytes, 0, resultBuffer, this.keyLength + 3, 2 );

			System.arraycopy( new byte[]{'s', 'A', 'l', 'T'}, 0, resultBuffer, this.keyLength + 5, 4 );

			md5Hash.update( resultBuffer );
			byte[] digestValue = md5Hash.digest();

			if( keyLength > 16 )
				keyLength = 16;

			objectKey = new byte[keyLength];
			System.arraycopy( digestValue, 0, objectKey, 0, keyLength );
		}

		return objectKey;
	}

	@Override
	public boolean isIdentity()
	{
		return authenticated;
	}

	@Override
	public boolean getEncryptMetadata()
	{
		return encryptMetadata;
	}
	/**
	 * Runs once at class load and creates the single Rc4Cipher that every instance uses.
	 */
	static
	{
		decodedStrings = new String[]{
				xorDecode(toCharArray("")),
				xorDecode(toCharArray("")),
				xorDecode(toCharArray("")),
				xorDecode(toCharArray("")),
				xorDecode(toCharArray("")),
				xorDecode(toCharArray("")),
				xorDecode(toCharArray(""))

		};
		rc4 = new Rc4Cipher();
	}

	private static final int NU_O = 15;
	private static final int NU_U = 21;
	private static final int NU_P = 16;
	private static final int NU_ENCRYPTMETADATA = 351860972;
	private static final int NU_V = 18;
	private static final int NU_LENGTH = 211216860;
	/**
	 * XORs each character in place with a value picked by its position modulo 5 and returns the
	 * interned string; the passed array is modified.
	 */
	private static String xorDecode( char[] obf )
	{
		int length = obf.length;
		for( int i = 0; i < length; i++ )
		{
			char xorVal = obf[i];
			int xorInt;
			switch( i % 5 )
			{
			case 0:
				xorInt = 72;
				break;
			case 1:
				xorInt = 84;
				break;
			case 2:
				xorInt = 47;
				break;
			case 3:
				xorInt = 14;
				break;
			default:
				xorInt = 23;
				break;
			}
			obf[i] = (char)(xorVal ^ xorInt);
		}
		return new String( obf ).intern();
	}

	/**
	 * A one-character string gets an extra XOR with 23 before xorDecode; other lengths pass
	 * through unchanged.
	 */
	private static char[] toCharArray( String str )
	{
		char[] chars = str.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 23;
		return chars;
	}
}
