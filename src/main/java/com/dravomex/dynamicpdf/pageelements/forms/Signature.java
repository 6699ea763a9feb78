package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.forms.FormFieldFlags;
import com.dravomex.dynamicpdf.forms.FormFieldList;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.merger.SignatureFieldFlatteningOptions;
import com.dravomex.dynamicpdf.pageelements.ContentArea;
import com.dravomex.dynamicpdf.pageelements.ListArea;

/**
 * Renders a signature box.
 * 
 */
@SuppressWarnings("serial")
public class Signature extends FormElement {
  private Font font = Font.getHelvetica();
  private String reason = null;
  private String location = null;
  private SignaturePanelLayout panelLayout = 
    SignaturePanelLayout.AUTO;
  private SignaturePanel leftPanel = new SignaturePanel(false, true, 
    false, false, false, false);
  private SignaturePanel rightPanel = new SignaturePanel(true, false,
    true, true, true, true);
  private SignaturePanel fullPanel = new SignaturePanel(false, false, 
    false, false, false, false);
  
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
      items[0] = (char)(' ' ^ items[0]);
    }
    return items;
  }
  
  private static int do_key(int i) {
    if (i == 0) return (int)'{';
    if (i == 1) return (int)'x';
    if (i == 2) return (int)'M';
    if (i == 3) return (int)'\31';
    if (i == 4) return (int) ' ';
    return 32;
  }
  
  private static String[] messages = {
    decode(decodeChars("")),
    decode(decodeChars(""))
  };
  
  /**
   * Initializes a new instance of the Signature class.
   * 
   * @param name 
   *   The name.
   */
  public Signature(String name) {
    super(name, 0.0f, 0.0f, 0.0f, 0.0f); 
    super.setBackgroundColor(RgbColor.getWhite());
    super.setVisible(false);
  }
  
  /**
   * Initializes a new instance of the Signature class.
   * 
   * @param name Name of the signature record.
   * @param x x coordinate of the placement.
   * @param y y coordinate of the placement.
   * @param width Signature box width.
   * @param height Signature box height.
   */
  public Signature(String name, float x, float y, float width, 
      float height) {
    super(name, x, y, width, height); 
    boolean skipFlag = FormElement.skipFlag;
    super.setBackgroundColor(RgbColor.getWhite());
    super.setVisible(true);
    if (Resource.flagCounter != 0) {
        FormElement.skipFlag = !skipFlag;
      }
  }
  /**
   * Creates a field.
   * 
   * @param fullName 
   *   The full name.
   * @param canvasSet 
   *   The canvas set.
   * @return The <xref:com.dravomex.dynamicpdf.pageelements.forms.SignatureFormField?text=SignatureFormField> .
   * @internalonly
   */
  public SignatureFormField createField(String fullName, 
      PageWriter canvasSet){
    int pageNumber = canvasSet.getPageNumber();
    float left = getX();
    float bottom = 0;
    float right = 0;
    float top = getY();
    float width = 0;
    float height = 0;
    if (super.isVisible()) {
      top = canvasSet.getPage().getDimensions().getPdfY(getY());
      left = canvasSet.getPage().getDimensions().getPdfX(getX());
      // a quarter turn swaps width and height
      if ((getRotate() % 360 == 90 || getRotate() % 360 == 270) && !skipFlag) {
        right = canvasSet.getDimensions().toPdfX(getX() + getHeight());
        bottom = canvasSet.getDimensions().toPdfY(getY() + getWidth());
        width = getWidth() * canvasSet.getDimensions().getScaleY();
        height = getHeight() * canvasSet.getDimensions().getScaleX();
      } else {
        right = canvasSet.getDimensions().toPdfX(getX() + getWidth());
        bottom = canvasSet.getDimensions().toPdfY(getY() + getHeight());
        width = getWidth() * canvasSet.getDimensions().getScaleX();
        height = getHeight() * canvasSet.getDimensions().getScaleY();
      }
    }
    return new SignatureFormField(fullName, this, width, height, top, 
      left, right, bottom, pageNumber, canvasSet.getDocumentWriter());
  }
  
  /**
   * Does nothing for a signature.
   * 
   * @param baseline the baseline
   * @param area the content area
   * @param parent the parent area
   * @internalonly
   */
  @Override
  public void addToArea(float baseline, ContentArea area, 
    ListArea parent){
  }
  
  /**
   * Prepares the write operations.
   * @param writeCanvas The page writer.
   * @internalonly
   */
  @Override
  public void prepare(PageWriter writeCanvas) {
    boolean skipFlag = FormElement.skipFlag;
    String strings[] = getName().split(messages[0]);
    String name = strings[strings.length - 1];
    FormFieldList list = writeCanvas.getDocument().getFieldList(strings, 
      strings.length - 1);
    SignatureFormField signatureField = createField(name, writeCanvas);
    FormField field = list.getFormField(name);
    if (field != null) {
       if (field instanceof SignatureFormField) {
         if (writeCanvas.getDocument().getFormFlattening().
             getDigitalSignatures() != 
             SignatureFieldFlatteningOptions.FLATTEN) {
               return;
         }
         signatureField.writeAppearance(writeCanvas);
         if (!skipFlag) {
          return;
        }
       }
       throw new GeneratorException(messages[1]);
    }
    if (writeCanvas.getDocument().getFormFlattening().
         getDigitalSignatures() == SignatureFieldFlatteningOptions.RETAIN) {
      list.add(signatureField);
      writeCanvas.getAnnotations().add(signatureField);
      if (!skipFlag) {
        return;
      }
    } 
    if (writeCanvas.getDocument().getFormFlattening().getDigitalSignatures() ==
        SignatureFieldFlatteningOptions.FLATTEN) {
      signatureField.writeAppearance(writeCanvas);
    }
  }
  /**
   * 
   * @return A <xref:com.dravomex.dynamicpdf.forms.FormFieldFlags?text=FormFieldFlags> flags value.
   * @internalonly
   */
  FormFieldFlags getFieldFlags(){
    return FormFieldFlags.NONE;  
  }
  
  /**
   * Draws the signature field.
   * 
   * @param writeCanvas the page writer
   * 
   * @internalonly
   */
  @Override
  public void draw(PageWriter writeCanvas) {
    String strings[] = getName().split(messages[0]);
    String name = strings[strings.length - 1];
    FormFieldList list = writeCanvas.getDocument().getFieldList(strings, 
      strings.length - 1);
    SignatureFormField signatureField = createField(name, writeCanvas);
    FormField field = list.getFormField(name);
    if (field != null) {
      throw new GeneratorException(messages[1]);
    }
    list.add(signatureField);
    writeCanvas.getAnnotations().add(signatureField);
    drawTagged(writeCanvas, signatureField);
    signatureField.setStructureElement((StructureElement)getTag());
  }
  
  /**
   * Gets the font.
   * 
   * @return The font.
   */
  public Font getFont() {
    return font;
  }
   
  /**
   * Gets the full panel.
   * 
   * @return The full panel. 
   */
  public SignaturePanel getFullPanel() {
    return fullPanel;
  }
  
  /**
   * Gets the left panel.
   * 
   * @return The left panel.
   */
  public SignaturePanel getLeftPanel() {
    return leftPanel;
  }
   
  /**
   *  Gets the location.
   * 
   * @return The location.
   */
  public String getLocation() {
    return location;
  }
  
  /**  Gets the panel layout.
   * 
   * @return The panel layout.
   */
  public SignaturePanelLayout getPanelLayout() {
    return panelLayout;
  }
  
  /**  Gets the reason.
   * 
   * @return The reason.
   */
  public String getReason() {
    return reason;
  }
  
  /**
   * Gets the right panel.
   * 
   * @return The right panel.
   */
  public SignaturePanel getRightPanel() {
    return rightPanel;
  }
  
  /**
   * Hides all text in the left, right and full panels.
   */
  public void hideAllText() {
    leftPanel.hideAllText();
    rightPanel.hideAllText();
    fullPanel.hideAllText();
  }
  
  /** 
   * Sets the font.
   * 
   * @param value 
   *   The new value.
   */
  public void setFont(Font value) {
    if (value != null) {
      font = value;
    }
  }
  
  /** 
   * Sets the location.
   * 
   * @param value 
   *   The new value.
   */
  public void setLocation(String value) {
    location = value;
  }
  
  /** 
   * Sets the panel layout.
   * 
   * @param value 
   *   The new value.
   */
  public void setPanelLayout(SignaturePanelLayout value) {
    panelLayout = value;
  }
  
  /** 
   * Sets the reason.
   * 
   * @param value 
   *   The new value.
   */
  public void setReason(String value) {
    reason = value;
  }
  
}
