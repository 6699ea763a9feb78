package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.GeneratorException;

/**
 * Provides the base for all derived classes representing a choice field in an interactive form.
 */
public abstract class ChoiceField extends FormElement {
	private Font font = null;
	private float fontSize = 0;
	private boolean noExport = false;
	private com.dravomex.dynamicpdf.pageelements.forms.ChoiceItemList items;
	private ChoiceItem defaultChoice = null;
	

	/**
	 * Protected constructor.
	 * @param name The name of the choice field.
	 * @param x The x-position of the form field as measured from the left margin.
	 * @param y The y-position of the form field as measured from the top margin.
	 * @param width The width of the form field.
	 * @param height The height of the form field.
	 */
	protected ChoiceField(String name, float x, float y, float width, float height){
		super(name, x, y, width, height);	
		items = new com.dravomex.dynamicpdf.pageelements.forms.ChoiceItemList();
	}
	
	/**
	 * Adds a choice to the choice field.
	 * @param item The choice to add.
	 */
	public void addItem(String item) {
		items.add(item);
	}
	
	/**
	 * Gets the name of the default choice.
	 * @return The name of the default choice.
	 */
	public String getDefaultChoice() {
		return (defaultChoice != null ? defaultChoice.getItemName() : null);
	}
	
	/**
	 * The value to export when the form is submitted, if the user 
	 * does not specify a choice.
	 * @return The value to export when the form is submitted, if the user 
	 * does not specify a choice.
	 */
	public String getExportValue() {
		return null;
	}
	
	/**
	 * Gets the font property of the choice field.
	 * @return The font property of the choice field.
	 */
	public Font getFont() {
		return font;
	}
	
	/**
	 * Gets the font size property of the choice field.
	 * @return The font size property of the choice field.
	 */
	public float getFontSize() {
		return fontSize;
	}
	
	/*
	 * Gets the index of the specified choice item.
	 */
	public int getIndexOf(String choiceName) {
		ChoiceItem choiceItem = items.getChoiceItem(choiceName);
		if (choiceItem != null) {
			return items.indexOf(choiceItem);
		}
		return -1;
	}
	
	/**
	 * Gets the name of the choice at the specified index.
	 * @param index The index of the choice whose name to get.
	 * @return The name of the choice.
	 */
	public String getItem(int index) {
		return items.getChoiceItem(index).getItemName();
	}
	
	/**
	 * Gets the ChoiceItemList that represents the list of choice items in the choice field.
	 * @return The ChoiceItemList that represents the list of choice items in the choice field.
	 */
	public ChoiceItemList getItems() {
		return items;
	}
	
	/**
	 * Gets the value of the NoExport property.
	 * @return The value of the NoExport property.
	 */
	public boolean isNoExport() {
		return noExport;
	}
	
	/**
	 * Removes the choice at the specified index.
	 * @param index The index of the choice to remove.
	 */
	public void remove(int index) {
		items.remove(index);
	}
	
	/**
	 * Sets the default choice.
	 * @param choiceName The default choice.
	 */
	public void setDefaultChoice(String choiceName) {
		ChoiceItem choiceItem = items.getChoiceItem(choiceName);
		if (choiceItem == null) {
			throw new GeneratorException(strings[0]);			
		}
		defaultChoice = choiceItem;	
		defaultChoice.setSelected(true);
	}	
	
	/**
	 * Sets the export value of the choice item with the given name.
	 * @param exportValue The name of the choice item, also used as its export value.
	 */
	public void setExportValue(String exportValue) {
		ChoiceItem choiceItem = items.getChoiceItem(exportValue);
		if (choiceItem == null) {
			throw new GeneratorException(strings[1]);
		}
		choiceItem.setExportValue(exportValue);
	}	
	
	/**
	 * Sets the font for the choice field.
	 * @param font The font for the choice field.
	 */
	public void setFont(Font font) {
		this.font = font;
	}
	
	/**
	 * Sets the font size of the choice field.
	 * @param fontSize The font size of the choice field.
	 */
	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}
	
	/**
	 * Sets the value of the NoExport property.
	 * @param noExport The value of the NoExport property.
	 */
	public void setNoExport(boolean noExport) {
		this.noExport = noExport;
	}
	
	private static String[] strings = { 
        decode(decodeChars("")), 
        decode(decodeChars(""))
    };
	
	private static String decode(char data[])
    {
        int len = data.length;
        for(int i = 0; len > i; i++)
        {
            char value = data[i];
            switch(i % 5)
            {
		        case 0:
		            value ^= 0x16;
		            break;
		        case 1:
		            value ^= 0x69;
		            break;
		        case 2:
		            value ^= 1;
		            break;
		        case 3:
		            value ^= 3;
		            break;
		        default:
		            value ^= 0x20;
		            break;
            }
            data[i] = value;
        }
        
        return (new String(data)).intern();
    }

    private static char[] decodeChars(String str)
    {
        char data[] = str.toCharArray();
        if(data.length == 1)
            data[0] ^= ' ';
        return data;
    }
}
