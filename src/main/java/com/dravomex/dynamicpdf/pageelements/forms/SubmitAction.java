package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.Action;
import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * Represents an action that sends data from a form to a specified URL.
 * 
 */
public class SubmitAction extends Action {
  private String url;
  private int flags = 4;
  private FormExportFormat exportFormat;
  private static byte[] actionTypeName = {'S', 'u', 'b', 'm', 'i', 't', 'F', 'o', 'r', 'm'};
  private static byte[] fileSystemKey = {70, 83};
  private static byte[] fileSystemValue = {'U', 'R', 'L'};
  private static byte[] flagsKey = {'F', 'l', 'a', 'g', 's'};

  /**
   * Initializes a new instance of the SubmitAction
   * class.
   * @param url 
   *   The URL.
   */
  public SubmitAction(String url) {
    this.url = url;
  }
  
  /**
   * Initializes a new instance of the SubmitAction
   * class.
   * @param url 
   *   The URL.
   * @param exportFormat 
   *   The <xref:com.dravomex.dynamicpdf.pageelements.forms.FormExportFormat?text=FormExportFormat>
   *   to use.
   */
  public SubmitAction(String url, FormExportFormat exportFormat) {
    this.url = url;
    setExportFormat(exportFormat);
  }
  
  /** 
   * Writes the action to the document writer.
   * @param canvas 
   *   The document writer.
   */
  @Override
  public void draw(DocumentWriter canvas) {
    canvas.writeName((byte)'A');
    canvas.writeDictionaryOpen();
    canvas.writeName((byte)'S');
    canvas.writeName(actionTypeName);
    canvas.writeName((byte)'F');
    canvas.writeText(url);
    canvas.writeName(fileSystemKey);
    canvas.writeName(fileSystemValue);
    if (flags > 0) {
      canvas.writeName(flagsKey);
      canvas.writeNumber(flags);
    }
    canvas.writeDictionaryClose();
  }
  /**
   * Gets the export format.
   * 
   * @return The 
   *   <xref:com.dravomex.dynamicpdf.pageelements.forms.FormExportFormat?text=FormExportFormat>
   *   option to use for the export.
   * 
   */
  public FormExportFormat getExportFormat() {
    return exportFormat;
  }
  /**
   * Gets the URL.
   * 
   * @return The URL.
   */
  public String getUrl() {
    return url;
  }
  
  /**
   * Sets the export format.
   * 
   * @param value 
   *   The value.
   */
  public void setExportFormat(FormExportFormat value) {
    boolean skipFlag = FormElement.skipFlag;
    exportFormat = value;
    switch(value.getValue()) {
      case 5:
        flags = 256;
        if (!skipFlag) return;
      case 4:
        flags = 32;
        if (!skipFlag) return;
      case 3:
        flags = 0;
        if (!skipFlag) return;
      case 2:
        flags = 12;
        if (!skipFlag) return;
      default:
        flags = 4;
        return;
    }
  }
  
  /** 
   * Sets the URL.
   * @param url 
   *   The URL.
   */
  public void setUrl(String url) {
    this.url = url;
  }
}
