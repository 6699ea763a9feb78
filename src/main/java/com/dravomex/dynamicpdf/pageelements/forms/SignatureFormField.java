/*
 * Represents a signature as a PDF form field. At construction it finds the document's
 * DigitalSignatureData whose key equals the signature's name. When form flattening is unset or set
 * to RETAIN, it registers a SignatureReference resource, whose index drawDictionary later writes
 * as /V. writeExtra builds the SignatureWriter appearance stream that /AP refers to.
 * writeAppearance, used when flattening is FLATTEN, draws a separate stream straight into page
 * content. drawDictionary adds the widget annotation entries for a field without children.
 */
package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.DigitalSignatureData;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.SignatureField;
import com.dravomex.dynamicpdf.io.ContentBuffer;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.io.SignatureReference;
import com.dravomex.dynamicpdf.io.SignatureWriter;
import com.dravomex.dynamicpdf.merger.SignatureFieldFlatteningOptions;

import java.util.Enumeration;
import java.util.Hashtable;

public class SignatureFormField extends SignatureField
{
    // "AC"
    private static byte[] text_AC = {65, 67};
    // "RC"
    private static byte[] text_RC = {82, 67};
    private Signature signature;
    private DigitalSignatureData digitalSignatureData;
    private float appearanceX = 0;
    private float appearanceY = 0;
    private float boundsTop;
    private float boundsLeft;
    private float boundsRight;
    private float boundsBottom;
    private int pageIndex;
    /**
     * Resource index of the SignatureReference. It stays 0 when the constructor registers nothing.
     */
    private int signatureResourceIndex;
    /**
     * Set only by writeExtra. drawDictionary writes /AP under the same signature-name check, so it
     * reads this stream only when a matching signature exists.
     */
    SignatureWriter appearanceStream = null;
    
    public SignatureFormField(String name, Signature signature, float appearanceX, float appearanceY, 
                       float boundsBottom, float boundsLeft, float boundsRight, 
                       float boundsTop, int pageIndex, DocumentWriter documentWriter)
    {
        super(name, signature.getFieldFlags());
        if(signature.getToolTip() != null)
        {
            super.setAlternateName(signature.getToolTip());
        }
        if(signature.getMappingName() != null)
        {
            super.setMappingName(signature.getMappingName());
        }
        
        this.signature = signature;
        this.appearanceX = appearanceX;
        this.appearanceY = appearanceY;
        this.boundsTop = boundsTop;
        this.boundsLeft = boundsLeft;
        this.boundsRight = boundsRight;
        this.boundsBottom = boundsBottom;
        this.pageIndex = pageIndex;
                
        // Everything below applies only when the document holds a signature keyed by this
        // signature's name.
        if(documentWriter.getDocument().getSignatures() != null && 
           documentWriter.getDocument().getSignatures().containsKey(this.signature.getName()))
        {
            this.digitalSignatureData = 
                findDigitalSignature(new Integer(0), documentWriter.getDocument().getSignatures());
            if(documentWriter.getDocument().getFormFlattening() == null || 
               documentWriter.getDocument().getFormFlattening().getDigitalSignatures() == 
               SignatureFieldFlatteningOptions.RETAIN)
            {
            // The reason and location come from the Signature element. The resource is registered
            // only when signatures are retained, not flattened.
            signatureResourceIndex = 
                documentWriter.getResources().add(new SignatureReference(this.digitalSignatureData, 
                                                                       signature.getReason(),
                                                                       signature.getLocation(), 0));
            }
        }
    }

    /**
     * Walks the table's keys and returns the value for the first key equal to the signature's
     * name, or null when no key matches. The index argument is counted up per key but does not
     * affect the result.
     */
    private DigitalSignatureData findDigitalSignature(Integer digitIndex,
                                                          Hashtable hashTable)
    {
        Enumeration hashEnum;
        Integer index = digitIndex;
        
        Hashtable temp = hashTable;
        Object key;
        
        hashEnum = temp.keys();

        if (FormElement.skipFlag || hashEnum.hasMoreElements())
        {
            do
            {
                key = hashEnum.nextElement();
                if (key.equals(this.signature.getName()))
                    return (DigitalSignatureData)temp.get(key);
                index = new Integer(index.intValue() + 1);
            }
            while (hashEnum.hasMoreElements());
        }
        return null;
    }

    /**
     * The font size in /DA is always 12, whatever the signature's settings.
     */
    private void writeDefaultAppearance(DocumentWriter documentWriter)
    {
        this.getForm().getAppearance().addFont(this.signature.getFont());
        this.getForm().writeDefaultAppearance(documentWriter);
        this.getForm().writeAppearance(documentWriter, signature.getFont(), 12, signature.getTextColor());
    }

    /**
     * Writes /AP << /N ref >> by adding the stream from writeExtra to the document resources.
     */
    private void writeAppearanceDictionary(DocumentWriter documentWriter)
    {
        documentWriter.writeName(FormField.text_AP);
        documentWriter.writeDictionaryOpen();
        // /N
        documentWriter.writeName((byte) 78);
        documentWriter.writeReference(documentWriter.getResources().add(this.appearanceStream));
        documentWriter.writeDictionaryClose();
    }

