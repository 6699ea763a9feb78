/*
 * Shows a dialog for editing a category's color and title, and hands both back through
 * ColorDialogListener only when the title passes validation. The color picker's callback keeps
 * colValue current, starting from the startval passed to the constructor. The title field starts
 * with the given name and receives focus and the soft keyboard. When Set is pressed, the trimmed
 * title is compared against every category in the supplied map, skipping the entry whose id equals
 * categoryID, so a category being edited can keep its own name. An empty or duplicate title shows
 * a centered toast and leaves the dialog open.
 */
package com.jalreza.android.schedule.helpers;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.jalreza.android.schedule.Constants;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedulelib.R;

import java.util.HashMap;

public class TabletColorDialog extends Dialog {
    private View btnOK;
    private View btnCancel;

    /**
     * This initial value is replaced by startval in the constructor before the picker is built.
     */
    private int colValue = Constants.CALENDARS_CATEGORY_COLOR;
    private String titleValue = "";
    /**
     * This is the ID of the category being edited, and it is excluded from the duplicate-title
     * check.
     */
    int categoryID;
    private HashMap<Integer, Category> hash;
    
    private EditText etTitle;
    private Context context;

    public interface ColorDialogListener {
        void onClick(int color, String title);
    }

    private final ColorDialogListener colorListener;
    private View colorDialogView;

    public TabletColorDialog(final Context context, int startval, String name, int id,
    		HashMap<Integer, Category> categoriesHash, final ColorDialogListener listener) {
        super(context, R.style.Theme_Dialog_Translucent);
        this.context = context;
        colValue = startval;
        titleValue = name;
        colorListener = listener;
        buildDialog();
        // categoryID and hash are assigned after buildDialog, but only the Set handler reads them,
        // and it runs after construction has finished.
        categoryID = id;
        hash = categoriesHash;
    }

    private void buildDialog() {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        colorDialogView = inflater.inflate(R.layout.tablet_dialog_color, null);
        ColorPickerView.OnColorChangedListener colorlistener = new ColorPickerView.OnColorChangedListener() {
            public void colorChanged(int color) {
                colValue = color;
            }
        };
        
        DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		
		Display display = wm.getDefaultDisplay(); 
		int screen_height = display.getHeight();
		
		// picker scales to 18% of the screen height
		int picker_size = screen_height*18/100;
		
        ColorPickerView cpv = (ColorPickerView) colorDialogView.findViewById(R.id.colorpicker);
        cpv.setPickerScale(picker_size);
        cpv.invalidate();
        // The picker starts on startval. If the user never drags it, that same value is what the
        // listener receives.
        cpv.setCenterColor(colValue);
        cpv.setOnColorChangedListener(colorlistener);

        etTitle = (EditText) colorDialogView.findViewById(R.id.etDialogCategoryTitle);
        etTitle.setText(titleValue);
        etTitle.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to open the keyboard right away for the focused title
        // field.
        imm.showSoftInput(etTitle,InputMethodManager.SHOW_FORCED);

        // Set
        btnOK = colorDialogView.findViewById(R.id.dialogSet);
        // Cancel
        btnCancel = colorDialogView.findViewById(R.id.dialogCancel);

        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The title is trimmed before any check, so "  Work " is compared as "Work". The
                // comparison uses equals, so it is exact and case-sensitive.
                titleValue = etTitle.getText().toString();
                titleValue = titleValue.trim();

                boolean titleExists = false;
                for (Category category : hash.values()) {
                    if (category.title.equals(titleValue) && category.id != categoryID) {
                        titleExists = true;
                        break;
                    }
                }
                // The empty-title check comes before the duplicate check, so an empty name always
                // gets the no-name message.
                if (titleValue.matches("") || titleValue.matches(" ")) {
                    Toast toast = Toast.makeText(context.getApplicationContext(),
                            R.string.settings_categories_noname_message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (titleExists) {
                    Toast toast = Toast.makeText(context.getApplicationContext(),
                            R.string.settings_categories_duplicate_name_message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // The listener is called only on this branch, and it receives the last color
                    // reported by the picker together with the trimmed title.
                    colorListener.onClick(colValue, titleValue);
                    TabletColorDialog.this.dismiss();
                }

            }
        });

        // Cancel dismisses without calling the listener, so the color and title edits are dropped.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TabletColorDialog.this.dismiss();
            }
        });
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(colorDialogView);
    }
}
