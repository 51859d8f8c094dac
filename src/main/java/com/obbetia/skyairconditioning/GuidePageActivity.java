/*
 * Shows the guide pages in a ViewPager with a page-indicator dot, or goes straight to
 * LoadingActivity once the guide has been skipped before. The skip flag is stored in the
 * "guidePage" shared preferences. Opening with the extra From="set" always shows the guide and
 * returns to SetActivity instead. The skip button sits in a ViewStub that is inflated on first
 * reaching the last page and afterwards only shown or hidden; isInflate records whether that
 * inflation has happened. The images come from pics or pic_en_s, depending on
 * Utility.isLunarSetting().
 */
package com.obbetia.skyairconditioning;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbetia.guidepage.GuidePageAdapter;
import com.obbetia.myview.PromptDialog;
import com.obbetia.util.MySharedPreferences;
import com.obbetia.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends Activity implements ViewPager.OnPageChangeListener {

	/**
	 * pics, pic_en_s and dots are indexed by the same page number, so all three must keep one
	 * length. The loop and the last-page test both use pics.length.
	 */
	private static final int[] pics = { R.drawable.ac_logo, R.drawable.page_1,
			R.drawable.page_2};
	private static final int[] pic_en_s = { R.drawable.ac_logo_en, R.drawable.page_en_1,
		R.drawable.page_en_2};
	
	private static final int[] dots = { R.drawable.dot_1, R.drawable.dot_2,R.drawable.dot_3};
	private List<View> views;
	private ViewPager vp;
	private GuidePageAdapter gpAdapter;
	private boolean isInflate;
	private Button btn_skip;
	private PromptDialog dialog;
	private ViewStub viewStub;
	private ImageView imgv_dot;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		MySharedPreferences.getSharedPreferences(getApplicationContext(),
				"guidePage");
		String str_Skip = MySharedPreferences.getStringValue("guidePage_skip",
				null);
		Intent intent = new Intent();
		// "set" here marks an opening from the settings screen and changes the skip, Back and key
		// handling below.
		from = getIntent().getStringExtra("From");
		// 未跳过，第一次启动跳转引导页，第二次直接下一页
		if ((from == null || !from.equals("set"))
				&& (str_Skip != null && str_Skip.equals("skip"))) {
			intent.setClass(GuidePageActivity.this, LoadingActivity.class);
			startActivity(intent);
			finish();
		}

		setContentView(R.layout.activity_guidepage);
		imgv_dot = (ImageView) findViewById(R.id.imageView_dot);
		viewStub = (ViewStub) findViewById(R.id.viewStub_guidePages);
		viewStub.setOnInflateListener(new ViewStub.OnInflateListener() {

			@Override
			public void onInflate(ViewStub stub, View inflated) {
				isInflate = true;
			}
		});
		// 初始化引导页视图列表
		views = new ArrayList<View>();

		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		int[] tmps;
		if(Utility.isLunarSetting()){
			tmps = pics;
		}else{
			tmps = pic_en_s;
		}
		// Page 0 is centred without cropping; the other pages fill the screen and are cropped.
		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(this);
			if (i == 0) {
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			} else {
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			iv.setImageResource(tmps[i]);

			views.add(iv);
		}

		vp = (ViewPager) findViewById(R.id.guidePages);
		// 初始化Adapter
		gpAdapter = new GuidePageAdapter(views);

		vp.setAdapter(gpAdapter);
		// 绑定回调
		vp.setOnPageChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		super.finish();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// dots[arg0] relies on the page index staying within the three entries of dots.
		imgv_dot.setImageResource(dots[arg0]);
		// On the last page the stub is inflated once, since a ViewStub can only be inflated once,
		// and later only made visible. Any other page hides it, but only if it has been inflated.
		if (arg0 == pics.length - 1) {
			if (!isInflate) {
				View tempView = viewStub.inflate();

				btn_skip = (Button) tempView.findViewById(R.id.button_skip);
				// When opened from settings, the button reads Back.
				if (from != null && from.equals("set")) {
					btn_skip.setText("Back");
				}
				btn_skip.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Saving "skip" here is what makes later launches bypass the guide in
						// onCreate.
						MySharedPreferences.saveStringValue("guidePage_skip",
								"skip");
						Intent it = new Intent(getApplicationContext(),
								LoadingActivity.class);
						if (from != null && from.equals("set")) {
							it = new Intent(getApplicationContext(),
									SetActivity.class);
						}
						startActivity(it);
						finish();
					}
				});
			} else {
				viewStub.setVisibility(View.VISIBLE);
			}
		} else {
			if (isInflate) {
				viewStub.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Filled from the launching intent in onCreate and read by the page, button and key handlers.
	 */
	private String from = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 重写返回按钮的功能
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			System.out.println("back---");
			if (from != null && from.equals("set")) {
				Intent it = new Intent(getApplicationContext(),SetActivity.class);
				startActivity(it); 

				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
