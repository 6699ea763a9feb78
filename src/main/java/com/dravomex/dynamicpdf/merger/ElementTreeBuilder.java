/*
 * Flattens part of a PDF logical structure tree into the inherited element list, keeping only
 * content on pages inside a window. buildTree stores the structure source, tree root and page
 * window in fields, turns the top-level kids into DictionaryElement entries, and then calls
 * expandChildren. expandChildren walks the list by index while appending to it, so every child
 * element it inserts is expanded later in the same loop. Kids whose dictionary type getMode
 * recognises, and bare numbers, become PageAnchoredContent or PageReferenceObject items on their
 * parent element. isInPageRange drops those whose page falls outside the window.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.ElementList;
import com.dravomex.dynamicpdf.StructureTreeRoot;

public class ElementTreeBuilder extends com.dravomex.dynamicpdf.StructureElementList {
	/**
	 * The two type names getMode compares against: a match with index 1 yields mode 1, a match
	 * with index 0 yields mode 2.
	 */
	private static String[] encodedNames = new String[2];
	
	/**
	 * Count of inserted elements, which is also the insertion position for the next one and the
	 * bound of the expandChildren loop, so growth during expansion is picked up.
	 */
	private int elementCount = 0;
	/**
	 * Used to resolve every indirect reference; buildTree sets it before any other method reads
	 * it.
	 */
	private ResourceSource structure = null;
	private StructureTreeRoot structTree = null;
	/**
	 * First page of the window; isInPageRange subtracts one from it, so the window starts at
	 * object index firstPage - 1.
	 */
	private int firstPage = 0;
	private int pageCount = 0;
	/**
	 * Passed to every DictionaryElement created here; it only affects elements created after
	 * setLevel is called.
	 */
	private int level = 0;
	
	/**
	 * Both names are built once at class load, passing through stringToChars and then
	 * decodeString.
	 */
	static
	{
		encodedNames[0] = decodeString(stringToChars(""));
		encodedNames[1] = decodeString(stringToChars(""));
	}
	
	// Returns 0 when no matching type entry is found
	private int getMode(DictionaryObject dictionary)
	{
		int mode = 0;
		DictionaryEntry dictEntry = dictionary.getFirstEntry();

		if (PdfDocument.tracing != 0 || dictEntry != null)
		{
			do
			{
				if (dictEntry.getKey().getNumber() == 5479461)
				{
					if (((NameObject)dictEntry.getValue()).getName().equals(encodedNames[1]))
					{
						return 1;
					}
					if (((NameObject)dictEntry.getValue()).getName().equals(encodedNames[0]))
					{
						return 2;
					}
				}
				dictEntry = dictEntry.getNext();
			} while (dictEntry != null);
		}

		return mode;
	} 

	private void addChildElements(DictionaryObject dictionary, int mode, DictionaryElement parent, int index)
	{
		// Stays -1 when the dictionary has no entry with key 3420740; that -1 is then stored as
		// the item's value.
		int structParentKey = -1;
		PdfObject structParent = null;
		IndirectReference target = null;

		DictionaryEntry dictEntry = dictionary.getFirstEntry();
		// First pass only gathers values; the items are built after the loop, so the order of
		// entries in the dictionary does not matter.
		for (; dictEntry != null; dictEntry = dictEntry.getNext())
		{
			switch (dictEntry.getKey().getNumber()) {
			
			case 1063:
				target = (IndirectReference)dictEntry.getValue();
				break;
				
			case 63658:
				// This entry is hidden, so it is left out when the dictionary is written.
				dictEntry.setVisible(false);
				break;
				
			case 81197:
				structParent = dictEntry.getValue();
				break;

			case 3420740:
				structParentKey = ((NumberToken)dictEntry.getValue()).getInt();
				break;
				
			default:
				break;
			}
		}

		if (mode == 1)
		{
			PageAnchoredContent pageAnchored = null;
			
			if (target != null)
			{
				// The referenced page's number is raised to at least the key: a page numbered 3
				// with key 7 becomes 7, while with key 2 it stays 3.
				if (target.getReferencedObject().getPage().getPageNumber() < structParentKey)
				{
					target.getReferencedObject().getPage().setPageNumber(structParentKey);
				}
				
				pageAnchored = new PageAnchoredContent(target, dictionary);	
				if (structParent != null)
				{
					// When a struct parent entry is present the item is hidden instead of carrying
					// the key as its value.
					pageAnchored.setHidden(true);
				}
				else
				{
					pageAnchored.setValue(structParentKey);
				}
				if (isInPageRange(target.getReferencedObject().getPage().getObjectNumber()))
				{
					parent.addItem(pageAnchored);
				}
			}
			else
			{
				// Without its own target the item is anchored to the parent's page target, which
				// may be null.
				pageAnchored = new PageAnchoredContent(parent.getPageTarget(), dictionary);
				if (structParent != null)
				{
					pageAnchored.setHidden(true);
				}
				else
				{
					pageAnchored.setValue(structParentKey);
				}
				if (parent.getPageTarget() != null)
				{
					if (isInPageRange(parent.getPageTarget().getReferencedObject().getPage().getObjectNumber()))
					{
						parent.addItem(pageAnchored);
						if (PdfDocument.tracing != 0)
						{
							parent.addItem(pageAnchored);
						}
					}
				}
				else
				{
					// With no page target at all there is no page to test, so the item is added
					// without the range check.
					parent.addItem(pageAnchored);
				}
			}

			// The level is the kid's position in its parent's kids array, or 0 for a single kid.
			pageAnchored.setLevel(index);
			
			if (PdfDocument.tracing == 0)
			{
				return;
			}
		}

		if (mode == 2)
		{
			PageReferenceObject pageReference = null;
			if (target != null)
			{
				pageReference = new PageReferenceObject(target, dictionary);
				// Each link in the chain is checked for null here, so a reference to a missing
				// object or pageless object is built but not attached.
				if (target.getReferencedObject() != null && target.getReferencedObject().getPage() != null && isInPageRange(target.getReferencedObject().getPage().getObjectNumber()))
				{
					parent.addItem(pageReference);
				}
			}
			else
			{
				pageReference = new PageReferenceObject(parent.getPageTarget(), dictionary);
				if (parent.getPageTarget() != null && isInPageRange(parent.getPageTarget().getReferencedObject().getPage().getObjectNumber()))
				{
					parent.addItem(pageReference);
				}
			}
			pageReference.setLevel(index);
		}
	}

	/**
	 * Turns one kid into a leaf item on parent. A number is a marked-content id anchored to the
	 * parent's page; a dictionary, or a reference resolved to one, is dispatched by getMode to
	 * addChildElements. The index is the kid's position in its kids array and becomes the item's
	 * level.
	 */
	private void addElement(DictionaryElement parent, PdfObject target, int index)
	{
		if (target instanceof NumberToken)
		{
			// A number needs a page with a resource to anchor to; without one the kid is dropped.
			if (parent.getPageTarget() == null || parent.getPageTarget().getReferencedObject() == null || parent.getPageTarget().getReferencedObject().getResource() == null)
			{
				return;
			}
			else
			{
				if (parent.getPageTarget().getReferencedObject().getPage().getPageNumber() < ((NumberToken)target).getInt())
				{
					parent.getPageTarget().getReferencedObject().getPage().setPageNumber(((NumberToken)target).getInt());
				}
				PageAnchoredContent pageContent = new PageAnchoredContent(parent.getPageTarget(), target);
				
				pageContent.setValue(((NumberToken)target).getInt());

				// The range check comes after the page number has been raised, so an out-of-range
				// page is still updated but gets no item and no level.
				if (!isInPageRange(parent.getPageTarget().getReferencedObject().getPage().getObjectNumber()))
				{
					return;
				}

				parent.addItem(pageContent);
				
                pageContent.setLevel(index);
				
				if (PdfDocument.tracing == 0)
				{
					return;					
				}
			}
		}
		if (target instanceof DictionaryObject)
		{
			int mode = getMode( (DictionaryObject) target);
			if (mode == 1)
			{
				addChildElements( (DictionaryObject) target, 1, parent, index);
				if (PdfDocument.tracing == 0)
				{
					return;					
				}
			}
			// A dictionary with mode 0 is neither leaf kind and is ignored here; expandChildren
			// builds an element for it instead.
			if (mode != 2)
			{
				return;				
			}
			addChildElements( (DictionaryObject) target, 2, parent, index);
			if (PdfDocument.tracing == 0)
			{
				return;				
			}
		}
		if (target instanceof IndirectReference)
		{
			target = target.resolve(structure);
			// The resolved object is cast straight to a dictionary, so a reference reaching this
			// point must point to one.
			int mode = getMode( (DictionaryObject) target);
			if (mode == 1)
			{
				addChildElements( (DictionaryObject) target, 1, parent, index);
				if (PdfDocument.tracing == 0)
				{
					return;					
				}
			}
			if (mode != 2)
			{
				return;				
			}
			addChildElements( (DictionaryObject) target, 2, parent, index);
			if (PdfDocument.tracing == 0)
			{
				return;				
			}
		}
		// Reached for kinds of target the checks above do not handle, such as a null token, which
		// leave a null item on the parent.
		parent.addItem((Object) null);
	}

	/**
	 * Accepts a half-open window of pageCount indexes starting at firstPage - 1: with firstPage 3
	 * and pageCount 2 it accepts 2 and 3 and rejects 1 and 4.
	 */
	private boolean isInPageRange(int objectIndex)
	{
		return objectIndex >= firstPage - 1 && objectIndex < (pageCount + (firstPage - 1));
	}

	private void expandChildren()
	{
		PdfObject targetObject = null;
		ArrayObject kidsArray = null;

		// elementCount is re-read on every pass, so elements inserted below are expanded in turn,
		// depth first by list order rather than by recursion.
		for (int i = 0; i < elementCount; i++)
		{
			targetObject = ( (DictionaryElement)strElementList[i]).getContentRoot();

			if (targetObject instanceof IndirectReference)
			{
				if (targetObject.resolve(structure) instanceof DictionaryObject)
				{
					if (getMode( (DictionaryObject)targetObject.resolve(structure)) < 1)
					{
						// A dictionary without a recognised type becomes a child element prepared
						// with the current element as its parent and the pages found for the
						// reference's object number.
						DictionaryElement element = new DictionaryElement((DictionaryObject) targetObject.resolve(structure), structure, level);
						element.prepare((DictionaryElement)strElementList[i], structTree.findPagesForMcid(((IndirectReference)targetObject).getObjectNumber()), firstPage, pageCount, structTree);
						
						super.insert(elementCount++, element);
						// A single kid gets position 0, matching the index 0 passed to addElement
						// for leaves.
						element.setObjectNumber(0);
					}
					else
					{
						addElement( (DictionaryElement)strElementList[i], targetObject, 0);
					}
				}
				else if (targetObject.resolve(structure) instanceof ArrayObject)
				{
					kidsArray = (ArrayObject)targetObject.resolve(structure);
				}
				else
				{
					addElement( (DictionaryElement)strElementList[i], targetObject, 0);
				}
			}
			else if (targetObject instanceof ArrayObject)
			{
				// A direct array falls into the same kids loop as a referenced one.
				kidsArray = (ArrayObject)targetObject.resolve(structure);
			}
			else
			{
				addElement( (DictionaryElement)strElementList[i], targetObject, 0);
			}

			if (kidsArray != null)
			{
				for (int j = 0; j < kidsArray.getItemCount(); j++)
				{
					if (kidsArray.getItem(j) instanceof DictionaryObject)
			        {
                        if (getMode((DictionaryObject)kidsArray.getItem(j)) < 1)
                        {
                            DictionaryElement element = new DictionaryElement((DictionaryObject)kidsArray.getItem(j), structure, level);
                            // a direct array has no object number: -1 is none, so no pages are found for it
                            element.prepare((DictionaryElement)strElementList[i], structTree.findPagesForMcid(targetObject instanceof IndirectReference ? ((IndirectReference)targetObject).getObjectNumber() : -1), firstPage, pageCount, structTree);
                            
                            super.insert(elementCount++, element);
                            // The new element records its position j within the kids array.
                            element.setObjectNumber(j);
                        }
                        else
                        {
                            // A typed dictionary kid becomes a leaf item rather than a child
                            // element.
                            addElement( (DictionaryElement)strElementList[i], kidsArray.getItem(j), j);
                        }
                    }
                    else if (kidsArray.getItem(j) instanceof IndirectReference && ((IndirectReference)kidsArray.getItem(j)).resolve(structure) instanceof DictionaryObject)
                    {
                        if (getMode((DictionaryObject)((IndirectReference)kidsArray.getItem(j)).resolve( structure)) < 1)
                        {
                            DictionaryElement element = new DictionaryElement((DictionaryObject)((IndirectReference)kidsArray.getItem(j)).resolve( structure), structure, level);
                            element.prepare((DictionaryElement)strElementList[i], structTree.findPagesForMcid( ((IndirectReference)kidsArray.getItem(j)).getObjectNumber()), firstPage, pageCount, structTree);
                            
                            super.insert(elementCount++, element);
                            element.setObjectNumber(j);
                        }
                        else
                        {
                            addElement((DictionaryElement)strElementList[i], kidsArray.getItem(j), j);
                        }
                    }
                    else
                    {
                    	addElement((DictionaryElement)strElementList[i], kidsArray.getItem(j), j);
                    }
				}
				// kidsArray is declared outside the loop, so it must be cleared or the next
				// element without an array would reprocess these kids.
				kidsArray = null;
			}
		}
	}

	/**
	 * Each character is XORed in place with one of five keys chosen by its position modulo 5, so
	 * positions 0, 5, 10 and so on share a key. The result is interned, so equal results share one
	 * String instance.
	 */
	private static String decodeString(char[] arrChars) {
		int Length = arrChars.length;
		int x = 0;
		if (Length != x)
		{
			do
			{
				int char_ = arrChars[x];

				switch (x % 5)
				{
				case 0:
					arrChars[x] = (char)(char_ ^ 90);
					break;
				case 1:
					arrChars[x] = (char)(char_ ^ 53);
					break;
				case 2:
					arrChars[x] = (char)(char_ ^ 15);
					break;
				case 3:
					arrChars[x] = (char)(char_ ^ 106);
					break;
				default:
					arrChars[x] = (char)(char_ ^ 35);
					break;
				}
				x++;
			} while (Length != x);
		}
		String str = new String(arrChars);
		return str.intern();
	}

	private static char[] stringToChars(String str)
	{
		char[] arrChars = str.toCharArray();
		
		// Only a one-character string is altered before decoding; empty and longer strings pass
		// through unchanged.
		if (arrChars.length == 1) {
			arrChars[0] ^= 35;
		}
		return arrChars;
	}

	/**
	 * Entry point. The fields are set first because addElement and expandChildren read them. A
	 * reference to a dictionary becomes one root element with no parent. An array, whether direct
	 * or referenced, contributes one element for each kid that is a reference to a dictionary,
	 * recursing into kids that are references to arrays. Other array items are skipped here.
	 * Expansion runs over the whole accumulated list at the end.
	 */
	public void buildTree(PdfObject kidObject, ResourceSource structure, StructureTreeRoot structTree, int firstPage, int pageCount)
	{
		DictionaryElement element = null;
		ArrayObject kidsArray = null;
		this.structure = structure;
		this.structTree = structTree;
		this.firstPage = firstPage;
		this.pageCount = pageCount;
		PdfObject temp = null;

		if (kidObject instanceof IndirectReference)
		{
			temp = kidObject.resolve(structure);
			if (temp instanceof DictionaryObject)
			{
				element = new DictionaryElement((DictionaryObject)temp, structure, level);
				element.prepare((DictionaryElement)null, structTree.findPagesForMcid(( (IndirectReference)kidObject).getObjectNumber()), firstPage, pageCount, structTree);
				// checkNoWrite is applied only to top-level elements made here, not to the
				// children expandChildren creates.
				element.checkNoWrite();
				super.insert(elementCount++, element);
			}
			else if (temp instanceof ArrayObject)
			{
				kidsArray = (ArrayObject)kidObject.resolve(structure);
			}
		}
		else if (kidObject instanceof ArrayObject)
		{
			kidsArray = (ArrayObject) kidObject;
		} 

		if (kidsArray != null)
		{
			for (int i = 0; i < kidsArray.getItemCount(); i++)
			{
				if (kidsArray.getItem(i) instanceof IndirectReference)
				{
					if ( ((IndirectReference)kidsArray.getItem(i)).resolve( structure) instanceof DictionaryObject)
					{
						element = new DictionaryElement((DictionaryObject)((IndirectReference)kidsArray.getItem(i)).resolve(structure), structure, level);
						element.prepare((DictionaryElement)null, structTree.findPagesForMcid( ((IndirectReference)kidsArray.getItem(i)).getObjectNumber()), firstPage, pageCount, structTree);
						element.checkNoWrite();
						super.insert(elementCount++, element);
						// Set after insertion, so the element records its position i in the
						// top-level kids array.
						element.setObjectNumber(i);
						continue;
					}
					if ( ((IndirectReference)kidsArray.getItem(i)).resolve( structure) instanceof ArrayObject)
					{
						// The recursive call shares this object's fields and list, so its elements
						// are appended after those already inserted.
						buildTree(kidsArray.getItem(i), structure, structTree, firstPage, pageCount);
					}
				}
			}
		}
		expandChildren();
	}

	public void setLevel(int newlevel) {
		level = newlevel;
	}

	public int getLevel() {
		return level;
	}

}
