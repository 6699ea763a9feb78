/*
 * Loads a private key and its X.509 certificate from a PKCS#12 file, then exposes them with values
 * derived from the certificate. The common name and the timestamp server URL are computed on first
 * request and cached in fields. Error message prefixes and lookup keys come from a static string
 * table filled at class load. signSilently starts as true and is only read and set here.
 */
package com.dravomex.dynamicpdf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;

public class Certificate
{
    private static String[] strings;

    private PrivateKey privateKey;
    private X509Certificate certificate;

    String commonName = null;
    boolean signSilently = true;

    String timestampServerUrl = "";

    /**
     * The one password both opens the key store and recovers the private key.
     */
    public Certificate(String certificatePath, String password) throws FileNotFoundException
    {
    	char[] passwordChars = password.toCharArray();
        try
        {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            FileInputStream stream = new FileInputStream(new File(certificatePath));
            try
            {
                ks.load(stream, passwordChars);
            }
            finally
            {
                // The finally block closes the stream even when load throws.
                stream.close();
            }
            Enumeration aliases = ks.aliases();
            String alias = null;
            // The loop keeps only the last alias, so in a store with several entries the last one
            // enumerated supplies the key and the certificate.
            while (aliases.hasMoreElements())
                alias = aliases.nextElement().toString();
            privateKey = (PrivateKey)ks.getKey(alias, passwordChars);
            certificate = (X509Certificate)ks.getCertificate(alias);
        }
        catch (KeyStoreException ke)
        {
            throw new GeneratorCertificateException(strings[5] + ke);
        }
        catch (UnrecoverableKeyException uke)
        {
            throw new GeneratorCertificateException(strings[7] + uke);
        }
        catch (NoSuchAlgorithmException ne)
        {
            throw new GeneratorCertificateException(strings[4] + ne);
        }
        catch (CertificateException ce)
        {
            throw new GeneratorCertificateException(strings[9] + ce);
        }
        catch (FileNotFoundException fnfe)
        {
            // Rethrown as is to match the declared throws clause. Other I/O failures become
            // GeneratorException, and key store, key, algorithm and certificate failures become
            // GeneratorCertificateException.
            throw fnfe;
        }
        catch (IOException ie)
        {
            throw new GeneratorException(strings[6] + ie);
        }

    }

 private String extractCommonName()
 {
     // Finds the first part of the subject name whose trimmed text starts with strings[1], and
     // returns its second piece. If there is none, it returns strings[0].
     String[] nameArray = certificate.getSubjectX500Principal().getName().split("");
     int i = 0;

     while (i < nameArray.length)
     {
         if (nameArray[i].trim().startsWith(strings[1]))
         {
             String[] nameSplit = nameArray[i].split("");
             return nameSplit.length > 1 ? nameSplit[1] : strings[0];
         }
         i++;
     }
     return strings[0];
 }

 private String extractTimestampUrl()
 {
     // Looks among the non-critical extensions for an OID equal to strings[3], ignoring case. The
     // decoded value is stored in timestampServerUrl.
     Set<String> extensionOIDs = certificate.getNonCriticalExtensionOIDs();
     if (extensionOIDs != null)
     {
         Iterator<String> extensionOIDsIterator = extensionOIDs.iterator();
         while (extensionOIDsIterator.hasNext())
         {
             String extensionOID = extensionOIDsIterator.next();
             if (extensionOID.equalsIgnoreCase(strings[3]))
             {
                 byte[] extensionValue = certificate.getExtensionValue(extensionOID);
                 // Find the 0x86 tag, then read the length-prefixed value that follows it.
                 int pos = 0;
                 while ((extensionValue[pos] & 0xFF) != 134)
                     pos ++;
                 pos ++;
                 // The length is the single byte after the tag. Example: tag at index 4 and length
                 // byte 20 at index 5 copy bytes 6 to 25.
                 int length = (int)extensionValue[pos];
                 pos ++;
                 byte[] extensionValueData = new byte[length];
                 System.arraycopy(extensionValue, pos, extensionValueData, 0, extensionValueData.length);
                 try
                 {
                	 // Decoded with the charset named by strings[2]. If that charset is
                	 // unsupported the loop ends and the field keeps its earlier value.
                	 this.timestampServerUrl = new String(extensionValueData, strings[2]);
                	 return this.timestampServerUrl;
                 }
                 catch (UnsupportedEncodingException uee)
                 {
                	 break;
                 }
             }
         }
     }
     // With no extensions or no match, the field is returned unchanged.
     return this.timestampServerUrl;
 }

 private static String decryptString(char [] charArray)
 {
     // XORs each char in place with a key that repeats every five positions, then interns the
     // result.
     for (int i = 0, max = charArray.length; i < max; i ++)
         charArray [i] ^= i % 5 != 0 ?(i % 5 != 1 ? ( i % 5 != 2 ? (i % 5 != 3 ? 'N' : 48) : 65) : 118) : 125;
     return new String(charArray).intern();
 }
    private static char[] toXorChars(String string)
    {
        char [] chars = string.toCharArray();
        // Only a one-char input is XORed beforehand, with the constant used at positions where i %
        // 5 == 4; longer inputs are unchanged.
        if (chars.length > 0) chars[0] ^= (chars.length == 1 ? 'N' : 0 );
        return chars;
    }

    public X509Certificate getCertificate()
    {
        return this.certificate;
    }

    public String getIssuer()
    {
        return this.certificate.getIssuerDN().getName();
    }

    public PrivateKey getPrivateKey()
    {
        return this.privateKey;
    }

    public boolean getSignSilently()
    {
        return this.signSilently;
    }

    public String getSubject()
    {
        return certificate.getSubjectX500Principal().getName();
    }

    public String getTimestampServerUrl()
    {
    	// Extraction runs while the field still holds the initial literal. Once extraction assigns
    	// a newly built string, later calls return that cached value.
    	if (timestampServerUrl == "")
    		extractTimestampUrl();
    	return timestampServerUrl;
    }

    public void setSignSilently(boolean value)
    {
        this.signSilently = value;
    }

    public String subjectName()
    {
        // The name is extracted once and then cached.
        if (commonName == null)
            commonName = extractCommonName();
        return commonName;
    }

    static
    {
        // The table is filled before any constructor can use it for error messages.
        strings = new String[]
        {
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars(""))
        };
    }
}
