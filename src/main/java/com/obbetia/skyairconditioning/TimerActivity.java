/*
 * Shows the timer screen. onCreate stores the Device from the Intent's device extra in a static
 * field, wires the included title bar and adds a DisplayResultFragment to linearLayout_time. Title
 * bar clicks go to the TitleBarListener set through setOnClick. The public methods let the
 * fragment change the bar's title, its left button and its visibility.
 */
package com.obbetia.skyairconditioning;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.aidl.Device;
import com.obbetia.timing.DisplayResultFragment;
import com.umeng.analytics.MobclickAgent;

public class TimerActivity extends BaseActivity {
	/**
	 * Static, so code with no reference to this activity can read the device. Each onCreate
	 * replaces it, and it keeps its value after the activity ends.
	 */
	public static Device device;
	private TextView tv_title;
	private View titlebar;
	private Button btn_Left, btn_right;
	TitleBarListener titleBarListener = null;

	public void setOnClick(TitleBarListener titleBarListener) {
		this.titleBarListener = titleBarListener;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports session pauses and resumes to MobclickAgent.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time);
		device = getIntent().getParcelableExtra("device");
		getTitleBarView(R.id.include_time);
		
		FragmentManager fm = this.getFragmentManager();
		DisplayResultFragment fragment = new DisplayResultFragment();
		fm.beginTransaction().add(R.id.linearLayout_time, fragment).commit();
	}
	
	private void getTitleBarView(int includeID) {
		titlebar = findViewById(includeID);
		tv_title = (TextView) titlebar.findViewById(R.id.textView_titleBar);
		btn_Left = (Button) titlebar.findViewById(R.id.button_back);
		btn_right = (Button) titlebar.findViewById(R.id.button_right);
		showRightWidget(false);// 暂不使用右边菜单栏
		btn_Left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setOnClick must be called before the buttons are pressed, since the listener is
				// used without a null check.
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

	public void setLeftWidget(int id, String text) {
		if (titlebar != null) {
			// A null text is shown as an empty label. id is a drawable resource, applied as the
			// button background.
			if (text == null) {
				text = "";
			}
			btn_Left.setText(text);
			btn_Left.setBackgroundResource(id);
		}
	}

	/**
	 * 
	 * @param isShow
	 *            false-不显示左btn
	 */
	public void showLeftWidget(boolean isShow) {
		if (titlebar != null) {
			if (isShow) {
				btn_Left.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the button's layout space, unlike GONE.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with repeat count 0 runs the default back action and consumes the key. Repeats from
		// a held key fall through to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			super.onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
