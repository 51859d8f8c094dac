/*
 * Hosts a ReservationFragment under a shared title bar. onCreate inflates the layout, wires the
 * included bar's title text and two buttons, then adds the fragment to Layout_fragment. Button
 * clicks go to the TitleBarListener last passed to setOnClick. The public set and show methods let
 * the fragment change the bar.
 */
package com.obbetia.skyairconditioning;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.reservation.ReservationFragment;

public class ReservationActivity extends BaseActivity{

	private TextView tv_title;
	private View titlebar;
	private Button btn_Left, btn_right;
	private FragmentManager fm;
	
	/**
	 * Receives both button clicks. It must be set through setOnClick before a button is pressed,
	 * because the click handlers call it without a null check.
	 */
	TitleBarListener titleBarListener = null;
	public void setOnClick(TitleBarListener	titleBarListener) {
		this.titleBarListener = titleBarListener;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation);
		
		// Fills titlebar and the button fields that the public set and show methods check for
		// null. Until this runs, those methods do nothing.
		getTitleBarView(R.id.include_reservation);
		fm = this.getFragmentManager();
		ReservationFragment reservationFragment = new ReservationFragment();
		fm.beginTransaction().add(R.id.Layout_fragment, reservationFragment).commit();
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
				// INVISIBLE hides the button but keeps its layout space, unlike GONE.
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
}
