package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.FormFieldFlags;
import com.dravomex.dynamicpdf.forms.FormFieldList;
import com.dravomex.dynamicpdf.io.PageWriter;

public class CheckBox extends FormElement
{
	private float fontSize;

	private boolean noExport;

	private boolean defaultChecked;

	private String exportValue;

	private Symbol symbol;

	private FormFieldFlags flags;

	
	public CheckBox(String name, float x, float y, float width, float height)
	{
		super(name, x, y, width, height);
		fontSize = 0.0F;
		noExport = false;
		defaultChecked = false;
		exportValue = strings[0];
		symbol = Symbol.CHECK;
		flags = FormFieldFlags.NONE;
	}

	private CheckBoxWidget buildField(String fieldName, PageWriter writer)
	{
		float y1 = writer.getDimensions().getPdfY(getY());
		float x1 = writer.getDimensions().getPdfX(getX());
		float x2;
		float y2;
		float width;
		float height;
		rotation:
		{
			if(getRotate() % 360 == 90 || getRotate() % 360 == 270)
			{
				x2 = writer.getDimensions().convertX(getX() + getHeight());
				y2 = writer.getDimensions().convertY(getY() + getWidth());
				width = getWidth() * writer.getDimensions().getScaleY();
				height = getHeight() * writer.getDimensions().getScaleX();
				if(!skipFlag)
					break rotation;
			}
			x2 = writer.getDimensions().convertX(getX() + getWidth());
			y2 = writer.getDimensions().convertY(getY() + getHeight());
			width = getWidth() * writer.getDimensions().getScaleX();
			height = getHeight() * writer.getDimensions().getScaleY();
		}
		return new CheckBoxWidget(fieldName, this, width, height, y1, x1, x2, y2, writer.getPageNumber());
	}

	
	@Override
	public void prepare(PageWriter writer)
	{
		label0:
		{
			String names[] = getName().split(strings[2]);
			String fieldName = names[names.length - 1];
			FormFieldList formFields = writer.getDocument().getFieldList(names, names.length - 1);
			CheckBoxWidget newAnnot = buildField(fieldName, writer);
			FormField formField = formFields.getFormField(fieldName);
			if(formField != null)
			{
				if(formField instanceof CheckBoxWidget)
				{
					if(!formField.hasChildFields())
					{
						formFields.remove(formField);
						CheckBoxWidget base = (CheckBoxWidget)formField;
						CheckBoxWidget annot = (CheckBoxWidget)base.createParent(formFields);
						annot.applyFlags(flags);
						annot.applyToolTip(getToolTip());
						if(defaultChecked)
							annot.applyDefaultChecked(this);
						newAnnot.setName("");
						newAnnot.writeAppearance(writer);
						if(!skipFlag)
							break label0;
					}
					CheckBoxWidget annot = (CheckBoxWidget)formField;
					annot.applyFlags(flags);
					annot.applyToolTip(getToolTip());
					if(defaultChecked)
						annot.applyDefaultChecked(this);
					newAnnot.setName("");
					newAnnot.writeAppearance(writer);
					if(!skipFlag)
						break label0;
				}
				throw new GeneratorException(strings[1]);
			}
			newAnnot.writeAppearance(writer);
		}
	}

	
	FormFieldFlags computeFlags()
	{
		if(flags == FormFieldFlags.NONE)
		{
			int radioFlags = 0;
			if(noExport)
				radioFlags |= 4;
			if(isReadOnly())
				radioFlags |= 1;
			flags = new FormFieldFlags(radioFlags);
		}
		return flags;
	}

	
	public void draw(PageWriter writer)
	{
		boolean flag = skipFlag;
		String names[] = getName().split(strings[2]);
		String fieldName = names[names.length - 1];
		FormFieldList formFields = writer.getDocument().getFieldList(names, names.length - 1);
		CheckBoxWidget newAnnot = buildField(fieldName, writer);
		FormField formField = formFields.getFormField(fieldName);
		if(formField != null)
		{
			if(formField instanceof CheckBoxWidget)
			{
				if(!formField.hasChildFields())
				{
					formFields.remove(formField);
					CheckBoxWidget base = (CheckBoxWidget)formField;
					CheckBoxWidget annot = (CheckBoxWidget)base.createParent(formFields);
					annot.applyFlags(computeFlags());
					annot.applyToolTip(getToolTip());
					if(defaultChecked)
						annot.applyDefaultChecked(this);
					newAnnot.setName("");
					annot.getChildFields().add(newAnnot);
					if(!flag)
					{
						writer.getAnnotations().add(newAnnot);
						drawTagged(writer, newAnnot);
						newAnnot.setStructureElement((StructureElement)getTag());
						return;
					}
				}
				CheckBoxWidget annot = (CheckBoxWidget)formField;
				annot.applyFlags(computeFlags());
				annot.applyToolTip(getToolTip());
				if(defaultChecked)
					annot.applyDefaultChecked(this);
				newAnnot.setName("");
				annot.getChildFields().add(newAnnot);
				if(!flag)
				{
					writer.getAnnotations().add(newAnnot);
					drawTagged(writer, newAnnot);
					newAnnot.setStructureElement((StructureElement)getTag());
					return;
				}
			}
			throw new GeneratorException(strings[1]);
		}
		formFields.add(newAnnot);
		writer.getAnnotations().add(newAnnot);
		drawTagged(writer, newAnnot);
		newAnnot.setStructureElement((StructureElement)getTag());
	}

