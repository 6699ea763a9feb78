/*
 * Shows a clear icon as the right compound drawable only while the field holds text, checked again
 * after every edit. A finger lifted over the icon's strip empties the field, and the resulting
 * text change removes the icon again.
 */
package com.jalreza.android.schedule.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.jalreza.android.schedulelib.R;

/**
 * The search field of the tablet top bar: while it holds text it shows a button at its right end
 * that empties it.
 */
public class EditTextWithClearButton extends EditText {

	private Drawable clearButton;

	public EditTextWithClearButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set here to its
		// intrinsic size.
		clearButton = getResources().getDrawable(R.drawable.icon_delete);
		clearButton.setBounds(0, 0, clearButton.getIntrinsicWidth(), clearButton.getIntrinsicHeight());
		// Text already set from the layout attributes in the superclass constructor is checked
		// here, before the watcher exists.
		updateClearButton();
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				updateClearButton();
			}
		});
	}

	private void updateClearButton() {
		Drawable[] drawables = getCompoundDrawables();
		// Only the right slot is switched; the other three drawables are kept.
		setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearButton : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hit area is the icon's width inside the right padding: width 300, padding 10, icon 32
		// give x above 258.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - clearButton.getIntrinsicWidth()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
