/*
 * Writes the PDF outline root dictionary, then the outline items that follow it. The constructor
 * counts the items and numbers them, starting from the page root number, through a shared IntRef.
 * draw emits /Type /Outlines with /First, /Last and /Count, then has the OutlineList write its own
 * objects. When the writer is a ContentWriter, draw also sets its marker and tag and adjusts its
 * object table around that output.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.IntRef;
import com.dravomex.dynamicpdf.OutlineList;
import com.dravomex.dynamicpdf.PageMode;
import com.dravomex.dynamicpdf.Resource;

public class OutlineRootResource extends Resource {
	private static byte[] firstKey = new byte[]{'F', 'i', 'r', 's', 't'};
	private static byte[] lastKey = new byte[]{'L', 'a', 's', 't'};
	private static byte[] countKey = new byte[]{'C', 'o', 'u', 'n', 't'};
	private static byte[] outlinesValue = new byte[] {'O', 'u', 't', 'l', 'i', 'n', 'e', 's'};
	
	private OutlineList outlines;
	private int objectCount;
	
	public OutlineRootResource(OutlineList outlines, int pageRootResourceNumber) {
		this.outlines = outlines;
		// The count covers both top-level and nested items: 3 top-level items with 4 descendants
		// gives 7.
		this.objectCount = outlines.getDescendantCount() + outlines.size();
		outlines.assignObjectNumbers(new IntRef(pageRootResourceNumber));
	}
	
	@Override
	public void draw(DocumentWriter docWriter) {				
		ContentWriter contentWriter = null;
		if (docWriter instanceof ContentWriter) {
			contentWriter = (ContentWriter) docWriter;		
			if (docWriter.getDocument().getInitialPageMode() == PageMode.SHOW_OUTLINES || 
				docWriter.getDocument().getInitialPageMode() == PageMode.AUTO)  {
				// The marker is set only when the document opens with outlines shown or in AUTO
				// mode.
				contentWriter.setMarker(Integer.MAX_VALUE);
			}
			contentWriter.setTag((byte) 17);
		}					
		docWriter.writeBeginObject();
		docWriter.writeDictionaryOpen();
		docWriter.writeName(text_Type);
		docWriter.writeName(outlinesValue);
		docWriter.writeName(firstKey);
		// At least one outline is expected, because both the first and the last item are looked up
		// by index.
		docWriter.writeReference(outlines.getOutline(0).getObjectNumber());
		docWriter.writeName(lastKey);
		docWriter.writeReference(outlines.getOutline(outlines.size() - 1).getObjectNumber());
		docWriter.writeName(countKey);
		docWriter.writeNumber(objectCount);
		docWriter.writeDictionaryClose();
		docWriter.writeEndObject();
		
		outlines.writeTo(docWriter);		
		
		if (contentWriter != null) {						
			// After the outlines are written, the state of the object-table entry at their start
			// number is lowered by one.
			contentWriter.getObjectTable().getEntry(outlines.getStartNumber()).setState((byte) ((contentWriter).getObjectTable().getEntry(outlines.getStartNumber()).getState() - 1));
			outlines.updateObjectEntries(contentWriter);
			contentWriter.setMarker(2147483645);
		}		
	}
	
	@Override
	public int getRequiredPdfObjects() {
		// Counts one object per outline item plus the root itself, so the 7 items above need 8.
		return objectCount + 1;
	}
}
