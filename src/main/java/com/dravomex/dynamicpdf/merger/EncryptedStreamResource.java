/*
 * Wraps an imported dictionary so it can be written into the output document with selected values
 * suppressed. The constructor walks the dictionary's entries once. It disables name values and
 * nested dictionaries that match the two marker names, and it hides one entry when the output uses
 * AES-128 or AES-256 security that requires a filter rewrite. draw then writes either the
 * dictionary as it is or, under that same security condition, its entries plus a new Filter and
 * DecodeParms pair, followed by the stream data when the dictionary is a stream.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.cryptography.Aes128Security;
import com.dravomex.dynamicpdf.cryptography.Aes256Security;
import com.dravomex.dynamicpdf.io.DocumentWriter;

//
// EncryptedStreamResource
// 
// EncryptedStreamResource inherits from Resource and wraps an imported
// dictionary. Matching entries are disabled or hidden, and for AES security
// the filter of the object is written again when it is drawn.
//

public class EncryptedStreamResource  extends Resource
	{
	private DictionaryObject dictionary;
    /**
     * Name bytes that draw writes as the first filter of the rewritten Filter array, ahead of
     * FlateDecode.
     */
    private static byte[] firstFilterName = new byte[] {'C', 'r', 'y', 'p', 't'};
    /**
     * Key of the DecodeParms array written by draw; parameterKey and parameterValue form the
     * single entry of the parameter dictionary inside it, and the value is written as a name
     * whatever its bytes are.
     */
    private static byte[] parameterArrayKey = new byte[] {'D', 'e', 'c', 'o', 'd', 'e', 'P', 'a', 'r', 'm', 's'};
    private static byte[] parameterKey = new byte[] {'N', 'a', 'm', 'e'};
    private static byte[] parameterValue = new byte[] {};
    /**
     * Built once at class load by xorDecode; index 1 is matched against name values of the entry
     * with key number 111594775, and index 0 against the keys of dictionaries nested in arrays.
     */
    private static String [] markerNames = new String[]
		{
		EncryptedStreamResource.xorDecode(EncryptedStreamResource.stringToChars("")),
		EncryptedStreamResource.xorDecode(EncryptedStreamResource.stringToChars(""))
		};
	
    //--- EncryptedStreamResource

    public EncryptedStreamResource(DictionaryObject dictionary, 
		 DocumentWriter writer)
		{
		int tracing = PdfDocument.tracing;
		this.dictionary = dictionary;

		// Entries form a linked list reached through getNext; with tracing zero, a dictionary with
		// no entries skips the walk entirely.
		DictionaryEntry dictEntry = this.dictionary.getFirstEntry();
		if (tracing != 0 || dictEntry != null)
			{
			do
				{
				boolean checkNestedDictionaries = false;
				// Keys are matched by their number, not their text; entries with any other key
				// number are left untouched.
				switch(dictEntry.getKey().getNumber())
					{
					case 111594775:
					// For an array value, each item whose name equals the second marker is
					// disabled; every item is read as a NameObject.
					if (dictEntry.getValue() instanceof ArrayObject)
						{
						ArrayObject objList = (ArrayObject)(dictEntry.getValue());
						int index = 0;
						if (tracing != 0 || index < objList.getItemCount())
							{
							do
								{
								if (((NameObject)objList.getItem(index)).getName().equals(
									markerNames[1]))
									objList.getItem(index).setEnabled(false);  
								index++;
								}
							while (index < objList.getItemCount());
							}
						} 
					else if (    (dictEntry.getValue() instanceof NameObject)
					          && ((NameObject)dictEntry.getValue()).getName().equals(
						          markerNames[1]))
						{
						dictEntry.getValue().setEnabled(false);
						// Set only when tracing is nonzero; because the value here is a name and
						// not an array, the nested scan below then does nothing.
						checkNestedDictionaries = (tracing != 0);
						}
					break;
					
					case 211216860:
					// The entry is hidden rather than disabled, and only when the same security
					// test used in draw holds, because draw then writes a Filter and DecodeParms
					// of its own after the entries.
					if (   (   (writer.getDocument().getSecurity() instanceof Aes128Security)
					        || (writer.getDocument().getSecurity() instanceof Aes256Security))
					    && writer.getDocument().getSecurity().isFilterRewriteRequired())
						{
						dictEntry.setVisible(false);
						}
					break;
					
					case 567551866:
					// Values under this key are scanned below for nested dictionaries.
					checkNestedDictionaries = true;
					break;
					}
				
				// disable nested dictionaries that contain the first marker name as a key
				if (checkNestedDictionaries && (dictEntry.getValue() instanceof ArrayObject))
					{
					ArrayObject objList = (ArrayObject)(dictEntry.getValue());
					int index = 0;
					if (tracing != 0 || index < objList.getItemCount())
						{
						do
							{
							if (objList.getItem(index) instanceof DictionaryObject)
								{
								DictionaryEntry nestedEntry = 
									((DictionaryObject)objList.getItem(index)).getFirstEntry();
								if (tracing != 0 || nestedEntry != null)
									{
									do
										{
										// One matching key disables the whole nested dictionary;
										// the scan still runs over its remaining keys, with no
										// further effect.
										if (nestedEntry.getKey().getName().equals(markerNames[0]))
											objList.getItem(index).setEnabled(false);
										nestedEntry = nestedEntry.getNext();
										}
									while (nestedEntry != null);
									}
								}
							index++;
							}
						while (index < objList.getItemCount());
						}
					}
				
				dictEntry = dictEntry.getNext();
				}
			while (dictEntry != null);
			}
		} 

	//--- draw
	
   /**
    * <p>Draws the wrapped dictionary to a PDF document.</p>
    * 
    * <p><b>Remarks:</b></p>
    *	<p>This method is used internally.</p>
    * 
    *	@param writer The <see cref="DocumentWriter"/> used to draw to the PDF document.
    */

	public void draw(DocumentWriter writer)
		{
		int tracing = PdfDocument.tracing;
		// This must agree with the constructor's test; it is evaluated again here against the
		// writer passed to draw.
		if (	(    (writer.getDocument().getSecurity() instanceof Aes128Security)
		     	  || (writer.getDocument().getSecurity() instanceof Aes256Security)) 
				&&   writer.getDocument().getSecurity().isFilterRewriteRequired())
			{
			writer.writeBeginObject();
			writer.writeDictionaryOpen();

			DictionaryEntry dictEntry = this.dictionary.getFirstEntry();
			if (tracing != 0 || dictEntry != null)
				{
				do
					{
					dictEntry.draw(writer);
					dictEntry = dictEntry.getNext();
					}
				while (dictEntry != null);
				}
		
			// Writes a two-filter Filter array, so the DecodeParms array below needs two elements
			// in the same order.
			writer.writeName(text_Filter);
			writer.writeArrayOpen();
			writer.writeName(firstFilterName);
			writer.writeName(text_FlateDecode);
			writer.writeArrayClose();

        	// The parameter dictionary pairs with the first filter, and the null pairs with
        	// FlateDecode.
        	writer.writeName(parameterArrayKey);
        	writer.writeArrayOpen();
        	writer.writeDictionaryOpen();
        	writer.writeName(parameterKey);
		    writer.writeName(parameterValue);
		    writer.writeDictionaryClose();		    
			writer.writeNull();
        	writer.writeArrayClose();

        	// A stream dictionary is cast to FilteredStream so its data is written after the
        	// entries; any other dictionary is closed directly.
        	if (this.dictionary.isStream())
        		{
				((FilteredStream)this.dictionary).writeStream(writer);
				if (tracing != 0)
					{
					writer.writeDictionaryClose();
					}
        		}
        	else
        		{
				writer.writeDictionaryClose();
        		}
        	writer.writeEndObject();
        	// With tracing zero the object is complete here; otherwise execution falls through and
        	// the dictionary is written a second time in its original form.
        	if (tracing == 0)
        		{
        		return;
        		}
			}
		// Path for every other security setting: the wrapped dictionary draws itself between the
		// object markers, without the added filters.
		writer.writeBeginObject();
		this.dictionary.draw(writer);
		writer.writeEndObject();
		}
		

  	//--- getRequiredPdfObjects
  	
	public int getRequiredPdfObjects()
		{
		// The wrapper takes one indirect object, the one opened by writeBeginObject in draw.
		return 1;
		}  	
  	
  	//--- xorDecode
  	
    private static String xorDecode(char[] chars)
		{
		// Each character is XORed in place with a key chosen by its position modulo 5, so position
		// 7 uses key 0x41; the result is interned, so equal results share one String instance.
		int i = chars.length;
		for (int index = 0; i > index; index++)
			{
			char currentCharacter = chars[index];
			switch (index % 5)
				{
				case 0:
					chars[index] = (char)(0x7F ^ currentCharacter);
					break;
				case 1:
					chars[index] = (char)(0x78 ^ currentCharacter);
					break;
				case 2:
					chars[index] = (char)(0x41 ^ currentCharacter);
					break;
				case 3:
					chars[index] = (char)(0x36 ^ currentCharacter);
					break;
				default:
					chars[index] = (char)(0x20 ^ currentCharacter);
					break;
				}
			}
		return (new String(chars)).intern();
		}
    
    //--- stringToChars
	private static char[] stringToChars(String value)
		{
		// A one-character input is XORed with 0x20 here, so after xorDecode its character is XORed
		// with 0x5F overall (0x20 then 0x7F); longer or empty inputs pass through unchanged.
		char[] chars = value.toCharArray();
		if(chars.length == 1)
			{
			chars[0] ^= (char)0x20;
			}
		return chars;
		}	
 	}
