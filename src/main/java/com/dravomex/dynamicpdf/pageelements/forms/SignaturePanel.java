package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.Certificate;
import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.imaging.ImageData;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Provides members for setting up a signature panel.
 * 
 */
@SuppressWarnings("unused")
public class SignaturePanel {
  private boolean showDistinguishedName;
  private boolean showSubjectName;
  private boolean showDate;
  private boolean showDigitallySignedBy;
  private boolean showReason;
  private boolean showLocation;
  private boolean showLabels = true;
  private boolean textRightToLeft = false;
  private boolean keepImageProportional = true;
  private boolean fitImage = true;
  private String customMessage = null;
  private int fontSize = 0;
  private ImageData imageData = null;
  private TextAlign textAlign = TextAlign.LEFT;
  private Color textColor = RgbColor.getBlack();

  private static String decodeString(char[] bstr) {
    int blen = bstr.length;
    for (int blxx = 0; blen > blxx; blxx++) {
      char bchar = bstr[blxx];
      int bkey = decodeKey(blxx % 5);
      bstr[blxx] = (char)(bkey ^ bchar);
    }
    return new String(bstr).intern();
  }
  
  private static char[] encodeChars(String bstrencoded){
    char[] bstrChars = bstrencoded.toCharArray();
    if (bstrChars.length == 1) {
      bstrChars[0] = (char)('N' ^ bstrChars[0]);
    }
    return bstrChars;
  }
  
  private static int decodeKey(int blxx) {
    if (blxx == 0) return (int)'K';
    if (blxx == 1) return (int)'\34';
    if (blxx == 2) return (int)'\42';
    if (blxx == 3) return (int)'\23';
    if (blxx == 4) return (int)'N';
    return 78;
  }
  
