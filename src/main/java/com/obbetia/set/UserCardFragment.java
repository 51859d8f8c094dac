/*
 * Shows a settings screen for a contact card with name, phone, province, city and address fields.
 * onCreateView sets up the SetActivity title bar and reads the bundled seconedlist.json asset in
 * one pass. It hands the text to ReadJson, which then supplies the province list and, for each
 * province, the city list. The city spinner starts with one placeholder entry. The static
 * spinnerCity callback, set here and cleared in onDestroyView, is what refills the city spinner
 * for a given province.
 */
package com.obbetia.set;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obbetia.myspinner.SpinerPopWindow;
import com.obbetia.myspinner.mySpinner;
import com.obbetia.skyairconditioning.R;
import com.obbetia.skyairconditioning.SetActivity;
import com.obbetia.skyairconditioning.TitleBarListener;
import com.obbetia.util.ReadJson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UserCardFragment extends SBaseFragment {
	private EditText et_user;
	private EditText et_phone;
	private EditText et_address;
	private mySpinner spinner_Province;
	private mySpinner spinner_city;

	private List<String> list_Province;
	private List<String> list_city;

	/**
	 * Public static hook. Each onCreateView replaces it with a callback bound to this fragment's
	 * current city spinner, and onDestroyView clears it.
	 */
	public static SpinerPopWindow.initSpinnerCity spinnerCity;

	/**
	 * Every title-bar call casts getActivity() to SetActivity, so this fragment only works inside
	 * that activity; any other host throws ClassCastException here.
	 */
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.sfragment_user_card, container, false);
		((SetActivity) getActivity()).setTitleText(getString(R.string.sfSet_item_8));
		((SetActivity) getActivity()).showLeftWidget(true);
		((SetActivity) getActivity()).showRightWidget(true);
		((SetActivity) getActivity()).setOnClick(new TitleBarListener() {
			
			@Override
			public void onClickRightButton() {
				// The values are read when the button is clicked, not when the view is built, so
				// they reflect whatever the user has typed or picked by then.
				String str_user = et_user.getText().toString();
				String str_phone = et_phone.getText().toString();
				String str_province = spinner_Province.getSpinnerText();
				String str_city = spinner_city.getSpinnerText();
				String str_address = et_address.getText().toString();
				// Example: user "a", phone "1", province "P", city "C", address "x" give
				// "a;1;P;C;x".
				String userinfo = str_user + ";" + str_phone + ";"
						+ str_province + ";" + str_city + ";" + str_address;
			}
			
			@Override
			public void onClickLeftButton() {
				// Back replaces the placeholder's content with a new SetFragment rather than
				// popping a back stack.
				replaceFragment(R.id.Layout_fragment, new SetFragment());
			}
		});
		et_user = (EditText) view.findViewById(R.id.editText_user);
		et_phone = (EditText) view.findViewById(R.id.editText_phone);

		spinner_Province = (mySpinner) view.findViewById(R.id.spinner_Province);
		spinner_city = (mySpinner) view.findViewById(R.id.spinner_city);
		et_address = (EditText) view.findViewById(R.id.editText_address);

		AssetManager assetManager = getActivity().getAssets();
		// 一次性读入
		String strJson = null;
		// The whole asset is read at once: available() sizes the buffer, a single read fills it,
		// and the bytes are decoded as UTF-8.
		try {
			InputStream is = assetManager.open("seconedlist.json");
			int lenght = is.available();
			byte[] buffer = new byte[lenght];
			is.read(buffer);

			// 编码方式为utf-8
			strJson = new String(buffer, "utf-8");
			is.close();

		} catch (IOException e) {

			// On an IOException the trace is printed and strJson stays null, and that null is what
			// changeToJSONArray receives.
			e.printStackTrace();
		}

		ReadJson.changeToJSONArray(strJson);

		list_Province = new ArrayList<String>();
		list_city = new ArrayList<String>();

		// Replaces the empty list created just above with the list ReadJson returns.
		list_Province = ReadJson.getProvince();
		// Until a province is picked, the city spinner offers only its placeholder text.
		list_city.add(getString(R.string.Spinner_city));

		spinner_Province.setData(list_Province);
		spinner_city.setData(list_city);
		spinner_city.setSpinnerText(getString(R.string.Spinner_city));
		// A province equal to the province placeholder text disables the city spinner (spinner_d
		// background) and resets its text. Any other value, including null, since the null check
		// sends it to the else branch, enables it with spinner_s. getCity runs first in every
		// case.
		spinnerCity = new SpinerPopWindow.initSpinnerCity() {
			@Override
			public void init(String province) {
				list_city = ReadJson.getCity(province);
				spinner_city.setData(list_city);
				if (province != null
						&& province.equals(getResources().getString(
								R.string.Spinner_Province))) {
					spinner_city.setSpinnerEnabled(R.drawable.spinner_d, false);
					spinner_city.setSpinnerText(getString(R.string.Spinner_city));
				} else {
					spinner_city.setSpinnerEnabled(R.drawable.spinner_s, true);
				}

			}
		};

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the static hook so the callback, which captures this fragment's views, does not
		// outlive them.
		spinnerCity = null;
	}
}
