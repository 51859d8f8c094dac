/*
 * Turns two parallel lists, device names and added flags, into rows for the search screen. Rows
 * are recycled through a ListItemView holder kept in each view's tag, and both lists are read by
 * position, so the flag list must be at least as long as the name list.
 */
package com.obbetia.deviceconnect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.skyairconditioning.R;

import java.util.List;

public class SearchListAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater listContainer;
	private List<String> listItems;
	private List<Boolean> listItems_info;

	public SearchListAdapter(Context context,
			List<String> listItems, List<Boolean> listItems_info) {
		this.context = context;
		this.listItems = listItems;
		this.listItems_info = listItems_info;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count follows the name list only.
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// A new row is inflated and its two text views cached in the tag; a recycled row reuses
		// them without another findViewById.
		if (convertView == null) {
			listItemView = new ListItemView();

			convertView = listContainer.inflate(R.layout.search_list_item, null);
			listItemView.device_name = (TextView) convertView.findViewById(R.id.textView_device);
			listItemView.device_info = (TextView) convertView.findViewById(R.id.textView_info);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		listItemView.device_name.setText(listItems.get(position));
		// True shows the added label in gray; false shows the addible label in red.
		if(listItems_info.get(position)){
			listItemView.device_info.setText(context.getString(R.string.device_added));
			listItemView.device_info.setTextColor(context.getResources()
					.getColor(R.color.AC_color_gray));	
		}else{
			listItemView.device_info.setText(context.getString(R.string.device_addible));
			listItemView.device_info.setTextColor(context.getResources()
					.getColor(R.color.AC_color_red));		
		}
		return convertView;
	}

	public final class ListItemView { // 自定义控件集合
		public TextView device_name;
		public TextView device_info;
	}
}
