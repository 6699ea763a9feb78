package com.jalreza.android.schedule.charts;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalreza.android.schedulelib.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Binds a list of ChartBarItem into rows, each with a name and two tabs, planned and actual, each
 * showing "N %" text and a ChartsProgressBar. The expanded flag picks both the layout and the view
 * type, so the list keeps recycled rows of the two layouts apart. Tab views are looked up once per
 * inflated row and cached in a ViewHolder stored as the row's tag. Later bindings only push the
 * item's values into that cached holder.
 */
public class ChartsTabletBarListAdapter extends BaseAdapter {
	final private int ITEM_TYPE_COLLAPSED = 0;
	final private int ITEM_TYPE_EXPANDED = 1;
	List<ChartBarItem> items;
	private boolean isExpanded;
	private LayoutInflater mInflater;
	private Context mContext;
	
	public ChartsTabletBarListAdapter(List<ChartBarItem> items, boolean isExpanded, Context context) {
		this.items = items;
		this.isExpanded = isExpanded;
		this.mContext = context;
		
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
}

	/**
	 * Reuses the current list object, so a list handed to the constructor is cleared and refilled
	 * in place. Only a null list gets a fresh ArrayList.
	 */
	public void setItems(Collection<ChartBarItem> items) {
		if (this.items == null) {
			this.items = new ArrayList<ChartBarItem>();
		}
		this.items.clear();
		this.items.addAll(items);
	}
    
	public boolean isExpanded() {
		return isExpanded;
	}

	/**
	 * Only stores the flag. Rows pick it up the next time they are bound or inflated.
	 */
	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The type depends only on the adapter-wide flag, not on the position, so every row shares
		// one type at a time.
		return isExpanded() ? ITEM_TYPE_EXPANDED : ITEM_TYPE_COLLAPSED;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ChartBarItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled view without a holder tag is not reused and a new row is inflated.
		if (convertView != null && (convertView.getTag() != null)) {
			holder = (ViewHolder) convertView.getTag();
		} else {
		    convertView = mInflater.inflate(isExpanded() ? R.layout.tablet_chart_bar_expanded :  R.layout.tablet_chart_bar_collapsed, null);

			holder = new ViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.tvChartName);
			
			View plannedTab = convertView.findViewById(R.id.tabPlanned);
			// Both tabs use the same child ids, so each lookup is scoped to its tab to get the
			// right text and bar.
			holder.plannedPercents = (TextView)plannedTab.findViewById(R.id.tvPercents);
			holder.plannedBar = (ChartsProgressBar)plannedTab.findViewById(R.id.bar);
			
			View actualTab = convertView.findViewById(R.id.tabActual);
			holder.actualPercents = (TextView)actualTab.findViewById(R.id.tvPercents);
			holder.actualBar = (ChartsProgressBar)actualTab.findViewById(R.id.bar);

			// This cast requires the planned percent text to sit inside a FrameLayout. Expanded
			// rows pin the text to the right, and collapsed rows centre it vertically at the
			// default horizontal position.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)holder.plannedPercents.getLayoutParams();
			if (isExpanded()) {
				params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			} else {
				params.gravity = Gravity.CENTER_VERTICAL;

			}
			
			holder.plannedPercents.setLayoutParams(params);
			convertView.setTag(holder);
		}

		final ChartBarItem item = getItem(position);

		holder.name.setText(item.name);

		// For example, percentsPlanned 42 shows as "42 %".
		holder.plannedPercents.setText(item.percentsPlanned + " %");
		holder.plannedBar.setColor(item.colorPlanned);
		
		holder.actualPercents.setText(item.percentsActual + " %");
		holder.actualBar.setColor(item.colorActual);
		
		holder.plannedBar.setPercents(item.percentsPlanned);
		holder.actualBar.setPercents(item.percentsActual);
		// In expanded mode the planned bar grows from the right edge, matching its right-pinned
		// text. The actual bar's alignment is never set here.
		holder.plannedBar.setIsRightAligned(isExpanded());
		return convertView;
	}

	/**
	 * Per-row cache of the views found at inflation, kept as the row view's tag.
	 */
	class ViewHolder {
		TextView name;
		TextView plannedPercents;
		ChartsProgressBar plannedBar;
		TextView actualPercents;
		ChartsProgressBar actualBar;

	}
}
