/*
 * Builds a structure element from a parsed dictionary and writes it back out as an indirect
 * object. The expected order is: construct, call prepare (and checkNoWrite), let callers add items
 * and resources, then call draw. prepare walks the entries once. It records the identifier, the
 * kind, the page target and the content root, hides the entries that draw rewrites itself, and
 * decides visibility from the page range. draw writes the remaining entries and then adds S, P, Pg
 * and K. K merges the inherited kids with this element's items by index and registers unresourced
 * items with the document's accessibility map.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.IndirectObjectRef;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.ResourceReference;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.StructureElementReference;
import com.dravomex.dynamicpdf.StructureTreeRoot;
import com.dravomex.dynamicpdf.ValueReference;
import com.dravomex.dynamicpdf.io.DocumentWriter;

import java.util.ArrayList;

/** 
 * A structure element read from a dictionary of a
 * structure tree.
 */
public class DictionaryElement extends StructureElement {
    /**
     * Parsed dictionary scanned by prepare and checkNoWrite and written by draw through
     * drawEntries; entries whose values draw replaces are set invisible first.
     */
    private DictionaryObject entries = null;
    /**
     * Resolves indirect values such as the identifier string and the content root dictionaries.
     */
    private ResourceSource source = null;
    /** The key for the "P" parent key */
    private static byte parentKey = 'P';
    /**
     * Built once at class load; checkNoWrite compares the kind read in prepare against it.
     */
    private static String blankedType =
    decodeChars(toChars(""));
    /** The key for the "K" kids key */
    private static byte kidsKey = 'K';
    /** The key for the "Pg" page key */
    private static byte[] pageKey = { 'P', 'g' };
    private static byte structTypeKey = 'S';
    /**
     * Set by prepare when an entry with key number 16 is seen; that entry is hidden and draw
     * writes its own P reference instead.
     */
    private boolean hasDefaults = false;
    /**
     * Raw list created on first addItem, so null means no items; elements are cast to
     * IndirectObjectRef, and some also to ResourceReference or ValueReference.
     */
    private ArrayList items = null;
    /**
     * Only set in prepare while the tree root is collecting and not pending; otherwise keeps its
     * earlier value.
     */
    private boolean flagged;
    /**
     * Value of the entry with key number 11; an ArrayObject, a NumberToken, or an object resolving
     * to a dictionary.
     */
    private PdfObject contentRoot 
    = null;
    private static byte[] emptyName = {};
    private IndirectReference pageTarget = null;
    private int objectNumber = -1;
    /**
     * Filled by collectValues from slot 0; starts with room for two and grows one slot at a time
     * when full.
     */
    private int[] pageNumbers = new int[2];
    /**
     * Set by prepare; both referencesPage methods read it without a null check, so prepare must
     * run first.
     */
    private int[] indexes = null;
    boolean visible = true;
    /**
     * Zero-based page position found in draw while writing Pg; stays -1 when the page is not in
     * the output, and is passed to every writeTo call.
     */
    private int pageIndex = -1;
    /**
     * Cleared by checkNoWrite; draw then writes S with an empty name.
     */
    private boolean writeDefault = true;
    private String kind = null;
    /**
     * Position given at construction; when there is no parent, draw writes the parent tree
     * reference plus index plus one.
     */
    private int index = 0;
	
	/**
	 * Stores the object numbers of the matching references of the
	 * dictionary in pageNumbers, starting at count.
	 */
	private int collectValues(DictionaryObject dict, int count) {
		// Walks the linked entries; only entries with key number 63658 are collected, and their
		// values must be IndirectReference or the cast fails.
		DictionaryEntry entry = dict.getFirstEntry();
		
		while (entry != null) {
			switch (entry.getKey().getNumber()) {
				case 63658:
					// Grows by one slot: with count 2 and length 2, a length-3 array is made and
					// both old values are copied.
					if (count >= pageNumbers.length) {
						
						int[] tmpPageNumbers = new int[pageNumbers.length + 1];
						
						System.arraycopy(pageNumbers, 0, tmpPageNumbers, 0, pageNumbers.length);
						
						pageNumbers = tmpPageNumbers;
						
					}
					
					pageNumbers[count] = ((IndirectReference)
					entry.getValue()).getObjectNumber();
					count += 1;
					break;
			}
			
			entry = entry.getNext();
		}
		
		// Returns the next free slot so that calls over several dictionaries can chain their
		// results.
		return count;
	}
	
