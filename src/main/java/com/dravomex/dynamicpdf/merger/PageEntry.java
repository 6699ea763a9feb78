/*
 * Wraps one page dictionary taken from a page array. The constructor scans its entries once,
 * recording whether it has a group, a struct parent with its key, contents and a form. It hides
 * the group and struct parent entries so the copied dictionary omits them. createResource creates
 * the StreamContentResource that writeResourceReference and draw dereference, so it must run
 * before either. draw links the page to its structure element, then writes the dictionary with the
 * group entry re-emitted against the page.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.StructureTreeRoot;
import com.dravomex.dynamicpdf.forms.FormFieldList;
import com.dravomex.dynamicpdf.io.DocumentWriter;

public class PageEntry implements CssColorParser{

	private DictionaryObject entries;
	private int index;
	private ResourceSet owner;
	private boolean hasGroup = false;
	private boolean hasStructParent = false;
	/**
	 * Stays -1 when the dictionary has no struct parent entry; then hasStructParent is false and
	 * the key is never looked up.
	 */
	private int structParentKey = -1;
	private PdfPage page = null;
	StreamContentResource resource = null;
	private boolean hasContents = false;
	private boolean hasForm = false;

	public PageEntry(ResourceSet owner, int index, DictionaryObject entries, PdfPage page)
	{
		this.entries = entries;
		this.owner = owner;
		this.index = index;
		this.page = page;

		DictionaryEntry dictEntry = entries.getFirstEntry();
		if (PdfDocument.tracing != 0 || dictEntry != null)
		{
			do {
				switch (dictEntry.getKey().getNumber()) {
					case 16:
						hasGroup = true;
						dictEntry.setVisible(false);
						break;
						
					case 663829106:
						hasStructParent = true;
						structParentKey = ((NumberToken) dictEntry.getValue()).getInt();
						dictEntry.setVisible(false);
						break;
						
					case 277293402:
						hasContents = true;
						break;
						
					case 404:
						hasForm = true;
						break;

					default:
						break;
				}
				dictEntry = dictEntry.getNext();
			} while (dictEntry != null);
		}
	}

	 public void writePageReference(DocumentWriter writer)
	 {
		 // The page's output object number is looked up by its index shifted by the writer's page
		 // offset.
		 writer.writeReferenceShallow(writer.getObjectNumber(index - writer.getPageOffset()));
	 }

	public boolean hasForm()
	{
		return hasForm;
	}

	public DictionaryObject getEntries()
	{
		return entries;
	}

	public void writeResourceReference(DocumentWriter writer)
	{
		// Resources are matched by uid in the writer's resource map; an unregistered resource is
		// written as null so the reference slot stays valid.
		Long key = new Long(resource.getUid());
		
		if (writer.getResources().getResourceMap().containsKey(key))
        {
            writer.writeReferenceShallow((Integer)writer.getResources().getResourceMap().get(key));
        }
        else
        {
        	writer.writeNull();
        }
	}
	
	 public boolean hasContents()
     {
         return hasContents;
     }

	@Override
	public int getOriginalObjectNumber() {
		// A page entry has no original object number, so ResourceSet.createResources never adds it
		// to a form field map.
		return -1;
	}
	
	@Override
	public Resource createResource(Document target, FormFieldList formFieldList, boolean includeForms, boolean includePages, int pagesSizePlus1, boolean includesLogicalStructure)
	{
		if (includePages == true)
        {
            resource = new StreamContentResource(this, pagesSizePlus1);
            if (hasStructParent && includesLogicalStructure)
            {
                // Pages that take part in logical structure are flagged inline, which makes
                // ResourceSet.writeResources skip writing a separate reference to them.
                resource.setInlineFlag(true);
            }
            return resource;
        }
        
        return null;
	}

	public void draw(DocumentWriter writer) {
		StructureTreeRoot tree = writer.getDocument().getAccessibility();
    	StructureElement element = null;
    	if (hasStructParent && tree != null)
    	{
    		// The element is found by this page and its struct parent key, and is then tied to the
    		// resource and registered with the tree before the dictionary is written.
    		element = tree.findElement(page, structParentKey);
    	}
    	if (element != null)
    	{
    		resource.setStructureElement(element);
    		element.assignResource(resource, page.getObjectNumber());
    		tree.addElement(element);
    	}
		
		writer.writeDictionaryOpen();
		writer.writeResourceSet(owner);
		writer.writeIndex(index);
		this.entries.drawEntries(writer);
		// The resource set is cleared right after the entries so it does not carry over into what
		// the writer writes next.
		writer.writeResourceSet((ResourceSet)null);
		if (hasGroup)
		{
			writer.writeName((byte)80);
			writer.writeReferenceShallow(page.getPageIndex());
		}
        // Structure data is written only once the resource has an index other than -1 and a
        // structure element was attached above.
        if (resource.getIndex() != -1 && resource.getStructureElement() != null)
        {
            resource.getStructureElement().writeTo(writer, resource.getIndex());
        }
		writer.writeDictionaryClose();
	}
}
