/*
 * Backs a dialog listing categories in the order of a key array, each row with a color swatch
 * button, the title and a check box, and lets only one category be checked at a time. A position
 * maps to a key, and the key maps to the Category in the map. Rows carry the category id, not the
 * position, in their tags. The click handler shared by all three views toggles that category's
 * checked flag. Checking a category unchecks all the others, refreshes the list and dismisses the
 * dialog, while unchecking one only refreshes the list.
 */
package com.jalreza.android.schedule.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedulelib.R;

import java.util.HashMap;

public class CategoriesAdapter extends BaseAdapter {
	
	private Context context;

	private HashMap<Integer, Category> allCategories;
	/**
	 * Sets the row order and the row count; categories whose keys are not in this array are never
	 * shown.
	 */
	private Integer[] allCategoryKeys;
	private LayoutInflater inflater;
	private Dialog dlg;

    public CategoriesAdapter(Context context, Dialog dlg, HashMap<Integer, Category> allCategories, Integer[] allCategoryKeys){
    	this.context = context;
    	this.dlg = dlg;
        this.allCategories = allCategories;
        this.allCategoryKeys = allCategoryKeys;
        inflater = (LayoutInflater)dlg.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Uncheck all categories other than specified one
     * @param categoryToSkip Category with id to not mark as unchecked
     */
    private void uncheckAllCategories(int categoryToSkip) {
    	// Every key must be present in the map, or get returns null. Each Integer key is unboxed
    	// for the comparison with the int, so ids are compared by value.
    	for (int i = 0; i < allCategoryKeys.length; i++) {
    		if (allCategoryKeys[i] != categoryToSkip) {
    			allCategories.get(allCategoryKeys[i]).setChecked(false);
    		}
    	}
    }

	@Override
	public int getCount() {
        return allCategoryKeys.length;
	}

	@Override
    public Object getItem(int position){
    	return allCategories.get(allCategoryKeys[position]);
    }

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;
		 // A recycled view that has no holder tag is inflated again instead of being cast.
		 if (convertView == null || convertView.getTag() == null){
             convertView = inflater.inflate(MainActivity.getLayoutID(R.layout.categories_list_item, R.layout.tablet_categories_list_item), parent, false);
            
             holder = new ViewHolder();
            
             holder.btnCategoryColor = (Button)convertView.findViewById(R.id.btnCategoryColor);
             holder.etCategoryName = (TextView)convertView.findViewById(R.id.etCategoryName);
             holder.cbCategory = (CheckBox)convertView.findViewById(R.id.cbCategoriesListItem);
             
	            // This bottom-row selector background is set only when a row is inflated while at
	            // the last position.
	            if (MainActivity.is_large_screen && position == getCount() - 1) {
	            	holder.cbCategory.setBackgroundResource(((MainActivity)context).getThemeAttribute(R.attr.popup_bottom_selector));
	            }
             // Reads the category id from the clicked view's tag at click time, so a recycled row
             // acts on whatever category it was last bound to.
             View.OnClickListener cbCategoryClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Integer id = (Integer) v.getTag();
						allCategories.get(id).toggleChecked();
						if (allCategories.get(id).isChecked()) {
							uncheckAllCategories(id);
							notifyDataSetChanged();
							dlg.dismiss();
						} else {
							notifyDataSetChanged();
						}
					}
				};
             holder.cbCategory.setOnClickListener(cbCategoryClickListener);
             holder.etCategoryName.setOnClickListener(cbCategoryClickListener);
             holder.btnCategoryColor.setOnClickListener(cbCategoryClickListener);
            
             convertView.setTag(holder);
		 } else {
           holder = (ViewHolder)convertView.getTag();
		 }
		 final Category category = (Category)getItem(position);
		 
		 // Color.parseColor throws IllegalArgumentException for a string it cannot parse. The
		 // swatch is a bottom-to-top gradient that starts from the color with its HSV value scaled
		 // by 0.8 and ends at the color itself; for example, a value of 1.0 starts at 0.8.
		 int clr = Color.parseColor(category.color);
		 float[] hsv = new float[3];
		 Color.colorToHSV(clr, hsv);
		 hsv[2] *= 0.8f;
		 int clr_dark = Color.HSVToColor(hsv);
		 holder.btnCategoryColor.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {clr_dark, clr}));
		 holder.etCategoryName.setFocusable(false);
		 holder.etCategoryName.setText(category.title);
		 holder.etCategoryName.setClickable(true);
		 holder.etCategoryName.setTag(category.id);
		 holder.cbCategory.setTag(category.id);
		 // The checked state is read through the map by id, the same lookup the click handler
		 // updates.
		 holder.cbCategory.setChecked(allCategories.get(category.id).isChecked());
		 holder.btnCategoryColor.setTag(category.id);
		 holder.btnCategoryColor.setClickable(true);
		 return convertView;
	 }
	 
     class ViewHolder {
         Button btnCategoryColor;
         CheckBox cbCategory;
         TextView etCategoryName;
     }
    
}