	/**
	 * Writes the flagged items. Independently, it registers each item that has no resource and is
	 * not a stream under the page number of the page at its level, keyed by its value.
	 */
	private void writeItems(DocumentWriter d) {
	        
		for (int i = 0; i < items.size(); i += 1) {
			if (((IndirectObjectRef) items.get(i)).isFlagged()){
				((IndirectObjectRef) items.get(i)).writeTo(d, pageIndex);
			}	
			if (!((IndirectObjectRef) items.get(i)).hasResource() &&
				!((IndirectObjectRef) items.get(i)).isStream()) {
				// A negative page number skips only the registration; a flagged item has already
				// been written.
				if (d.getDocument().getPages().getPage(((IndirectObjectRef)
				items.get(i)).getLevel()).getPageNumber() < 0) {
					continue;
				}
                                
				d.getDocument().getAccessibility().setElementAt(
				d.getDocument().getPages().getPage(((IndirectObjectRef)
				items.get(i)).getLevel()).getPageNumber(), ((ValueReference)
				items.get(i)).getValue(), this);
			}

		}
	}
	
    /**
     * Collects object numbers from the content root. For an array, null and NumberToken elements
     * are skipped and each other element is resolved as a dictionary, with counts chaining. A
     * single non-number root is collected from slot 0, and a NumberToken root collects nothing.
     */
    private void resolveContent() {
        int count = 0;

        if (contentRoot instanceof ArrayObject) {
            for (int i = 0; i < ((ArrayObject)
            contentRoot).getitems().length; i += 1) {
				PdfObject object = ((ArrayObject)
				contentRoot).getitems()[i];

                if ((object == null) || (object instanceof NumberToken)) {
                    continue;
                }

				count = collectValues((DictionaryObject)
				object.resolve(source), count);
            }
        } else if (!(contentRoot instanceof NumberToken)) {
            count += 1;
            count = collectValues((DictionaryObject)
            contentRoot.resolve(source), 0);
        }
    }
        
    /**
     * XORs each char in place with a key that cycles every five positions and returns the interned
     * result.
     */
    private static String decodeChars(char[] chars) {
		int size = chars.length;
			
		for (int i = 0; size > i; i++){
			switch ((i % 5)) {
				case 0 : {
					chars[i] = ((char) (chars[i] ^ '1'));
					break;
				}
						
				case 1 : {
					chars[i] = ((char) (chars[i] ^ 'w'));
					break;
				}

				case 2 : {
					chars[i] = ((char) (chars[i] ^ 'n'));
					break;
				}
					
				case 3 : {
					chars[i] = ((char) (chars[i] ^ '/'));
					break;
				}
						
				default : {
					chars[i] = ((char) (chars[i] ^ 'M'));
					break;
				}
			}
		}
			
		return new String(chars).intern();
	}
	
	/**
	 * A one-char string gets an extra XOR here before decodeChars applies its own.
	 */
	private static char[] toChars(String s) {
		char chars[] = s.toCharArray();
		
		if (chars.length == 1) {
			chars[0] = ((char) (chars[0] ^ 'M'));
		}
		
		return chars;
	}
	
	IndirectReference getPageTarget() {
        return this.pageTarget;    
    }
	
    public boolean isFlagged() {
        return this.flagged;    
    }
	
    public int getObjectNumber() {
        return this.objectNumber;    
    }
	
	public DictionaryElement(DictionaryObject dict, ResourceSource source, int index) {
		this.entries = dict;
        this.source = source;
        this.index = index;
	}
        
