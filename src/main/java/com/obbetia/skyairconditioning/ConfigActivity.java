/*
 * Hosts the device-setup flow, starting with HelloFragment in the fragment placeholder and
 * managing its own title bar. The bar's back button forwards to whatever TitleBarListener a
 * fragment registered through setOnClick. When a QR scan returns with requestCode and RESULT_OK,
 * the scanned text is parsed and a Device is built from its name, type and UID. That device is
 * added to the service's list and connected, and ConnectSucceedFragment replaces the current
 * fragment with the device as its argument. onPause and onResume report to the Umeng analytics
 * agent.
 */
package com.obbetia.skyairconditioning;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.aidl.Device;
import com.obbetia.core.DeviceBuilder;
import com.obbetia.data.skyac.ObbetiaAirConditioner;
import com.obbetia.deviceconnect.ConnectSucceedFragment;
import com.obbetia.deviceconnect.HelloFragment;
import com.obbetia.set.QRCodeData;
import com.obbetia.util.Apis;
import com.obbetia.util.MyApplication;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class ConfigActivity extends BaseActivity {

	/**
	 * This activity's own title bar.
	 */
	private View titlebar;
	private TextView tv_title;
	private Button btn_Left;
	private ObbetiaAirConditioner sac;

	/**
	 * Request code of the QR scan, checked in onActivityResult.
	 */
	public static final int requestCode = 0x11;

	/**
	 * setOnClick must have been called before the back button is clicked, because the click
	 * handler calls this without a null check.
	 */
	TitleBarListener titleBarListener = null;

	public void setOnClick(TitleBarListener tBarListener) {
		titleBarListener = tBarListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);
		// Must follow setContentView, because it looks up the included title bar in the layout
		// that call inflates.
		getTitleBarView(R.id.include_config);
		FragmentManager fm = getFragmentManager();
		HelloFragment hf = new HelloFragment();
		// add rather than replace, because the placeholder starts empty. No back stack entry is
		// made for this first fragment.
		fm.beginTransaction().add(R.id.Layout_fragment, hf).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("res:" + requestCode);
		// Both the request code and RESULT_OK must match; a cancelled scan or any other request is
		// ignored.
		if (requestCode == ConfigActivity.requestCode && resultCode == RESULT_OK) {

			String result = data.getStringExtra("result");
			QRCodeData qrc = Apis.AnalysisQRC(result);
			// A null result from AnalysisQRC leaves the current fragment on screen.
			if (qrc != null) {
				sac = new ObbetiaAirConditioner();
				DeviceBuilder builder = DeviceBuilder.newBuilder()
						.name(qrc.getDeviceName())
						.type(qrc.getDeviceType()).uid(qrc.getDeviceUID())
						.protocol(5);
				Device device = new Device(builder);
				try {
					// The device is added before it is connected. If either remote call throws,
					// the trace is printed and the success fragment is not shown.
					MyApplication.mService.addDeviceToList(device);
					MyApplication.mService.connectDevice(device);
					ConnectSucceedFragment csf = new ConnectSucceedFragment();
					Bundle bundle = new Bundle();
					bundle.putParcelable("result", device);
					csf.setArguments(bundle);
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					ft.replace(R.id.Layout_fragment, csf);
					ft.addToBackStack(null);
					ft.commit();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void getTitleBarView(int includeID) {
		titlebar = findViewById(includeID);
		tv_title = (TextView) titlebar.findViewById(R.id.textView_titleBar);
		btn_Left = (Button) titlebar.findViewById(R.id.button_back);

		btn_Left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleBarListener.onClickLeftButton();
			}
		});

	}

	/**
	 * Does nothing until getTitleBarView has found the title bar.
	 */
	public void setTitleText(String title) {
		if (titlebar != null) {
			if (tv_title != null) {
				tv_title.setText(title);
			}
		}
	}

	public void showLeftWidget(boolean isShow) {
		if (titlebar != null) {
			if (isShow) {
				btn_Left.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the button's space in the layout, so the title does not shift.
				btn_Left.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void showTitleBar(boolean isShow) {
		if (titlebar != null) {
			if (isShow) {
				titlebar.setVisibility(View.VISIBLE);
			} else {
				titlebar.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
