/*
 * Writes one embedded file as two consecutive PDF objects: a file specification dictionary and the
 * embedded file stream it points to, which is why getRequiredPdfObjects reports 2. writeFileSpec
 * emits the specification and then calls writeStreamDictionary for the stream object. When the
 * output document has AES-128 or AES-256 security enabled, the stream gets a padded Length, a
 * Crypt filter ahead of FlateDecode and encrypted data; otherwise the data is written with
 * FlateDecode and its plain length.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.cryptography.Aes128Security;
import com.dravomex.dynamicpdf.cryptography.Aes256Security;
import com.dravomex.dynamicpdf.io.DocumentWriter;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class EmbeddedFileResource extends Resource {

	private static String[] strings;
	static byte[] emptyKey;
	static byte[] fKey;
	static byte[] efKey;
	static byte[] fsKey;
	static byte[] emptyValue;
	static byte[] descriptionKey;
	private static byte[] emptyValueTwo;
	private static byte[] modDateKey;
	private static byte[] paramsKey;
	private static byte[] cryptFilterName;
	private static byte[] decodeParmsKey;
	private static byte[] nameKey;
	private static byte[] decodeParamValue;
	private static byte[] lengthKey;
	private static byte[] ufKey;
	
	/**
	 * Supplies the names, description, data, size and modification date that both objects are
	 * written from.
	 */
	private EmbeddedFile file;
	
	static {
	    strings =new String[] {
	    		decodeString(toXorChars("")),
	    		decodeString(toXorChars("")),
	    		decodeString(toXorChars(""))
	    };
	    emptyKey = new byte[] {};
	    fKey = new byte[] { 70 };
	    efKey = new byte[] { 69, 70 };
	    fsKey = new byte[] { 70, 83 };
	    emptyValue = new byte[] {'F', 'i', 'l', 'e', 's', 'p', 'e', 'c'};
	    descriptionKey = new byte[] {'D', 'e', 's', 'c'};
	    emptyValueTwo = new byte[] {};
	    modDateKey = new byte[] {'M', 'o', 'd', 'D', 'a', 't', 'e'};
	    paramsKey = new byte[] {'P', 'a', 'r', 'a', 'm', 's'};
	    cryptFilterName = new byte[] {'C', 'r', 'y', 'p', 't'};
	    decodeParmsKey = new byte[] {'D', 'e', 'c', 'o', 'd', 'e', 'P', 'a', 'r', 'm', 's'};
	    nameKey = new byte[] {'N', 'a', 'm', 'e'};
	    decodeParamValue = new byte[] {  };
	    lengthKey = new byte[] {'S', 'i', 'z', 'e'};
	    ufKey = new byte[] { 85, 70 };
	}
	
	EmbeddedFileResource(EmbeddedFile file) {
		this.file = file;
	}
 
    /**
     * The EF entry refers to writer.getObjectNumber(1), and the stream object opened right after
     * this dictionary is the second of the two objects this resource writes.
     */
    private void writeFileSpec(DocumentWriter writer) {
        writer.writeBeginObject();
        writer.writeDictionaryOpen();
        // UF receives the plain file name and F the value from encodeName, so readers that use
        // either key find a name.
        writer.writeName(ufKey);
        writer.writeText(file.fileName());

        writer.writeName(fKey);
        writer.writeText(file.encodeName());

        writer.writeName(efKey);
        writer.writeDictionaryOpen();
        writer.writeName(fKey);
        writer.writeReference(writer.getObjectNumber(1));
        writer.writeDictionaryClose();

        writer.writeName(descriptionKey);
        writer.writeText(file.getDescription());

        // The Type value is the emptyValue bytes, which spell Filespec.
        writer.writeName(Resource.text_Type);
        writer.writeName(emptyValue);
        writer.writeDictionaryClose();

        writer.writeEndObject();
        writer.writeBeginObject();
        this.writeStreamDictionary(writer);
        writer.writeEndObject();
    }
 
    /**
     * Builds the stream dictionary and then writes the data. The same security check appears three
     * times, and all three must agree so that Length, Filter and the written bytes describe the
     * same stream.
     */
    private void writeStreamDictionary(DocumentWriter writer) {
        writer.writeDictionaryOpen();
        writer.writeName(Resource.text_Length);
        if( writer.getDocument().getSecurity()!=null && 
	    	( writer.getDocument().getSecurity() instanceof Aes128Security
	    	|| writer.getDocument().getSecurity() instanceof Aes256Security )
		    && writer.getDocument().getSecurity().isEnabled() ) {
            // The length accounts for a 16-byte initialization vector plus data padded to whole
            // 16-byte blocks. For 20 bytes that is 20+16+16−4 = 48, and for 32 bytes it is
            // 32+16+16−0 = 64, because a full extra padding block is added.
            writer.writeNumber(file.getData().length + 16 + 16 - file.getData().length % 16);
            if( Enums.flag != 0 ) writer.write(file.getData().length);
        } else
            writer.write(file.getData().length);

        if( writer.getDocument().getSecurity()!=null && 
    	    	( writer.getDocument().getSecurity() instanceof Aes128Security
    	    	|| writer.getDocument().getSecurity() instanceof Aes256Security )
    		    && writer.getDocument().getSecurity().isEnabled() ) {
            // DecodeParms lines up with the Filter array position by position: one dictionary for
            // the Crypt filter and null for FlateDecode.
            writer.writeName(Resource.text_Filter);
            writer.writeArrayOpen();
            writer.writeName(cryptFilterName);
            writer.writeName(Resource.text_FlateDecode);
            writer.writeArrayClose();
            writer.writeName(decodeParmsKey);
            writer.writeArrayOpen();
            writer.writeDictionaryOpen();
            writer.writeName(nameKey);
            writer.writeName(decodeParamValue);
            writer.writeDictionaryClose();
            writer.writeNull();
            writer.writeArrayClose();
            if( Enums.flag != 0 ) {
                writer.writeName(Resource.text_Filter);
                writer.writeName(Resource.text_FlateDecode);
            }
        } else {
            writer.writeName(Resource.text_Filter);
            writer.writeName(Resource.text_FlateDecode);
        }
        // Params holds ModDate only when a modification date exists, formatted with the pattern
        // strings[1] in time zone strings[0] and prefixed with strings[2]. The Size key comes from
        // getSize, separately from the stored data length written under Length.
        writer.writeName(paramsKey);
        writer.writeDictionaryOpen();
        if( file.getModified() != null ) {
            writer.writeName(modDateKey);
            SimpleDateFormat formatter = new SimpleDateFormat(strings[1]);
            formatter.setTimeZone(TimeZone.getTimeZone(strings[0]));
            writer.writeText(strings[2]+formatter.format(file.getModified()));
        }
        writer.writeName(lengthKey);
        writer.write(file.getSize());

        writer.writeDictionaryClose();
        writer.writeDictionaryClose();
        if( writer.getDocument().getSecurity()!=null && 
        	    	( writer.getDocument().getSecurity() instanceof Aes128Security
        	    	|| writer.getDocument().getSecurity() instanceof Aes256Security )
        		    && writer.getDocument().getSecurity().isEnabled() )
        {
        	// The length passed is the unencrypted data length; the padded length was already
        	// declared under Length above.
        	writer.writeEncryptedStream(file.getData(), file.getData().length);
            if( Enums.flag == 0 ) return;
        }  
        writer.writeStream(file.getData(), file.getData().length);
    }
	
	/**
	 * Same scheme as the list class: each character is XORed with one of five values chosen by
	 * index modulo 5, and the result is interned.
	 */
	private static String decodeString(char[] chars) {
		char xor = 0;
		int length = chars.length;
		for (int i = 0;	length > i; i++) {			
			int num5 = i % 5;
			if (num5 != 0) {				
				if (num5 == 1) {
					xor = (char)82;
				} else if (num5 == 2) {
					xor = (char)10;
				} else if (num5 == 3) {
					xor = (char) 127;
				} else {
					xor = (char)45;
				}
			} else {
				xor = (char) 92;
			} 
			chars[i] = (char)(chars[i] ^ xor);
		}		
		return (new String(chars)).intern();
	}
	
	/**
	 * Only a one-character input is changed, by XOR with 0x2d, before decoding.
	 */
	private static char[] toXorChars(String str) {
		char[] ret = str.toCharArray();
		if (ret.length == 1) {
			ret[0] ^= 0x2d;
		}
		return ret;
	}

	@Override
	public void draw(DocumentWriter writer) {
		writeFileSpec(writer);
	}

	/**
	 * Two object numbers are needed: one for the file specification and one for its stream.
	 */
	@Override
	public int getRequiredPdfObjects() {
		return 2;
	}
}
