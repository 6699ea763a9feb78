package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.FormFieldFlags;
import com.dravomex.dynamicpdf.forms.FormFieldList;
import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * Renders a radio button form field as part of a radio button group.
 * 
 */
@SuppressWarnings({ "serial", "unused" })
public class RadioButton extends FormElement {
	private boolean required = false;
	private boolean noExport = false;
	private boolean defaultChecked = false;
	private boolean radiosInUnison = false;
	private String exportValue = messages[3];
	private FormFieldFlags fieldFlags = FormFieldFlags.NONE;
	private Symbol symbol = Symbol.CIRCLE;
	/**
	* Initializes a new instance of the RadioButton class.
	*
	* @param  name		name of the form field to which the button belongs
	* @param  x			x coordinate to place the radio button
	* @param  y			y coordinate to place the radio button
	* @param  width		radio button width
	* @param  height	radio button height
	*/
	public RadioButton(String name, float x, float y, float width, float height) {
		super(name, x, y, width, height);
	}
	
	private RadioButtonField2 createWidget(String text, PageWriter dw) {
		boolean skipFlag = FormElement.skipFlag;
		float top = dw.getDimensions().getPdfY(getY());
		float left = dw.getDimensions().getPdfX(getX());
		float bottom;
		float right;
		float Height;
		float Width;
		// a quarter turn swaps width and height
		if ((getRotate() % 360 == 90 ||
				getRotate() % 360 == 270) && !skipFlag) {
			right = dw.getDimensions().toPdfX(getX() + getHeight());
			bottom = dw.getDimensions().toPdfY(getY() + getWidth());
			Height = getWidth() * dw.getDimensions().getScaleY();
			Width = getHeight() * dw.getDimensions().getScaleX();
		} else {
			right = dw.getDimensions().toPdfX(getX() + getWidth());
			bottom = dw.getDimensions().toPdfY(getY() + getHeight());
			Height = getWidth() * dw.getDimensions().getScaleX();
			Width = getHeight() * dw.getDimensions().getScaleY();
		} 
		return new RadioButtonField2(text, this, Height, Width, top, left, right, bottom, dw.getPageNumber());
	}
	
	private static String decode(char[] items) {
		int size = items.length;
		for (int i = 0; size > i; i++) {
			char item = items[i];
			int key = do_key(i % 5);
			items[i] = (char)(key ^ item);
		}
		return new String(items).intern();
	}
	
	private static char[] decodeChars(String buffer){
		char[] items = buffer.toCharArray();
		if (items.length == 1) {
			items[0] = (char)('\13' ^ items[0]);
		}
		return items;
	}
	
	private static int do_key(int i) {
		if (i == 0) return (int)';';
		if (i == 1) return (int)'\35';
		if (i == 2) return (int)'z';
		if (i == 3) return (int)'C';
		if (i == 4) return (int)'\13';
		return 11;
	}
	
	private static String[] messages = {
		decode(decodeChars("")),
		decode(decodeChars("")),
		decode(decodeChars("")),
		decode(decodeChars(""))
	};

	@Override
	public void prepare(PageWriter dw) {
		boolean skipFlag = FormElement.skipFlag;
		String[] strings = getName().split(messages[2]);
		String name = strings[strings.length - 1];
		FormFieldList ffl = dw.getDocument().getFieldList(strings, strings.length - 1);
		RadioButtonField2 rbf = createWidget(name, dw);
		FormField ff = ffl.getFormField(name);
		if (ff != null) {
			if (ff instanceof RadioButtonField2) {
				if(!ff.hasChildFields()) {
					ffl.remove(ff);
					RadioButtonField2 legacyrbf = (RadioButtonField2)((RadioButtonField2)ff).createParent(ffl);
					legacyrbf.setFlags(fieldFlags);
					legacyrbf.setToolTip(getToolTip());
					if (defaultChecked) {
						legacyrbf.setDefaultButton(this);
					}
					rbf.setName("");
					rbf.writeAppearance(dw);
					if (!skipFlag) return;
				}
				RadioButtonField2 anotherrbf = (RadioButtonField2)ff;
				anotherrbf.setFlags(fieldFlags);
				anotherrbf.setToolTip(getToolTip());
				if (defaultChecked) {
					anotherrbf.setDefaultButton(this);
				}
				rbf.setName("");
				rbf.writeAppearance(dw);
				if (!skipFlag) return;
			}
			throw new GeneratorException(messages[0]);
		}
		rbf.writeAppearance(dw);
	}
	