    /**
     * Builds the appearance from the found signature's contents at the stored offset. Without a
     * matching signature the stream is not created.
     */
    @Override
    public void writeExtra(DocumentWriter documentWriter)
    {
        if(documentWriter.getDocument().getSignatures() != null && 
           documentWriter.getDocument().getSignatures().
           containsKey(this.getSignature().getName()))
        {
            this.appearanceStream = new SignatureWriter(this, appearanceX, appearanceY, 
                                  this.digitalSignatureData.getContents(), documentWriter, 
                                  documentWriter.createContentBuffer());
            this.appearanceStream.drawContents();
            this.appearanceStream.closeStream();
        }
    }

    /**
     * Used only when the field is visible and signatures are flattened. It draws a new
     * SignatureWriter into the page content and does not use the appearanceStream field.
     */
    @Override
    public void writeAppearance(PageWriter pageWriter)
    {
        if(this.signature.isVisible() &&
           pageWriter.getDocument().getFormFlattening().getDigitalSignatures() == 
           SignatureFieldFlatteningOptions.FLATTEN)
        {
            if(pageWriter.getDocument().getSignatures() != null && 
               pageWriter.getDocument().getSignatures().
               containsKey(this.signature.getName()))
            {
                ContentBuffer contentBuffer = pageWriter.getDocumentWriter().createPageContentBuffer();
                
                SignatureWriter signatureWriter = 
                    new SignatureWriter(this, appearanceX, appearanceY, 
                                          this.digitalSignatureData.getContents(), 
                                          pageWriter.getDocumentWriter(), 
                                          contentBuffer);
                signatureWriter.drawContents();
                signatureWriter.closeStream();
                pageWriter.write_q_();
                // Translates to the field's top edge (y + height). At 90 or 270 degrees the origin
                // is shifted down by width − height; for example, width 150 and height 50 give
                // −100.
                pageWriter.write_cm(1, 0, 0, 1, 
                                      pageWriter.getDimensions().translateX(this.signature.getX()), 
                                      pageWriter.getDimensions().translateY(this.signature.getY()+this.signature.getHeight()));
                int rotation = this.signature.getRotate() % 360;
                if(rotation > 0 && (rotation == 90 || rotation == 270))
                {
                    pageWriter.write_cm(1, 0, 0, 1, 0,
                                          -(this.signature.getWidth() - this.signature.getHeight()));
                }

                pageWriter.write_Do(signatureWriter);
                pageWriter.write_Q();
            }
        }
    }

    /**
     * Writes the superclass entries first, then the widget entries only when this field has no
     * children.
     */
    @Override
    protected void drawDictionary(DocumentWriter documentWriter)
    {
        super.drawDictionary(documentWriter);

        if(!this.hasChildFields())
        {
            documentWriter.writeName(Resource.text_Type);
            documentWriter.writeName(FormField.text_Annot);
            documentWriter.writeName(Resource.text_SubType);
            documentWriter.writeName(FormField.text_Widget);

            if(this.signature.computeVisibility() != AnnotationFlags.NONE)
            {
                // /F
                documentWriter.writeName((byte) 70);
                documentWriter.writeNumber(this.signature.computeVisibility().getValue());
            }

            // /P
            documentWriter.writeName((byte) 80);
            documentWriter.writeReferenceShallow(documentWriter.getPageObject(this.pageIndex));
            documentWriter.writeName(FormField.text_Rect);

            documentWriter.writeArrayOpen();
            documentWriter.writeNumber(this.boundsLeft);
            documentWriter.writeNumber(this.boundsBottom);
            documentWriter.writeNumber(this.boundsRight);
            documentWriter.writeNumber(this.boundsTop);
            documentWriter.writeArrayClose();

            // /V points at the SignatureReference index from the constructor. /DA and /AP are
            // added only when the signature is visible, and /AP only when the form does not ask
            // viewers to regenerate appearances.
            if(documentWriter.getDocument().getSignatures() != null && 
               documentWriter.getDocument().getSignatures().containsKey(this.signature.getName()))
            {
                // /V
                documentWriter.writeName((byte) 86);
                documentWriter.writeReference(signatureResourceIndex);
                
                if(this.signature.isVisible())
                {
                    this.writeDefaultAppearance(documentWriter);
                    if(!this.getForm().needsAppearances())
                    {
                        this.writeAppearanceDictionary(documentWriter);
                    }
                }
            }

            // Unlike the list box, the structure parent is written only for a visible signature,
            // in addition to the tagged-document and index checks.
            if(documentWriter.getDocument().getTag() != null && this.getIndex() != -1 &&
               this.signature.isVisible())
            {
                this.getStructureElement().writeStructParent(documentWriter, this.getIndex());
            }
        }
    }

    @Override
    public int getRotate()
    {
        return this.signature.getRotate();
    }

    public Signature getSignature()
    {
        return this.signature;
    }

    /**
     * Returns the index stored by the constructor, or 0 when no SignatureReference was registered.
     */
    public int getSignatureResourceIndex()
    {
        return this.signatureResourceIndex;
    }
}
