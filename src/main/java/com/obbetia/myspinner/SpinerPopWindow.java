package com.obbetia.myspinner;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obbetia.set.UserCardFragment;
import com.obbetia.skyairconditioning.R;

import java.util.List;

/**
 * Drop-down list of a mySpinner's choices. A chosen item becomes the spinner's text; a province
 * chosen on the province spinner fills the city spinner through UserCardFragment.spinnerCity.
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	/**
	 * Fills the city spinner for the chosen province.
	 */
	public interface initSpinnerCity {
		void init(String province);
	}

	private mySpinner spinner;
	private ListView lv_items;
	private List<String> items;

	public SpinerPopWindow(Context context, mySpinner spinner) {
		super(context);
		this.spinner = spinner;
		lv_items = new ListView(context);
		lv_items.setOnItemClickListener(this);
		setContentView(lv_items);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void show(List<String> items) {
		this.items = items;
		lv_items.setAdapter(new ArrayAdapter<String>(spinner.getContext(),
				android.R.layout.simple_list_item_1, items));
		setWidth(spinner.getWidth());
		showAsDropDown(spinner);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String text = items.get(position);
		spinner.setSpinnerText(text);
		dismiss();
		if (spinner.getId() == R.id.spinner_Province && UserCardFragment.spinnerCity != null) {
			UserCardFragment.spinnerCity.init(text);
		}
	}
}