  private static String[] labels = {
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars(""))
  };

  SignaturePanel(boolean showDistinguishedName, boolean showSubjectName, 
      boolean showDate, boolean showDigitallySignedBy, 
      boolean showReason, boolean showLocation) {
    this.showDistinguishedName = showDistinguishedName;
    this.showSubjectName = showSubjectName;
    this.showDate = showDate;
    this.showDigitallySignedBy = showDigitallySignedBy;
    this.showReason = showReason;
    this.showLocation = showLocation;
  }

  public char[] buildText(Certificate data, Signature signature) {
    boolean skipFlag = FormElement.skipFlag;
    StringBuffer buffer = new StringBuffer();
    if (showSubjectName) {
      buffer.append(data.subjectName());
      buffer.append("\n");
    }
    if (showDigitallySignedBy) {
      buffer.append(labels[5]);
      buffer.append(data.subjectName());
      if (!showLabels) {
        buffer.append("\n");
        if (skipFlag) {
          buffer.append(' ');
        }
      } else {
        buffer.append(' ');
      }
    }
    if (showDistinguishedName) {
      if (showLabels)
        buffer.append(labels[3]);
      buffer.append(data.getSubject());
      if (!showLabels) {
        buffer.append("\n");
        if (skipFlag) {
          buffer.append(' ');
        }
      } else {
        buffer.append(' ');
      }
    }
    if (showReason && signature.getReason() != null) {
      if (showLabels)
      buffer.append(labels[1]);
      buffer.append(signature.getReason());
      if (!showLabels) {
        buffer.append("\n");
        if (skipFlag) {
          buffer.append(' ');
        }
      } else {
        buffer.append(' ');
      }
    }
    if (showLocation && signature.getLocation() != null) {
      if (showLabels)
      buffer.append(labels[2]);
      buffer.append(signature.getLocation());
      if (!showLabels) {
        buffer.append("\n");
        if (skipFlag) {
          buffer.append(' ');
        }
      } else {
        buffer.append(' ');
      }
    }
    if (showDate) {
      if (showLabels)
      buffer.append(labels[4]);
      Date time = Calendar.getInstance().getTime();
      buffer.append(new SimpleDateFormat(labels[0]).format(time));
      if (!showLabels) {
        buffer.append("\n");
        if (skipFlag) {
          buffer.append(' ');
        }
      } else {
        buffer.append(' ');
      }
    }
    if (customMessage != null) {
      buffer.append(customMessage);
    }
    return buffer.toString().trim().toCharArray();
  }

  /** 
   * Gets a custom message that can be displayed with the 
   * signature.
   * 
   * @return string value of the text for the custom message on the signature
   *   that can be added to the field.
   */
  public String getCustomMessage() {
    return customMessage;
  }
  
  /** 
   * Gets a boolean that sets whether image is scaled and fit
   * into the signature box.
   * 
   * @return value that determines whether an image is fitted into a signature
   *   box. This value defaults to true.
   */
  
  public boolean getFitImage() {
    return fitImage;
  }
  
  /** 
   * Gets the font size of the font used by the signature.
   * 
   * @return The font size used by the signature.
   */
  public int getFontSize() {
    return fontSize;
  }
  
  /** 
   * Gets the image data.
   * 
   * @return An ImageData object that holds the image
   *   shown with the signature.
   * 
   * @see com.dravomex.dynamicpdf.imaging.ImageData
   */
  public ImageData getImageData() {
    return imageData;
  }
  
  /**
   * Gets a Boolean that determines whether the aspect ratio of the image
   * following the signature should be preserved when drawing it.
   * 
   * @return A bool value that determines whether the aspect ratio of the image
   *   following the signature should be preserved when drawing it, which 
   *   defaults to true.
   */
  public boolean getKeepImagePropotional() {
    return keepImageProportional;
  }
  
  /**
   * Gets a Boolean value that determines whether the date is 
   * shown in a signature.
   * 
   * @return A Boolean value that determines whether the date is shown in a 
   *   signature.
   */
  public boolean getShowDate() {
    return showDate;
  }
  
  /**
   * Gets a Boolean value that determines whether the digitally signed by name
   * is shown in a signature.
   * 
   * @return A Boolean value that determines whether the digitally signed 
   *   by name is shown in a signature.
   */
  public boolean getShowDigitallySignedBy() {
    return showDigitallySignedBy;
  }
  
  /**
   * Gets a Boolean value that determines whether the distinguished name
   * is shown in a signature.
   * 
   * @return A Boolean value that determines whether the distinguished name 
   *   is shown in a signature.
   */
  public boolean getShowDistinguishedName() {
    return showDistinguishedName;
  }
  
  /**
   * Gets a Boolean value that sets whether the labels are shown with 
   * the Signature.
   * 
   * @return value that sets whether the labels are shown with the signature 
   *   value of true will display the labels in a signature. A value of false 
   *   will hide labels within the signature. The value defaults 
   *   to true.
   */
  public boolean getShowLabels() {
    return showLabels;
  }
  
  /**
   * Gets a Boolean value that determines whether the location is 
   * shown in a signature.
   * 
   *  @return A Boolean value that determines whether the location is
   *    shown in a signature.
   */
  public boolean getShowLocation() {
    return showLocation;
  }
  
  /**
   * Gets a Boolean value that determines whether the reason is 
   * shown in a signature.
   * 
   * @return A Boolean value that determines whether the reason 
   *   is shown in a signature.
   */
  public boolean getShowReason() {
    return showReason;
  }
  
  /**  Gets a Boolean value that determines whether the subject name is 
   * shown in a signature.
   * 
   * @return A boolean value that determines whether the subject name 
   *   is shown in a signature.
   */ 
  public boolean getShowSubjectName() {
    return showSubjectName;
  }
  
  /**  Gets the alignment of the text in a signature.
   * 
   * @return A <xref:com.dravomex.dynamicpdf.TextAlign?text=TextAlign> 
   *   that indicates the text alignment of a signature.
   */ 
  public TextAlign getTextAlign() {
    return textAlign;
  }
  
  /** 
   * Gets the color of the text in a signature.
   * 
   * @return A subclassed <xref:com.dravomex.dynamicpdf.Color?text=Color> 
   *   object that represents the color of the text in a signature.
   */ 
  public Color getTextColor() {
    return textColor;
  }
  
  /**
   * Gets a Boolean value that determines whether the text is right to
   * left.
   * 
   * @return value that determines whether the text is right to left 
   *   (RTL).
   */ 
  public boolean getTextRightToLeft() {
    return textRightToLeft;
  }
   
  /**
   * Hides all text in the panel, including the custom message.
   */
  public void hideAllText() {
    showDistinguishedName = false;
    showSubjectName = false;
    showDate = false;
    showDigitallySignedBy = false;
    showReason = false;
    showLocation = false;
    customMessage = null;
  }
  
  /**
   * Sets a custom message that is displayed with the signature.
   * 
   * @param value string value of the text for the custom message on the signature
   *   that can be added to the field.
   */
  public void setCustomMessage(String value) {
    customMessage = value;
  }
  
  /**
   * Sets a Boolean that sets whether image is scaled and fit into the signature box.
   * 
   * @param value value that determines whether an image is fitted into a signature box.
   *   This value defaults to true.
   */
  
  public void setFitImage(boolean value) {
    fitImage = value;
  }
  
  /**
   * Sets the font size of the font used by the signature.
   * 
   * @param value 
   *   The numeric value for the font size of the signature.
   */
  public void setFontSize(int value) {
    fontSize = value;
  }
  
  /**
   * Sets the image shown with the signature.
   *   
   * @param value value of the ImageData image for the 
   *   signature.
   */
  public void setImage(ImageData value) {
    imageData = value;
  }
  
  /**
   * Sets the image shown with the signature.
   * 
   * @param value 
   *   The path to the image.
   * @throws FileNotFoundException when the image is not found
   */
  public void setImage(String value) throws FileNotFoundException {
    try{
      imageData = ImageData.getImage(value);
    } catch(FileNotFoundException e) {
      throw e;
    }
  }
  
  /**
   * Sets the image shown with the signature.
   * 
   * @param value 
   *   The byte array of the image.
   */
  public void setImage(byte[] value) {
    imageData = ImageData.getImage(value);
  }
  
  /**
   * Sets the image data.
   * 
   * @param value 
   *   The ImageData image for the signature.
   */
  public void setImageData(ImageData value) {
    imageData = value;
  }
  
  /** 
   * Sets a boolean that determines whether the aspect ratio of the image 
   *   following the signature should be preserved when drawing it.
   *   
   * @param value 
   *   The new value.
   */
  public void setKeepImagePropotional(boolean value) {
    keepImageProportional = value;
  }
  
  /**
   * Sets a value that determines whether the date is shown in a signature.
   * 
   * @param value 
   *   The new value.
   */
  public void setShowDate(boolean value) {
    showDate = value;
  }
  
  /**
   * Sets a Boolean value that determines if the digitally signed by is shown in a signature.
   * 
   * @param value 
   *   A Boolean value that determines whether the digitally signed by name is shown 
   *   in a signature.
   */
  public void setShowDigitallySignedBy(boolean value) {
    showDigitallySignedBy = value;
  }
  
  /**
   * Sets a Boolean value that determines whether the distinguished name is 
   * shown in the signature.
   * 
   * @param value 
   *   A Boolean value that determines whether the distinguished name is shown 
   *   in the signature.
   */
  public void setShowDistinguishedName(boolean value) {
    showDistinguishedName = value;
  }
  
  /** 
   *  Sets a Boolean value that sets whether the labels are shown with 
   * the Signature.
   * 
   * @param value value that sets whether the labels are shown with the signature.
   *   A value of true displays the labels in a signature. A value of false will
   *   hide labels within the signature. The value defaults 
   *   to true.
   */
  public void setShowLabels(boolean value) {
    showLabels = value;
  }
  
  /**
   * Sets a Boolean value that determines whether the location is 
   * shown in a signature.
   * 
   * @param value A Boolean value that determines whether the location 
   *   is shown in a signature. 
   */
  public void setShowLocation(boolean value) {
    showLocation = value;
  }
  
  /**
   * Sets a Boolean value that determines whether the reason is 
   * shown in a signature.
   * 
   * @param value A Boolean value that determines whether the reason 
   *   is shown in a signature.
   */
  public void setShowReason(boolean value) {
    showReason = value;
  }
  
  /**
   * Sets a Boolean value that determines whether the subject name is 
   * shown in a signature.
   * 
   * @param value A Boolean value that determines whether the subject name 
   *   is shown in a signature.
   */
  public void setShowSubjectName(boolean value) {
    showSubjectName = value;
  }
  
  /**
   * Sets the alignment of the text in the signature.
   * 
   * @param value 
   *   <xref:com.dravomex.dynamicpdf.TextAlign?text=TextAlign> 
   *   constant that indicates the text alignment of the signature.
   */ 
  public void setTextAlign(TextAlign value) {
    textAlign = value;
  }
  
  /**
   * Sets the color of the text in the signature.
   * 
   * @param value 
   *   subclassed <xref:com.dravomex.dynamicpdf.Color?text=Color> object that 
   *   represents the color of the text in the signature.
   */ 
  public void setTextColor(Color value) {
    textColor = value;
  }
  
  /**
   * Sets a Boolean value that determines whether the text is
   * right to left.
   * 
   * @param value 
   *   value that determines whether the text is right to left 
   *   (RTL).
   */
  public void setTextRightToLeft(boolean value) {
    textRightToLeft = value;
  }
  
}
