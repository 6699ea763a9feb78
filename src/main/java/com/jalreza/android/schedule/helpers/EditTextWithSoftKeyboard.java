/*
 * An EditText that gives up focus when Back reaches it before the input method does; the event is
 * then handled as usual.
 */
package com.jalreza.android.schedule.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextWithSoftKeyboard extends EditText {

    public EditTextWithSoftKeyboard(Context context) {
        super(context);
    }

    public EditTextWithSoftKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithSoftKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface EllipsizeListener {
        void ellipsizeStateChanged(boolean ellipsized);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // This runs for both the down and up events of a press, and the event still goes to the
        // default pre-IME handling.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode())
            clearFocus();
        return super.dispatchKeyEventPreIme(event);
    }
}