	/**
	 * Gets the value to export if the check box is selected.
	 * @return The value to export if the check box is selected.
	 */
	public String getExportValue()
	{
		return exportValue;
	}

	/**
	 * Gets the font property of the field.
	 * @return The font property of the field.
	 */
	public Font getFont()
	{
		return Font.getZapfDingbats();
	}

	/**
	 * Gets the font size property of the field.
	 * @return The font size property of the field.
	 */
	public float getFontSize()
	{
		return fontSize;
	}

	/**
	 * Gets symbol displayed for the check box.
	 * @return Symbol displayed for the check box.
	 */
	public Symbol getSymbol()
	{
		return symbol;
	}

	/**
	 * Gets the value of the DefaultChecked property.
	 * @return The value of the DefaultChecked property.
	 */
	public boolean isDefaultChecked()
	{
		return defaultChecked;
	}

	/**
	 * Gets the value of the NoExport property.
	 * @return The value of the NoExport property.
	 */
	public boolean isNoExport()
	{
		return noExport;
	}

	/**
	 * Sets the default value of the check box.
	 * @param defaultChecked The default value of the check box.
	 */
	public void setDefaultChecked(boolean defaultChecked)
	{
		this.defaultChecked = defaultChecked;
	}

	/**
	 * Sets the value to export if the check box is selected.
	 * @param exportValue The value to export if the check box is selected.
	 */
	public void setExportValue(String exportValue)
	{
		this.exportValue = exportValue;
	}

	/**
	 * Sets the font size for the field.
	 * @param fontSize The font size for the field.
	 */
	public void setFontSize(float fontSize)
	{
		if(fontSize >= 0.0F)
			this.fontSize = fontSize;
	}

	/**
	 * Sets the value of the NoExport property.
	 * @param noExport 	The value of the NoExport property.
	 */
	public void setNoExport(boolean noExport)
	{
		this.noExport = noExport;
	}

	/**
	 * Sets the symbol displayed for the check box.
	 * @param symbol The symbol displayed for the check box.
	 */
	public void setSymbol(Symbol symbol)
	{
		this.symbol = symbol;
	}

    //decoder methods
    private static String[] strings = {
        decode(decodeChars("")), 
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
                value ^= 0x43;
                break;
            case 1:
                value ^= 0x2b;
                break;
            case 2:
                value ^= 0x71;
                break;
            case 3:
                value ^= 0x5e;
                break;
            default:
                value ^= 0x6d;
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
            data[0] ^= 'm';
        return data;
    }
}
