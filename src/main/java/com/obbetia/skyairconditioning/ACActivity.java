/*
 * Drives the remote-control screen for one air conditioner chosen from the device list that the
 * bound service `MyApplication.mService` holds. The user's choices on the temperature picker,
 * function buttons, title-bar switch and side menu go out as command bytes from `sac` through that
 * service. Replies arrive as broadcasts, get parsed into the shared `acstatus`, and are posted to
 * `handler`, which redraws the controls on the UI thread. A one-second `AlarmTask` tick and three
 * `CountDownTimer`s work with these replies to decide when to re-query the device or show it as
 * offline. The side menu switches devices and opens settings, timer, reservation and config
 * screens.
 */
package com.obbetia.skyairconditioning;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.acremote.CurrentDeviceData;
import com.obbetia.acremote.FunctionIconState;
import com.obbetia.acremote.KeysCommand;
import com.obbetia.acremote.KeysFunction;
import com.obbetia.acremote.ModePopupWindow;
import com.obbetia.acremote.WeatherData;
import com.obbetia.aidl.Device;
import com.obbetia.data.skyac.ObbetiaAirConditioner;
import com.obbetia.data.skyac.ObbetiaAirConditioner.FanList;
import com.obbetia.data.skyac.ObbetiaAirConditioner.ModeList;
import com.obbetia.data.skyac.ObbetiaAirConditioner.SwingList;
import com.obbetia.leftmenu.LeftMenuListAdapter;
import com.obbetia.myview.PromptDialog;
import com.obbetia.picker.PickerView;
import com.obbetia.set.OTAData;
import com.obbetia.set.PostFirmwareAsyncTask;
import com.obbetia.util.LogUtil;
import com.obbetia.util.MyApplication;
import com.obbetia.util.MySharedPreferences;
import com.obbetia.util.Utility;
import com.obbetia.utils.Logger;
import com.special.ResideMenu.ResideMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;


/**
 * Registers itself as the click, touch, side-menu item and fan/swing callback target, so most user
 * input ends up in the methods of this class.
 */
public class ACActivity extends BaseActivity implements ResideMenu.InitData,View.OnClickListener,KeysFunction.windDirectionListener,KeysFunction.windSpeedListener,LeftMenuListAdapter.ItemViewListener,View.OnTouchListener   {

	private final static String TAG = "wkp";
	/**
	 * Static, so these dialogs outlive a single instance of this screen; `onDestroy` dismisses
	 * them and sets them back to null.
	 */
	public static Dialog dialogbarbtntimeout;
	public static Dialog dialogbarbtn;
	private Dialog dialogbar;
	private KeysCommand keysCommand;
	private KeysFunction keysFunction;
	/**
	 * Builds every outgoing command frame: key presses, temperature, status queries and Wi-Fi info
	 * requests.
	 */
	public static ObbetiaAirConditioner sac;
	/**
	 * Latest parsed status reply, replaced on each matching receive broadcast and read by
	 * `changeACState`, the power switch and the weather unit choice.
	 */
	public static com.obbetia.data.skyac.ObbetiaAirConditioner.AirConditionerKey acstatus;
	private Button btn_mode, btn_windspeed, btn_windDirection, btn_sleep,btn_time;
	private ImageView imgv_mode_auto, imgv_mode_cooling, imgv_mode_heating,
			imgv_mode_dehumidify, imgv_mode_supplyAir, imgv_wd_UpDown,
			imgv_wd_LeftRight,imgv_windspeed, imgv_sleep, imgv_PM;
	/**
	 * The device that all commands target; null means no device is selected, and most senders then
	 * do nothing.
	 */
	public static Device currentDevice;
	private ResideMenu resideMenu;
	private TextView tv_versions,tv_versionsFlg;
	private LinearLayout ll_PM;
	private TextView tv_PM, tv_T, tv_indoor_T, tv_indoor_info;
	public PromptDialog promptdialog;
	private Timer timer;
	private TimerTask alarmTask;
	private Receiver receiveBroadCast;
	private ImageButton tb_ibLeft, tb_ibRight;
	private TextView tb_tvLeft, tb_tvRight, tb_tvTitle;
	private TextView tb_tvOnline;
	/**
	 * Set true only while a status reply reports HEAT mode with the power on.
	 */
	public static boolean isHeat;
	private boolean isDehumidity;
	/**
	 * Seconds since the last status reply or online report, counted by `MESSAGE_DEVICE_ONLINE_ST`
	 * ticks.
	 */
	private int Timecount1s;


	/**
	 * Backs the side-menu list adapter; it is rebuilt in place and followed by
	 * `notifyDataSetChanged` so the adapter keeps the same list object.
	 */
	private List<String> list_deviceNames;
	private LeftMenuListAdapter lm_adapter;
	/**
	 * UID kept apart from `currentDevice` so `MESSAGE_RENAME` can find the same device again in a
	 * freshly fetched list.
	 */
	public static String currentDeviceUID;

	private ImageView imgv_day_weather, imgv_night_weather;
	private LinearLayout ll_night,ll_day;
	private TextView tv_day_weather, tv_night_weather;

	private MyApplication myApp;

	private View v_day,v_night;

	/**
	 * Last device picked in the side menu; `itemClick` copies it into `currentDevice`.
	 */
	public static Device selectDevice;
	public int setmode;
	/**
	 * Mirrors the reply's auxiliary-heating flag, which counts as on only when it equals 1.
	 */
	private static boolean nowAuxiliaryHeat = true;

	/**
	 * `old_T` starts as picker index 9 and after the first status reply holds the reported
	 * temperature value. The three `_type` fields hold the last reported mode, swing and fan
	 * codes, which are handed to the popup and to `KeysFunction`.
	 */
	private int old_T = 9, mode_type, swing_type, speed_type;
	/**
	 * Static, so the side-menu position survives a new instance of this screen.
	 */
	private static int select_position = 0;
	private PickerView picker_T;

