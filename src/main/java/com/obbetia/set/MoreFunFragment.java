/*
 * Settings screen with three switches. On creation each switch takes its current in-memory value:
 * shake and smart sleep come from two static fields of MyApplication, and electrical heat from a
 * getter on the application instance. One shared listener tells the switches apart by view id. It
 * updates the matching in-memory value and stores it as a boolean under its own key in the
 * MoreFunction preferences.
 */
package com.obbetia.set;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.skyairconditioning.R;
import com.obbetia.skyairconditioning.SetActivity;
import com.obbetia.skyairconditioning.TitleBarListener;
import com.obbetia.util.MyApplication;
import com.obbetia.util.MySharedPreferences;
import com.obbetia.views.MySwitch;

/**
 * More functions: switches for shake, smart sleep and electrical heat. Each change is saved in
 * "MoreFunction" and applied to MyApplication at once.
 */
@SuppressLint("NewApi")
public class MoreFunFragment extends SBaseFragment {
	private MySwitch sw_shake;
	private MySwitch sw_smart_sleep;
	private MySwitch sw_electrical_heat;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sfragment_more_fun, container, false);
		((SetActivity) getActivity()).setTitleText(getString(R.string.sfSet_item_2));
		((SetActivity) getActivity()).showLeftWidget(true);
		((SetActivity) getActivity()).setOnClick(new TitleBarListener() {

			@Override
			public void onClickRightButton() {
			}

			@Override
			public void onClickLeftButton() {
				replaceFragment(containerViewId, new SetFragment());
			}
		});

		sw_shake = (MySwitch) view.findViewById(R.id.mySwitch_shake);
		sw_smart_sleep = (MySwitch) view.findViewById(R.id.mySwitch_smart_sleep);
		sw_electrical_heat = (MySwitch) view.findViewById(R.id.mySwitch_electrical_heat);

		// The cast is needed because electrical heat lives on the application instance, unlike the
		// two static flags.
		final MyApplication myApp = (MyApplication) getActivity().getApplication();
		sw_shake.setStatus(MyApplication.isShake);
		sw_smart_sleep.setStatus(MyApplication.smartSleepOpen);
		sw_electrical_heat.setStatus(myApp.getElectricalHeat());

		MySwitch.OnSwitchChangedListener listener = new MySwitch.OnSwitchChangedListener() {

			@Override
			public void onSwitchChanged(MySwitch obj, int status) {
				// MySwitch reports its state as an int; only 1 counts as on, and any other value
				// as off.
				boolean open = status == 1;
				// other screens point the store elsewhere, so choose it again
				MySharedPreferences.getSharedPreferences(myApp, "MoreFunction");
				switch (obj.getId()) {
				case R.id.mySwitch_shake:
					MyApplication.isShake = open;
					MySharedPreferences.saveBooleanValue("shake", open);
					break;
				case R.id.mySwitch_smart_sleep:
					MyApplication.smartSleepOpen = open;
					MySharedPreferences.saveBooleanValue("smart_sleep", open);
					break;
				case R.id.mySwitch_electrical_heat:
					myApp.setElectricalHeat(open);
					MySharedPreferences.saveBooleanValue("electrical_heat", open);
					break;
				// An unknown id changes nothing, though the preferences store has already been
				// selected.
				default:
					break;
				}
			}
		};
		// Listeners are attached only after setStatus, so the initial values above cannot reach
		// this listener and be written back.
		sw_shake.setOnSwitchChangedListener(listener);
		sw_smart_sleep.setOnSwitchChangedListener(listener);
		sw_electrical_heat.setOnSwitchChangedListener(listener);
		return view;
	}
}
