/*
 * Holds the entries of one page array: each item becomes either a PageEntry or another element
 * supplied by the indirect object slot, with pages and forms counted separately. Form fields of
 * page entries that carry a form are collected as the array is read. Three callers later turn the
 * elements into Resources: writeResources writes references, flattenForms draws form appearances
 * onto a page, and createResources returns an array sized from the two counts. All of them walk
 * the elements in array order.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.FormFieldList;
import com.dravomex.dynamicpdf.forms.SignatureField;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.merger.forms.PdfFormField;
import com.dravomex.dynamicpdf.merger.forms.PdfSignatureField;

import java.util.ArrayList;

public class ResourceSet
{

	private ArrayList formFields = new ArrayList();
	private int formCount = 0;
	private CssColorParser[] elements;
	private int pageCount = 0;

	ResourceSet(IndirectObjectTable documentRoot, ArrayObject array, ResourceSource structure, PdfPage parent)
	{
		PdfObjectSlot resource = null;
		// One slot for each array item; items that are neither references nor dictionaries leave
		// their slot null.
		elements = new CssColorParser[array.getItemCount()];

		int cycle = 0;
		if (PdfDocument.tracing != 0 || cycle < elements.length)
	    {
			do
			{
				if (array.getItem(cycle) instanceof IndirectReference)
				{
					resource = documentRoot.getIndirectObject((IndirectReference)array.getItem(cycle));
					elements[cycle] = resource.getContentList(this, cycle, structure, parent);
					
					// Any non-PageEntry element from a reference, including a null one, is counted
					// as a form.
					if (elements[cycle] instanceof PageEntry)
					{
						pageCount++;
					}
					else
					{
						formCount++;
					}
				}
		    	if (array.getItem(cycle) instanceof DictionaryObject)
		    	{
		    		elements[cycle] = new PageEntry(this, cycle, (DictionaryObject)array.getItem(cycle), parent);
	            pageCount++;
		    	}
		        // The form field is built from the array item as an indirect reference, so page
		        // entries with a form are expected to come from references.
		        if (elements[cycle] instanceof PageEntry && ((PageEntry)elements[cycle]).hasForm())
		        {
		        	formFields.add(documentRoot.getIndirectObject((IndirectReference)array.getItem(cycle)).createFormField((IndirectReference)array.getItem(cycle), documentRoot.getDocument().getForm(), structure));
		        }
		        cycle++;
		    } while (cycle < elements.length);
			}
	}
		
	    
	public ArrayList getFormFields()
	{
        return formFields;
	}

    void writeResources(DocumentWriter writer, FormFieldList fields, boolean includeForms, boolean includePages, int insertIndex, boolean includesLogicalStructure)
    {
        int cycle = 0;
		if (PdfDocument.tracing != 0 || cycle < elements.length)
		    {
			do
			{
				Resource resource = elements[cycle].createResource(writer.getDocument(), fields, includeForms, includePages, insertIndex, includesLogicalStructure);
				// When forms are being flattened, form field resources get no reference because
				// their appearance is drawn into the page; signature fields are the exception when
				// signatures are retained.
				if (writer.getDocument().getFormFlattening() != null)
				{

					if (resource != null)
					{
						if (resource instanceof FormField)
						{
							if ((resource instanceof SignatureField) && writer.getDocument().getFormFlattening().getDigitalSignatures() == SignatureFieldFlatteningOptions.RETAIN)
							{
								writer.writeReference(resource);
							}
					  	}
						else
						{
							writer.writeReference(resource);
						}
					}
				}
				else if (resource != null)
			    	{
			    		// Inline resources, such as pages flagged by PageEntry.createResource, are
			    		// not written as references.
			    		if (!resource.isInline())
			    		{
			    			writer.writeReference(resource);
			    		}
			    	}
		        cycle++;
		    	} while (cycle < elements.length);
			}
    }

    void flattenForms(PageWriter writer, FormFieldList fieldList, boolean includeForms, boolean includePages, int pageNumber, boolean inline)
    {
        int cycle = 0;

        if (writer.getDocument().getFormFlattening() != null)
        {
        	if (PdfDocument.tracing != 0 || cycle < elements.length)
    		    {
	        	do
	        	{
	        		// The first pass draws each form field resource's appearance at the page,
	        		// skipping signature fields only when signatures are to be retained.
	        		if ((elements[cycle] instanceof FormFieldResource) &&
	        				(!(((FormFieldResource)elements[cycle]).getPdfFormField() instanceof PdfSignatureField) ||
	                            (writer.getDocument().getFormFlattening().getDigitalSignatures() != SignatureFieldFlatteningOptions.RETAIN)))
	        	{
	            		Resource resSet = elements[cycle].createResource(writer.getDocument(), fieldList, includeForms, includePages, pageNumber, inline);
	        		if (resSet instanceof FormField)
	        		{
	        			((FormField)resSet).writeAppearanceAt(writer, pageNumber);
	        			}
	        		}
	        	cycle++;
	        	}
        		while (cycle < elements.length);
        		}

        	cycle = 0;

        	// The second pass draws the fields collected from page entries, making a per-page copy
        	// of each via newFormField; null entries are skipped.
        	if (PdfDocument.tracing != 0 || cycle < getFormFields().size())
        	    {
        		do
        		{
        			PdfFormField newField = (PdfFormField)getFormFields().get(cycle);
        			if (newField != null)
        			{
        			newField.newFormField(pageNumber).writeAppearanceAt(writer, pageNumber);
        			}
        		cycle++;
            	} while (cycle < getFormFields().size());
        	}
        }
    }


    public boolean containsField(PdfFormField field)
    {
        int cycle = 0;
        boolean returnValue = false;

        // With no forms counted there is nothing to match, so the scan is skipped and false
        // returned.
        if (formCount != 0)
              {
                  if (PdfDocument.tracing != 0 || cycle < elements.length)
                    {
                      do
                      {
                      	if (elements[cycle] instanceof FormFieldResource)
                      	{
                      		// Fields are matched by identity, not equality.
                      		if (field == ((FormFieldResource)elements[cycle]).getPdfFormField())
                                  {
                                      return true;
                                  }
                              }
                      	cycle++;
                      } while (cycle < elements.length);
                  }
              }
        return returnValue;
    }

    boolean hasResources(boolean includeForms, boolean includePages)
    {
        boolean hasResources = false;
        // The non-short-circuit & gives the same result as && here because both operands are plain
        // booleans.
        if (formCount > 0 & includeForms)
        {
            hasResources = true;
        }
        if (pageCount > 0 & includePages)
        {
            hasResources = true;
        }
        return hasResources;
    }

    Resource[] createResources(PageMerger merger, boolean includeForms, boolean includePages, FormFieldMap formFieldMap)
    {
        int count = 0;
        if (includeForms)
        {
            count = count + formCount;
        }
        if (includePages)
        {
            count = count + pageCount;
        }
        // The array is sized from the counts for the included kinds; non-null resources are packed
        // from index 0, so if some elements return null the last slots stay null.
        Resource[] resources = new Resource[count];

        int cycle = 0;
        int index = 0;
    	if (PdfDocument.tracing != 0 || cycle < elements.length)
    	   {
    		do
    		{
    			// The insert index is the target's current page count plus one.
    			Resource resource = elements[cycle].createResource(merger.getTarget(), merger.getFormFields(), includeForms, includePages, merger.getTarget().getPages().size() + 1, merger.includesLogicalStructure());

    			if (formFieldMap != null)
			{
				// Only elements with a positive original object number are mapped, so page
				// entries, which report -1, never enter the map.
				if (elements[cycle].getOriginalObjectNumber() > 0)
				{
					formFieldMap.putField(elements[cycle].getOriginalObjectNumber(), resource);
				}
			}

			if (resource != null)
              {
            	  resources[index] = resource;
            	  index++;
            	}
    		cycle++;
    	   } while (cycle < elements.length);
    	   }
    	return resources;
    }
  }