	/**
	 * Builds the screen in order. It registers the receiver, reads the key-width dimension, wires
	 * the picker, title bar, weather and function views, attaches the side menu, draws the cached
	 * weather, and then starts the one-second tick. The device itself is chosen later, in
	 * `onStart`.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ac);
		LogUtil.e(TAG, "ACActivity onCreate");
		myApp = (MyApplication) getApplication();


		// Registered before the views exist, so a broadcast that arrives early only lands in
		// `handler`, which runs after `onCreate` has returned.
		registerBroadCast();

		// Drag threshold in pixels used by `onTouch` to tell a tap on the mode button from a
		// swipe.
		range = getResources().getDimension(R.dimen.ACRemote_function_keys_width);

		getWeather();

		tv_indoor_T = (TextView) findViewById(R.id.textView_Indoor_T);
		tv_indoor_info = (TextView) findViewById(R.id.textView_Indoor_info);

		picker_T = (PickerView)findViewById(R.id.pickerview_T);
		// Fills the picker before any reply has arrived, so `acstatus` is usually null here and
		// the Celsius list 16..31 is used.
		setInitTemperture();
		sac = new ObbetiaAirConditioner();

		// Sends a temperature only when a device is selected and the picked value differs from
		// `old_T`. The value is the picker text parsed as an integer, for example "24".
		picker_T.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				if (currentDevice == null) {
					return;
				}
				if (old_T != Integer.valueOf((text))){
					try {
						MyApplication.mService.sendData(currentDevice, sac.setTemperatureInt(Integer.valueOf((text))));
						System.out.println("wendu:"+text);
						// The waiting dialog is skipped while the offline prompt is on screen, so
						// the two never stack.
						if (promptdialog == null) {
							Showbtndialogbar();
						} else {
							if (promptdialog.isShowing() == false) {
								Showbtndialogbar();
							}
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});
		picker_T.setPickerViewEnabled(true);
		// Selects by index: 9 in the Celsius list 16..31 is the entry "25".
		picker_T.setSelected(old_T);

		View titlebar = findViewById(R.id.include_acremote);

		ViewStub vs_left = (ViewStub) titlebar.findViewById(R.id.viewstub_left);
		ViewStub vs_right = (ViewStub) titlebar.findViewById(R.id.viewstub_right);
		ViewStub vs_online = (ViewStub) titlebar.findViewById(R.id.viewstub_online);

		// The stubs are inflated once here; inflating a `ViewStub` again after this would throw.
		View titleBar_left = vs_left.inflate();
		View titleBar_right = vs_right.inflate();
		View titleBar_online = vs_online.inflate();

		tb_ibLeft = (ImageButton) titleBar_left.findViewById(R.id.imageButton_left);
		tb_tvLeft = (TextView) titleBar_left.findViewById(R.id.textView_left);

		tb_ibRight = (ImageButton) titleBar_right.findViewById(R.id.imageButton_right);
		tb_tvRight = (TextView) titleBar_right.findViewById(R.id.textView_right);
		tb_tvTitle = (TextView) titlebar.findViewById(R.id.textView_titleBar);

		tb_tvOnline = (TextView) titleBar_online.findViewById(R.id.textview_viewstub_online);

		tb_tvLeft.setVisibility(View.GONE);
		tb_tvRight.setVisibility(View.GONE);

		ll_day = (LinearLayout)findViewById(R.id.linearLayout_weather_day);
		imgv_day_weather = (ImageView)findViewById(R.id.imageView_weather_day);
		v_day = findViewById(R.id.include_weather_day);
		tv_day_weather = (TextView)v_day.findViewById(R.id.textView_weather_day);

		ll_night = (LinearLayout)findViewById(R.id.linearLayout_weather_night);
		tv_night_weather = (TextView)findViewById(R.id.textView_weather_night);
		v_night = findViewById(R.id.include_weather_night);
		imgv_night_weather = (ImageView)v_night.findViewById(R.id.imageView_weather_night);

		tb_ibLeft.setBackgroundResource(R.drawable.titlebar_menu_selector);
		tb_ibRight.setBackgroundResource(R.drawable.titlebar_switch_on_selector);

		ll_PM = (LinearLayout) findViewById(R.id.linearLayout_pm);
		tv_PM = (TextView) findViewById(R.id.textView_pm);
		tv_T = (TextView) findViewById(R.id.textView_pickerview);

		imgv_PM = (ImageView) findViewById(R.id.imageView_pm);

		btn_mode = (Button) findViewById(R.id.button_mode);
		btn_sleep = (Button) findViewById(R.id.button_sleep);
		btn_windDirection = (Button) findViewById(R.id.button_windDirection);
		btn_windspeed = (Button) findViewById(R.id.button_windspeed);
		btn_time = (Button) findViewById(R.id.button_time);

		imgv_mode_auto = (ImageView) findViewById(R.id.imageView_mode_auto);
		imgv_mode_cooling = (ImageView) findViewById(R.id.imageView_mode_cooling);
		imgv_mode_heating = (ImageView) findViewById(R.id.imageView_mode_heating);
		imgv_mode_dehumidify = (ImageView) findViewById(R.id.imageView_mode_desiccant);
		imgv_mode_supplyAir = (ImageView) findViewById(R.id.imageView_mode_supplyAir);
		imgv_sleep = (ImageView) findViewById(R.id.imageView_sleep);
		imgv_wd_LeftRight = (ImageView) findViewById(R.id.imageView_wd_LeftRight);
		imgv_wd_UpDown = (ImageView) findViewById(R.id.imageView_wd_UpDown);
		imgv_windspeed = (ImageView) findViewById(R.id.imageView_windspeed);

		tb_ibLeft.setOnClickListener(this);
		tb_ibRight.setOnClickListener(this);

		ll_PM.setOnClickListener(this);
		btn_sleep.setOnClickListener(this);
		btn_windDirection.setOnClickListener(this);
		btn_windspeed.setOnClickListener(this);
		btn_time.setOnClickListener(this);

		// The mode button uses a touch listener instead of a click listener so that `onTouch` can
		// drop the popup when the finger has dragged.
		btn_mode.setOnTouchListener(this);

		keysCommand = new KeysCommand(new FunctionIconState());
		keysFunction = new KeysFunction();
		keysFunction.setKeysCommand(this, keysCommand);
		setResideMenu();
		// Selects the "weather" preferences file before `UpdateWeather(null)` reads the cached
		// temperature from it.
		MySharedPreferences.getSharedPreferences(getApplicationContext(),"weather");
		UpdateWeather(null);
		// The first tick runs at once and then one follows every 1000 ms; screen on/off broadcasts
		// rebuild or cancel this timer.
		timer = new Timer();
		alarmTask = new AlarmTask();
		timer.schedule(alarmTask, 0, 1000);
	}

	/**
	 * Returns true only when the focused view is an `EditText` and the touch point lies strictly
	 * outside its on-window rectangle; a touch exactly on its edge counts as outside.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if ((event.getX() > left && event.getX() < right)
					&& (event.getY() > top && event.getY() < bottom)) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing when the token is null, for example when the focused view is not attached to a
	 * window.
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Picks `currentDevice` from where the screen was opened, rebuilds the side-menu names, and
	 * refreshes the title and online label. It then asks the device for its status and shows the
	 * app version with a new-version flag.
	 */
	private void init(){
		Intent intent_device = getIntent();
		String str = intent_device.getStringExtra("from");
		// A "from" extra naming another screen means a device was passed in the intent. A missing
		// extra, or one from the loading screen, falls back to the UID saved in preferences.
		if (str != null && !str.equals("LoadingActivity")){
			if(str.equals("SearchDeviceFragment")){
				currentDevice = intent_device.getParcelableExtra("device");
				updateViewListener.UpdateView(currentDevice.getDeviceUID());
				if(currentDevice!=null){
					try {
						MyApplication.mService.connectDevice(currentDevice);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}else if(str.equals("ConnectSucceedFragment")){
				currentDevice = intent_device.getParcelableExtra("device");
				updateViewListener.UpdateView(currentDevice.getDeviceUID());
			}
		}else{
			// Restores the device last saved by `onPause`, `onResume` or `itemClick`, together
			// with its side-menu position.
			MySharedPreferences.getSharedPreferences(getApplicationContext(),"SelectDevice");
			String deviceUID = MySharedPreferences.getStringValue("DeviceUID", null);
			if (deviceUID != null) {
				CurrentDeviceData data = Utility.findDevice(MyApplication.list_devices,deviceUID);
				currentDevice = data.getDevice();
				select_position = data.getPosition();
				updateViewListener.UpdateView(data.getDeviceUID());
			}
		}

		// Cleared first so the device names are not appended twice on each `onStart`.
		list_deviceNames.clear();
		System.out.println("wwwwwwMyApplication.list_devices:"+MyApplication.list_devices.size());
		getLeftMenuList(list_deviceNames, MyApplication.list_devices);
		lm_adapter.notifyDataSetChanged();

		// Asks the service for live state rather than trusting the parcelled flag on
		// `currentDevice`.
		if (currentDevice != null) {
			currentDeviceUID = currentDevice.getDeviceUID();
			boolean online;
			try {
				online = MyApplication.mService.isDeviceOnline(currentDeviceUID);
				currentDevice.setStatusOnline(online);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			tb_tvTitle.setText(currentDevice.getDeviceName());
			if (currentDevice.isStatusOnline()) {
				tb_tvOnline.setText(getString(R.string.titleBar_online_textview));
			} else {
				tb_tvOnline.setText(getString(R.string.titleBar_offline_textview));
			}
		} else {
			// With no device selected, every control is drawn in its closed, offline state.
			Log.e(TAG, "on:" + Thread.currentThread().getStackTrace()[2].getMethodName() + ":close");
			closeACState();
		}
		// Starts the status round-trip whose reply clears the loading dialog that `onStart`
		// showed.
		getACstatus();

		tv_versions.setText(Utility.getVersion(getApplicationContext()));

		// Flags an update when the published version code is greater than the installed one, for
		// example 12 against 11; equal codes hide the flag.
		if (MyApplication.softwareData != null &&
				MyApplication.softwareData.softwareData.getVc()
						> Utility.getVersionCode(getApplicationContext())){
			tv_versionsFlg.setVisibility(View.VISIBLE);
		}else {
			tv_versionsFlg.setVisibility(View.INVISIBLE);
		}
		if (currentDevice != null){
			tb_tvTitle.setText(currentDevice.getDeviceName());
		}
	}

	/**
	 * Resets the per-visit flags and refreshes the device list from the service. It shows a
	 * loading dialog with a ten-second `connect_timer`, then runs `init`. Without a bound service
	 * it sends the user to the guide screen and finishes.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.e(TAG, "ACActivity onStart");

		// `isconnect=false` makes the next online report send one status query.
		// `init_statusUI=true` routes the next status reply to `MESSAGE_INIT_STATUS`.
		isconnect = false;
		init_statusUI=true;
		if (MyApplication.mService != null) {
			try {
				MyApplication.list_devices = MyApplication.mService.getDevicesList();
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			if (promptdialog != null) {
				if (promptdialog.isShowing()) {
					promptdialog.dismiss();
					promptdialog = null;
				}
			}
			// Shown only when no loading dialog already exists; `onStop` nulls it, so each return
			// to the screen gets one.
			if ((MyApplication.list_devices != null) && (dialogbar == null)) {
				dialogbar = createLoadingDialog(this,getResources().getString(R.string.tip_data_loading));
				dialogbar.setCancelable(true);
				dialogbar.show();
				connect_timer.start();
			}
			init();
		}else{
			LogUtil.e(TAG, "MyApplication.mService==null");
			Intent intent = new Intent();
			intent.setClass(this, GuidePageActivity.class);
			startActivity(intent);
			finish();
		}
	}


	/**
	 * Posts an offline update to the handler and asks the service to reconnect when the device is
	 * not online. It then sends a status query either way; its reply arrives later as a receive
	 * broadcast.
	 */
	private void getACstatus() {
		if (currentDevice != null) {
			try {
				boolean online  = MyApplication.mService.isDeviceOnline(currentDevice.getDeviceUID());
				// The offline message is posted instead of drawn directly, so it runs on the UI
				// thread after this call returns.
				if (!online){
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putBoolean("status", false);
					bundle.putString("deviceUID", currentDevice.getDeviceUID());
					msg.what = MESSAGE_ONLINE;
					msg.setData(bundle);
					handler.sendMessage(msg);

					MyApplication.mService.connectDevice(currentDevice);
				}
				if (sac != null){
					try {
						MyApplication.mService.sendData(currentDevice, sac.getStatusData());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fahrenheit mode lists 61..88 (28 entries) and Celsius lists 16..31 (16 entries). Picker
	 * index = temperature − 61 or − 16, so 24 °C is index 8 and 75 °F is index 14.
	 */
	private void setInitTemperture(){
		List<String> list_T = new ArrayList<String>();

		if (acstatus != null && acstatus.temperatureMode){
			for (int i=61;i<89;i++){
				list_T.add(i+"");
			}
		}else{
			for (int i=16;i<32;i++){
				list_T.add(i+"");
			}
		}
		picker_T.setData(list_T);
	}

	/**
	 * Drops the "from" extra so a later `onStart` for this same intent takes the saved-preference
	 * branch of `init` and does not reconnect to the intent's device.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		LogUtil.e(TAG, "ACActivity onResume");
		getIntent().removeExtra("from");
		if (currentDevice!=null){
			tb_tvTitle.setText(currentDevice.getDeviceName());
			MySharedPreferences.getSharedPreferences(getApplicationContext(),"SelectDevice");
			MySharedPreferences.saveStringValue("DeviceUID",currentDevice.getDeviceUID());
		}
	}

	/**
	 * Keeps only the device UID; `onRestoreInstanceState` looks it up again in
	 * `MyApplication.list_devices`.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		LogUtil.e(TAG, "ACActivity onSaveInstanceState");
		if (currentDevice!=null){
			savedInstanceState.putString("DeviceUID",currentDevice.getDeviceUID());
		}
	}

	/**
	 * Runs after `onStart`, so it can override the device that `init` picked with the one saved
	 * before the activity was recreated.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogUtil.e(TAG, "ACActivity onRestoreInstanceState");
		CurrentDeviceData data = Utility.findDevice(MyApplication.list_devices,savedInstanceState.getString("DeviceUID"));
		currentDevice = data.getDevice();
		updateViewListener.UpdateView(data.getDeviceUID());
	}

	/**
	 * Saves the current device UID so the next `init` without a "from" extra reopens the same
	 * device.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (currentDevice != null) {
			MySharedPreferences.getSharedPreferences(getApplicationContext(),"SelectDevice");
			MySharedPreferences.saveStringValue("DeviceUID",currentDevice.getDeviceUID());
		}
		LogUtil.e(TAG, "ACActivity onPause");
	}

	/**
	 * Dismisses the prompt and loading dialog; nulling `dialogbar` lets the next `onStart` create
	 * a fresh one.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.e(TAG, "ACActivity onStop");
		if (promptdialog != null) {
			if (promptdialog.isShowing()) {
				promptdialog.dismiss();
				promptdialog = null;
			}
		}
		if (dialogbar != null) {
			dialogbar.dismiss();
			dialogbar = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Disconnects the device, unregisters the receiver and stops the tick and all three
	 * countdowns. This keeps late callbacks from touching dialogs or views of a destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.e(TAG, "ACActivity onDestroy");
		if (currentDevice != null) {
			try {
				MyApplication.mService.disConnectDevice(currentDevice);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if (receiveBroadCast != null) {
			unregisterReceiver(receiveBroadCast);
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// a key's wait and the timeout prompt end with this screen
		connect_timer.cancel();
		WaitACfeedback_timer.cancel();
		Waittipdismiss_timer.cancel();
		// Nulled as well as dismissed because the fields are static and would otherwise keep this
		// activity's context alive.
		if (dialogbarbtn != null) {
			dialogbarbtn.dismiss();
			dialogbarbtn = null;
		}
		if (dialogbarbtntimeout != null) {
			dialogbarbtntimeout.dismiss();
			dialogbarbtntimeout = null;
		}
	}

	/**
	 * Builds the slide-out menu at 0.8 scale: a device list whose last row adds a new device, plus
	 * rows for reservation, settings and version/update.
	 */
	private void setResideMenu() {
		resideMenu = new ResideMenu(this, 0.8f);
		resideMenu.setBackground(R.drawable.activity_bg);
		resideMenu.attachToActivity(this);
		resideMenu.setMenuListener(resideMenuListener);
		resideMenu.setSwipeDirectionDisable(1);

		LinearLayout leftmenu = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.leftmenu_view, null);
		resideMenu.addMenuItem(leftmenu, 0);

		final ListView lv_device = (ListView) leftmenu.findViewById(R.id.listView_device);
		final View include_setting = leftmenu.findViewById(R.id.include_setting);
		final View include_versions = leftmenu.findViewById(R.id.include_versions);
		final View include_reservation = leftmenu.findViewById(R.id.include_reservation);

		list_deviceNames = new ArrayList<String>();
		// Built before the adapter exists; `init` later clears and refills this same list.
		getLeftMenuList(list_deviceNames, MyApplication.list_devices);

		lm_adapter = new LeftMenuListAdapter(getApplicationContext(),this, list_deviceNames);
		lv_device.setAdapter(lm_adapter);

		tv_versions = (TextView)include_versions.findViewById(R.id.textView_versions);
		tv_versionsFlg = (TextView)include_versions.findViewById(R.id.textView_new);

		include_reservation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ACActivity.this, ReservationActivity.class);
				ACActivity.this.startActivity(intent);
				resideMenu.closeMenu();
			}
		});
		// When a device is selected, requests its Wi-Fi info before opening settings, so the reply
		// broadcast can rename the device while settings is shown.
		include_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (currentDevice != null) {
					try {
						MyApplication.mService.sendData(currentDevice, sac.get_WIFI_INFO(1));
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent(ACActivity.this, SetActivity.class);
				intent.putExtra("device",currentDevice);
				ACActivity.this.startActivity(intent);
				resideMenu.closeMenu();
			}
		});

		// The update page needs a device, so without one only a toast is shown.
		include_versions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LogUtil.e(TAG,"version code");
				if (currentDevice!=null){
					Intent intent = new Intent(ACActivity.this, SetActivity.class);
					intent.putExtra("device",currentDevice);
					intent.putExtra("set_option","update");
					ACActivity.this.startActivity(intent);
				}else{
					Toast.makeText(ACActivity.this,getString(R.string.open_updatafragment_fail),Toast.LENGTH_SHORT).show();
				}
				resideMenu.closeMenu();
			}
		});
	}

	/**
	 * Both callbacks are left empty.
	 */
	private ResideMenu.OnMenuListener resideMenuListener = new ResideMenu.OnMenuListener() {
		@Override
		public void openMenu() {
		}

		@Override
		public void closeMenu() {
		}
	};

	private float range;

	/**
	 * Runs before any view sees the touch. A down arms `openPopupWin` and a move disarms it;
	 * `onTouch` may re-arm it. A tap outside a focused text field also hides the keyboard. The
	 * event is then routed through the side menu so it can handle swipes.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			openPopupWin = true;
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			openPopupWin = false;
			break;
		}
		return resideMenu != null ? resideMenu.dispatchTouchEvent(ev) : super.dispatchTouchEvent(ev);
	}

	/**
	 * Handler message codes: 0x108..0x117 for status and view updates, 0x201 to force the offline
	 * look, 0x202 for the one-second tick.
	 */
	private final int MESSAGE_INIT = 0x108;
	private final int MESSAGE_INIT_STATUS = 0x109;
	private final int MESSAGE_STATUS = 0x110;
	private final int MESSAGE_ONLINE = 0x111;
	private final int MESSAGE_RENAME = 0x112;
	private final int MESSAGE_UpdateView = 0x113;
	private final int MESSAGE_UpdateTITLE = 0x114;
	private final int MESSAGE_DeviceNameChanged = 0x115;
	private final int MESSAGE_UpdateWeather = 0x116;
	private final int MESSAGE_UpdateTemperatureMode = 0x117;

	private final int MESSAGE_FORCEOFFLINE = 0x201;

	private final int MESSAGE_DEVICE_ONLINE_ST = 0x202;

	/**
	 * True from `onStart` until the first status reply has been handled.
	 */
	private boolean init_statusUI;
	private long mExitTime;

	/**
	 * Every view change triggered by broadcasts, timers or status replies goes through this
	 * handler so it runs on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_INIT:
				init();
				break;
			// First reply after `onStart`: clears the flag so later replies use `MESSAGE_STATUS`,
			// drops any queued duplicates, closes every waiting dialog and draws the status.
			case MESSAGE_INIT_STATUS:
				handler.removeMessages(MESSAGE_INIT_STATUS);
				init_statusUI=false;
				if (dialogbar != null)
					if (dialogbar.isShowing()) {
						dialogbar.cancel();
				}
				if (dialogbarbtn != null)
					if (dialogbarbtn.isShowing()) {
						dialogbarbtn.cancel();
				}
				if (dialogbarbtntimeout != null)
					if (dialogbarbtntimeout.isShowing()) {
						dialogbarbtntimeout.cancel();
				}
				changeACState(msg);
				break;
			// Any later reply closes whichever waiting or timeout dialog is open, redraws, and
			// resets the liveness counter.
			case MESSAGE_STATUS:
				if (dialogbar != null)
					if (dialogbar.isShowing()) {
						dialogbar.cancel();
				}
				if (dialogbarbtn != null)
					if (dialogbarbtn.isShowing()) {
						dialogbarbtn.cancel();
				}
				if (dialogbarbtntimeout != null)
					if (dialogbarbtntimeout.isShowing()) {
						dialogbarbtntimeout.cancel();
				}
				changeACState(msg);
				Timecount1s=0;
				break;
			// A report for another UID, or an offline report, closes the controls. Only an online
			// report for the current device resets the liveness counter.
			case MESSAGE_ONLINE:
				if (currentDevice == null) {
					closeACState();
					break;
				}
				if (currentDevice.getDeviceUID().equals(msg.getData().getString("deviceUID"))) {
					if (msg.getData().getBoolean("status")) {
						tb_tvOnline.setText(getString(R.string.titleBar_online_textview));
						Timecount1s=0;
					} else {
						tb_tvOnline.setText(getString(R.string.titleBar_offline_textview));
						closeACState();

					}
				} else {
					tb_tvOnline.setText(getString(R.string.titleBar_offline_textview));
					closeACState();
				}

				// Sends one status query per visit, on the first online report after `onStart`.
				if (!isconnect){
					isconnect= true;
					try {
						MyApplication.mService.sendData(currentDevice, sac.getStatusData());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				break;
			// Re-fetches the list after a rename or a list change and relocates the current device
			// by `currentDeviceUID`, falling back to a default title when it is gone.
			case MESSAGE_RENAME:
				try {
					List<Device> list_devices = MyApplication.mService.getDevicesList();
					list_deviceNames.clear();
					getLeftMenuList(list_deviceNames, list_devices);
					lm_adapter.notifyDataSetChanged();
					currentDevice = Utility.findDevice(list_devices, currentDeviceUID).getDevice();
					if (currentDevice != null) {
						tb_tvTitle.setText(currentDevice.getDeviceName());
					} else {
						tb_tvTitle.setText(getString(R.string.cfSearchDevice_ac_textview_default));
					}
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
				break;
			// Forwards the UID picked in another screen to the registered listener.
			case MESSAGE_UpdateView:
				updateViewListener.UpdateView(msg.getData().getString("deviceUID"));
				break;
			// Refreshes the title and re-queries status when a device exists, otherwise blanks
			// both title labels.
			case MESSAGE_UpdateTITLE : {
				if (currentDevice != null){
					tb_tvTitle.setText(currentDevice.getDeviceName());
					try {
						MyApplication.mService.sendData(currentDevice, sac.getStatusData());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					tb_tvTitle.setText("");
					tb_tvOnline.setText("");
				}
			}
				break;
			case MESSAGE_DeviceNameChanged:
				tb_tvTitle.setText(currentDevice.getDeviceName());
				break;
			case MESSAGE_UpdateWeather:
				UpdateWeather((WeatherData) msg.getData().getSerializable("WeatherData"));
				break;
			// `msg.obj` carries the reply's Fahrenheit flag; the unit label and the weather figure
			// are redrawn in that unit.
			case MESSAGE_UpdateTemperatureMode:
				if ((Boolean)msg.obj){
					tv_T.setText(getResources().getString(R.string.ac_temperature_Fahrenheit_textview));
				}else{
					tv_T.setText(getResources().getString(R.string.ac_temperature_textview));
				}
				UpdateWeather_CF();
				break;
			case MESSAGE_FORCEOFFLINE:
				ForceOffLinecloseACState();
				break;
			case MESSAGE_DEVICE_ONLINE_ST:
				// One tick per second; a status reply resets the counter
				Timecount1s++;
				
				// Worked trace: after a reply the counter is 0, so the fifth tick re-queries the
				// device. With no reply, the seventh tick shows it offline and sets the counter to
				// 3, so the next re-query follows two ticks later and the next offline redraw four
				// ticks later.
				if(Timecount1s==5)
				{
					getACstatus();
					Log.d("Bert","Timecount1s ="+Timecount1s);
				}

				// Triggered by the seventh tick without a reply; with a device selected, the
				// offline look is forced whatever the service reports.
				if(Timecount1s>6)
				{

					if (currentDevice == null) {
						closeACState();

					} else  {
						tb_tvOnline.setText(getString(R.string.titleBar_offline_textview));
						ForceOffLinecloseACState();
					}
					Timecount1s=3;
					Log.d("Bert","Timecount1s ="+Timecount1s);
				}
				break;
			}
		}
	};

	/**
	 * The listener is called with a UID whenever the shown device changes; it must be set before
	 * `init`, `itemClick` or `onRestoreInstanceState` run.
	 */
	public void setOnUpdateViewListener(UpdateViewListener updateViewListener){
		this.updateViewListener = updateViewListener;
	}

	@Override
	public void initMenuData() {
	}

	/**
	 * Ten-second limit for the first status reply. The ticks do nothing; on finish a loading
	 * dialog still showing turns into a "timeout!" toast and starts the network-anomaly countdown.
	 */
	CountDownTimer connect_timer = new CountDownTimer(10000, 1000) {
		@Override
		public void onTick(long arg0) {
		}

		@Override
		public void onFinish() {
			connect_timer.cancel();
			if (dialogbar != null)
				if (dialogbar.isShowing()) {
					dialogbar.cancel();
					Toast.makeText(ACActivity.this, "timeout!",Toast.LENGTH_SHORT).show();
					dialogbar = null;
					Waittipdismiss_timer.start();
			}
		}
	};

	/**
	 * Shows the "waiting for the device" dialog and starts a five-second wait, unless that dialog
	 * is already showing, in which case repeated presses neither restart nor extend the wait.
	 * Before showing, an open timeout dialog is closed and both countdowns are cancelled.
	 */
	public void Showbtndialogbar() {
		if (dialogbarbtn == null) {
			if (dialogbarbtntimeout != null)
				if (dialogbarbtntimeout.isShowing()) {
					dialogbarbtntimeout.dismiss();
					WaitACfeedback_timer.cancel();
					Waittipdismiss_timer.cancel();
			}
			dialogbarbtn = createLoadingDialog(this, getResources().getString(R.string.tip_waitingdialog));
			dialogbarbtn.show();
			WaitACfeedback_timer.start();
		} else if (dialogbarbtn.isShowing() == false) {
			if (dialogbarbtntimeout != null)
				if (dialogbarbtntimeout.isShowing()) {
					dialogbarbtntimeout.dismiss();
					WaitACfeedback_timer.cancel();
					Waittipdismiss_timer.cancel();
			}
			dialogbarbtn = createLoadingDialog(this,getResources().getString(R.string.tip_waitingdialog));
			dialogbarbtn.show();
			WaitACfeedback_timer.start();
		}
	}

	/**
	 * Five-second network-anomaly prompt. The first tick creates and shows it when none exists; on
	 * finish, if it is still showing with a device selected, the device is forced offline and the
	 * prompt is removed.
	 */
	public CountDownTimer Waittipdismiss_timer = new CountDownTimer(5000, 1000) {
		@Override
		public void onTick(long arg0) {
			if (dialogbarbtntimeout == null) {
				dialogbarbtntimeout = createLoadingDialog(ACActivity.this,
						getResources().getString(R.string.tip_Network_anomaly));
				dialogbarbtntimeout.setCancelable(true);
				dialogbarbtntimeout.show();
			}
		}

		@Override
		public void onFinish() {
			if (dialogbarbtntimeout != null) {
				if (dialogbarbtntimeout.isShowing()&&currentDevice!=null) {
					Message msg1 = new Message();
					Bundle bundle = new Bundle();
					bundle.putBoolean("status", false);
					bundle.putString("deviceUID",currentDevice.getDeviceUID());
					msg1.what = MESSAGE_FORCEOFFLINE;
					msg1.setData(bundle);
					handler.sendMessage(msg1);

					dialogbarbtntimeout.dismiss();
					dialogbarbtntimeout = null;
				}
			}
			Waittipdismiss_timer.cancel();
		}
	};

	/**
	 * Five-second wait for a reply to a key press. A reply cancels the waiting dialog through the
	 * handler; if it is still showing at the end, it is removed and the network-anomaly countdown
	 * starts.
	 */
	public CountDownTimer WaitACfeedback_timer = new CountDownTimer(5000, 1000) {
		@Override
		public void onTick(long arg0) {
		}
		@Override
		public void onFinish() {
			if (dialogbarbtn != null) {
				if (dialogbarbtn.isShowing()) {
					dialogbarbtn.dismiss();
					dialogbarbtn = null;
					Waittipdismiss_timer.start();
				}
			}
			WaitACfeedback_timer.cancel();
		}
	};

	/**
	 * Each device control sends a command and then shows the waiting dialog unless the offline
	 * prompt is up. Fan and swing send through the `KeysFunction` callbacks further below, and the
	 * time button only opens the timer screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_sleep:
			sendKeyValue(117);
			keysFunction.sleep(imgv_sleep);
			if (promptdialog == null) {
				Showbtndialogbar();
			} else {
				if (promptdialog.isShowing() == false) {
					Showbtndialogbar();
				}
			}
			break;

		case R.id.button_windDirection:
			// `KeysFunction` gets the last reported swing code (48..51) and answers through
			// `windDirections` with the code to send.
			keysFunction.windDirection(imgv_wd_UpDown, swing_type);
			if (promptdialog == null) {
				Showbtndialogbar();
			} else {
				if (promptdialog.isShowing() == false) {
					Showbtndialogbar();
				}
			}
			break;

		case R.id.button_windspeed:
			// Passes the dehumidify flag along with the fan code; in that mode the fan is shown
			// fixed at gear 1.
			keysFunction.windspeed(imgv_windspeed, speed_type, isDehumidity);
			if (promptdialog == null) {
				Showbtndialogbar();
			} else {
				if (promptdialog.isShowing() == false) {
					Showbtndialogbar();
				}
			}
			break;

		case R.id.button_time:{
			Intent intent = new Intent(ACActivity.this,TimerActivity.class);
			intent.putExtra("device",currentDevice);
			startActivity(intent);
		}
			break;

		case R.id.linearLayout_pm:
			sendKeyValue(118);
			if (promptdialog == null) {
				Showbtndialogbar();
			} else {
				if (promptdialog.isShowing() == false) {
					Showbtndialogbar();
				}
			}
			break;
		case R.id.imageButton_left:
			resideMenu.openMenu(0);
			break;
		// The switch acts only when the title label reads online. It sends one key when
		// `acstatus.power` is true, another when false, and a third when no status has been
		// received yet; otherwise it shows an offline prompt with only a Yes button.
		case R.id.imageButton_right:
			if (tb_tvOnline.getText().equals(tb_tvOnline.getResources().getString(R.string.titleBar_online_textview))) {
				if (acstatus != null && acstatus.power!=null) {
					if (acstatus.power) {
						sendKeyValue(101);
					} else {
						sendKeyValue(100);
					}
				}else{
					sendKeyValue(10);
				}
				if (promptdialog == null) {
					Showbtndialogbar();
				} else {
					if (promptdialog.isShowing() == false) {
						Showbtndialogbar();
					}
				}
			} else {
				promptdialog = new PromptDialog(this, R.style.MyAlertDialog,getResources().getString(R.string.tip_airconditoner_offline)) {
					@Override
					public void Yesclick() {}

					@Override
					public void Noclick() {}
				};
				promptdialog.setnoButtonVisibility(false);
				promptdialog.show();

			}
			break;
		}
	}

	/**
	 * Redraws the whole panel from `acstatus`. It first checks the device is still online, then
	 * shows the indoor and set temperatures. With power on it enables the controls and lights the
	 * active mode, sleep, fan, swing and health icons; with power off it closes them. It also
	 * records the mode, fan and swing codes used by the next button press.
	 */
	private void changeACState(Message msg) {

		// Nothing happens before the first status reply has been parsed.
		if (acstatus != null) {

			try {
				// An offline device short-circuits the redraw: an offline report is posted and the
				// controls are closed.
				boolean b_online  = MyApplication.mService.isDeviceOnline(currentDevice.getDeviceUID());
				if (!b_online){
					Message msg1 = new Message();
					Bundle bundle = new Bundle();
					bundle.putBoolean("status", false);
					bundle.putString("deviceUID", currentDevice.getDeviceUID());
					msg1.what = MESSAGE_ONLINE;
					msg1.setData(bundle);
					handler.sendMessage(msg1);
					closeACState();
					return;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			ModeList mode = acstatus.mode;
			FanList fan = acstatus.fan;
			SwingList swing = acstatus.swing;

			if (acstatus.temperatureMode){
				tv_indoor_T.setText(acstatus.inner_temperature
						+getString(R.string.ac_temperature_Fahrenheit_textview));
			}else{
				tv_indoor_T.setText(acstatus.inner_temperature + getString(R.string.ac_temperature_textview));
			}

			// Example: 26 °C selects index 10 and 80 °F selects index 19.
			if (acstatus.temperatureMode){
				picker_T.setNewSelected(acstatus.temperature-61);
			}else{
				picker_T.setNewSelected(acstatus.temperature-16);
			}
			// Stores the actual value, so the picker's `onSelect` skips a resend when the user
			// lands back on the reported temperature.
			old_T=acstatus.temperature;

			if (acstatus.power) {
				tb_ibRight.setBackgroundResource(R.drawable.titlebar_switch_on_selector);
				openACState();
				
				// Auto mode locks the picker on a fixed entry: index 16 (77 °F) or index 9 (25
				// °C).
				if(mode==ModeList.AUTO)
				{
					mode_type=0;
					imgv_mode_auto.setBackgroundResource(R.drawable.mode_auto_s);
					picker_T.setPickerViewEnabled(false);
					if (acstatus.temperatureMode){
						picker_T.setNewSelected(16);
					}else{
						picker_T.setNewSelected(9);
					}
					tv_T.setTextColor(getResources().getColor(R.color.AC_color_close));
				}
				else
				{
					imgv_mode_auto.setBackgroundResource(R.drawable.mode_auto_d);
					picker_T.setPickerViewEnabled(true);
					tv_T.setTextColor(getResources().getColor(R.color.AC_color_blue));
				}

				// Sleep cannot be toggled in auto or air-supply mode.
				if (mode == ModeList.AUTO || mode == ModeList.AIRSUPPLY) {

					btn_sleep.setEnabled(false);
					btn_sleep.setBackgroundResource(R.drawable.function_btn_close);

				} else {

					btn_sleep.setEnabled(true);
					btn_sleep.setBackgroundResource(R.drawable.function_btn_d);
				}

				// Mode codes handed to `ModePopupWindow`: auto 0, cool 1, dehumidify 2, air supply
				// 3, heat 4.
				if (mode == ModeList.COOL){
					mode_type=1;
					imgv_mode_cooling.setBackgroundResource(R.drawable.mode_cooling_s);
				}
				else{
					imgv_mode_cooling.setBackgroundResource(R.drawable.mode_cooling_d);
				}

				if (mode == ModeList.HEAT) {
					mode_type=4;
					imgv_mode_heating.setBackgroundResource(R.drawable.mode_heating_s);
					isHeat = true;
					myApp.setElectricalHeat(acstatus.heat);
				} else{
					imgv_mode_heating.setBackgroundResource(R.drawable.mode_heating_d);
					isHeat = false;
				}

				if (mode == ModeList.DEHUMIDITY) {
					mode_type=2;
					imgv_mode_dehumidify.setBackgroundResource(R.drawable.mode_dehumidify_s);
					isDehumidity = true;
					// Only the local copy is changed, so dehumidify always draws gear 1 while
					// `acstatus.fan` keeps the reported value.
					if (fan != FanList.Gear1) {
						fan = FanList.Gear1;
					}
				} else{
					imgv_mode_dehumidify.setBackgroundResource(R.drawable.mode_dehumidify_d);
					isDehumidity = false;
				}

				if (mode == ModeList.AIRSUPPLY) {
					mode_type=3;
					imgv_mode_supplyAir.setBackgroundResource(R.drawable.mode_supplyair_s);
				} else
					imgv_mode_supplyAir.setBackgroundResource(R.drawable.mode_supplyair_d);

				if (acstatus.sleep) {
					MyApplication.isSleep = true;
					imgv_sleep.setBackgroundResource(R.drawable.sleep_s);
				} else {
					MyApplication.isSleep = false;
					imgv_sleep.setBackgroundResource(R.drawable.sleep_d);
				}

				// Auto and no-gear fan use frame animations that are started from the view's new
				// background.
				AnimationDrawable animd = null;

				// Fan codes 64..70 (auto, gears 1–5, no gear) are the values `windSpeed` maps to
				// keys.
				if (fan == FanList.AUTO){
					speed_type=64;
					imgv_windspeed.setBackgroundResource(R.anim.fan_gear_anim);
					if (animd == null) {
						animd = (AnimationDrawable) imgv_windspeed.getBackground();
					}
					animd.start();
				}

				if (fan == FanList.Gear1){
					speed_type=65;
					if (animd != null){
						animd.stop();
						imgv_windspeed.clearAnimation();
					}
					imgv_windspeed.setBackgroundResource(R.drawable.fan_gear1);
				}
				if (fan == FanList.Gear2){
					speed_type=66;
					imgv_windspeed.setBackgroundResource(R.drawable.fan_gear2);
				}
				if (fan == FanList.Gear3){
					speed_type=67;
					imgv_windspeed.setBackgroundResource(R.drawable.fan_gear3);
				}
				if (fan == FanList.Gear4){
					speed_type=68;
					imgv_windspeed.setBackgroundResource(R.drawable.fan_gear4);
				}
				if (fan == FanList.Gear5){
					speed_type=69;
					imgv_windspeed.setBackgroundResource(R.drawable.fan_gear5);
				}
				if (fan == FanList.NoGear) {
					speed_type=70;
					imgv_windspeed.setBackgroundResource(R.anim.fan_nogear_anim);
					if (animd == null) {
						animd = (AnimationDrawable) imgv_windspeed.getBackground();
					}
					animd.start();
				}

				// Swing codes: 48 both axes, 49 up-down, 50 left-right, 51 both off; both-axis
				// states override the single-axis icons set just before.
				if (swing == SwingList.LEFTRIGHT) {
					swing_type=50;
					imgv_wd_LeftRight.setBackgroundResource(R.drawable.wd_leftright_s);
				} else
					imgv_wd_LeftRight.setBackgroundResource(R.drawable.wd_leftright_d);
				if (swing == SwingList.UPDOWN) {
					swing_type=49;
					imgv_wd_UpDown.setBackgroundResource(R.drawable.wd_updown_s);
				} else
					imgv_wd_UpDown.setBackgroundResource(R.drawable.wd_updown_d);
				if (swing == SwingList.ALLSWING) {
					swing_type=48;
					imgv_wd_LeftRight.setBackgroundResource(R.drawable.wd_leftright_s);
					imgv_wd_UpDown.setBackgroundResource(R.drawable.wd_updown_s);
				}
				if (swing == SwingList.ALLSWINGCLOSE) {
					swing_type=51;
					imgv_wd_LeftRight.setBackgroundResource(R.drawable.wd_leftright_d);
					imgv_wd_UpDown.setBackgroundResource(R.drawable.wd_updown_d);
				}
				if (acstatus.health) {
					imgv_PM.setBackgroundResource(R.drawable.ac_pm_on);
					tv_PM.setTextColor(getResources().getColor(R.color.AC_color_blue));
				}else {
					imgv_PM.setBackgroundResource(R.drawable.ac_pm_off);
					tv_PM.setTextColor(getResources().getColor(R.color.AC_color_close));
				}
			} else {
				tb_ibRight.setBackgroundResource(R.drawable.titlebar_switch_off_selector);
				closeACState();
			}
		}
	}

	/**
	 * Draws every function control as closed and disables them. The power switch shows the "off"
	 * look with the time button usable when the device is known and online (by the label text
	 * "online" or the service), and the "offline" look otherwise.
	 */
	private void closeACState() {
		boolean b_online = false;
		if (currentDevice != null){
			try {
				b_online  = MyApplication.mService.isDeviceOnline(currentDevice.getDeviceUID());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// The label check and the service check are combined with OR, so either one alone is
		// enough to count the device as online.
		if (currentDevice!=null && (tb_tvOnline.getText().toString().equals("online") || b_online)) {
			tb_ibRight.setBackgroundResource(R.drawable.titlebar_switch_off_selector);
			btn_time.setEnabled(true);
			btn_time.setBackgroundResource(R.drawable.acremote_button_enable_selector);
			System.out.println("+++++++++++++sys:on:"+currentDevice.isStatusOnline());
		} else {
			tb_ibRight.setBackgroundResource(R.drawable.titlebar_switch_offline_selector);
			btn_time.setEnabled(false);
			btn_time.setBackgroundResource(R.drawable.acremote_button_enable_selector);
		}

		imgv_mode_auto.setBackgroundResource(R.drawable.mode_auto_d);
		imgv_mode_cooling.setBackgroundResource(R.drawable.mode_cooling_d);
		imgv_mode_heating.setBackgroundResource(R.drawable.mode_heating_d);
		imgv_mode_dehumidify.setBackgroundResource(R.drawable.mode_dehumidify_d);
		imgv_mode_supplyAir.setBackgroundResource(R.drawable.mode_supplyair_d);
		imgv_sleep.setBackgroundResource(R.drawable.sleep_d);
		imgv_windspeed.setBackgroundResource(R.drawable.fan_gear_close);
		imgv_wd_LeftRight.setBackgroundResource(R.drawable.wd_leftright_d);
		imgv_wd_UpDown.setBackgroundResource(R.drawable.wd_updown_d);

		imgv_PM.setBackgroundResource(R.drawable.ac_pm_off);
		btn_mode.setEnabled(false);
		btn_sleep.setEnabled(false);
		btn_windDirection.setEnabled(false);
		btn_windspeed.setEnabled(false);
		ll_PM.setEnabled(false);

		btn_mode.setBackgroundResource(R.drawable.acremote_button_enable_selector);
		btn_sleep.setBackgroundResource(R.drawable.acremote_button_enable_selector);
		btn_windDirection.setBackgroundResource(R.drawable.acremote_button_enable_selector);
		btn_windspeed.setBackgroundResource(R.drawable.acremote_button_enable_selector);

		tv_PM.setTextColor(getResources().getColor(R.color.AC_color_close));
		picker_T.setPickerViewEnabled(false);

		tv_T.setTextColor(getResources().getColor(R.color.AC_color_close));
		tv_indoor_T.setTextColor(getResources().getColor(R.color.AC_color_close));
		tv_indoor_info.setTextColor(getResources().getColor(R.color.AC_color_close));
	}

	/**
	 * Same closed drawing as `closeACState` but always uses the offline look and label, without
	 * asking the service.
	 */
	private void ForceOffLinecloseACState() {
		tb_ibRight.setBackgroundResource(R.drawable.titlebar_switch_offline_selector);
		btn_time.setEnabled(false);
		btn_time.setBackgroundResource(R.drawable.acremote_button_enable_selector);
		imgv_mode_auto.setBackgroundResource(R.drawable.mode_auto_d);
		imgv_mode_cooling.setBackgroundResource(R.drawable.mode_cooling_d);
		imgv_mode_heating.setBackgroundResource(R.drawable.mode_heating_d);
		imgv_mode_dehumidify.setBackgroundResource(R.drawable.mode_dehumidify_d);
		imgv_mode_supplyAir.setBackgroundResource(R.drawable.mode_supplyair_d);
		imgv_sleep.setBackgroundResource(R.drawable.sleep_d);
		imgv_windspeed.setBackgroundResource(R.drawable.fan_gear_close);
		imgv_wd_LeftRight.setBackgroundResource(R.drawable.wd_leftright_d);
		imgv_wd_UpDown.setBackgroundResource(R.drawable.wd_updown_d);
		imgv_PM.setBackgroundResource(R.drawable.ac_pm_off);
		btn_mode.setEnabled(false);
		btn_sleep.setEnabled(false);
		btn_windDirection.setEnabled(false);
		btn_windspeed.setEnabled(false);
		ll_PM.setEnabled(false);

		btn_mode.setBackgroundResource(R.drawable.acremote_button_enable_selector);
		btn_sleep.setBackgroundResource(R.drawable.acremote_button_enable_selector);
		btn_windDirection.setBackgroundResource(R.drawable.acremote_button_enable_selector);
		btn_windspeed.setBackgroundResource(R.drawable.acremote_button_enable_selector);

		tv_PM.setTextColor(getResources().getColor(R.color.AC_color_close));
		picker_T.setPickerViewEnabled(false);
		tv_T.setTextColor(getResources().getColor(R.color.AC_color_close));
		tv_indoor_T.setTextColor(getResources().getColor(R.color.AC_color_close));
		tv_indoor_info.setTextColor(getResources().getColor(R.color.AC_color_close));
		tb_tvOnline.setText(getString(R.string.titleBar_offline_textview));
	}

	/**
	 * Listens for service data, connection and device-list changes, weather and in-app view/title
	 * updates, and screen on/off so the tick can pause while the screen is dark.
	 */
	void registerBroadCast() {
		receiveBroadCast = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obbetia.smartsdk.broadcast.devicelist_changed");
		filter.addAction("com.obbetia.smartsdk.broadcast.transmit_receive_data");
		filter.addAction("com.obbetia.smartsdk.broadcast.connected_status");
		filter.addAction("com.obbetia.smartsdk.broadcast.discovered_devicelist");
		filter.addAction("com.obbetia.smartsdk.broadcast.devicename_changed");
		filter.addAction("AC_BROADCAST_WEATHER");
		filter.addAction("AC_BROADCAST_UPDATEVIEW");
		filter.addAction("AC_BROADCAST_UPDATETITLE");
		filter.addAction("AC_BROADCAST_SERVICE_CONNECTED");
		filter.addAction("android.intent.action.SCREEN_OFF");
		filter.addAction("android.intent.action.SCREEN_ON");
		registerReceiver(receiveBroadCast, filter);
	}

	/**
	 * Set by the first online report after `onStart` so the follow-up status query is sent only
	 * once per visit.
	 */
	private boolean isconnect=false;

	/**
	 * Runs on the main thread and turns each broadcast into state changes plus handler messages;
	 * every action is checked independently.
	 */
	class Receiver extends BroadcastReceiver {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				LogUtil.e("simon", ">>>action == " + action);
				Bundle b = intent.getExtras();
				// After a screen-off both fields are null, so a new `Timer` is created before
				// scheduling a fresh one-second task.
				if (android.content.Intent.ACTION_SCREEN_ON.equals(action)) {
					if (timer == null && alarmTask == null){
						timer = new Timer();
					}
					alarmTask = new AlarmTask();
					timer.schedule(alarmTask, 0, 1000 );
					Log.d("Bert","亮屏");
				}
				if (android.content.Intent.ACTION_SCREEN_OFF.equals(action)) {
					Log.d("Bert","息屏");
					if (timer != null){
						timer.cancel();
						timer = null;
					}
					if (alarmTask != null){
						alarmTask.cancel();
						alarmTask = null;
					}
				}
				// Replies are parsed only for the current device's UID; frames from other devices
				// are ignored.
				if (action.equals("com.obbetia.smartsdk.broadcast.transmit_receive_data")) {
					byte[] recdata = b.getByteArray("byteArray");
					String recUID = b.getString("deviceUID");
					if (currentDevice != null && currentDevice.getDeviceUID().equals(recUID)) {
						acstatus = ObbetiaAirConditioner.getAirConditionerState(recdata, recdata.length);
						if (dialogbar != null)
							if (dialogbar.isShowing()) {
								dialogbar.dismiss();
						}
						// Any reply from the device counts as proof it is online.
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putBoolean("status", true);
						bundle.putString("deviceUID", b.getString("deviceUID"));
						msg.what = MESSAGE_ONLINE;
						msg.setData(bundle);
						handler.sendMessage(msg);

						// Only frames longer than 3 bytes whose bytes 0, 1 and 3 match fixed
						// values are drawn as full status; any other frame longer than 2 bytes
						// triggers a new status query instead.
						if (recdata.length > 3 && recdata[0]==122 && recdata[1]==122 && recdata [3] == 33){
							// On a unit change the picker list is rebuilt before the redraw, so
							// its indices match the new range.
							if (lastTempertureMode != acstatus.temperatureMode){
								setInitTemperture();
								Message msg1 = new Message();
								msg1.obj = acstatus.temperatureMode;
								msg1.what = MESSAGE_UpdateTemperatureMode;
								handler.sendMessage(msg1);
								lastTempertureMode = acstatus.temperatureMode;
							}
							// The first status frame after `onStart` goes to the init path; later
							// ones go to the normal status path.
							if (init_statusUI){
							handler.sendEmptyMessage(MESSAGE_INIT_STATUS);
							}else{
							handler.sendEmptyMessage(MESSAGE_STATUS);
							}

							nowAuxiliaryHeat = acstatus.auxiliary_heating == 1;
							myApp.setElectricalHeat(nowAuxiliaryHeat);
							myApp.setLightFlag(acstatus.light);
							myApp.setCtoF(acstatus.temperatureMode);
							Log.d("simon", ">>>action == SMART_BROADCAST_TRANSMIT_RECEIVE_DATA:"+acstatus.temperatureMode+":0 C ||1 F ");
						} else if (recdata.length > 2){
							getACstatus();
						}
						// The 0xFF masks compare only the low 8 bits, so a negative byte value
						// still matches its 0..255 form.
						if((acstatus.rec_cmd & 0xFF) == 168){
							if ((acstatus.wifi_cmd & 0xFF) == 01){
								MyApplication.firware_version = acstatus.aircondition_system_version;
								MyApplication.firmwareID = acstatus.wifi_firmware_id;
								double currentTime = System.currentTimeMillis();
								// Asks the server for firmware at most once every 30 000 ms; both
								// server replies in `FirmwareUpdate` restart that 30-second
								// window.
								if ((currentTime-MyApplication.last_fireware_info_receive_time)>30*1000){
									FirmwareUpdate();
								}
							}
						}

						// A rename frame stores the name in the service, then refreshes the side
						// menu and the title.
						if((acstatus.rec_cmd & 0xFF) == 168){
							if ((acstatus.wifi_cmd & 0xFF) == 06){
								Log.d("wwj", "ac_name:"+acstatus.ac_name);
								if (currentDevice!=null){
									try {
										MyApplication.mService.updateDeviceName(currentDevice.getDeviceUID(),acstatus.ac_name);
									} catch (RemoteException e) {
										e.printStackTrace();
									}

									handler.sendEmptyMessage(MESSAGE_RENAME);
									handler.sendEmptyMessage(MESSAGE_UpdateTITLE);
								}
							}
						}
					}
				}
				// Saves the UID first so `MESSAGE_RENAME` can find the same device in the changed
				// list.
				if (action.equals("com.obbetia.smartsdk.broadcast.devicelist_changed")) {
					if (currentDevice != null) {
						currentDeviceUID = currentDevice.getDeviceUID();
					}
					handler.sendEmptyMessage(MESSAGE_RENAME);
				}
				// Copies the weather object into a new message bundle for the handler.
				if (action.equals("AC_BROADCAST_WEATHER")) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putSerializable("WeatherData",(WeatherData)b.getSerializable("WeatherData"));
					msg.what = MESSAGE_UpdateWeather;
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				if (action.equals("com.obbetia.smartsdk.broadcast.devicename_changed")) {
					String recUID = b.getString("deviceUID");
					if (currentDevice!=null && currentDevice.getDeviceUID().equals(recUID)){
						handler.sendEmptyMessage(MESSAGE_DeviceNameChanged);
					}
				}
				// The picked UID arrives in "selected_deviceUID" and is forwarded for
				// `MESSAGE_UpdateView`.
				if (action.equals("AC_BROADCAST_UPDATEVIEW")) {
					if (currentDevice != null) {
						currentDeviceUID = currentDevice.getDeviceUID();
					}
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("deviceUID", b.getString("selected_deviceUID"));
					msg.what = MESSAGE_UpdateView;
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				if (action.equals("AC_BROADCAST_UPDATETITLE")) {
					handler.sendEmptyMessage(MESSAGE_UpdateTITLE);
				}
				// Queries status on every connection change for the current device and forwards
				// the reported online flag.
				if (action.equals("com.obbetia.smartsdk.broadcast.connected_status")) {
					String recUID = b.getString("deviceUID");
					if (currentDevice!=null && currentDevice.getDeviceUID().equals(recUID)){
						getACstatus();
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putBoolean("status", b.getBoolean("onlineStatus"));
						bundle.putString("deviceUID", b.getString("deviceUID"));
						msg.what = MESSAGE_ONLINE;
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				}
			}
		}
	}

	/**
	 * Maps the swing code chosen by `KeysFunction` to its key; codes outside 48..51 send nothing.
	 */
	@Override
	public void windDirections(int position) {
		switch (position) {
		case 48:
			sendKeyValue(106);
			break;

		case 49:
			sendKeyValue(105);
			break;
		case 50:
			sendKeyValue(104);
			break;
		case 51:
			sendKeyValue(103);
			break;
		}
	}

	/**
	 * Maps fan codes 64..70 to their keys; any other code sends nothing.
	 */
	@Override
	public void windSpeed(int gears) {
		switch (gears) {
		case 64:
			sendKeyValue(112);
			break;
		case 65:
			sendKeyValue(113);
			break;
		case 66:
			sendKeyValue(114);
			break;
		case 67:
			sendKeyValue(115);
			break;
		case 68:
			sendKeyValue(116);
			break;
		case 69:
			sendKeyValue(119);
			break;
		case 70:
			sendKeyValue(1190);
			break;
		}
	}

	/**
	 * No-op without a device; a service failure is only logged.
	 */
	public void sendKeyValue(int key) {
		if(currentDevice != null) {
			try {
				MyApplication.mService.sendData(currentDevice, sac.setKey(key));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tells an outside view which device UID is now shown.
	 */
	public interface UpdateViewListener{
		public void UpdateView(String deviceUID);
	}

	private UpdateViewListener updateViewListener;

	/**
	 * Runs on the `Timer` thread and only posts to `handler`, so all UI and counter changes stay
	 * on the main thread. No tick is posted without a device or while the app process is in the
	 * background.
	 */
	public class AlarmTask extends TimerTask {
		@Override
		public void run() {
			if(currentDevice != null && !isBackground(ACActivity.this)) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean("status", false);
				bundle.putString("deviceUID", currentDevice.getDeviceUID());
				msg.what = MESSAGE_DEVICE_ONLINE_ST;
				msg.setData(bundle);
				handler.sendMessage(msg);
				Log.d("Bert","acactivity定时任务");
			}
		}
	}

	/**
	 * Finds this app's process by package name and reports true only when its importance is
	 * background; if the process is not listed, the result is false.
	 */
	public static boolean isBackground(Context context) {
		boolean isBackground = false;
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					isBackground = true;
					Log.d("Bert", appProcess.processName);
				} else {
					isBackground = false;
					Log.d("Bert", appProcess.processName);
				}
				break;
			}
		}
		return isBackground;
	}


	/**
	 * Appends the "add device" label after the device names, so that row's position equals the
	 * device count; `itemClick` relies on this.
	 */
	public void getLeftMenuList(List<String> list_deviceName, List<Device> list_device) {
		if (list_device != null && list_device.size() > 0) {
			for (int i = 0; i < list_device.size(); i++) {
				list_deviceName.add(list_device.get(i).getDeviceName());
			}
		}
		list_deviceName.add(getString(R.string.leftmenu_addAC_text));
	}

	/**
	 * Enables every function control, including the time button, and turns the labels blue;
	 * `changeACState` calls it when power is on.
	 */
	private void openACState() {
		btn_mode.setEnabled(true);
		btn_sleep.setEnabled(true);
		btn_windDirection.setEnabled(true);
		btn_windspeed.setEnabled(true);
		ll_PM.setEnabled(true);
		btn_time.setEnabled(true);

		btn_mode.setBackgroundResource(R.drawable.acremote_imagebutton_selector);
		btn_sleep.setBackgroundResource(R.drawable.acremote_imagebutton_selector);
		btn_windDirection.setBackgroundResource(R.drawable.acremote_imagebutton_selector);
		btn_windspeed.setBackgroundResource(R.drawable.acremote_imagebutton_selector);
		btn_time.setBackgroundResource(R.drawable.acremote_imagebutton_selector);

		tv_PM.setTextColor(getResources().getColor(R.color.AC_color_blue));
		picker_T.setPickerViewEnabled(true);
		tv_T.setTextColor(getResources().getColor(R.color.AC_color_blue));
		tv_indoor_T.setTextColor(getResources().getColor(R.color.AC_color_blue));
		tv_indoor_info.setTextColor(getResources().getColor(R.color.AC_color_blue));
	}

	/**
	 * Starts as Celsius, so the first Fahrenheit reply triggers a picker rebuild and a unit
	 * change.
	 */
	private Boolean lastTempertureMode = false;
	/**
	 * Decides whether releasing the mode button opens the mode popup.
	 */
	private boolean openPopupWin = true;
	/**
	 * Last weather reading in Celsius, kept so it can be redrawn in Fahrenheit without new data.
	 */
	private int weather_temperature = 30;

	/**
	 * Adds 0.5 before truncating so the result is rounded: 21 °C gives 37.8 + 32.5 = 70.3,
	 * returned as 70, and 30 °C gives 86.5, returned as 86.
	 */
	private int CentigradeToFahrenheit(int C){
		float F = (float) (C*9/5.0+32.5);
		return (int) F;
	}
	/**
	 * Draws the day panel for hours 7..17 and the night panel otherwise. With new data it sets the
	 * icon and temperature (converted when the device reports Fahrenheit). With null it shows a
	 * default clear-sky icon and leaves the text unchanged.
	 */
	@SuppressWarnings("static-access")
	private void UpdateWeather(WeatherData weatherData){
		Time t = new Time();
		t.setToNow();
		// Falls back to the cached reading, or 30 when none is stored, before any new data is
		// applied.
		int temperature = MySharedPreferences.getIntValue("temperature",30);
		String unit = getResources().getString(R.string.ac_temperature_textview);
		if (weatherData != null) {
			temperature = weatherData.getTemperature();
		}
		weather_temperature = temperature;
		if (acstatus == null || !acstatus.temperatureMode){
		}else {
			temperature = CentigradeToFahrenheit(weather_temperature);
			unit = getResources().getString(R.string.ac_temperature_Fahrenheit_textview);
		}
		if (t.hour > 6 && t.hour < 18) {
			ll_day.setVisibility(View.VISIBLE);
			v_day.setVisibility(View.VISIBLE);

			ll_night.setVisibility(View.INVISIBLE);
			v_night.setVisibility(View.INVISIBLE);

			if (weatherData == null){
				imgv_day_weather.setImageResource(R.drawable.day_sunny);
			}else{
				imgv_day_weather.setImageResource(weatherData.getWeatherIconId());
				tv_day_weather.setText(temperature + unit);
			}
		}else{
			ll_day.setVisibility(View.INVISIBLE);
			v_day.setVisibility(View.INVISIBLE);

			ll_night.setVisibility(View.VISIBLE);
			v_night.setVisibility(View.VISIBLE);

			if (weatherData == null){
				imgv_night_weather.setImageResource(R.drawable.night_clear);
			}else{
				imgv_night_weather.setImageResource(weatherData.getWeatherIconId());
				tv_night_weather.setText(temperature + unit);
			}
		}
	}

	/**
	 * Redraws only the temperature text of whichever panel the current hour shows, from the stored
	 * Celsius reading in the device's unit.
	 */
	@SuppressWarnings("static-access")
	private void UpdateWeather_CF(){
		Time t = new Time();
		t.setToNow();
		int temp = weather_temperature;
		String unit = getResources().getString(R.string.ac_temperature_textview);
		if (acstatus == null || !acstatus.temperatureMode){
		}else {
			temp = CentigradeToFahrenheit(weather_temperature);
			unit = getResources().getString(R.string.ac_temperature_Fahrenheit_textview);
		}
		if (t.hour > 6 && t.hour < 18) {
			tv_day_weather.setText(temp + unit);
		}else{
			tv_night_weather.setText(temp + unit);
		}
	}

	/**
	 * Where the finger went down on the mode button, in the button's own coordinates.
	 */
	private float down_x = 0, down_y = 0;

	/**
	 * Tracks drags on the mode button and opens the mode popup on release. It returns false so the
	 * button's own pressed-state handling still runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.button_mode) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				float move_x = event.getX();
				float move_y = event.getY();

				// `dispatchTouchEvent` has already disarmed the popup for this move; a move under
				// `range` on either axis re-arms it, so only a drag of at least `range` on both
				// axes cancels the popup.
				if ((Math.abs(move_x - down_x) < range)
						|| (Math.abs(move_y - down_y) < range)) {
					openPopupWin = true;
				}
				break;

			case MotionEvent.ACTION_DOWN:
				down_x = event.getX();
				down_y = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				if (openPopupWin) {
					new ModePopupWindow(getApplicationContext(),this,btn_mode,mode_type).show();
				}
				break;
			default:
				break;
			}

		}
		return false;
	}

	/**
	 * A click on the last row saves the current device and leaves for the config screen. A click
	 * on a device row selects it, connects and queries status. With an empty list it only
	 * reconnects the current device if it is offline.
	 */
	@Override
	public void itemClick(int position) {
		System.out.println("last:" + select_position + " now:" + position);
		// Equals the device count only on the trailing "add device" row that `getLeftMenuList`
		// appends.
		if (position == MyApplication.list_devices.size()){
			if (currentDevice!=null){
				MySharedPreferences.getSharedPreferences(getApplicationContext(),"SelectDevice");
				MySharedPreferences.saveStringValue("DeviceUID",currentDevice.getDeviceUID());
			}
			Intent intent = new Intent(this, ConfigActivity.class);
			startActivity(intent);
			resideMenu.closeMenu();
			finish();
		}else if (MyApplication.list_devices.size() > 0) {
			selectDevice = MyApplication.list_devices.get(position);
			if (currentDevice == null || !currentDevice.getDeviceUID().equals(selectDevice.getDeviceUID())) {
				currentDevice = selectDevice;
			}
			try {
				MyApplication.mService.connectDevice(selectDevice);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			getACstatus();
			updateViewListener.UpdateView(currentDevice.getDeviceUID());
			tb_tvTitle.setText(currentDevice.getDeviceName());
			resideMenu.closeMenu();
			select_position = position;
		}else{
			if (currentDevice!=null){
				try {
					if (!MyApplication.mService.isDeviceOnline(currentDevice.getDeviceUID())){
						MyApplication.mService.connectDevice(currentDevice);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			getACstatus();
			resideMenu.closeMenu();
			select_position = position;
		}

	}

	/**
	 * Sends the device's firmware version and ID to an `AsyncTask` when a network is available;
	 * otherwise only a toast is shown.
	 */
	private void FirmwareUpdate(){
		if (Utility.isOpenNetwork(getApplicationContext())){
			PostFirmwareAsyncTask fwTask = new PostFirmwareAsyncTask();
			fwTask.setFirmwareListener(new PostFirmwareAsyncTask.FirmwareListener() {

				@Override
				public void connectOutTime() {
				}

				@Override
				public void firmwareUpgrade(OTAData data) {
					// Saves the time of the answer so the receiver skips further firmware checks
					// for the next 30 seconds; a timeout leaves it unchanged.
					MyApplication.last_fireware_info_receive_time = System.currentTimeMillis();
					MyApplication.firmwareData = data;
					MyApplication.fireware_updated_flag = false;
					Log.d("simon", ">>> code: "+data.firmwareData.getCode()+" vc:"+data.firmwareData.getVc());
				}

				@Override
				public void NoNewVersion() {
					MyApplication.last_fireware_info_receive_time = System.currentTimeMillis();
					Logger.i("NoNewVersion");
				}
			});
			fwTask.execute(MyApplication.firware_version,MyApplication.firmwareID);
		}else{
			Toast.makeText(getApplicationContext(),getString(R.string.network_no_connect),Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only selects the weather preferences file when a network is open.
	 */
	private void getWeather(){
		if (Utility.isOpenNetwork(getApplicationContext())){
			MySharedPreferences.getSharedPreferences(getApplicationContext(),"weather");
		}
	}

	/**
	 * Returns an unshown dialog with a looping spinner and a blue message; callers decide whether
	 * it is cancelable and when to show it.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);
		int color = tipTextView.getResources().getColor(R.color.AC_color_blue);
		tipTextView.setTextColor(color);

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);

		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}
}
