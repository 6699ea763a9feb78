/*
 * Keeps an ordered list of child page elements and forwards drawing, height and split visits, and
 * area placement to each child in insertion order. Three lazily created structures share state:
 * the child list, a list of the children that are themselves containers, and an ID-to-element
 * table built from the children on the first lookup by ID and kept current by add and insert
 * afterwards. Lookups by ID search this group's table first, then each nested container in the
 * order it was added.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.PageElement;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.forms.FormElement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

    /** Represents a set of page elements handled as a single unit.*/
public class Group extends PageElement implements IPageElementContainer
{
	/**
	 * Message prefixes for GeneratorException texts, filled once in the static block: slot 0 for
	 * indexing failures in add and insert, 1 for insert's bad index, 2 for lookup by position, 3
	 * for lookup by ID.
	 */
	private static String[] encodedStrings;

	private ArrayList children = null;
	private ArrayList containers = null;
	private Hashtable idIndex = null;

	{
		// Runs for every new Group before its constructor body; the super call reaches the parent
		// class's check, bypassing the empty override below.
		long serialVersion = 1979032355532309791L;
		super.checkLicense(serialVersion);
	}

	/** Creates a new group of page elements.*/
	 public Group()
	 {
	 }

	  // check for initialization of children object
	 private void ensureChildren()
	 {
		 if(children == null)
			children = new ArrayList();
	 }
	 
	 // check for initialization of container elements
	 private void ensureContainers()
	 {
		if(containers == null)
			containers = new ArrayList();
	 	      
	 }
	 
	  // check for initialization of id index
	 private void ensureIdIndex()
	 {
		 if(idIndex == null)
		 {
			 idIndex = new Hashtable();

			 // Children are scanned from first to last, so when two share an ID the later one owns
			 // the key; elements with a null or empty ID are left out.
			 for(int i = 0; i < size(); i++)
			 {
				 PageElement element = getPageElement(i);
				 if(element.getStrID() != null && element.getStrID().length() > 0)
					 idIndex.put(element.getStrID(), element);
			 }
		 }   	
	 }

	 /**
	  * Uses the same in-place positional XOR scheme as GridType, with its own keys, and interns
	  * the result.
	  */
	 private static String decodeString(char[] enc)
	{
		int len = enc.length;
		for(int i = 0; i < len; ++i)
		{
			int idx = i % 5;
			char currentChar = enc[i];
			int xor = 0x5b;

			switch(idx)
			{
				case 0:
					xor = 0x10;
					break;
				case 1:
					xor = 0x19;
					break;
				case 2:
					xor = 0x10;
					break;
				case 3:
					xor = 0x5a;
					break;
				case 4:
					xor = 0x5b;

			}

			currentChar ^= xor;
			enc[i] = currentChar;
		}

		return new String(enc).intern();
	}

	private static char[] toCharKeys(String s)
	{
		char[] result = s.toCharArray();
		if(result.length == 1)
		{
			result[0] ^= 0x5b;
		}

		return result;
	}

	static
	{
		encodedStrings = new String[]{
				decodeString(toCharKeys("")),
				decodeString(toCharKeys("")),
				decodeString(toCharKeys("")),
				decodeString(toCharKeys(""))
		};
	}

	/**
	 * @suppress
	 */
	@Override
	public void addToArea(float x, ContentArea area, ListArea listArea)
	{
		if(children != null)
		{
			for(int i = 0; i < children.size(); i++)
			{
				PageElement element = (PageElement)children.get(i);
				element.addToArea(x, area, listArea);
			}
		}
	}

	/**
	 * @suppress
	 */
	@Override
	protected void checkLicense(long errorMessage)
	{
		
	}

	/**
	 * @suppress
	 */
	@Override
	public void accept(HeightTracker heightTracker)
	{
		if(children != null)
		{
			for(int i = 0; i < children.size(); i++)
			{
				PageElement element = (PageElement)children.get(i);
				element.accept(heightTracker);
			}
		}
	}

	/**
	 * @suppress
	 */
	@Override
	public void accept(SplitPointFinder splitPointFinder)
	{
		if(children != null)
		{
			for(int i = 0; i < children.size(); i++)
			{
				PageElement element = (PageElement)children.get(i);
				element.accept(splitPointFinder);
			}
		}
	}

	/** Adds a page element to the group.
	 *
	 * @param element Page element to be added to the group collection
	 */
	 public void add(PageElement element)
	 {
	 	ensureChildren();
		children.add(element);

		// Once the index exists, a new element is entered immediately and replaces any earlier
		// element with the same ID; before that, ensureIdIndex picks it up later.
		if(idIndex != null && element.getStrID() != null && element.getStrID().length() > 0)
		{
 		 try{
			 	idIndex.put(element.getStrID(), element);
		 }
		 	catch (NullPointerException e)
		 	{
		 		throw new GeneratorException(encodedStrings[0] + e);
		 }
	 }

		// Nested containers are kept in a separate list so getPageElementByID can search inside
		// them without checking every child's type again.
		if(element instanceof IPageElementContainer)
		{
		ensureContainers();
		containers.add((IPageElementContainer)element);
		}
	}

