/*
 * Draws the visible appearance of a signature form field into the form XObject this class extends.
 * drawContents is the entry point. drawSignature resolves the panel layout, then draws the frame,
 * the panel images and the panel text in that order, so text paints over images and both paint
 * over the background. The full panel covers the whole box, while the left and right panels split
 * it either side by side or top and bottom. Each panel's text is built from the certificate and is
 * either set at the panel's font size or fitted with fitTextLines.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.Certificate;
import com.dravomex.dynamicpdf.DateState;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.imaging.ImageData;
import com.dravomex.dynamicpdf.pageelements.forms.SignatureFormField;
import com.dravomex.dynamicpdf.pageelements.forms.SignaturePanel;
import com.dravomex.dynamicpdf.pageelements.forms.SignaturePanelLayout;
import com.dravomex.dynamicpdf.text.TextLineList;

public class SignatureWriter extends FormFieldXObject {

	private SignatureFormField formField;
	/**
	 * Passed to each panel's buildText to produce that panel's text.
	 */
	private Certificate certificate;
	
	/**
	 * The field, page geometry and writers go to FormFieldXObject; formField and certificate are
	 * kept here for drawing.
	 */
	public SignatureWriter(SignatureFormField formField, float pageHeight, float resolution, Certificate certificate, DocumentWriter docWriter, ContentBuffer buffer) {
		super(formField, pageHeight, resolution, docWriter, buffer);
		this.formField = formField;		
		this.certificate = certificate;				
	}
	
	/**
	 * The layout is resolved once and passed to both image and text drawing, so both use the same
	 * panel split.
	 */
	private void drawSignature() {
		SignaturePanelLayout panelLayout;				
		// AUTO splits along the longer side. A box 200 wide and 80 high gets left and right
		// panels, and so does a square box, since ties go that way.
		if (formField.getSignature().getPanelLayout() == SignaturePanelLayout.AUTO) {
			if (formField.getSignature().getWidth() >= formField.getSignature().getHeight()) {
				panelLayout = SignaturePanelLayout.LEFTANDRIGHT;
			}
			else {
				panelLayout = SignaturePanelLayout.TOPANDBOTTOM;
			}			
		}
		else {
			panelLayout = formField.getSignature().getPanelLayout();	
		}
		
		drawFrame();		
		drawPanelImages(panelLayout);
		drawPanelText(panelLayout);						
	}
	
	private void drawFrame() {
		float width = formField.getSignature().getWidth();
		float height = formField.getSignature().getHeight();				
		// The background fill covers the full box from the origin before any border is stroked on
		// top of it.
		if (formField.getSignature().getBackgroundColor() != null) {									
			formField.getSignature().getBackgroundColor().drawFill(this);
			write_re(0, 0, width, height);
			write_f();
		}	
		if (formField.getSignature().getBorderColor() != null) {								
			// Only the stroke color is set here; the border path is written below.
			formField.getSignature().getBorderColor().drawStroke(this);								
		}						
		if (formField.getSignature().getBorderStyle() != null) {
			super.drawBorderStyle(formField.getSignature().getBorderStyle());
			if (formField.getSignature().getBorderStyle().getType() == 85) {
				write_s_();				
				if (FormFieldXObject.verbose) {
					write_re(0.5f, 0.5f, width - 1, height - 1);
					write_s_();
				}
			}
			else {
				// Insetting by half a unit and shrinking by one keeps a one-unit stroke, centered
				// on the path, inside the box.
				write_re(0.5f, 0.5f, width - 1, height - 1);
				write_s_();
			}
		}
		// Saves the graphics state, sets a clip path one unit in from each edge with W and an
		// empty n, then restores the state.
		write_q_();
		write_re(1, 1, width - 2, height - 2);										
		write_W();
		write_n();
		write_Q();		
	}
	
	// Grows the font size in steps of five, then of one, until the text overflows the panel.
	private TextLineList fitTextLines(char[] text, Font fontDeclaration, float width, float height) {				
		// Worked example where size 16 is the first to overflow. The coarse pass tries 1, 6, 11
		// and 16, then steps back to 11. The fine pass tries 11, 12 and 13, and the overflow at 13
		// settles on 12, whose lines are computed again and returned.
		TextLineList lineList = null;		
		boolean verbose = FormFieldXObject.verbose;
		int fontSize = 1;
		int chunkSize = 5;
		boolean incrementFontSize = true;	
		// Growth stops at 1600; if nothing has overflowed by then, the lines of the last size
		// tried are returned.
		while (incrementFontSize && fontSize < 1600) {			
			lineList = fontDeclaration.getTextLines(text, width, height, fontSize);				
			if (lineList.hasOverflow()) {
				if (chunkSize == 1) {							
					fontSize = fontSize - 1;					
					lineList = fontDeclaration.getTextLines(text, width, height, fontSize);					
					incrementFontSize = false;
					if (!verbose) {						
						continue;
					}
				}
				fontSize = fontSize - chunkSize;
				if (!verbose) {
					chunkSize = 1;
					continue;
				}
				chunkSize = 1;
			}
			fontSize = fontSize + chunkSize;
		}		
		return lineList;
	}
	
	private void computeImageScale(float panelWidth, float panelHeight, DateState overRideX, DateState overRideY, ImageData imageData) {
		// Each factor makes the image span the panel in that direction once the image's own scale
		// is applied. The smaller factor wins so the whole image fits: a 200 by 100 panel and a
		// 400 by 100 image at scale 1 give 0.5 and 1.0, so both overrides become 0.5.
		float horizontalScale = panelWidth / (imageData.getScaleX()) / imageData.getWidth();
		float verticalScale = panelHeight / (imageData.getScaleY()) / imageData.getHeight();			
		// The vertical factor is the smaller one, so it limits the image.
		if (horizontalScale > verticalScale) {
			//image height is the constraint;
			overRideX.value = (imageData.getScaleX() * verticalScale);
			overRideY.value = (verticalScale * imageData.getScaleY());
			if (!FormFieldXObject.verbose) return;
		}
		overRideX.value = (imageData.getScaleX() * horizontalScale);
		overRideY.value = (horizontalScale * imageData.getScaleY());
	}
	
	private void drawPanelImages(SignaturePanelLayout panelLayout) {
		boolean verbose = FormFieldXObject.verbose;
		// The full panel's image is centered on the whole box. Without fitting, the image keeps
		// its natural size; with fitting but without proportion, it is stretched to the box.
		if (formField.getSignature().getFullPanel().getImageData() != null) {			
			DateState overRideX = new DateState(0);
			DateState overRideY = new DateState(0);
			
			float imageScaledHeight = formField.getSignature().getHeight();
			float imageScaledWidth = formField.getSignature().getWidth();
			SignaturePanel panelDeclaration = formField.getSignature().getFullPanel();						
			if (panelDeclaration.getFitImage()) {				
				if (panelDeclaration.getKeepImagePropotional()) {									
					computeImageScale(imageScaledWidth, imageScaledHeight, overRideX, overRideY, panelDeclaration.getImageData());
					// Continuing the 400 by 100 example with both overrides at 0.5, the image
					// becomes 200 by 50.
					imageScaledHeight = panelDeclaration.getImageData().getHeight() * overRideX.value;
					imageScaledWidth = panelDeclaration.getImageData().getWidth() * overRideY.value;
					if (verbose) {
						imageScaledHeight = panelDeclaration.getImageData().getHeight();
						imageScaledWidth = panelDeclaration.getImageData().getWidth();
					}
				}						
			}
			else {
				// Unfitted images keep their own width and height, so they can be larger than the
				// box.
				imageScaledHeight = panelDeclaration.getImageData().getHeight();
				imageScaledWidth = panelDeclaration.getImageData().getWidth();
			}
			// Centering: x adds half the spare width. Because PDF y grows upward, y is the top
			// edge minus the image height minus half the spare height, so a 200 by 50 image in a
			// 200 by 100 box sits 25 below the top.
			float imageLocationX = getDimensions().getPdfX(0) + (formField.getSignature().getWidth() - imageScaledWidth) / 2;
			float imageLocationY = getDimensions().getPdfY(0) - imageScaledHeight - (formField.getSignature().getHeight() - imageScaledHeight) / 2;
			panelDeclaration.getImageData().draw(this, imageLocationX, imageLocationY, imageScaledWidth, imageScaledHeight);
		}
		if (formField.getSignature().getLeftPanel().getImageData() != null) {			
			DateState overRideX = new DateState(0);
			DateState overRideY = new DateState(0);
			// The left panel is half the width when side by side or half the height when stacked.
			// Its image is centered in that area, starting from the box's top-left corner.
			float panelHeight = (panelLayout == SignaturePanelLayout.LEFTANDRIGHT ? formField.getSignature().getHeight() : formField.getSignature().getHeight() / 2);
			float panelWidth = (panelLayout == SignaturePanelLayout.LEFTANDRIGHT ? formField.getSignature().getWidth() / 2 : formField.getSignature().getWidth());
			SignaturePanel panelDeclaration = formField.getSignature().getLeftPanel();			
			float imageScaledHeight = panelHeight;
			float imageScaledWidth = panelWidth;
			if (panelDeclaration.getFitImage()) {				
				if (panelDeclaration.getKeepImagePropotional()) {									
					computeImageScale(imageScaledWidth, imageScaledHeight, overRideX, overRideY, panelDeclaration.getImageData());
					imageScaledHeight = (panelDeclaration.getImageData().getHeight() * overRideX.value);
					imageScaledWidth = (panelDeclaration.getImageData().getWidth() * overRideY.value);
					if (verbose) {
						imageScaledHeight = panelDeclaration.getImageData().getHeight();
						imageScaledWidth = panelDeclaration.getImageData().getWidth();
					}
				}	
			}
			else {
				imageScaledHeight = panelDeclaration.getImageData().getHeight();
				imageScaledWidth = panelDeclaration.getImageData().getWidth();							
			}						
			float imageLocationX = getDimensions().getPdfX(0) + (panelWidth - imageScaledWidth) / 2;
			// Same centering as the full panel, measured within the left panel's area.
			float imageLocationY = getDimensions().getPdfY(0) - imageScaledHeight - (panelHeight - imageScaledHeight) / 2;	
			panelDeclaration.getImageData().draw(this, imageLocationX, imageLocationY, imageScaledWidth, imageScaledHeight);
		}
		if (formField.getSignature().getRightPanel().getImageData() != null) {
			DateState overRideX = new DateState(0);
			DateState overRideY = new DateState(0);			
			// The right panel uses the same split sizes and the same fitting rules as the left
			// panel.
			float panelHeight = (panelLayout == SignaturePanelLayout.LEFTANDRIGHT ? formField.getSignature().getHeight() : formField.getSignature().getHeight() / 2);
			float panelWidth = (panelLayout == SignaturePanelLayout.LEFTANDRIGHT ? formField.getSignature().getWidth() / 2 : formField.getSignature().getWidth());
			SignaturePanel panelDeclaration = formField.getSignature().getRightPanel();
			float imageScaledHeight = panelHeight;
			float imageScaledWidth = panelWidth;									
			if (panelDeclaration.getFitImage()) {				
				if (panelDeclaration.getKeepImagePropotional()) {					
					computeImageScale(imageScaledWidth, imageScaledHeight, overRideX, overRideY, panelDeclaration.getImageData());
					imageScaledHeight = (panelDeclaration.getImageData().getHeight() * overRideX.value);
					imageScaledWidth = (panelDeclaration.getImageData().getWidth() * overRideY.value);
					if (verbose) {
						imageScaledHeight = panelDeclaration.getImageData().getHeight();
						imageScaledWidth = panelDeclaration.getImageData().getWidth();
					}
				}
			}
			else {
				imageScaledHeight = panelDeclaration.getImageData().getHeight();
				imageScaledWidth = panelDeclaration.getImageData().getWidth();							
			}			
			float imageLocationX;		
			float imageLocationY;
			// Side by side, x is taken from getPdfX at half the panel width and centered against
			// the full box width. Stacked, y is taken from getPdfY at half the panel height and
			// centered against the full box height.
			if (panelLayout == SignaturePanelLayout.LEFTANDRIGHT) {
				imageLocationX = getDimensions().getPdfX(panelWidth / 2) + (formField.getSignature().getWidth() - imageScaledWidth) / 2;
				imageLocationY = getDimensions().getPdfY(0) - imageScaledHeight - (panelHeight - imageScaledHeight) / 2;	
				if (verbose) {
					imageLocationX = getDimensions().getPdfX(0) + (panelWidth - imageScaledWidth) / 2;
					imageLocationY = getDimensions().getPdfY(panelHeight / 2) - imageScaledHeight - (formField.getSignature().getHeight() - imageScaledHeight) / 2;	
				}
			}
			else {
				imageLocationX = getDimensions().getPdfX(0) + (panelWidth - imageScaledWidth) / 2;
				imageLocationY = getDimensions().getPdfY(panelHeight / 2) - imageScaledHeight - (formField.getSignature().getHeight() - imageScaledHeight) / 2;
			}		
			panelDeclaration.getImageData().draw(this, imageLocationX, imageLocationY, imageScaledWidth, imageScaledHeight);
		}			
	}
	
	private void drawPanelText(SignaturePanelLayout panelLayout) {
		boolean verbose = FormFieldXObject.verbose;
		Font fontDeclaration = formField.getSignature().getFont();
		// All three panels share this font and text mode, and write_ET comes only after the last
		// panel.
		super.setFontsAssigned(true);								
		super.setCurrentFont(fontDeclaration);					
		super.setTextMode();		
		char[] textPortion = formField.getSignature().getFullPanel().buildText(certificate, formField.getSignature());		
		// An empty text array skips the panel. A positive panel font size is used as given;
		// otherwise fitTextLines searches for the largest size that fits.
		if (textPortion.length > 0) {
			float panelWidth = formField.getSignature().getWidth();
			float panelHeight = formField.getSignature().getHeight();			
			TextLineList lineList;
			if (formField.getSignature().getFullPanel().getFontSize() > 0) {
				lineList = fontDeclaration.getTextLines(textPortion, panelWidth, panelHeight, formField.getSignature().getFullPanel().getFontSize());				
			}					
			else {
				lineList = fitTextLines(textPortion, fontDeclaration, panelWidth, panelHeight);
			}
			// The full panel's text starts at the box origin and is laid out over the whole box.
			lineList.draw(this, 0, 0, formField.getSignature().getFullPanel().getTextAlign(), formField.getSignature().getFullPanel().getTextColor(), false, formField.getSignature().getFullPanel().getTextRightToLeft());					
		}
		textPortion = formField.getSignature().getLeftPanel().buildText(certificate, formField.getSignature());
		if (textPortion.length > 0) {		
			// Same split as the images: half the width side by side, half the height stacked.
			float panelHeight = (panelLayout == SignaturePanelLayout.LEFTANDRIGHT ? formField.getSignature().getHeight() : formField.getSignature().getHeight() / 2);
			float panelWidth = (panelLayout == SignaturePanelLayout.LEFTANDRIGHT ? formField.getSignature().getWidth() / 2 : formField.getSignature().getWidth());
			TextLineList lineList;			
			if (formField.getSignature().getLeftPanel().getFontSize() > 0) {
				lineList = fontDeclaration.getTextLines(textPortion, panelWidth, panelHeight, formField.getSignature().getLeftPanel().getFontSize());
				if (verbose) lineList = fitTextLines(textPortion, fontDeclaration, panelWidth, panelHeight);
			}
			else {
				lineList = fitTextLines(textPortion, fontDeclaration, panelWidth, panelHeight);
			}
			lineList.draw(this, 0, 0, formField.getSignature().getLeftPanel().getTextAlign(), formField.getSignature().getLeftPanel().getTextColor(), false, formField.getSignature().getLeftPanel().getTextRightToLeft());					
		}
		textPortion = formField.getSignature().getRightPanel().buildText(certificate, formField.getSignature());
		if (textPortion.length > 0) {
			// The right panel starts halfway across when side by side, or at half the height when
			// stacked; for example, x is 100 in a box 200 wide.
			float x = panelLayout == SignaturePanelLayout.LEFTANDRIGHT ?  formField.getSignature().getWidth() / 2 : 0;
			float y = panelLayout == SignaturePanelLayout.LEFTANDRIGHT ? 0 : formField.getSignature().getHeight() / 2;
			float panelHeight = (panelLayout == SignaturePanelLayout.LEFTANDRIGHT ? formField.getSignature().getHeight() : formField.getSignature().getHeight() / 2);
			float panelWidth = (panelLayout == SignaturePanelLayout.LEFTANDRIGHT ? formField.getSignature().getWidth() / 2 : formField.getSignature().getWidth());
			TextLineList lineList;			
			if (formField.getSignature().getRightPanel().getFontSize() > 0) {
				lineList = fontDeclaration.getTextLines(textPortion, panelWidth, panelHeight, formField.getSignature().getRightPanel().getFontSize());
				if (verbose) lineList = fitTextLines(textPortion, fontDeclaration, panelWidth, panelHeight);
			}
			else {
				lineList = fitTextLines(textPortion, fontDeclaration, panelWidth, panelHeight);
			}
			lineList.draw(this, x, y, formField.getSignature().getRightPanel().getTextAlign(), formField.getSignature().getRightPanel().getTextColor(), false, formField.getSignature().getRightPanel().getTextRightToLeft());								
		}		
		super.write_ET();
	}
	
	public void drawContents() {
		formField.getSignature();		
		drawSignature();
	}
}
