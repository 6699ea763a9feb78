/*
 * Holds a PDF document's embedded files and writes them as one object whose Names key holds an
 * array. The files come from an existing document's names dictionary, from dictionaries passed to
 * addPage, or from add. The first addPage call only stores the source dictionary. ensureLoaded, or
 * a second addPage, later walks its entries and kid nodes into the ordered files list and into
 * filesByName, a map from stream name to file. draw either emits a source dictionary that has not
 * been read or writes the loaded files with ANSI names before Unicode ones. A clashing name is
 * retried with numeric suffixes starting at 2.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.cryptography.Aes128Security;
import com.dravomex.dynamicpdf.cryptography.Aes256Security;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.merger.ArrayObject;
import com.dravomex.dynamicpdf.merger.DictionaryEntry;
import com.dravomex.dynamicpdf.merger.DictionaryObject;
import com.dravomex.dynamicpdf.merger.IndirectReference;
import com.dravomex.dynamicpdf.merger.PdfObjectSlot;
import com.dravomex.dynamicpdf.merger.PdfString;
import com.dravomex.dynamicpdf.merger.ResourceSource;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class EmbeddedFileList extends Resource {
	
	private static String[] strings;
	private static byte[] namesKey;
	
	static {
       strings = new String[]{
       	   	decodeString(toXorChars("")),
       	   	decodeString(toXorChars("")),
       	   	decodeString(toXorChars("")),
       	   	decodeString(toXorChars(""))
       };
       // Bytes of the PDF name written as the single key of the dictionary that draw produces for
       // a loaded or empty list.
       namesKey = new byte[] {'N', 'a', 'm', 'e', 's'};
	}
	
	/**
	 * Keeps files in load and insertion order; while it is null, nothing has been loaded yet, and
	 * ensureLoaded and addPage test that state.
	 */
	private ArrayList files = null;
	/**
	 * Created when a source is loaded or when add receives a second file, so a list holding zero
	 * or one directly added file can have no map.
	 */
	private TreeMap filesByName = null;
	/**
	 * Set by the first addPage call and cleared once its entries have been read, so a non-null
	 * value means the source has not been loaded yet.
	 */
	private DictionaryObject sourcePage = null;
	/**
	 * Set by add and reported by isModified as 1 or 0.
	 */
	private boolean modified = false;
	
	EmbeddedFileList() {
	}
	
	/**
	 * Writes each file into the array that draw has opened. With a map, the keys are copied out of
	 * the TreeMap in String order, bubble-sorted by one character, split into ANSI and Unicode
	 * groups, and written ANSI first. Without a map, files are written in list order.
	 */
	private void writeEntries(DocumentWriter writer) {
		if (this.filesByName != null || files == null) {
			Set entryKeys = this.filesByName.keySet();
			Iterator iter = entryKeys.iterator();
			ArrayList unsorted = new ArrayList();
			if (Enums.flag != 0 || iter.hasNext()) {
				do {
					unsorted.add(iter.next());
				} while (iter.hasNext());
			}
			ArrayList lowerAnsi = new ArrayList();
			ArrayList upperUnicode = new ArrayList();
			int size = unsorted.size();
			// bubble sort on the first character, or the fourth for names starting with the FE FF marker
			while (--size > 0) {
				int i = 0;
				if (Enums.flag != 0 || size > i) {
					do {
				   		char[] left = "".toCharArray();
				   		char[] right = "".toCharArray();
				   		if (unsorted.get(i) instanceof String) {
				   		 	 left = ((String)unsorted.get(i)).toCharArray();
				   		} 
				   		if (unsorted.get(i + 1) instanceof String) {
				   		 	 right = ((String)unsorted.get(i+1)).toCharArray();
				   		}
				   		if (left != null && right != null) {
					   		// Index 3 is the low byte of the first UTF-16 character after the FE
					   		// FF marker and indices 2 and 3 hold that character's two bytes, so a
					   		// name needs at least four characters for this comparison.
					   		boolean leftUnicode = left[0] == 0xfe && left[1] == 0xff;
					   		boolean rightUnicode = right[0] == 0xfe && right[1] == 0xff;
					   		if (!leftUnicode && !rightUnicode) {
					   			// Only one character is compared, so "ab" and "aa" count as equal
					   			// and keep their TreeMap order, while "b" and "a" are swapped.
					   			if (left[0] <= right[0])continue;
					   			String newRight = unsorted.get(i).toString();
					   			unsorted.set(i, unsorted.get(i + 1));
					   			unsorted.set(i + 1, newRight);
					   			if (Enums.flag == 0) continue;
					   		}
					   		
					   		if (!leftUnicode && rightUnicode) {
					   			if (left[0] <= right[3])continue;
					   			String newRight = unsorted.get(i).toString();
					   			unsorted.set(i, unsorted.get(i + 1));
					   			unsorted.set(i + 1, newRight);
					   			if (Enums.flag == 0) continue;
					   		}
					   		if (leftUnicode && !rightUnicode) {
					   			if (left[3] <= right[0])continue;
					   			String newRight = unsorted.get(i).toString();
					   			unsorted.set(i, unsorted.get(i + 1));
					   			unsorted.set(i + 1, newRight);
					   			if (Enums.flag == 0) continue;
					   		}
					   		if (left[3] <= right[3])continue;
					   			String newRight = unsorted.get(i).toString();
					   			unsorted.set(i, unsorted.get(i + 1));
					   			unsorted.set(i + 1, newRight);
				   		}
					} while (size > ++i);
				}
			}
			// Routes each sorted name by its FE FF marker or by the stream's own Unicode flag,
			// keeping the sorted order within each group.
			int i = 0;
			if (Enums.flag != 0 || unsorted.size() > i) {
				do {
			    	EmbeddedFile currentFile = (EmbeddedFile)this.filesByName.get(unsorted.get(i));
			    	String toCompare = "";
			    	if (unsorted.get(i) instanceof String) {
			    		toCompare = unsorted.get(i).toString();
			    	}
			    	char[] chars  = toCompare.toCharArray();
			    	if ((chars[0] == 0xfe && chars[1] == 0xff) || currentFile.getStream().isUnicode()) {
			    		upperUnicode.add(unsorted.get(i).toString());	    		
			    		if (Enums.flag == 0) continue;
			    	} 	
			    	lowerAnsi.add(unsorted.get(i).toString());
				} while (unsorted.size() > ++i);
			}
			
			// All ANSI-named files are written before any Unicode-named file, so the sort decides
			// order only within each group.
			i = 0;
			if (Enums.flag != 0 || lowerAnsi.size() > i) {
				do {
		    		if (this.filesByName.containsKey(lowerAnsi.get(i)))
		    			((EmbeddedFile)this.filesByName.get(lowerAnsi.get(i))).writeTo(writer);
				} while (lowerAnsi.size() > ++i);
			}
			i = 0;
			if (Enums.flag != 0 || upperUnicode.size() > i) {
				do {
		    		if (this.filesByName.containsKey(upperUnicode.get(i)))
		    			((EmbeddedFile)this.filesByName.get(upperUnicode.get(i))).writeTo(writer);
				} while (upperUnicode.size() > ++i);
			}
			return;
		} 
		
		int i = 0;
		if (Enums.flag != 0 || files.size() > i) {
			do {
				EmbeddedFile file = (EmbeddedFile)files.get(i);
				file.writeTo(writer);
			} while (files.size() > ++i);
		}
		return;
	}

	/**
	 * Copies a names dictionary entry by entry for the encrypted output path. Every key is
	 * written, and array values are rebuilt item by item: referenced dictionaries are loaded from
	 * the source document, inline dictionaries recurse, and other items draw themselves.
	 */
	private void writePageElements(DocumentWriter writer, DictionaryObject nameDict) {
		DictionaryEntry item = nameDict.getFirstEntry();
		if (Enums.flag != 0 || item != null) {
			do {
				item.getKey().draw(writer);
				if (item.getValue() instanceof ArrayObject) {				
					writer.writeArrayOpen();
					ArrayObject array = (ArrayObject)item.getValue();
					int i = 0;
					if (Enums.flag != 0 || array.getItemCount() > i) {
						do {
							if (array.getItem(i) instanceof IndirectReference) {
								IndirectReference ref = (IndirectReference)array.getItem(i);
								// The reference is resolved through the xref of the document that
								// owns it, and the object is loaded with a reader opened on the
								// source dictionary's document.
								PdfObjectSlot slot = ref.getDocument().getXref().getIndirectObject(ref.getObjectNumber());
								DictionaryObject obj = (DictionaryObject)slot.loadObject(sourcePage.getDocument().getDocument().getReader().open());
								if (slot == null) continue;
								// Under the key matching strings[2], the referenced dictionary is
								// written as a separate unique object through
								// SecurityAwareResource rather than inlined.
								if (item.getKey().getName().equals(strings[2])) {
									writer.writeReferenceUnique(new SecurityAwareResource(obj));
									if (Enums.flag == 0) continue;
								}
								writer.writeDictionaryOpen();
								this.writePageElements(writer, obj);
								writer.writeDictionaryClose();
								if (Enums.flag == 0) continue;
							}					
							if (array.getItem(i) instanceof DictionaryObject) {
								writer.writeDictionaryOpen();
								this.writePageElements(writer, (DictionaryObject)array.getItem(i));
								writer.writeDictionaryClose();
								if (Enums.flag == 0) continue;
							} 
							array.getItem(i).draw(writer);
						} while (array.getItemCount() > ++i);
					}
					writer.writeArrayClose();
				}
				item = item.getNext();
			} while (item != null);
		}
	}

	/**
	 * A name-tree Names array alternates a name string with its file specification, so i advances
	 * twice for each pair. A name that HasName already reports is retried with withSuffix(2),
	 * withSuffix(3) and so on until a free one is found, and each loader then goes into both the
	 * list and the map.
	 */
	private void loadNameArray(ArrayObject embeddedFiles, ResourceSource source) {
		int itemcount = embeddedFiles.getItemCount();		
		int i = 0;
		if (Enums.flag != 0 || i < itemcount) {
			do {
				PdfString name = (PdfString)embeddedFiles.getItem(i++);
				DocumentContext encstr =new DocumentContext(name.getBytes());
				if( HasName(encstr) ){
	                int k = 2;
	                DocumentContext encrypted = new DocumentContext(name.getText());
	                while( HasName(encstr = encrypted.withSuffix(k++)));
	            }
	            DictionaryObject spec = (DictionaryObject)embeddedFiles.getItem(i++).resolve(source);
	            EmbeddedFileLoader loader = new EmbeddedFileLoader(encstr, spec, source);
	            files.add(loader);
	            this.filesByName.put(loader.getStream().getName(), loader);	
			} while (i < itemcount);
		}
	}

	/**
	 * Wraps the rebuilt entries of the source dictionary in one dictionary, so that draw can write
	 * referenced files through this writer instead of drawing the source dictionary unchanged.
	 */
	private void writeNameTree(DocumentWriter writer) {
		writer.writeDictionaryOpen();
		this.writePageElements(writer, sourcePage);
		writer.writeDictionaryClose();
	}

	/**
	 * Dispatches on each key's name number; recursion through kid nodes follows the depth of the
	 * tree, and keys other than the two handled ones are ignored.
	 */
	private void loadPageEntries(DictionaryObject nameDict, ResourceSource source) {
		DictionaryEntry item = nameDict.getFirstEntry();
		if (Enums.flag != 0 || item != null) {
			do {
				switch (item.getKey().getNumber()) {
					// name hash of the embedded files entry
					case 243718515 :
						this.loadNameArray((ArrayObject)item.getValue(), source);
						break;
					// name hash of the kids entry: a larger tree keeps its files in kid nodes
					case 3053875 :
						ArrayObject kids = (ArrayObject)item.getValue().resolve(source);
						for (int k = 0; k < kids.getItemCount(); k++)
							this.loadPageEntries((DictionaryObject)kids.getItem(k).resolve(source), source);
						break;
					default :
						break;
				}
				item = item.getNext();
			} while (item != null);
		}
	}

	/**
	 * Does its work only while files is null: it creates the list and, if a source is pending,
	 * reads it through a newly opened ResourceSource. It then calls execute on that source and
	 * clears sourcePage. Without a source the list stays empty and filesByName stays null.
	 */
	private void ensureLoaded() {
		if (files == null) {
			files = new ArrayList();
			if (sourcePage != null) {
				filesByName = new TreeMap();
				ResourceSource source = sourcePage.getDocument().getDocument().getReader().open();
				loadPageEntries(sourcePage, source);
				source.execute();
			}
			sourcePage =null;
		}
	}
	
	/**
	 * XORs each character in place with one of five values chosen by its index modulo 5, so the
	 * pattern repeats every five characters, and returns the interned result.
	 */
	private static String decodeString(char[] chars) {
		char xor = 0;
		int length = chars.length;
		for (int i = 0;	length > i; i++) {			
			int num5 = i % 5;
			if (num5 != 0) {				
				if (num5 == 1) {
					xor = (char)123;
				} else if (num5 == 2) {
					xor = (char)4;
				} else if (num5 == 3) {
					xor = (char) 22;
				} else {
					xor = (char)124;
				}
			} else {
				xor = (char) 66;
			} 
			chars[i] = (char)(chars[i] ^ xor);
		}		
		return (new String(chars)).intern();
	}
	
	/**
	 * A one-character input is XORed with 0x7c first; any other length is returned as a plain char
	 * array.
	 */
	private static char[] toXorChars(String str) {
		char[] ret = str.toCharArray();
		if (ret.length == 1) {
			ret[0] ^= 0x7c;
		}
		return ret;
	}
	
	/**
	 * The first call while nothing is loaded only stores the dictionary. A later call before
	 * loading reads the stored source with its own executed ResourceSource and then the new
	 * dictionary with the caller's source. Once the list is loaded, a missing map is created and
	 * seeded only when exactly one file exists, and then the new dictionary's entries are added.
	 */
	public void addPage(DictionaryObject pageTree, ResourceSource resourceSource) {
		if (files == null) {
	        if (sourcePage == null) {
	            sourcePage = pageTree;
	            if (Enums.flag == 0) return;
	        }
	        files = new ArrayList();
	        this.filesByName = new TreeMap();
	        ResourceSource nameTreeSource = sourcePage.getDocument().getDocument().getReader().open();
	        loadPageEntries(sourcePage, nameTreeSource);
	        nameTreeSource.execute();
	        loadPageEntries(pageTree, resourceSource);
	        sourcePage = null;
	        if (Enums.flag == 0) return; 
        }
        if (this.filesByName == null) {
        	this.filesByName = new TreeMap();	        
            if (files.size() == 1)
            	this.filesByName.put(getEmbeddedFiles(0).getStream().getName(), getEmbeddedFiles(0));            
        }
        loadPageEntries(pageTree, resourceSource);
	}
	
	/**
	 * With exactly one file, compares the candidate with that file's stream using equals.
	 * Otherwise it tries an exact map lookup and then decodes every stored name that starts with
	 * FE FF as UTF-16BE after the marker. For example, stored bytes FE FF 00 61 decode to "a" and
	 * match a candidate named "a". It returns false when neither a source nor a list exists.
	 */
	boolean HasName(DocumentContext name) {
		boolean ret = false;
		if (!(this.sourcePage == null && files == null)) {
			if (files.size() == 1) {
				ret = name.equals(getEmbeddedFiles(0).getStream());
			} else {
				EmbeddedFile file = (EmbeddedFile)filesByName.get(name.getName());
				if (file == null) {					
					Iterator nameIter = filesByName.keySet().iterator();
					while (nameIter.hasNext()) {
						file = (EmbeddedFile)filesByName.get(nameIter.next());
						byte[] namebytes = file.getStream().getBytes();
						if (namebytes.length > 1 && (namebytes[0] & 0xff) == 0xfe && (namebytes[1] & 0xff) == 0xff) {
							String fileEncodeName = null;
							try {
								fileEncodeName = new String(namebytes, 2, namebytes.length-2, java.nio.charset.StandardCharsets.UTF_16BE.name());
							} catch (UnsupportedEncodingException enca) {
								// UTF-16BE is one of the charsets every Java platform must
								// support, so this only wraps the checked exception.
								throw new GeneratorException(strings[0] + enca );
							}
							if (fileEncodeName.equals(name.getName() )) return true;
						}
					}
					return false;
				} else {
					ret = true;
				}
			}
		}
		return ret;
	}

	
	/**
	 * Marks the list modified and loads any pending source first, so that names are checked
	 * against files already in the document. The first file is added without a name check. A
	 * second file that equals the first throws, and otherwise both go into a new map. From the
	 * third file on, an exact key match throws.
	 */
	public void add(EmbeddedFile embeddedFile) {
		modified = true;
		ensureLoaded();
		addToList: {
	    	switch(files.size()) {
	    	case 0:
	            if (filesByName != null) filesByName.put(embeddedFile.getStream().getName(), embeddedFile);
	            break;
	            
	    	case 1:
	            if (embeddedFile.getStream().equals(getEmbeddedFiles(0).getStream()))
	            {
	                throw new GeneratorException(strings[3]);
	            }
	            
	            filesByName = new TreeMap();
	            filesByName.put(getEmbeddedFiles(0).getStream().getName(), getEmbeddedFiles(0));
	            files.add(embeddedFile);
	            filesByName.put(embeddedFile.getStream().getName(), embeddedFile);
	            if (Enums.flag != 0) break;
	            return;
	    	default :    		
	            break addToList;
	    	}
	        files.add(embeddedFile);
	        if (Enums.flag == 0) return;
		}
        if (filesByName.containsKey(embeddedFile.getStream().getName()))
        {
            throw new GeneratorException(strings[3]);
        }      
        
        // The exact key was ruled out above, so only the decoded-Unicode comparison in HasName can
        // match here; the file's stream is then renamed with the first free suffix from 2 upward.
        if (HasName(embeddedFile.getStream())) {
            int k = 2;
            DocumentContext newstr = embeddedFile.getStream();
            while (true) {
                DocumentContext sigstr = newstr.withSuffix(k++);
                if (!HasName(sigstr))
                {
                    embeddedFile.setStream(sigstr);
                    files.add(embeddedFile);
                    filesByName.put(embeddedFile.getStream().getName(), embeddedFile);
                    if (Enums.flag == 0) return;
                    break;
                }
            }
        }
        files.add(embeddedFile);
        filesByName.put(embeddedFile.getStream().getName(), embeddedFile);           	
	}

	/**
	 * Writes one of three shapes. A pending source is drawn unchanged, or rebuilt through
	 * writeNameTree when the source document is encrypted or the output has AES-128 or AES-256
	 * security enabled. With no list, the Names array is empty. Otherwise writeEntries fills the
	 * Names array.
	 */
	@Override
	public void draw(DocumentWriter writer) {
		if (sourcePage != null) {
			writer.writeBeginObject();			
			if ((sourcePage.getDocument().getContext().getEncryption() != null && 
			sourcePage.getDocument().getContext().getEncryption().isEncrypted())
			|| ( writer.getDocument().getSecurity() instanceof Aes128Security && 
			writer.getDocument().getSecurity().isEnabled()) ||
			(writer.getDocument().getSecurity() instanceof Aes256Security && 
			writer.getDocument().getSecurity().isEnabled() ) ) {				
				writeNameTree(writer);
				if (Enums.flag != 0) sourcePage.draw(writer);
			} else {
				sourcePage.draw(writer);
			}
			writer.writeEndObject();
			if (Enums.flag == 0) return;
		}
		if (files == null) {
			writer.writeBeginObject();
			writer.writeDictionaryOpen();
			writer.writeName(namesKey);
			writer.writeArrayOpen();
			writer.writeArrayClose();
			writer.writeDictionaryClose();
			writer.writeEndObject();
			if (Enums.flag == 0) return;
		}
		writer.writeBeginObject();
		writer.writeDictionaryOpen();
		writer.writeName(namesKey);
		writer.writeArrayOpen();
		writeEntries(writer);
		writer.writeArrayClose();
		writer.writeDictionaryClose();
		writer.writeEndObject();
	}
	
	/**
	 * Forces loading, then counts files; size gives the same result.
	 */
	public int getCount() {
	    this.ensureLoaded();
		return files == null? 0 : files.size();
	}
	
	/**
	 * The index follows load and insertion order; an index outside the list makes ArrayList throw
	 * IndexOutOfBoundsException.
	 */
	public EmbeddedFile getEmbeddedFiles(int index) {
	    this.ensureLoaded();
		return (EmbeddedFile)files.get(index);
	}
	
	int isModified() {
		return modified ? 1 : 0;
	}

    public int size() {
        this.ensureLoaded();
        return files == null ? 0 : files.size();
    }
}
