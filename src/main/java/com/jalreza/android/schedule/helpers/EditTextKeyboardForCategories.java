/*
 * An EditText that, when the Back key is released before the input method handles it, fires
 * onEditorAction with IME_ACTION_NONE. Any editor-action listener can then react as the keyboard
 * is closed. The key event is passed on to the normal handling afterwards.
 */
package com.jalreza.android.schedule.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class EditTextKeyboardForCategories extends EditText {

    public EditTextKeyboardForCategories(Context context) {
        super(context);
    }

    public EditTextKeyboardForCategories(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextKeyboardForCategories(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Reacting only to ACTION_UP makes one Back press trigger the editor action once, not once
        // each for key down and key up.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onEditorAction(EditorInfo.IME_ACTION_NONE);
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