	/**
	 * @suppress
	 */
	@Override
	public void draw(PageWriter writer)
	{
		boolean tagging = TaggablePageElement.strictTagging;

		if (children != null)
		{
			int i = 0;
			// When the document's form flattening setting is non-null, children with type code 64
			// are cast to FormElement and prepared; they are drawn as well only under strict
			// tagging.
			if(writer.getDocumentWriter().getDocument().getFormFlattening() != null)
			{
				// The loop is a do-while, so entry is guarded here: it is entered when strict
				// tagging is on or the list is non-empty.
				if(tagging || (i < children.size()))
				{
					do
					{
						PageElement element = (PageElement)children.get(i);

						if(element.getType3() == 64)
						{
							// form elements are prepared first
							writer.requireLicense(element.getRequiredLicenseLevel());
							((FormElement)element).prepare(writer);

							// advance the drawn element counter
							writer.getDocumentWriter().setElementCounter(writer.getDocumentWriter().getElementCounter() + 1);

							if(tagging)
							{
								writer.requireLicense(element.getRequiredLicenseLevel());
								element.draw(writer);

								// A form element drawn under strict tagging advances the element
								// counter twice, once for prepare and once for draw; every other
								// child advances it once.
								writer.getDocumentWriter().setElementCounter(writer.getDocumentWriter().getElementCounter() + 1);
							}
						}
						else
						{
							writer.requireLicense(element.getRequiredLicenseLevel());
							element.draw(writer);

							writer.getDocumentWriter().setElementCounter(writer.getDocumentWriter().getElementCounter() + 1);
						}
						i++;
					}
					while(i < children.size());
				}
			}
			else
			{
				if(tagging || (i < children.size()))
				{
					do
					{
						PageElement element = (PageElement)children.get(i);
						writer.requireLicense(element.getRequiredLicenseLevel());
						element.draw(writer);

						writer.getDocumentWriter().setElementCounter(writer.getDocumentWriter().getElementCounter() + 1);
						i++;
					}
					while(i < children.size());
				}
			}
		}
	}

	protected boolean hasElements()
	{
		return ((children != null) && (children.size() > 0));
	}

	/**
	 * ContentArea.draw uses this to skip both the dimension shift and the drawing when the group
	 * has no children; same test as hasElements.
	 */
	protected boolean hasPageElements()
	{
		return ((children != null) && (children.size() > 0));
	}

	/** Adds a page element to the group at the specified index.*/
	 public void insert(int pageElementIndex, PageElement element)
	 {
	 	ensureChildren();
		try{
			// ArrayList accepts an index from 0 to size, so with three children insert(3, e)
			// appends and insert(4, e) ends in a GeneratorException.
			children.add(pageElementIndex, element);
		}
		catch (IndexOutOfBoundsException e)
		{
			throw new GeneratorException(encodedStrings[1] + e);
		}

		if(idIndex != null && element.getStrID() != null && element.getStrID().length() > 0)
		{
		  try{
			idIndex.put(element.getStrID(), element);
		  }
		  catch (NullPointerException e)
		  {
		  	throw new GeneratorException(encodedStrings[0] + e);
		  }
	 }
		if(element instanceof IPageElementContainer)
		{
		ensureContainers();
		containers.add((IPageElementContainer)element);
		}
	}

	/** Gets the current collection of page elements.*/
	 public ArrayList getChildren()
	 {
	 	// Returns the live list rather than a copy, and null until something is added or
	 	// getEnumerator or getPageElement(int) creates an empty list.
	 	return children;
	 }

	/** Gets the number of page elements in the group.*/
	 public int getCount()
	 {
		 return (this.children == null ? 0 : this.children.size());
	 }

	/** Gets an enumerator of the collection of page elements.*/
	 public Iterator getEnumerator()
	 {
	 	ensureChildren();
	 	return children.iterator();
	 }

	/** Gets the page element at the specified index.*/
	 public PageElement getPageElement(int pageElementIndex)
	 {
	 	ensureChildren();
	 	try{
			return (PageElement)children.get(pageElementIndex);
		}
		catch (IndexOutOfBoundsException e)
		{
			throw new GeneratorException(encodedStrings[2] + e);
		}
	}

	/** Gets the page element with the specified identifier.*/
	 public PageElement getPageElement(String pageElementId)
	 {
	 	ensureIdIndex();
	 	try{
		 	// Only direct children are searched; an unknown ID returns null, and a null ID makes
		 	// Hashtable throw, which is rethrown as a GeneratorException.
		 	return (PageElement)idIndex.get(pageElementId);
	 	}
	 	catch (NullPointerException e)
	 	{
	 		throw new GeneratorException(encodedStrings[3] + e);
	 	}
	}

	/**
	 * @suppress
	 */
	 @Override
	 public PageElement getPageElementByID(String pageElementId)
	 {
		// Returns null for a group with no children; otherwise the first match wins, own children
		// before nested containers, and containers in the order they were added.
		PageElement ret = null;
		if (this.children != null)
		{
			ensureIdIndex();
		 	try
		   {
		    	ret = (PageElement)this.idIndex.get(pageElementId);
		    }
		    catch (NullPointerException e)
		    {
		      throw new GeneratorException(encodedStrings[3] + e);
		    }

	        if(ret == null && this.containers != null)
	        {
			 int i = 0;
			 if(TaggablePageElement.strictTagging || (i < this.containers.size()))
			 {
				 do
				 {
					IPageElementContainer container = (IPageElementContainer)this.containers.get(i);
					ret = container.getPageElementByID(pageElementId);
					if(ret != null)
						return ret;
					i++;
				 }
				 while(i < this.containers.size());
			 }
		  }
		}

		return ret;
     }

	 /** Gets the count of page elements in the group.*/
	 public int size()
	 {
		 return (this.children == null ? 0: this.children.size());
	 }
}