    /** 
     * Assigns the resource to the first resource reference without a
     * resource that accepts the given index.
     * @param res the resource.
     * @param resourceIndex the index of the resource.
     */
    @Override
    public void assignResource(Resource res, int resourceIndex) {
		// Without items there is nothing to assign to.
		if (this.items == null) {
			return;
		}
		
		for (int i = 0; i < this.items.size(); i += 1) {
			IndirectObjectRef objectRef = ((IndirectObjectRef)
			this.items.get(i));
			
			// The first resource reference still lacking a resource whose isValidIndex accepts the
			// index gets the resource and is flagged, and the loop stops. Rejecting references are
			// passed over, and if none accepts, the resource is not stored.
			if ((objectRef.hasResource()) && (
			((ResourceReference) objectRef).getResource() == null)) {
				if (((ResourceReference) objectRef).isValidIndex(resourceIndex)) {
					((ResourceReference) objectRef).setResource(res);
					
					((ResourceReference) objectRef).setFlagged(true);
				} else {
					continue;
				}
				
				break;
			}
		}
    }
	
	/** 
	 * Removes the kids that refer to the given structure element.
	 * @param e the structure element.
	 */
	@Override
	public void removeChild(StructureElement e) {
		for (int i = 0; i < this.getKids().size(); i += 1) {
			// Null and indirect kids are skipped; the others are compared by identity with the
			// element they wrap.
			if (this.getKids().get(i) == null || ((IndirectObjectRef) this.getKids().get(i)).isIndirect()) {
				continue;
			}
			
			if (((StructureElementReference) this.getKids().get(i)).getElement() == e) {
				this.getKids().remove(this.getKids().get(i));
			}
		}
	}
	
	void addItem(Object item) {
		if (this.items == null) {
			this.items = new java.util.ArrayList();
		}
		
		this.items.add(item);
	}
	
	boolean prepare(StructureElement e, int indexes[], int minimumPage, int pageCount, 
	StructureTreeRoot s) {
		this.indexes = indexes;
		
		// A null parent leaves any earlier parent in place.
		if (e != null) {
			super.setParent(e);
		}
		
		DictionaryEntry entry = this.entries.getFirstEntry();
		
		while (entry != null) {
			switch (entry.getKey().getNumber()) {
				case 1:
					// Flagging is decided only in this phase of the tree root; otherwise the field
					// is untouched.
					if (s.isCollecting() && !s.isPending()) {
						this.flagged = StructureTreeRoot.containsMatchingType(entry.getValue(), this.source);
					}
					break;
					
				case 16: {
					this.hasDefaults = true;
					entry.setVisible(false);
					break;
				}
						
				case 580:
					// The identifier comes from a direct string or an indirect reference resolving
					// to a string; any other value leaves it unset.
					if (entry.getValue() instanceof PdfString) {
						super.setIdentifier(((PdfString) 
						entry.getValue()).getText());
					} else if ((entry.getValue() instanceof
					IndirectReference) && ((entry.getValue().resolve(
					this.source)) instanceof PdfString)) {
						super.setIdentifier(((PdfString)
						entry.getValue().resolve(this.source)).getText());
					}
					break;
						
				case 19: {
					if (entry.getValue() instanceof NameObject) {
						this.kind = ((NameObject) entry.getValue()).getName();
					}
					
					break;
				}
						
				// The entry is hidden even when its value is not an indirect reference; then
				// pageTarget stays null and draw writes no Pg.
				case 1063:
					if (entry.getValue() instanceof IndirectReference) {
						this.pageTarget = ((IndirectReference)
						entry.getValue());
					}
					entry.setVisible(false);
					break;
						
				case 11:
					// Resolving here runs collectValues during prepare, so pageNumbers is ready
					// before either referencesPage method is called.
					this.contentRoot = entry.getValue();
					this.resolveContent();
					entry.setVisible(false);
					break;
			}
            
			entry = entry.getNext();
		}
		
		// The range check applies only when the page target resolves to a page and the content
		// root is a NumberToken.
		if ((this.pageTarget != null) && 
		(this.pageTarget.getReferencedObject() != null) &&
		(this.pageTarget.getReferencedObject().getPage() != null)) {
			if (this.getContentRoot() instanceof NumberToken) {
				PdfPage dictRefPage = this.pageTarget.getReferencedObject().getPage();
					
				int refPageIndex = dictRefPage.getPageIndex();
					
				// Keeps zero-based indexes from minimumPage - 1 to pageCount + minimumPage - 2.
				// For example, minimumPage 3 and pageCount 2 keep indexes 2 and 3, and index 1 or
				// 4 hides the element.
				if ((refPageIndex < (minimumPage - 1)) || (refPageIndex >=
				(pageCount + (minimumPage - 1)))) {
					this.visible = false;
				}
			}
		}
		
		// visible is never set back to true, so a hidden element stays hidden on later calls.
		return this.visible;
	}
	
