/*
 * Shows a dialog for choosing a category's colour and title. A ColorPickerView, scaled to the
 * screen height and centred on the starting colour, writes each change into colValue through its
 * listener, and the title field starts with the given text. The positive button trims the title
 * and rejects it if it is empty or already used by another category in the given map; otherwise it
 * passes colour and title to the ColorDialogListener. The buttons appear only once
 * setPositiveButton and setNegativeButton are called.
 */
package com.jalreza.android.schedule.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalreza.android.schedule.Constants;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedulelib.R;

import java.util.HashMap;

public class ColorDialog extends AlertDialog
{
    // Vars
    private int 						colValue = Constants.CALENDARS_CATEGORY_COLOR;
    private String						titleValue = "";
    private Context					context;
    private ColorPickerView 			cpv;
    private EditText					etTitle;
    private View						colorDialogView;
    private final ColorDialogListener 	colorListener;
    /**
     * Id of the category being edited; a match in the map with this same id does not count as a
     * duplicate.
     */
    int									categoryID;
    private HashMap<Integer, Category>     hash;

	public ColorDialog(Context context, int colValue, String titleValue, int categoryID, HashMap<Integer, Category> hash, ColorDialogListener clickListener)
	{
		super(context);
		this.context			= context;
		this.colValue			= colValue;
		this.titleValue			= titleValue;
		this.colorListener 		= clickListener;

		buildDialog();
		// buildDialog does not use these two fields; they are read only when the positive button
		// is pressed.
		this.categoryID = categoryID;
		this.hash = hash;
		
		
	}
	
	private void buildDialog()
	{
		// Get color dialog from the layout.xml.
		LayoutInflater lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.colorDialogView = lf.inflate(R.layout.color_dialog, null);
		
		// Set the color board and check for changes.  
		ColorPickerView.OnColorChangedListener colorChangedListener = new ColorPickerView.OnColorChangedListener() 
		{
			@Override
			public void colorChanged(int color) 
			{
				colValue = color;
			}
		};
		// Set the scale of color picker view.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		Display display = wm.getDefaultDisplay(); 
		int height = display.getHeight(); //deprecated 
		
		// The picker size is 18 percent of the display height; for example, a 1280-pixel-high
		// display gives 1280 * 18 / 100 = 230.
		int size = height * 18 / 100;

		cpv = (ColorPickerView) this.colorDialogView.findViewById(R.id.colorpicker);

		scaleColorPickerView(size);
		cpv.setCenterColor(colValue);
		cpv.setOnColorChangedListener(colorChangedListener);
		
		etTitle = (EditText) this.colorDialogView.findViewById(R.id.etDialogCategoryTitle);
		etTitle.setText(titleValue);

		etTitle.requestFocus();
		// Open the keyboard for the title field
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is requested first, so the keyboard opens for the title field.
		imm.showSoftInput(etTitle, InputMethodManager.SHOW_FORCED);
			
		setTitle(context.getString(R.string.popup_arrange_category));
		setView(this.colorDialogView);
			
	}
	
	public void setPositiveButton()
	{
		// A null listener here plus a click listener set in onShow replace the default button
		// behaviour, which would close the dialog on every press; this way an invalid title keeps
		// it open.
		super.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.settings_set), (DialogInterface.OnClickListener)null);
		this.setOnShowListener(new DialogInterface.OnShowListener()
		{
		    @Override
		    public void onShow(DialogInterface dialog)
			{
		        Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
		        positiveButton.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						titleValue = etTitle.getText().toString();
						// Trimming turns a whitespace-only title into an empty one, which the
						// check below rejects.
						titleValue = titleValue.trim();
						
						boolean isCategoryExists = false;
						
						for(Category c : hash.values())
						{
							// The match is exact and case-sensitive: editing category 3 titled
							// "Work" passes, but if category 5 is also "Work", the title is
							// refused.
							if(c.title.equals(titleValue) && categoryID != c.id ) 
							{
								isCategoryExists = true;
								break;
						    }
						}
						
						if(titleValue.matches("") || titleValue.matches(" "))
						{
							Toast toast;
							
							toast= Toast.makeText(context.getApplicationContext(), R.string.settings_categories_noname_message, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							
						}
						else
						if(isCategoryExists)
						{
							Toast toast;
							
							toast= Toast.makeText(context.getApplicationContext(), R.string.settings_categories_duplicate_name_message, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						else
						{
							colorListener.onClick(colValue, titleValue);
							dismiss();
						}		
					}
				});
		    }
		});		
	}

	public void setNegativeButton()
	{
		super.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.settings_cancel), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dismiss();
			}
		});
			
	}

	    public interface ColorDialogListener 
	    { 
	        public void onClick(int color, String title);
	    }

	    public void scaleColorPickerView(int size)
	    {
	    	this.cpv.setPickerScale(size);
	    	this.cpv.invalidate();
	    	
	    }

}
