/*
 * Base for activities that need shared window setup, exit handling and shake control. It records
 * whether the device has a navigation bar and makes the system bars translucent on KitKat and
 * later. Back finishes the activity only on a second press within two seconds. While
 * MyApplication.isShake is set, a hard shake sends a key command to ACActivity.currentDevice and
 * vibrates. The accelerometer listener is registered in onStart and removed in onDestroy.
 * selectActivity routes from a splash screen to the next screen and finishes the caller.
 */
package com.obbetia.skyairconditioning;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.obbetia.util.MyApplication;
import com.obbetia.util.Utility;

@SuppressLint("InlinedApi")
public class BaseActivity extends Activity implements SensorEventListener {
	public static final int type_textView = 1;
	public static final int type_imageButton = 2;
	/**
	 * Time of the last Back press that showed the toast. It starts at 0, so the first press always
	 * shows the toast.
	 */
	private long mExitTime;
	/**
	 * Public so subclasses can read it; it is set once in onCreate.
	 */
	public boolean hasNavigationBar = false;
	private SensorManager mSensorManager;
    private Vibrator vibrator;
	/*************** Acceleration ***********************/
    // 上次检测时间
    private long sensorEventTime = 0;  
    // 两次检测的时间间隔
    private static final long UPTATE_INTERVAL_TIME = 1400;
    // 速度阈值
    private static final double SPEED_SHRESHOLD = 1200.0;  
    // 手机上一个位置时重力感应坐标
    private float lastX; 
    // 手机上一个位置时重力感应坐标 
    private float lastY; 
    // 手机上一个位置时重力感应坐标 
    private float lastZ; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Utility.checkDeviceHasNavigationBar(this.getApplicationContext())) {
			hasNavigationBar = true;
		} else {
			hasNavigationBar = false;
		}
		initSystemBar();
		/*************** Acceleration ***********************/
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// 注册监听传感器服务
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onStart registers the listener whether or not shake is on
		mSensorManager.unregisterListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: presses at 10000 ms and 11500 ms are 1500 ms apart, so the second finishes.
			// A press at 12500 ms would be 2500 ms after the first, so it shows the toast again
			// and restarts the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(BaseActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		}
		// Back is consumed here; other keys (volume and the rest) go on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/********************************** Acceleration Code ***********************/
	@Override
	public void onAccuracyChanged(Sensor s, int acy) {
		// 检测精度发生变化的时候
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (MyApplication.isShake) {
			// 当传感器检测到变化的时候
			int type = event.sensor.getType();
			float[] values = event.values;
			if (type == Sensor.TYPE_ACCELEROMETER) {
				
				// Accelerometer values are in m/s² per the Android sensor API. A reading above 16
				// on any one axis, well over gravity's roughly 9.8, counts as a shake.
				if (Math.abs(values[0]) > 16
						|| Math.abs(values[1]) > 16
						|| Math.abs(values[2]) > 16) {
					// A shake acts only when Utility.isFastClick() returns true. The 300 ms
					// vibration happens even when no device is current.
					if (Utility.isFastClick()) {
						if (ACActivity.currentDevice != null) {
							try {
								// Sends the setKey(10) command to the current device through the
								// bound service; a RemoteException is only printed.
								MyApplication.mService.sendData(ACActivity.currentDevice,
										ACActivity.sac.setKey(10));
								
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
						vibrator.vibrate(300);
					}
					
				}
			}

		}
	}

	/******************* Acceleration Code End ******************************/
	public void initSystemBar() {
		// Below API 19 the translucent status and navigation flags don't exist, so the window is
		// left as is.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			return;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

	}

	/**
	 * Not bound: ConfigActivity. Bound with at least one listed device: ACActivity. Bound with a
	 * null or empty list: ConfigActivity. Every route carries from=LoadingActivity. The activity
	 * passed in, not necessarily this one, is the one finished afterwards.
	 */
	public void selectActivity(Activity activity) {
		Intent intent = new Intent();
		if (MyApplication.isbindService()) {
			Toast.makeText(getApplicationContext(),R.string.Initial_success_info, Toast.LENGTH_SHORT)
					.show();
			if (MyApplication.list_devices != null
					&& MyApplication.list_devices.size() > 0) {
				intent.setClass(activity, ACActivity.class);
				intent.putExtra("from", "LoadingActivity");
				startActivity(intent);
			} else {
				intent.setClass(activity, ConfigActivity.class);
				intent.putExtra("from", "LoadingActivity");
				startActivity(intent);
			}
		} else {
			Toast.makeText(getApplicationContext(),R.string.initialization_failed_info, Toast.LENGTH_SHORT)
					.show();
			intent.setClass(activity, ConfigActivity.class);
			intent.putExtra("from", "LoadingActivity");
			startActivity(intent);
		}
		activity.finish();
	}

}
