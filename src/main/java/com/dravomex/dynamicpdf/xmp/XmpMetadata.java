package com.dravomex.dynamicpdf.xmp;

import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.io.DocumentWriter;

import java.util.ArrayList;

/**
 * This class defines an XMP Metadata Object.
 */
public class XmpMetadata extends Resource{
	
	private ArrayList schemas;
	private DublinCoreSchema dublinCore;
	private BasicSchema basicSchema;
	private XmpPdfSchema pdfSchema;
	
	/**
	 * Draws this object.
	 * @param writer DocumentWriter that receives the XMP packet.
	 */
    @Override
    public void draw(DocumentWriter writer){
    	XmpWriter xw = new XmpWriter(writer);
    	xw.writeHeader();
    	if(this.schemas != null){
    		int idx = 0;
    		if(XmpDataType.guard != 0 || idx < this.schemas.size()){
				do {
	        		XmpSchema xmpSchema = (XmpSchema)schemas.get(idx);
	        		xmpSchema.draw(xw);
	        		idx++;
				} while (idx < this.schemas.size());
    		}
    	}
    	dublinCore.draw(xw);
        basicSchema.draw(xw);
        pdfSchema.draw(xw);
    	xw.writeFooter();
        xw.draw(writer);
    }
    
    private void initSchemas(){
    	this.dublinCore = new DublinCoreSchema();
    	this.basicSchema = new BasicSchema();
    	this.pdfSchema = new XmpPdfSchema();
    }
    
    /**
	 * Initializes new instance of the XmpMetadata class.
	 */
	public XmpMetadata(){
    	initSchemas();
    }

	/**
	 * Adds a schema such as a media management, PDF specific or a custom schema to the XMP Packet.
	 * @param schema Xmp schema.
	 */
	public void addSchema(XmpSchema schema){
		if(schemas == null) {
			schemas = new ArrayList();
		}
		
		schemas.add(schema);
	}
    
	/**
	 * Gets reference to the internal BasicSchema.
	 * @return Basic schema.
	 */
	public BasicSchema getBasicSchema(){
		return basicSchema;
	}
    
	/**
	 * Gets reference to the internal DublinCoreSchema.
	 * @return Dublin core sheme.
	 */
	public DublinCoreSchema getDublinCore(){
		return dublinCore;
	}
   
	/**
	 * Gets the number of PDF objects that will be generated based on this element.
	 * @return Number of required objects.
	 */
	@Override
    public int getRequiredPdfObjects(){
    	return 1;
    }
	
	public ArrayList getSchemas() {
		return this.schemas;
	}
}