	FormFieldFlags getFieldFlags() {
		if (fieldFlags == FormFieldFlags.NONE) {
			int intFlags = 49152;
			if (required) {
				intFlags = 49154;
			}
			if (noExport) {
				intFlags ^= 4;
			}
			if (radiosInUnison) {
				intFlags ^= 33554432;
			}
			if (isReadOnly()) {
				intFlags ^= 1;
			}
			fieldFlags = new FormFieldFlags(intFlags); 
		}
		return fieldFlags;
	}
	
	@Override
	public void draw(PageWriter dw) {
		boolean skipFlag = FormElement.skipFlag;
		String[] strings = getName().split(messages[1]);
		String name = strings[strings.length - 1];
		FormFieldList ffl = dw.getDocument().getFieldList(strings, strings.length - 1);
		RadioButtonField2 rbf = createWidget(name, dw);
		FormField ff = ffl.getFormField(name);
		if (ff != null) {
			if (ff instanceof RadioButtonField2) {
				if(!ff.hasChildFields()) {
					ffl.remove(ff);
					RadioButtonField2 legacyrbf = (RadioButtonField2)((RadioButtonField2)ff).createParent(ffl);
					legacyrbf.setFlags(getFieldFlags());
					legacyrbf.setToolTip(getToolTip());
					if (defaultChecked) {
						legacyrbf.setDefaultButton(this);
					}
					rbf.setName("");
					legacyrbf.getChildFields().add(rbf);
					if (!skipFlag) {
						dw.getAnnotations().add(rbf);
						drawTagged(dw, rbf);
						rbf.setStructureElement((StructureElement)getTag());
						return;
					}
				}
				RadioButtonField2 anotherrbf = (RadioButtonField2)ff;
				anotherrbf.setFlags(getFieldFlags());
				anotherrbf.setToolTip(getToolTip());
				if (defaultChecked) {
					anotherrbf.setDefaultButton(this);
				}
				rbf.setName("");
				anotherrbf.getChildFields().add(rbf);
				if (!skipFlag) {
					dw.getAnnotations().add(rbf);
					drawTagged(dw, rbf);
					rbf.setStructureElement((StructureElement)getTag());
					return;
				}
			}
			throw new GeneratorException(messages[0]);
		}
		ffl.add(rbf);
		dw.getAnnotations().add(rbf);
		drawTagged(dw, rbf);
		rbf.setStructureElement((StructureElement)getTag());
	}

	Font getCaptionFont() {
		return Font.getZapfDingbats();
	}
	
	float getBorderWidth() {
		return 0.0f;
	}
	
	/**
	 * Returns the export value.
	 * 
	 * @return export value of the radio button
	 */
	public String getExportValue() {
		return exportValue;
	}
	
	/**
	 * Returns the symbol.
	 * 
	 * @return Symbol to use.
	 */
	public Symbol getSymbol() {
		return symbol;
	}
	
	/**
	 * Returns the default checked flag.
	 * 
	 * @return value that determines whether the radio button is checked by default.
	 */
	public boolean isDefaultChecked() {
		return defaultChecked;
	}
	
	/**
	 * Returns the no export value.
	 * 
	 * @return value that determines whether the radio button is left out of the export.
	 */
	public boolean isNoExport() {
		return noExport;
	}
	
	/**
	 * Returns a flag indicating whether the radio buttons in the field are unison.
	 * 
	 * @return value that determines whether the RadioButtons in the group are in unison.
	 */
	public boolean isRadiosInUnison() {
		return radiosInUnison;
	}
	
	/**
	 * Returns a value indicating whether it is required.
	 * 
	 * @return value that determines whether a value is required for the radio button.
	 */
	public boolean isRequired() {
		return required;
	}
	
	/**
	 * Set the default checked flag.
	 * 
	 * @param defaultChecked value that determines if radio button is checked by default.
	 */
	public void setDefaultChecked(boolean defaultChecked) {
		this.defaultChecked = defaultChecked;
	}
	
	/**
	 * Sets the export value.
	 * 
	 * @param exportValue export value to set.
	 */
	public void setExportValue(String exportValue) {
		this.exportValue = exportValue;
	}
	
	/**
	 * Sets the no export flag.
	 * 
	 * @param noExport value that determines whether the radio button is left out of the export.
	 */
	public void setNoExport(boolean noExport) {
		this.noExport = noExport;
	}
	
	/** 
	 * Sets the radios in unison flag.
	 * 
	 * @param radiosInUnison value to set radios in unison.
	 */
	public void setRadiosInUnison(boolean radiosInUnison) {
		this.radiosInUnison = radiosInUnison;
	}
	
	/**
	 * Sets the required flag.
	 * @param required value that determines whether a value is required for the radio button. 
	 */

	public void setRequired(boolean required) {
		this.required = required;
	}
	
	/**
	 * Sets the symbol.
	 * 
	 * @param symbol symbol to use.
	 */
	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
	}
}
