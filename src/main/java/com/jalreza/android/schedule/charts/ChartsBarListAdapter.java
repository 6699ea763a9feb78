package com.jalreza.android.schedule.charts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalreza.android.schedulelib.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter for the phone's chart rows: a name, its percentage and one bar in the item's colour.
 * The phone shows the planned values (ChartsView fills the actual ones alike); the tablet
 * counterpart is ChartsTabletBarListAdapter.
 */
public class ChartsBarListAdapter extends BaseAdapter {
	List<ChartBarItem> items;
	private LayoutInflater mInflater;

	public ChartsBarListAdapter(List<ChartBarItem> items, Context context) {
		this.items = items;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** Replaces the contents of the current list in place. */
	public void setItems(Collection<ChartBarItem> items) {
		if (this.items == null) {
			this.items = new ArrayList<ChartBarItem>();
		}
		this.items.clear();
		this.items.addAll(items);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public ChartBarItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row is reused only if it carries a holder; any other view is replaced by a
		// freshly inflated row.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			// The parent supplies layout params, but the row is not attached, since the list
			// attaches rows itself.
			convertView = mInflater.inflate(R.layout.chart_bar, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tvChartName);
			holder.percents = (TextView) convertView.findViewById(R.id.tvPercents);
			holder.bar = (ChartsProgressBar) convertView.findViewById(R.id.bar);
			convertView.setTag(holder);
		}
		ChartBarItem item = getItem(position);
		holder.name.setText(item.name);
		// The label is the planned percentage followed by " %", e.g. 40 shows as "40 %".
		holder.percents.setText(item.percentsPlanned + " %");
		holder.bar.setColor(item.colorPlanned);
		holder.bar.setPercents(item.percentsPlanned);
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView percents;
		ChartsProgressBar bar;
	}
}
