/*
 * Asks whether another device should be connected. Yes pushes ScanFragment onto the back stack, so
 * Back returns here. No replaces this screen with ConfigFragment to continue wifi setup, and the
 * title bar back button replaces it with SearchDeviceFragment.
 */
package com.obbetia.deviceconnect;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obbetia.skyairconditioning.ConfigActivity;
import com.obbetia.skyairconditioning.R;
import com.obbetia.skyairconditioning.TitleBarListener;

/**
 * @Description display whether or not the others device needed connected
 */
public class ConnectOthersFragment extends CBaseFragment implements View.OnClickListener {
	private Button btn_yes, btn_no;

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.cfragment_connect_others, container, false);

		((ConfigActivity) getActivity()).setTitleText(getString(R.string.cfCOthers_title));
		((ConfigActivity) getActivity()).showLeftWidget(true);
		((ConfigActivity) getActivity()).setOnClick(new TitleBarListener() {
			@Override
			public void onClickRightButton() {

			}

			@Override
			public void onClickLeftButton() {
				replaceFragment(containerViewId, new SearchDeviceFragment());
			}
		});

		// Both buttons share this fragment as their click listener and are told apart by view id
		// in onClick.
		btn_yes = (Button) view.findViewById(R.id.button_yes);
		btn_no = (Button) view.findViewById(R.id.button_no);

		btn_yes.setOnClickListener(this);
		btn_no.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_yes:
				// Added to the back stack rather than replaced, unlike the other two navigations
				// here.
				fragmentAddToBackStack(containerViewId, new ScanFragment());
				break;
			case R.id.button_no:
				replaceFragment(containerViewId, new ConfigFragment());
				break;
			default:
				break;
		}
	}
}
