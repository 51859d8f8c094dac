/*
 * Shows a failed-connection screen with a retry button. Retry restarts configuration through
 * MyApplication.mService with the SSID and password passed in the arguments, then moves to
 * ConnectingFragment. Without both values it sends the user back to ConnetNetFragment to enter
 * them again, which is also where the title bar back button goes.
 */
package com.obbetia.deviceconnect;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obbetia.core.TARGET_TYPE;
import com.obbetia.skyairconditioning.ConfigActivity;
import com.obbetia.skyairconditioning.R;
import com.obbetia.skyairconditioning.TitleBarListener;
import com.obbetia.util.MyApplication;

/**
 * @Description display the reason of connection failed 
 */
public class ConnectFailFragment extends CBaseFragment implements View.OnClickListener {
	private Button btn_reconnect;
	private String wifi_ssid;
	private String wifi_password;
	
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.cfragment_connect_fail, container, false);
		btn_reconnect = (Button) view.findViewById(R.id.button_reconnect);
		btn_reconnect.setOnClickListener(this);

		// Arguments are optional; with none, both fields stay null and retry falls back to
		// ConnetNetFragment.
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Missing keys yield null, so a bundle holding only wifi_ssid still leaves
			// wifi_password null and prevents a direct retry.
			wifi_ssid = bundle.getString("wifi_ssid", null);
			wifi_password = bundle.getString("wifi_password", null);
		}

		((ConfigActivity) getActivity()).showTitleBar(true);
		((ConfigActivity) getActivity()).setTitleText(getString(R.string.cfConnectFail_title));
		((ConfigActivity) getActivity()).showLeftWidget(true);
		((ConfigActivity) getActivity()).setOnClick(new TitleBarListener() {
			@Override
			public void onClickRightButton() {
				
			}
			@Override
			public void onClickLeftButton() {
				replaceFragment(containerViewId, new ConnetNetFragment());
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//重试
		case R.id.button_reconnect:
			// Both values are required; an empty password string is not null and still starts
			// configuration.
			if (wifi_ssid == null || wifi_password == null) {
				//返回到连接网络界面
				replaceFragment(containerViewId, new ConnetNetFragment());
			} else {
				//调用启动配置的接口
				try {
					// After a RemoteException the user stays here to retry; only a started
					// configuration moves on to ConnectingFragment.
					MyApplication.mService.startConfig(wifi_ssid, wifi_password, TARGET_TYPE.AIR_CONDITIONER.getName(), "airconditioner");
				} catch (RemoteException e) {
					e.printStackTrace();
					break;
				}
				replaceFragment(containerViewId, new ConnectingFragment());
			}
			break;
		default:
			break;
		}
	}
}
