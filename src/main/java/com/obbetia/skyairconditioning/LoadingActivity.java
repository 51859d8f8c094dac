/*
 * Splash screen that shows a logo chosen by Utility.isLunarSetting() and a running loading
 * animation. When the network is open it also starts a check for a newer app version. After a
 * fixed one-second wait it hands off to BaseActivity.selectActivity to pick the next screen. The
 * wait is cdtimer, started in onCreate and cancelled in onDestroy. Its onFinish stops the
 * animation and hides the loading views before routing. An upgrade offered by the version check is
 * stored in MyApplication.softwareData.
 */
package com.obbetia.skyairconditioning;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.set.OTAData;
import com.obbetia.set.PostSoftwareAsyncTask;
import com.obbetia.util.MyApplication;
import com.obbetia.util.Utility;
import com.umeng.analytics.MobclickAgent;

public class LoadingActivity extends BaseActivity {

	private ImageView imgv_loading;
	private TextView txtv_loading;
	private Animation anim;
	private ImageView img_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		img_bg = (ImageView) findViewById(R.id.logo_bg_loading);
		if(Utility.isLunarSetting()){
			img_bg.setBackgroundResource(R.drawable.ac_logo);
		}else{
			img_bg.setBackgroundResource(R.drawable.ac_logo_en);
		}
		

		txtv_loading = (TextView) findViewById(R.id.textView_loading);
		imgv_loading = (ImageView) findViewById(R.id.imageView_loading);

		int colorBlue = txtv_loading.getResources().getColor(
				R.color.AC_color_blue);

		txtv_loading.setTextColor(colorBlue);

		// The animation runs until cdtimer finishes, which cancels it and clears it from the view.
		anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.connect_net_loading);
		imgv_loading.startAnimation(anim);
		/**
		 * 等待bindService完成，设置1000ms
		 */
		cdtimer.start();

		/**
		 * 如果绑定成功，回调
		 */
		((MyApplication) getApplicationContext())
				.setBindListener(new MyApplication.BindListener() {

					@Override
					public void bindSucceed() {
					}
				});
		SoftwareUpdate();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left before the second was up: nothing is routed on from a closed splash screen.
		cdtimer.cancel();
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

	/**
	 * A 1000 ms total with 100 ms ticks. onTick does nothing, so only onFinish matters.
	 */
	private final int bindtime = 1000;
	private final int interval_time = 100;
	CountDownTimer cdtimer = new CountDownTimer(bindtime, interval_time) {

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			anim.cancel();
			imgv_loading.clearAnimation();
			imgv_loading.setVisibility(View.INVISIBLE);
			txtv_loading.setVisibility(View.INVISIBLE);
			// Passing this activity means selectActivity finishes the splash after starting the
			// next screen.
			selectActivity(LoadingActivity.this);
		}
	};

	private void SoftwareUpdate() {
		// Without an open network only a toast appears and no check is made. The timer still
		// routes on as usual.
		if (Utility.isOpenNetwork(getApplicationContext())) {
			PostSoftwareAsyncTask swTask = new PostSoftwareAsyncTask();
			// The current version code is the task's only argument.
			swTask.execute(Utility
					.getVersionCode(getApplicationContext()));
			swTask.setSoftwareListener(new PostSoftwareAsyncTask.SoftwareListener() {

				@Override
				public void softwareUpgrade(OTAData data) {
					// Only an offered upgrade is recorded. The no-new-version and timeout
					// callbacks leave softwareData as it was.
					MyApplication.softwareData = data;

				}

				@Override
				public void NoNewVersion() {
				}

				@Override
				public void connectOutTime() {
				}
			});
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.network_no_connect),
					Toast.LENGTH_SHORT).show();
		}
	}

}
