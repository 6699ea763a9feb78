/*
 * Represents a list box as a PDF form field. It takes its flags, tooltip and mapping name from a
 * ListBox element and writes the field dictionary: the /I selected indices, the /V and /DV values
 * and the /Opt options. When the field has no child fields, it also writes the widget entries /P,
 * /Rect, /DA, /MK and /AP. The page bounds, page index and appearance offset are fixed at
 * construction. writeExtra and writeAppearance each build a ListBoxAppearance and keep it in
 * appearanceStream, and writeAppearanceDictionary registers whichever stream was stored last when
 * drawDictionary emits /AP.
 */
package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.DeviceColor;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.FormFieldList;
import com.dravomex.dynamicpdf.forms.ListBoxField;
import com.dravomex.dynamicpdf.io.ContentBuffer;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.ListBoxAppearance;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.merger.ObjectStreamReader;

public class ListBoxFormField extends ListBoxField
{
    /**
     * Created lazily by getOrCreateKidField and reused by later calls; despite its name, it
     * becomes this field's parent.
     */
    private FormField kidField = null;
    private ListBox listBox;
    private float boundsTop;
    private float boundsLeft;
    private float boundsRight;
    private float boundsBottom;
    private int pageIndex;
    /**
     * Offset passed to ListBoxAppearance when drawing. It is 0 when the short constructor is used.
     */
    private float appearanceX = 0;
    private float appearanceY = 0;
    private ListBoxAppearance appearanceStream = null;

    /**
     * Used for the field that getOrCreateKidField creates. Bounds and page index stay 0, so this
     * object is meant to hold child fields rather than act as a widget.
     */
    ListBoxFormField(String name, ListBox listBox)
    {
        super(name, listBox.buildFlags());
        if(listBox.getToolTip() != null)
        {
            super.setAlternateName(listBox.getToolTip());
        }
        if(listBox.getMappingName() != null)
        {
            super.setMappingName(listBox.getMappingName());
        }

        this.listBox = listBox;
    }
    
    ListBoxFormField(String name, ListBox listBox, float appearanceX, 
                         float appearanceY, float boundsBottom, float boundsLeft, 
                         float boundsRight, float boundsTop, int pageIndex)
    {
        super(name, listBox.buildFlags());
        if(listBox.getToolTip() != null)
        {
            super.setAlternateName(listBox.getToolTip());
        }
        if(listBox.getMappingName() != null)
        {
            super.setMappingName(listBox.getMappingName());
        }
        
        this.listBox = listBox;
        this.appearanceX = appearanceX;
        this.appearanceY = appearanceY;
        this.boundsTop = boundsTop;
        this.boundsLeft = boundsLeft;
        this.boundsRight = boundsRight;
        this.boundsBottom = boundsBottom;
        this.pageIndex = pageIndex;
        
    }

    /**
     * Writes a /V or /DV value: an array for several selected items, or a single string for one.
     * Each entry is the item's export value, or its item name when the export value is null. For
     * example, selecting A (export "a") and B (no export) gives ["a" "B"]. The array must be
     * non-empty, because index 0 is read.
     */
    private void writeChoiceValues(ChoiceItem[] choiceItem, DocumentWriter documentWriter)
    {
        boolean boolFlag = FormElement.skipFlag;
        
        // With two or more items the array form is used and the method returns after closing it. A
        // single item falls through to the scalar write below.
        if(choiceItem.length > 1)
        {
            documentWriter.writeArrayOpen();
            
            for(int i=0; (boolFlag && i == 0) || (i < choiceItem.length); i++)
            {
                if(choiceItem[i].getExportValue() == null)
                {
                    documentWriter.writeText(choiceItem[i].getItemName());
                    
                    if(boolFlag)
                    {                        
                        documentWriter.writeText(choiceItem[i].getExportValue());
                    }
                }
                else
                {
                    documentWriter.writeText(choiceItem[i].getExportValue());
                }
            }
            
            documentWriter.writeArrayClose();
            
            if(!boolFlag)
            {                
                return;
            }
        }

        if(choiceItem[0].getExportValue() == null)
        {
            documentWriter.writeText(choiceItem[0].getItemName());
            
            if(!boolFlag)
            {              
                return;
            }
        }
        
        documentWriter.writeText(choiceItem[0].getExportValue());
    }

