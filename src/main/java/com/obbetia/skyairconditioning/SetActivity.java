/*
 * Hosts the settings screens. onCreate passes the Intent's set_option string to a SetFragment in
 * Layout_fragment, and the title bar buttons report to the TitleBarListener given through
 * setOnClick. A fragment can hand over a GestureDetector through the ShareQRCFragment callback,
 * and that detector then receives this activity's touch events. A scan result returned with
 * request code 0x11 is parsed into a Device, added to the service's device list and opened in
 * ACActivity. From any other fragment, back returns to a fresh SetFragment; from SetFragment it
 * leaves the activity.
 */
package com.obbetia.skyairconditioning;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.aidl.Device;
import com.obbetia.core.DeviceBuilder;
import com.obbetia.set.QRCodeData;
import com.obbetia.set.SetFragment;
import com.obbetia.set.ShareQRCFragment;
import com.obbetia.util.Apis;
import com.obbetia.util.MyApplication;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class SetActivity extends BaseActivity implements ShareQRCFragment.MyGestureListener {
	private FragmentManager fm;
	private String set_option;
	private View titlebar;
	private TextView tv_title;
	private Button btn_Left, btn_right;
	private GestureDetector gestureDetector;
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses and resumes MobclickAgent session tracking in step with the activity lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	TitleBarListener titleBarListener = null;

	public void setOnClick(TitleBarListener titleBarListener) {
		this.titleBarListener = titleBarListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		
		/* 获取Intent传的参数 */
		Intent intent = this.getIntent();
		// May be null when the caller set no extra. It is passed on to the fragment unchanged.
		set_option = intent.getStringExtra("set_option");

		getTitleBarView(R.id.include_set);
		fm = this.getFragmentManager();
		SetFragment seg = new SetFragment();
		/* 传参 */
		Bundle arguments = new Bundle();
		arguments.putString("set_option", set_option);
		seg.setArguments(arguments);
		fm.beginTransaction().add(R.id.Layout_fragment,seg).commit();
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Null until a fragment calls getGestureDetector. Until then, touches are reported as not
		// handled.
		if (gestureDetector != null) {
			return gestureDetector.onTouchEvent(event);
		}
		return false;
	}

	@Override
	public void getGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	private void getTitleBarView(int includeID) {
		titlebar = findViewById(includeID);
		tv_title = (TextView) titlebar.findViewById(R.id.textView_titleBar);
		btn_Left = (Button) titlebar.findViewById(R.id.button_back);
		btn_right = (Button) titlebar.findViewById(R.id.button_right);
		showRightWidget(false);//暂不使用右边菜单栏
		btn_Left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// titleBarListener must have been set through setOnClick before either bar button
				// is clicked.
				titleBarListener.onClickLeftButton();
			}
		});
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleBarListener.onClickRightButton();
			}
		});
	}

	public void setTitleText(String text) {
		if (titlebar != null && tv_title != null) {
			tv_title.setText(text);
		}
	}

	public void showLeftWidget(boolean isShow) {
		if (titlebar != null) {
			if (isShow) {
				btn_Left.setVisibility(View.VISIBLE);
			} else {
				btn_Left.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void showRightWidget(boolean isShow) {
		if (titlebar != null) {
			if (isShow) {
				btn_right.setVisibility(View.VISIBLE);
			} else {
				btn_right.setVisibility(View.INVISIBLE);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("res:" + requestCode);
		// Only a successful result for request code 0x11 is handled. Such a result is expected to
		// carry an Intent with a result string.
		if (requestCode == 0x11 && resultCode == Activity.RESULT_OK) {
			String result = data.getStringExtra("result");
			QRCodeData qrc = Apis.AnalysisQRC(result);
			// If the scanned text does not parse, the result is ignored.
			if (qrc != null) {
				String name = qrc.getDeviceName();
				String type = qrc.getDeviceType();
				String uid = qrc.getDeviceUID();
				// Builds the device from the scanned name, type and UID, with protocol fixed at 5.
				DeviceBuilder builder = DeviceBuilder.newBuilder().name(name).type(type).uid(uid)
						.protocol(5);
				Device device = new Device(builder);
				try {
					// The device is opened only if adding it through the remote service succeeds.
					// A RemoteException is printed and skips the navigation.
					MyApplication.mService.addDeviceToList(device);
					Intent intent = new Intent(this, ACActivity.class);
					intent.putExtra("from", "ConnectSucceedFragment");
					intent.putExtra("device", device);
					startActivity(intent);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled. Repeats from a held key go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Fragment fragment = getFragmentManager().findFragmentById(R.id.Layout_fragment);
			if(!(fragment instanceof SetFragment)){
				// The new SetFragment gets no set_option arguments, unlike the one built in
				// onCreate. The key is consumed.
				fm.beginTransaction().replace(R.id.Layout_fragment, new SetFragment()).commit();return true;
			}else{
				super.onBackPressed();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
