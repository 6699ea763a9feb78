package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.Action;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.FormFieldFlags;
import com.dravomex.dynamicpdf.forms.FormFieldList;
import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * Represents a button that can cause the document to perform some action when 
 * clicked while the document is displayed in a PDF viewer application.
 */
public class Button extends FormElement {	
	
	private Font font = Font.getHelveticaBold();
	private float fontSize = 0;
	private String label = null;
	private Action action = null;
	private FormFieldFlags flags = FormFieldFlags.NONE;
	private Behavior behavior = Behavior.INVERT;

	/**
	 * Constructs a Button object.
	 * @param name The name for the button.
	 * @param x The x-position of the button as measured from the left margin.
	 * @param y The y-position of the button as measured from the top margin.
	 * @param width The width of the button.
	 * @param height The height of the button.
	 */
	public Button(String name, float x, float y, float width, float height){
		super(name, x, y, width, height);
		super.setBackgroundColor(RgbColor.getLightGrey());
	}
	
	private ButtonWidget buildAnnotation(String fieldName, PageWriter writer) {
		float x1 = writer.getDimensions().convertX( getX());
		float y1 = writer.getDimensions().convertY( getY());
		float x2;
		float y2;
		float width;
		float height;
		rotation:
		{
			if (getRotate() % 360 == 90 || getRotate() % 360 == 270) {
				x2 = writer.getDimensions().convertX( getX() + getHeight());
				y2 = writer.getDimensions().convertY( getY() + getWidth());
				width = getWidth() * writer.getDimensions().getScaleY();
				height = getHeight() * writer.getDimensions().getScaleX();
				if (!skipFlag)
					break rotation;
			}
			x2 = writer.getDimensions().convertX( getX() + getWidth());
			y2 = writer.getDimensions().convertY( getY() + getHeight());
			width = getWidth() * writer.getDimensions().getScaleX();
			height = getHeight() * writer.getDimensions().getScaleY();
		}
		return new ButtonWidget(fieldName, this, width, height, y1, x1, x2, y2, writer.getPageNumber());
	}
	@Override
	public void prepare(PageWriter writer) {
        label1:
        {
            String names[] = getName().split(strings[0]);
            String fieldName = names[names.length - 1];
            FormFieldList formFields = writer.getDocument().getFieldList(names, names.length - 1);
            ButtonWidget newAnnot = buildAnnotation(fieldName, writer);
            FormField formField = formFields.getFormField(fieldName);
            if(formField != null)
            {
                if(formField instanceof ButtonWidget)
                {
                    if(!formField.hasChildFields())
                    {
                        formFields.remove(formField);
                        ButtonWidget base = (ButtonWidget)formField;
                        ButtonWidget annot = (ButtonWidget)base.createParent(formFields);
                        annot.applyFlags(flags);
                        annot.applyToolTip(getToolTip());
                        newAnnot.setName("");
                        newAnnot.writeAppearance(writer);
                        if(!skipFlag)
                            break label1;
                    }
                    ButtonWidget annot = (ButtonWidget)formField;
                    annot.applyFlags(flags);
                    annot.applyToolTip(getToolTip());
                    newAnnot.setName("");
                    newAnnot.writeAppearance(writer);
                    if(!skipFlag)
                        break label1;
                }
                throw new GeneratorException(strings[1]);
            }
            newAnnot.writeAppearance(writer);
        }
    }
	
	FormFieldFlags computeFlags() {
		if (flags == FormFieldFlags.NONE) {
			int radioFlags = 0;
			if (isReadOnly()) {
				radioFlags |= 1;
			}
			radioFlags |= 65536;
			flags = new FormFieldFlags(radioFlags);
		}
		return flags;
	}
	
	public void draw(PageWriter writer) {
		boolean flag = skipFlag;
		String names[] = getName().split(strings[0]);
		String fieldName = names[names.length - 1];
		FormFieldList formFields = writer.getDocument().getFieldList(names, names.length - 1);
		ButtonWidget newAnnot = buildAnnotation(fieldName, writer);
		FormField formField = formFields.getFormField(fieldName);
		if(formField != null)
		{
			if(formField instanceof ButtonWidget)
			{
				if(!formField.hasChildFields())
				{
					formFields.remove(formField);
					ButtonWidget base = (ButtonWidget)formField;
					ButtonWidget annot = (ButtonWidget)base.createParent(formFields);
					annot.applyFlags(computeFlags());
					annot.applyToolTip(getToolTip());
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
				ButtonWidget annot = (ButtonWidget)formField;
				annot.applyFlags(computeFlags());
				annot.applyToolTip(getToolTip());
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
	 * Gets the action property of the button.
	 * @return The action property of the button.
	 */
	public Action getAction() {
		return action;
	}

	/**
	 * Gets the behavior property of the button.
	 * @return The behavior property of the button.
	 */
	public Behavior getBehavior() {
		return behavior;
	}

	/**
	 * Gets the font property of the button.
	 * @return The font property of the button.
	 */
	public Font getFont() {
		return font;
	}

	/**
	 * Gets the font size property of the button.
	 * @return The font size property of the button.
	 */
	public float getFontSize() {
		return fontSize;
	}

	/**
	 * Gets the label of the button.
	 * @return The label of the button.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Sets the action for the button.
	 * @param action The action to perform when the button is clicked.
	 */
	public void setAction(Action action) {
		this.action = action;
	}

	/**
	 * Sets the behavior property of the button.
	 * @param behavior The behavior property of the button.
	 */
	public void setBehavior(Behavior behavior) {
		this.behavior = behavior;
	}

	/**
	 * Sets the font for the button.
	 * @param font Set the font for the button.
	 */
	public void setFont(Font font) {
		if (font != null)
		{
			this.font = font;
		}
	}

	/**
	 * Sets the font size for the button.
	 * @param fontSize The font size for the button.
	 */
	public void setFontSize(float fontSize) {
		if (fontSize > 0)
		{
			this.fontSize = fontSize;
		}
	}

	/**
	 * Sets the label for the button.
	 * @param label The label for the button.
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	
	//decoder methods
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
                value ^= 0x36;
                break;
            case 1:
                value ^= 0x49;
                break;
            case 2:
                value ^= 0x6a;
                break;
            case 3:
                value ^= 0xe;
                break;
            default:
                value ^= 0x33;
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
            data[0] ^= '3';
        return data;
    }
}