    /**
     * Writes the /MK appearance-characteristics dictionary. /R is written only for a positive
     * rotation modulo 360: 450 gives 90, while 360 or 0 omits /R. /BC and /BG are written only
     * when the list box has those colours.
     */
    private void writeMarkings(DocumentWriter documentWriter)
    {
        documentWriter.writeName(FormField.text_MK);
        documentWriter.writeDictionaryOpen();

        int rotation = listBox.getRotate() % 360;
        if(rotation > 0)
        {
                // /R
                documentWriter.writeName((byte) 82);
                documentWriter.writeNumber(rotation);
        }

        if(listBox.getBorderColor() != null)
        {
                documentWriter.writeName(FormField.text_BC);
                listBox.getBorderColor().drawArray(documentWriter);
        }
        if(listBox.getBackgroundColor() != null)
        {
                documentWriter.writeName(FormField.text_BG);
                listBox.getBackgroundColor().drawArray(documentWriter);
        }

        documentWriter.writeDictionaryClose();
    }

    /**
     * Writes /DA. A list box without a font is given the form's default font here, which changes
     * the ListBox itself. The font is registered with the form appearance before writeAppearance
     * refers to it.
     */
    private void writeDefaultAppearance(DocumentWriter documentWriter)
    {
        if(listBox.getFont() ==  null)
        {
                listBox.setFont(this.getForm().getDefaultFont());
        }
        this.getForm().getAppearance().addFont(listBox.getFont());
        getForm().writeDefaultAppearance(documentWriter);
        getForm().writeAppearance(documentWriter, listBox.getFont(), listBox.getFontSize(), listBox.getTextColor());
    }

