package com.jalreza.android.schedule.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A check box that draws its text in the app's own font (assets/fonts/MyriadPro_Regular.otf), the
 * font that the calendar draws its day names in.
 */
public class CustomFontCheckBox extends CheckBox {

	private static final String FONT = "fonts/MyriadPro_Regular.otf";

	public CustomFontCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout editor preview keeps the default font; the asset font is loaded for every
		// check box that is created.
		if (!isInEditMode())
			setTypeface(Typeface.createFromAsset(context.getAssets(), FONT));
	}
}
