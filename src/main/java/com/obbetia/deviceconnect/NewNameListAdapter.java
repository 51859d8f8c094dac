/*
 * Adapts a caller-owned list of strings to a ListView. Rows are TextViews reused through
 * convertView. The list is held by reference, so changes to it show after the adapter is
 * refreshed.
 */
package com.obbetia.deviceconnect;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The names offered for a new device. Each row is a TextView holding one name.
 */
public class NewNameListAdapter extends BaseAdapter {

	private Context context;
	private List<String> listItems;

	public NewNameListAdapter(Context context, List<String> listItems) {
		this.context = context;
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a freshly created row gets the 14 dp padding, 16 sp text and full-width params; a
		// recycled row keeps them and just gets new text.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					14, context.getResources().getDisplayMetrics());
			tv.setPadding(padding, padding, padding, padding);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		}
		tv.setText(listItems.get(position));
		return tv;
	}
}