	@Override
	public boolean referencesPage(PdfPage page,
	int pageIndex) {
		
		if (this.items == null) {
			return false;
		}
		
		for (int i = 0; i < this.items.size(); i += 1) {
			if (this.items.get(i) == null) {
				continue;
			}
			
			if (((IndirectObjectRef) this.items.get(i)).getTarget() == null)	{
				continue;
			}
			
			// True when an item with a resource targets the given page and pageIndex appears
			// anywhere in indexes.
			if ((((IndirectObjectRef) this.items.get(i)).getTarget().getReferencedObject() != null) &&
			(((IndirectObjectRef) this.items.get(i)).getTarget().getReferencedObject().getPage() ==
			page)) {
				for (int j = 0; j < this.indexes.length; j += 1) {
					if ((this.indexes[j] == pageIndex)) {
						if (((IndirectObjectRef) this.items.get(i)).hasResource()) {
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	@Override
	public boolean referencesPage(PdfPage page, int pageIndex, int refPage) {
		
		if (this.items == null) {
			return false;
		}
		
		for (int i = 0; i < this.items.size(); i += 1) {
			if (this.items.get(i) == null) {
				continue;
			}
			
			if (((IndirectObjectRef) this.items.get(i)).getTarget() == null)	{
				continue;
			}
			
			if ((((IndirectObjectRef) this.items.get(i)).getTarget().getReferencedObject() != null) &&
		(((IndirectObjectRef) this.items.get(i)).getTarget().getReferencedObject().getPage() ==
			page)) {
				for (int j = 0; j < this.indexes.length; j += 1) {
					if ((this.indexes[j] == pageIndex)) {
						if (((IndirectObjectRef) this.items.get(i)).hasResource()) {
							// Adds to the other overload the condition that refPage is one of the
							// collected object numbers; the first match returns.
							for (int k = 0; k < this.pageNumbers.length; k += 1) {
								if (this.pageNumbers[k] != refPage) {
									continue;
								}
								
								return true;
							}
						}
					}
				}
			}
		}
		
		return false;
	}
			
	public void setObjectNumber(int number) {
	    objectNumber = number;
	}
	
	@Override
	public void draw(DocumentWriter d) {
		if (this.entries != null) {
			d.writeBeginObject();
			d.writeDictionaryOpen();
			entries.drawEntries(d);
			
			// When checkNoWrite hid the kind entry, S is written with an empty name.
			if (this.writeDefault == false) {
				d.writeName(structTypeKey);
				d.writeName(emptyName);
			}

			if (this.hasDefaults) {
				d.writeName(parentKey);
				
				// Without a parent the reference is derived arithmetically. For example, a parent
				// tree reference of 40 and an index of 2 give 43. Otherwise the parent must
				// already be in the element map, because its entry's string form is parsed as the
				// object number.
				if (super.getParent() == null) {
					d.writeReferenceShallow(d.getDocument().getAccessibility()
                            .getParentTreeRef() + this.index + 1);
                }
                else {
					d.writeReferenceShallow(Integer.parseInt(
                            d.getDocument().getAccessibility().getElementMap().
                            get(super.getParent()).toString()));
				}
			}
			
			if ((this.pageTarget != null) && (this.pageTarget.getReferencedObject()
			!= null)) {
				PdfPage page = this.pageTarget.getReferencedObject().getPage();

				if (page != null) {
					int pageObjNumber = PageState.findPageObject(d, page);
				
					// A negative result means the page is not in the output, so no Pg is written
					// and pageIndex stays -1.
					if (pageObjNumber >= 0) {
						d.writeName(pageKey);
						this.getPageTarget().draw(d);
					
						for (int i = 0; i < d.getDocument()
						.getPages().size(); i += 1) {
							// Output page objects are numbered from 1, so a match at
							// getPageObject(3) gives pageIndex 2. This runs before K so that kids
							// and items are written with the right page index.
							if (pageObjNumber == d.getPageObject(i + 1)) {
								this.pageIndex = i;
							   	break;
							}
						}
					}
				}
			}

			if (this.items != null) {
				// One item and no kids: the item becomes a direct K value, not an array. A null
				// item closes the dictionary without K.
				if (this.items.size() == 1 && super.getKids().size() == 0) {
					if (this.items.get(0) == null) {
						d.writeDictionaryClose();
						d.writeEndObject();
						return;
					}
					if (((IndirectObjectRef)this.items.get(0)).isFlagged()) {
						d.writeName(kidsKey);
						((IndirectObjectRef)this.items.get(0)).writeTo(d, this.pageIndex);
					}
					if (!((IndirectObjectRef)this.items.get(0)).hasResource()
						&& !((IndirectObjectRef)this.items.get(0)).isStream()) {
							if (d.getDocument().getPages().getPage(((IndirectObjectRef)
							this.items.get(0)).getLevel()).getPageNumber() < 0) {
								d.writeDictionaryClose();
								d.writeEndObject();
								return;
							}
							d.getDocument().getAccessibility().setElementAt(
							d.getDocument().getPages().getPage(((IndirectObjectRef)
							this.items.get(0)).getLevel()).getPageNumber(), ((ValueReference)
							this.items.get(0)).getValue(), this);
					}
					d.writeDictionaryClose();
					d.writeEndObject();
					return;
				}
				
				if (super.getKids() == null || (super.getKids() != null && super.getKids().size() <= 0)) {
					if (this.items.size() > 0) {
						d.writeName((byte) 'K');
						d.writeArrayOpen();
						writeItems(d);
						d.writeArrayClose();
					}
				}
				else {
					// Merges by getIndex, and ties go to the item. For example, kids at 1 and 4
					// and items at 2 and 4 are written as kid 1, item 2, item 4, kid 4. Kids are
					// always written, but items only when flagged.
					if ((super.getKids() != null && super.getKids().size() > 0) && this.items.size() > 0) {
						d.writeName(kidsKey);
						d.writeArrayOpen();
			
						// Merges the kids and the items in the order of their indexes.
						int childCount = 0, itemCount = 0;
						for (; childCount < super.getKids().size()
										&& itemCount
										< this.items.size(); ) {
							if (((IndirectObjectRef) super.getKids()
								.get(childCount)).getIndex() < ((IndirectObjectRef)
								this.items.get(itemCount)).getIndex()) {
									((IndirectObjectRef) super.getKids()
										.get(childCount)).writeTo(d, this.pageIndex);
								childCount += 1;
							}
							else {
								if (((IndirectObjectRef)
									this.items.get(itemCount)).isFlagged()) {
									((IndirectObjectRef)
										this.items.get(itemCount)).writeTo(d, this.pageIndex);
								}
								
								if (((IndirectObjectRef)
									this.items.get(itemCount)).hasResource() || (
									((IndirectObjectRef)
									this.items.get(itemCount)).isStream())) {
									
								}
								else {
									if (d.getDocument().getPages().getPage(((IndirectObjectRef)
									this.items.get(itemCount)).getLevel()).getPageNumber() < 0) {
										// Advances past the item before continuing, because the
										// merge loop has no increment of its own.
										itemCount += 1;
										continue;
									}
									d.getDocument().getAccessibility().setElementAt(
									d.getDocument().getPages().getPage(((IndirectObjectRef)
									this.items.get(itemCount)).getLevel()).getPageNumber(), 
									((ValueReference) 
									this.items.get(itemCount)).getValue(), 
									this);
								}
								
								itemCount += 1;
							}
						}

						// Once either list runs out, the rest of the other is written under the
						// same rules.
						for (; childCount < super.getKids().size(); childCount += 1) {
							((IndirectObjectRef) super.getKids().get(childCount)).writeTo(d, this.pageIndex);
						}

						for (; itemCount < this.items.size(); itemCount += 1) {
							if (((IndirectObjectRef) this.items.get(itemCount)).isFlagged()) {
								((IndirectObjectRef) this.items.get(itemCount)).writeTo(d, this.pageIndex);
							}
							
						if (((IndirectObjectRef) this.items.get(itemCount)).hasResource() || 
								(((IndirectObjectRef)
							this.items.get(itemCount)).isStream())) {
								
							}
							else {
								if (d.getDocument().getPages().getPage(((IndirectObjectRef)
								this.items.get(itemCount)).getLevel()).getPageNumber() < 0) {
									continue;
								}

								d.getDocument().getAccessibility().setElementAt(
								d.getDocument().getPages().getPage(((IndirectObjectRef)
								this.items.get(itemCount)).getLevel()).getPageNumber(),
								((ValueReference) this.items.get(itemCount)).getValue(), this);
							}
						}

						d.writeArrayClose();
					}
				}
			}
			else {	

				if (super.getKids() != null) {
					d.writeName(kidsKey);

					// With no items, a single kid is written directly; any other count, including
					// zero, is written as an array.
					if (super.getKids().size() == 1) {
						((IndirectObjectRef) super.getKids().get(0)).writeTo(d, this.pageIndex);
					}
					else {
						d.writeArrayOpen();

						for (int i = 0; i < super.getKids().size(); i += 1) {
							((IndirectObjectRef) super.getKids().get(i)).writeTo(d, this.pageIndex);
						}

						d.writeArrayClose();
					}
				}
			}
		}

        d.writeDictionaryClose();
        d.writeEndObject();
	}
	
	@Override
	public boolean hasNoFlaggedItems() {
	
		// A lone null item gives false; otherwise the result is true exactly when no item is
		// flagged.
		if (this.items != null) {
			if (this.items.size() == 1) {
				if (this.items.get(0) == null) {
					if (super.getKids() == null || (super.getKids() != null && super.getKids().size() >= 0)) {
						return false;
					}
				}
				
				if (!((IndirectObjectRef) this.items.get(0)).isFlagged()) {
					return true;
				}
			}
			
			for (int i = 0; i < this.items.size(); i += 1) {
				if (((IndirectObjectRef) this.items.get(i)).isFlagged()) {
					return false;
				}
			}
			
			return true;
		}
		
		return !(super.getKids() == null || (super.getKids() != null && super.getKids().size() >= 0));
	}
	
	@Override
	public boolean hasNoKids() {
		// Both a null and an empty kids list count as having no kids.
		return super.getKids() == null ? true : (super.getKids() != null && super.getKids().size() <= 0);
	}
	
	@Override
	public boolean hasIndirectItems() {
		// True as soon as one item reports isIndirect.
		if (this.items != null) {
			for (int i = 0; i < this.items.size(); i += 1) {
				if (((IndirectObjectRef)
				this.items.get(i)).isIndirect()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	@Override
	public boolean isVisible() {
		return this.visible;
	}
        
    /**
     * Needs kind from prepare. On a match, it hides the key-19 entry that kind was read from and
     * makes draw write S with an empty name.
     */
    void checkNoWrite() {
        if ((this.kind != null) && (this.kind.equals(blankedType))) {
            DictionaryEntry entry = this.entries.getFirstEntry();

            while (entry != null) {
                switch (entry.getKey().getNumber()) {
                    case 19 : {
                        entry.setVisible(false);
                        this.writeDefault = false;
                        break;
                    }
                }

                entry = entry.getNext();
            }
        }
    }

    /**
     * Null until prepare meets an entry with key number 11.
     */
    PdfObject getContentRoot() {
        return contentRoot;
    }
}