    /**
     * Writes /AP << /N ref >>. The reference comes from adding the stream last stored by
     * writeExtra or writeAppearance to the document resources.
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
     * Returns the string's characters. A one-character string has that character XORed with 112
     * first.
     */
    private static char[] toDecodableChars(String string) {
        char[] c = string.toCharArray();
        if (c.length == 1) c[0] ^= 112;

        return c;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5, cycling through 68, 53, 32,
     * 115 and 112. It returns the interned string.
     */
    private static String decode(char[] c) {
        for (int i = 0, len = c.length; len > i; i++) {
            int j;

            switch (i % 5) {
                case 0: j = 68; break;
                case 1: j = 53; break;
                case 2: j = 32; break;
                case 3: j = 115; break;
                default: j = 112; break;
            }

            c[i] ^= j;
        }

        return new String(c).intern();
    }


    /**
     * Message of the GeneratorException thrown by drawDictionary for a multi-selection.
     */
    private static String DECODED_TEXT_KEY = decode(toDecodableChars(""));

    /**
     * When this field inherits its name from a ListBoxFormField parent, the value is looked up
     * among the parent's choice items and then located among this list box's items. Otherwise both
     * steps use this list box.
     */
    @Override
    public int indexOfValue(String s)
    {
        if(getParent() instanceof ListBoxFormField && inheritsName())
        {
            return this.listBox.getItems().indexOf(((ListBoxFormField)this.getParent()).getListBox().getItems().getChoiceItem(s));
        }

        return this.listBox.getItems().indexOf(this.listBox.getItems().getChoiceItem(s));
    }

    /**
     * On the first call this creates a new field with the same name and list box and adds it to
     * the form field list. It then resets this field and makes it a child of the new field. Later
     * calls return the same object.
     */
    FormField getOrCreateKidField(FormFieldList formFieldList)
    {
        if(this.kidField == null)
        {
            this.kidField = new ListBoxFormField(this.getName(),this.listBox);
            formFieldList.add(this.kidField);
            this.reset();
            this.kidField.getChildFields().add(this);
        }
        return this.kidField;
    }

    /**
     * Builds the appearance stream in a document-level content buffer and keeps it so that
     * drawDictionary can reference it in /AP.
     */
    @Override
    public void writeExtra(DocumentWriter documentWriter)
    {
        this.appearanceStream = new ListBoxAppearance(this,appearanceX,appearanceY, documentWriter, documentWriter.createContentBuffer());
    	this.appearanceStream.drawContents();
        this.appearanceStream.closeStream();
    }
    
    /**
     * Draws the list box directly into the page content instead of as a widget reference. Nothing
     * is drawn when the list box is invisible.
     */
    @Override
    public void writeAppearance(PageWriter pageWriter)
    {
        if(this.listBox.isVisible())
        {
            ContentBuffer contentBuffer = pageWriter.getDocumentWriter().createPageContentBuffer();
            this.appearanceStream = new ListBoxAppearance(this,appearanceX,appearanceY, pageWriter.getDocumentWriter(), contentBuffer);
            this.appearanceStream.drawContents();
            this.appearanceStream.closeStream();

            // The q/Q pair keeps the cm transforms from affecting later page content.
            pageWriter.write_q_();
            // Translates to the box's top edge (y + height) through the page dimensions, because
            // the appearance is positioned from that corner.
            pageWriter.write_cm(1, 0, 0, 1, 
                                  pageWriter.getDimensions().translateX(this.listBox.getX()), 
                                  pageWriter.getDimensions().translateY(this.listBox.getY()+this.listBox.getHeight()));

            int rotation = this.listBox.getRotate() % 360;
            // At 90 or 270 degrees the rotated box has width and height swapped, so the origin is
            // shifted down by width − height. For example, width 100 and height 20 shift the
            // origin by −80.
            if(rotation > 0 && (rotation == 90 || rotation == 270))
            {
                pageWriter.write_cm(1, 0, 0, 1, 0,
                                      -(this.listBox.getWidth() - this.listBox.getHeight()));
            }

            pageWriter.write_Do(appearanceStream);
            pageWriter.write_Q();
        }        	
    }
    
    /**
     * Swaps in a new list box, copies its tooltip if it has one, and recomputes the field flags
     * from it.
     */
    void setListBox(ListBox value)
    {
        this.listBox = value;
        if(this.listBox.getToolTip() != null)
        {
            super.setAlternateName(this.listBox.getToolTip());
        }
        super.setFlag(listBox.buildFlags());
    }

    /**
     * Writes the common entries through the superclass, then the choice entries, then the widget
     * annotation entries when this field has no children.
     */
    @Override
    protected void drawDictionary(DocumentWriter documentWriter)
    {
        boolean boolFlag = FormElement.skipFlag;
        
        super.drawDictionary(documentWriter);

        // Value and option entries are skipped when the value is inherited or the list is empty.
        // This also protects the last-item fallback below from indexing −1.
        if(!this.inheritsValue() && this.listBox.getItems().size() > 0)
        {
            ChoiceItem[] choiceItem = this.listBox.getItems().getSelectedItems();
            boolean multipleSelected = (choiceItem != null) && (choiceItem.length > 1);
            if(multipleSelected)
            {
                // A multi-selection requires the built flags to equal exactly 2097152 (only bit 21
                // set). Any other combination throws.
                if(this.listBox.buildFlags().getValue() != 2097152)
                {
                    throw new GeneratorException(DECODED_TEXT_KEY);
                }
                // /I
                documentWriter.writeName((byte) 73);
                documentWriter.writeArrayOpen();
                
                for(int index= 0; (boolFlag && index == 0) || (index < choiceItem.length); index++)
                {                    
                    // Items not found in the list return a negative index and are left out of /I.
                    int indexValue = this.listBox.getItems().indexOf(choiceItem[index]);
                    if (indexValue >= 0)
                    {
                        documentWriter.writeNumber(indexValue);
                    }
                }
                
                documentWriter.writeArrayClose();
                documentWriter.writeName(FormField.text_V);
                this.writeChoiceValues(choiceItem, documentWriter);
                documentWriter.writeName(FormField.text_DV);
                this.writeChoiceValues(choiceItem, documentWriter);
            }

            if(!multipleSelected || boolFlag)
            {
                // /I
                documentWriter.writeName((byte) 73);
                documentWriter.writeArrayOpen();

                // With nothing selected, the last item is treated as selected. For example, with
                // three items and no selection this writes /I [2], and /V and /DV take item 2's
                // value.
                if(choiceItem == null || choiceItem.length == 0)
                {
                    choiceItem = new ChoiceItem[]{this.listBox.getItems().getChoiceItem(this.listBox.getItems().size()-1)};
                }
                documentWriter.writeNumber(this.listBox.getItems().indexOf(choiceItem[0]));
                documentWriter.writeArrayClose();
                documentWriter.writeName(FormField.text_V);

                if(choiceItem[0].getExportValue() == null)
                {
                    documentWriter.writeText(choiceItem[0].getItemName());
                    
                    if(boolFlag)
                    {                  
                        documentWriter.writeText(choiceItem[0].getExportValue());
                    }
                }
                else
                {
                    documentWriter.writeText(choiceItem[0].getExportValue());
                }
                documentWriter.writeName(FormField.text_DV);
                if(choiceItem[0].getExportValue() == null)
                {
                    documentWriter.writeText(choiceItem[0].getItemName());
                    
                    if(boolFlag)
                    {                    
                        documentWriter.writeText(choiceItem[0].getExportValue());
                    }
                }
                else
                {
                    documentWriter.writeText(choiceItem[0].getExportValue());
                }
            }

            // /Opt lists every item: a plain name string when there is no export value, otherwise
            // an [export name] pair.
            documentWriter.writeName(com.dravomex.dynamicpdf.forms.ChoiceField.text_Opt);
            documentWriter.writeArrayOpen();

            for(int i=0; (boolFlag && i == 0) || (i < this.listBox.getItems().size()); i++)
            {
                if(this.listBox.getItems().getChoiceItem(i).getExportValue() == null)
                {
                    documentWriter.writeText(this.listBox.getItems().getChoiceItem(i).getItemName());
                    
                    if(!boolFlag)
                    {
                        continue;
                    }
                }
                
                documentWriter.writeArrayOpen();
                documentWriter.writeText(this.listBox.getItems().getChoiceItem(i).getExportValue());
                documentWriter.writeText(this.listBox.getItems().getChoiceItem(i).getItemName());
                documentWriter.writeArrayClose();
            }

            documentWriter.writeArrayClose();
        }

        if(!this.hasChildFields())
        {
            documentWriter.writeName(Resource.text_Type);
            documentWriter.writeName(FormField.text_Annot);
            documentWriter.writeName(Resource.text_SubType);
            documentWriter.writeName(FormField.text_Widget);
            // /F is written only when the computed visibility flags are not NONE.
            if(this.listBox.computeVisibility() != AnnotationFlags.NONE)
            {
                documentWriter.writeName(FormField.text_F);
                documentWriter.writeNumber(this.listBox.computeVisibility().getValue());
            }
            documentWriter.writeName(FormField.text_P);
            documentWriter.writeReferenceShallow(documentWriter.getPageObject(this.pageIndex));
            // /Rect is written as left, bottom, right, top, as taken from the constructor bounds.
            documentWriter.writeName(FormField.text_Rect);
            documentWriter.writeArrayOpen();
            documentWriter.writeNumber(this.boundsLeft);
            documentWriter.writeNumber(this.boundsBottom);
            documentWriter.writeNumber(this.boundsRight);
            documentWriter.writeNumber(this.boundsTop);
            documentWriter.writeArrayClose();

            if(this.listBox.getBorderStyle() != null)
            {
                this.listBox.getBorderStyle().draw(documentWriter);
            }

            this.writeDefaultAppearance(documentWriter);
            this.writeMarkings(documentWriter);

            // /AP is left out when the form asks viewers to regenerate appearances.
            if(!this.getForm().needsAppearances())
            {
                this.writeAppearanceDictionary(documentWriter);
            }
        }

        // A structure parent is written only for tagged documents and for fields with an assigned
        // index other than −1.
        if(documentWriter.getDocument().getTag() != null && this.getIndex() != -1)
        {
            this.getStructureElement().writeStructParent(documentWriter, this.getIndex());
        }
    }

    @Override
    public RgbColor getBackgroundColor()
    {
        return this.listBox.getBackgroundColor();
    }

    @Override
    public DeviceColor getBorderColor()
    {
        return this.listBox.getBorderColor();
    }

    @Override
    public BorderStyle getBorderStyle()
    {
        return this.listBox.getBorderStyle();
    }

    /**
     * The default value is the same as the current value, derived from the present selection.
     */
    @Override
    public String getDefault()
    {
        return this.getValue();
    }

    @Override
    public Font getFont()
    {
        return this.listBox.getFont();
    }

    @Override
    public float getFontSize()
    {
        return this.listBox.getFontSize();
    }

    public ListBox getListBox()
    {
        return this.listBox;
    }

    @Override
    public int getRotate()
    {
        return this.listBox.getRotate();
    }

    @Override
    public DeviceColor getTextColor()
    {
        return this.listBox.getTextColor();
    }

    /**
     * Builds the value from item names, not export values, of the selected items. With no
     * selection it uses the last item's name, which matches the fallback in drawDictionary.
     */
    @Override
    public String getValue()
    {
        ChoiceItem[] selectedItems = this.listBox.getItems().getSelectedItems();
        boolean boolFlag = FormElement.skipFlag;

        String result = "";
        if(selectedItems == null || selectedItems.length <= 0)
        {
            selectedItems = new ChoiceItem[]{this.listBox.getItems().getChoiceItem(this.listBox.getItems().size()-1)};
            result = selectedItems[0].getItemName();
        }
        else
        {
            for(int i=0; (boolFlag && i == 0) || (i<selectedItems.length); i++)
            {
                if(!result.equals(""))
                {
                    result = result + "";
                }

                result = result + selectedItems[i].getItemName();
            }
        }
        return result;
    }

    /**
     * Returns every item name in list order. A field that inherits its name from a
     * ListBoxFormField parent reads the parent's items instead of its own.
     */
    @Override
    public String[] getValues()
    {
        int index = 0;
        boolean boolFlag = FormElement.skipFlag;
        String[] response;

        if(getParent() instanceof ListBoxFormField && this.inheritsName())
        {
            ListBoxFormField tempField = (ListBoxFormField) getParent();
            response = new String[tempField.getListBox().getItems().size()];
            while((boolFlag && index == 0) || (index < tempField.getListBox().getItems().size()))
            {
                response[index] = tempField.getListBox().getItems().getChoiceItem(index).getItemName();
                index++;
            }
        }
        else
        {
            response = new String[this.listBox.getItems().size()];
            while((boolFlag && index == 0) || (index<this.listBox.getItems().size()))
            {
                response[index] = this.listBox.getItems().getChoiceItem(index).getItemName();
                index++;
            }
        }

        return response;
    }

    @Override
    public int getSelectedIndex()
    {
        return this.listBox.getItems().size();
    }

    @Override
    public void setValues(String[] strings) {
    }
}
