/*
 * First step of wifi configuration: a Next button records the phone's currently connected SSID and
 * moves on to ConnetNetFragment, or shows a toast when no SSID is found. The title bar back button
 * returns to HelloFragment.
 */
package com.obbetia.deviceconnect;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.obbetia.skyairconditioning.ConfigActivity;
import com.obbetia.skyairconditioning.R;
import com.obbetia.skyairconditioning.TitleBarListener;
import com.obbetia.util.MyApplication;
import com.obbetia.util.Utility;

/**
 * @Description configuration for the new device's wifi
 */
public class ConfigFragment extends CBaseFragment implements View.OnClickListener{
	
	private Button btn_next;

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.cfragment_config, container, false);
		btn_next = (Button) view.findViewById(R.id.button_next);
		btn_next.setOnClickListener(this);
		//display TitleBar
		((ConfigActivity) getActivity()).showTitleBar(true);
		((ConfigActivity) getActivity()).setTitleText(getString(R.string.cfConnectConfig_title));
		((ConfigActivity) getActivity()).showLeftWidget(true);
		((ConfigActivity) getActivity()).setOnClick(new TitleBarListener() {
			@Override
			public void onClickRightButton() {
				
			}
			@Override
			public void onClickLeftButton() {
				// Replaces rather than pops, so HelloFragment is created fresh.
				replaceFragment(containerViewId, new HelloFragment());
			}
		});
		
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_next:
			//获取已连接的wifi信息配置当前wifi
			MyApplication.mobiledefualtWIFI = Utility.getConnectWifiSsid(getActivity());
			// The SSID is stored in the static MyApplication field, so it stays available after
			// this fragment is replaced; null means no connected wifi was reported.
			if (MyApplication.mobiledefualtWIFI != null) {
				replaceFragment(containerViewId, new ConnetNetFragment());
			} else {
				// getString and getActivity need the fragment to be attached, so the toast is
				// skipped once it has been detached.
				if (isAdded()) {
					Toast.makeText(
							getActivity(), getString(R.string.network_no_connect_info),
							Toast.LENGTH_SHORT).show();
				}
				
			}
			break;

		default:
			break;
		}

	}

}
