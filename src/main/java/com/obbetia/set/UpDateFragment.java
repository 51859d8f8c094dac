/*
 * Checks for a newer app build and newer device firmware, and lets the user install either.
 * onStart resets the pending flags, shows a loading dialog with a 15-second timeout, asks
 * Utility.SoftwareUpdate about the app and asks the device for its info; the device's broadcast
 * reply then starts Utility.FirmwareUpdate. Each feedback callback clears its flag and posts to
 * handler, the only place where views change and the dialog closes. The software button downloads
 * an APK and installs it only if its signature matches this app; the firmware button sends
 * download details to the device, whose status replies drive the firmware views.
 */
package com.obbetia.set;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.obbetia.data.skyac.ObbetiaAirConditioner;
import com.obbetia.skyairconditioning.ACActivity;
import com.obbetia.skyairconditioning.R;
import com.obbetia.skyairconditioning.SetActivity;
import com.obbetia.skyairconditioning.TitleBarListener;
import com.obbetia.util.MyApplication;
import com.obbetia.util.Utility;
import com.obbetia.utils.Logger;

import java.io.File;
import java.util.Arrays;

@SuppressLint("NewApi")
public class UpDateFragment extends SBaseFragment {
	
	protected static final String TAG = "wwj";
	private LinearLayout ll_ProgressBar;
	private ProgressBar software_ProgressBar;
	private TextView tv_ProgressBar;
	
	private View v_firmware,v_software;
	private TextView tv_fw_title,tv_fw_info,tv_sw_title,tv_sw_info;
	private Button bt_firmware,bt_software;
	/**
	 * Last device reply parsed by Receiver; each broadcast overwrites it before it is inspected.
	 */
	private ObbetiaAirConditioner.AirConditionerKey acstatus;
	/**
	 * Download target, install source and the startup cleanup all build the same path from this
	 * name: external storage root plus "/SkyAircondition.apk".
	 */
	private static final String apkName= "SkyAircondition";	
	/**
	 * Codes that handler switches on; the values must stay distinct, since each selects one
	 * branch.
	 */
	private final int MESSAGE_DownloadStarted = 1;
	private final int MESSAGE_DownloadFinished = 2;
	private final int MESSAGE_DownloadCompleted = 3;
	private final int MESSAGE_DownloadProcess = 4;
	private final int MESSAGE_connectionLost = 5;
	private final int MESSAGE_FirmwareDownloadStarted = 17;
	private final int MESSAGE_FirmwareDownloadFinished = 18;
	private final int MESSAGE_FirmwareDownloadFailed = 19;
	private final int MESSAGE_SHOWSOFTUPDATE_BN= 20;
	private final int MESSAGE_HIDESOFTUPDATE_BN= 21;
	private final int MESSAGE_SHOWFIRMWAREUPDATE_BN = 22;
	private final int MESSAGE_HIDEFIRMWAREUPDATE_BN = 23;
	/**
	 * True while the software or firmware check has not answered yet; the feedback callbacks clear
	 * them before posting, so handler reads the final value.
	 */
	private boolean softwareupdatecheck  = true;
	private boolean firmwareupdatecheck =true;
	/**
	 * True while the loading dialog has not been closed, so that only the first of the two answers
	 * or the timer cancels it.
	 */
	private boolean loadingflagcheck =true;
	/**
	 * Set to true when a check reports an available update.
	 */
	private boolean softwareupdate =false;
	private boolean firmwareupdate = false;
	/**
	 * Created anew in each onStart, so it always refers to the dialog of the current visit.
	 */
	private Dialog dialogbar;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MESSAGE_DownloadStarted:
						bt_software.setEnabled(false);
						// getResources and getString need an attached fragment, so text changes
						// are skipped once the fragment has been removed.
						if (isAdded()) {
						bt_software.setText(getResources().getString(R.string.sfTime_Updata_updataingText));
						software_ProgressBar.setProgressDrawable(getResources()
								.getDrawable(R.drawable.progressbarbg));
						}
						tv_ProgressBar.setText("0%");
						break;
					// Both codes share one branch: the app-download toast, then the button and
					// notes are hidden.
					case MESSAGE_DownloadFinished:
					case MESSAGE_DownloadCompleted:
						if(isAdded()){
							if (isAdded()) {
								Toast.makeText(getActivity(), getString(R.string.App_download_succeed),
										Toast.LENGTH_SHORT).show();
								bt_software.setText(getResources().getString(R.string.sfTime_Updata_updatafinishText));
							}
							bt_software.setVisibility(View.GONE);
							tv_sw_info.setVisibility(View.GONE);
						}
						break;
					case MESSAGE_DownloadProcess:
						// The value can reach 101, because onLoading adds 1 to the percentage, so
						// it is clamped here before reaching the bar.
						int progress = msg.getData().getInt("progress");
						if (progress > 100) {
							progress = 100;
						}
						software_ProgressBar.setProgress(progress);
						tv_ProgressBar.setText(progress + "%");
						break;
					case MESSAGE_connectionLost:
						bt_software.setEnabled(true);
						if(isAdded()){
							bt_software.setText(getResources().getString(R.string.sfTime_Updata_updataText));
							Toast.makeText(getActivity(), getString(R.string.App_download_connectionLost), Toast.LENGTH_SHORT).show();
						}
						break;
					case MESSAGE_FirmwareDownloadStarted:
						bt_firmware.setEnabled(false);
						if (isAdded()) {
						   bt_firmware.setText(getResources().getString(R.string.sfTime_Updata_updataingText));
						   Toast.makeText(getActivity(), getString(R.string.Firmware_download_started),
								   Toast.LENGTH_LONG).show();
						}
						break;
					case MESSAGE_FirmwareDownloadFinished:
						if(isAdded()){
						Toast.makeText(getActivity(), getString(R.string.Firmware_download_finished),
								Toast.LENGTH_LONG).show();
						}
						bt_firmware.setVisibility(View.GONE);
						tv_fw_title.setText(getResources().getString(R.string.firmware_NoUpdate_Version));
						tv_fw_info.setVisibility(View.GONE);
						break;
					case MESSAGE_FirmwareDownloadFailed:
						bt_firmware.setEnabled(true);
						if(isAdded()){
							bt_firmware.setText(getResources().getString(R.string.sfTime_Updata_repeatupdataText));
							Toast.makeText(getActivity(), getString(R.string.Firmware_download_failed),
									Toast.LENGTH_LONG).show();
						}
						break;
					case MESSAGE_SHOWSOFTUPDATE_BN:
						// close the loading dialog once both checks have answered
						if(firmwareupdatecheck==false&&loadingflagcheck==true){
							loadingflagcheck =false;
							dialogbar.cancel();
						}
						if(isAdded()){
						Bundle sbl = msg.getData();
						bt_software.setVisibility(View.VISIBLE);
						bt_software.setEnabled(true);		
						tv_sw_info.setVisibility(View.VISIBLE);
						tv_sw_title.setText(getString(R.string.Software_Version)+
									sbl.getString("sVer"));							
						// The check split the release notes on ";", so they are joined back one
						// per line, each with its ";" again: ["a","b"] becomes "a;\nb;\n".
						String[] lines = sbl.getStringArray("context");
						String result = "";
						for (int i = 0; i < lines.length; i++) {
							result += lines[i] + ";" + "\n";
						}
						tv_sw_info.setText(result);
						}	
					break;
					case MESSAGE_HIDESOFTUPDATE_BN:
						// The software check has just answered, so the dialog closes here only if
						// the firmware check already had.
						if(firmwareupdatecheck==false&&loadingflagcheck==true){
							loadingflagcheck =false;
							dialogbar.cancel();
						}
						bt_software.setVisibility(View.GONE);
						tv_sw_info.setVisibility(View.GONE);
						if(isAdded()){
							tv_sw_title.setText(getResources().getString(R.string.software_NoUpdate_Version));
						}
						break;
					case MESSAGE_SHOWFIRMWAREUPDATE_BN:	
						// Mirror of the software branches: the firmware check has answered, so the
						// dialog closes only if the software check had already answered.
						if(softwareupdatecheck==false&&loadingflagcheck==true){
							loadingflagcheck =false;
							dialogbar.cancel();
						}
							Bundle bl = msg.getData();
							bt_firmware.setVisibility(View.VISIBLE);
							bt_firmware.setEnabled(true);						
							tv_fw_info.setVisibility(View.VISIBLE);
							// The version arrives scaled by 100 and is printed with two decimals,
							// e.g. 123 becomes "1.23"; a missing key falls back to 1.0, shown as
							// "0.01".
							double ver = bl.getDouble("fVer",1.0)/100;
							String verStr = String.format("%.2f", ver);
							if(isAdded()){
								tv_fw_title.setText(getString(R.string.Firmware_Version)+verStr);
							}
							String cxt = bl.getString("context");
							// Firmware notes separate lines with "#", turned into line breaks
							// here.
							tv_fw_info.setText(cxt.replaceAll("#", "\n"));
						break;
					case MESSAGE_HIDEFIRMWAREUPDATE_BN:
						if(softwareupdatecheck==false&&loadingflagcheck==true){
							loadingflagcheck =false;
							dialogbar.cancel();
						}
						bt_firmware.setVisibility(View.GONE);
						tv_fw_info.setVisibility(View.GONE);
						if(isAdded()){
							// Shows the version Receiver stored in MyApplication from the device's
							// info reply.
							tv_fw_title.setText( getResources().getString(R.string.firmware_now_Version)+MyApplication.firware_version+","+getResources().getString(R.string.firmware_NoUpdate_Version));
						}
						break;
					default:
						break;
					}
				}
	};
	

	private Receiver receiveBroadCast;
	
	public UpDateFragment() {
		
	}

	/**
	 * Called once per onStart; onStop unregisters the same instance, so the two calls stay paired.
	 */
	private void registerBroadCast() {
		receiveBroadCast = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obbetia.smartsdk.broadcast.transmit_receive_data");
		getActivity().registerReceiver(receiveBroadCast, filter);

	}

	
	/**
	 * Downloads path (a URL) into the file target through xUtils HttpUtils and turns each callback
	 * into a handler message; on success it also tries to install the file.
	 */
	public void download(String path, String target) {
	    HttpUtils utils = new HttpUtils();
	    utils.download(path, target, true, true, new RequestCallBack<File>() {

	    	@Override
	        public void onLoading(long total, long current, boolean isUploading) {
	            super.onLoading(total, current, isUploading);
	            Log.d(TAG, "mUpgradeManager   temp  current  "+current+"   total   "+total+"  "+current * 100 / total);
	            // Percentage plus one, e.g. 500 of 1000 bytes gives 51 and the last chunk gives
	            // 101, which handler clamps to 100.
	            int progress = (int) (current * 100 / total + 1);
	            Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("progress", progress);
                msg.setData(bundle);
                msg.what = MESSAGE_DownloadProcess;
                handler.sendMessage(msg);
	        }

	        @Override
	        public void onStart() {
	            super.onStart();
	            Log.d(TAG, "!!!!!!!!!!!"+"mUpgradeManager   temp  current  "+"showFloatDownloadingIco();  ");
	            handler.sendEmptyMessage(MESSAGE_DownloadStarted);
	        }

	        @Override
	        public void onSuccess(ResponseInfo<File> responseInfo) {
	            Log.d(TAG, "!!!!!!!!!!!"+"mUpgradeManager  success  ");
	            handler.sendEmptyMessage(MESSAGE_DownloadFinished);
	            // Runs straight after posting the finished message, so the installer may open
	            // before the toast is shown.
	            installApk();
	        }
	        @Override
	        public void onFailure(HttpException error, String msg) {
	            handler.sendEmptyMessage(MESSAGE_connectionLost);
	        }
	    });
	}
	
	/**
	 * Opens the system package installer on the downloaded file after the file, attachment and
	 * signature checks pass.
	 */
	private void installApk() {
		File apkfile = new File(Environment.getExternalStorageDirectory() + "/"+apkName+".apk");
		// once the screen is left there is no activity to start the installer from
		if (!apkfile.exists() || !isAdded()) {
			return;
		}
		// A file that fails the check is deleted, so it cannot be picked up by a later install
		// attempt.
		if (!hasOwnPackageSignature(apkfile)) {
			Log.d(TAG, "downloaded package does not match the installed application");
			deleteFile(apkfile);
			return;
		}
	    Intent i = new Intent(Intent.ACTION_VIEW); 
	    // NEW_TASK lets the installer start as its own task.
	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	    i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
	    getActivity().startActivity(i);	
	}

	/**
	 * Returns true only when the archive parses, names this same package and has signatures equal,
	 * element by element and in order, to the installed app's; an unparsable file, a different
	 * package name or a missing installed package all give false.
	 */
	private boolean hasOwnPackageSignature(File apkfile) {
		PackageManager pm = getActivity().getPackageManager();
		String ownPackage = getActivity().getPackageName();
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || !ownPackage.equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(ownPackage, PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.sfragment_updata, container, false);
		Log.d("simon", ">>> UpDataFragment onCreateView");

		// Both sections include the same layout and so share view ids, which is why each lookup is
		// scoped to its own include.
		v_firmware = view.findViewById(R.id.include_firmware_updata);
		v_software = view.findViewById(R.id.include_software_updata);

		tv_fw_title = (TextView) v_firmware.findViewById(R.id.textView_title);
		tv_sw_title = (TextView) v_software.findViewById(R.id.textView_title);
		tv_fw_info = (TextView) v_firmware.findViewById(R.id.textView_info);
		tv_sw_info = (TextView) v_software.findViewById(R.id.textView_info);
		bt_firmware = (Button) v_firmware.findViewById(R.id.button_updata);
		bt_software = (Button) v_software.findViewById(R.id.button_updata);
			
		// The progress bar and its label exist only in the software section.
		ll_ProgressBar = (LinearLayout) v_software.findViewById(R.id.linearLayout_progressBar);
		software_ProgressBar = (ProgressBar) v_software.findViewById(R.id.progressBar);
		tv_ProgressBar = (TextView) v_software.findViewById(R.id.textView_progressBar);
		
		// Both titles say the check is running until handler replaces them with a result.
		tv_fw_title.setText(getResources().getString(R.string.firmware_checking_new_Version));
		tv_sw_title.setText(getResources().getString(R.string.firmware_checking_new_Version));
		
		// Removes any APK left from a previous visit, so an old file is not treated as the new
		// download.
		File apkfile = new File(Environment.getExternalStorageDirectory() + "/"+apkName+".apk");
		deleteFile(apkfile);
			
		// Does nothing without a current device; otherwise it connects, sends command 2 of
		// set_WIFI_INFO with the stored firmware URL, checksum and size, and disables the button
		// until a failure reply re-enables it.
		bt_firmware.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("click me");
				try {
					
					
					if (ACActivity.currentDevice != null) {
						System.out.println("click me firmware");
						try {
							// A failed connect is only logged; sending is still attempted, and a
							// failed send is caught by the outer try.
							MyApplication.mService.connectDevice(ACActivity.currentDevice);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						
						ObbetiaAirConditioner ac = new ObbetiaAirConditioner();						
						byte[] setData = ac.set_WIFI_INFO(2, MyApplication.firmwareData.firmwareData.getUrl(), MyApplication.firmwareData.firmwareData.getChecksum(),
								MyApplication.firmwareData.firmwareData.getFilesize());
						MyApplication.mService.sendData(ACActivity.currentDevice, setData);
						Logger.i("setData length: "+setData.length);
						
						bt_firmware.setEnabled(false);
						bt_firmware.setText(getResources().getString(R.string.sfTime_Updata_updataingText));
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
				
			}
		});

		// Shows the progress row, then downloads the URL from the software check to the APK path
		// that installApk reads.
		bt_software.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_ProgressBar.setVisibility(View.VISIBLE);
				download(MyApplication.softwareData.softwareData.getUrl(), 
						Environment.getExternalStorageDirectory() + "/"+apkName+".apk");
			}
		});

		((SetActivity) getActivity()).setTitleText(getString(R.string.sfSet_item_4));
		((SetActivity) getActivity()).showLeftWidget(true);
		((SetActivity) getActivity()).setOnClick(new TitleBarListener() {
			
			@Override
			public void onClickRightButton() {
				
			}
			
			@Override
			public void onClickLeftButton() {
				
				// Back navigation swaps this screen for SetFragment in the same container.
				replaceFragment(R.id.Layout_fragment, new SetFragment());
			}
		});

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// each start checks both parts again and shows a new loading dialog
		softwareupdatecheck = firmwareupdatecheck = loadingflagcheck = true;
		registerBroadCast();
		// The dialog is cancelable, so the user can close it before both checks answer.
		dialogbar = createLoadingDialog(getActivity(), getResources().getString(R.string.tip_checking_update));
		dialogbar.setCancelable(true);
		dialogbar.show();
		// Fallback for checks that never answer, e.g. when no device is connected the firmware
		// check never starts, so only the timer closes the dialog.
		cdtimer.start();
		Log.d("simon", ">>> UpDataFragment onStart");
		// Every outcome, timeout included, clears softwareupdatecheck before posting, so handler
		// can decide whether the dialog may close.
		Utility.SoftwareUpdate(getActivity(), new UpdateFeedBack() {

					@Override
					public void timeOut(String msg) {
						softwareupdatecheck = false;
						handler.sendEmptyMessage(MESSAGE_HIDESOFTUPDATE_BN);
					}

					@Override
					public void noNeedUpdate(String msg) {

						softwareupdatecheck = false;
						handler.sendEmptyMessage(MESSAGE_HIDESOFTUPDATE_BN);
					}

					@Override
					public void needUpdate(OTAData data) {
						softwareupdate = true;
						softwareupdatecheck = false;
						String ver = data.softwareData.getVersion();
						String[] cxt = data.softwareData.getContent().split(";");
						Message smsg = handler.obtainMessage();
						Bundle bl = new Bundle();
						bl.putStringArray("context", cxt);
						bl.putString("sVer", ver);
						smsg.setData(bl);
						smsg.what = MESSAGE_SHOWSOFTUPDATE_BN;
						handler.sendMessage(smsg);
					}
				});

		// Firmware checking starts here by requesting the device info with command 1; the answer
		// comes back through Receiver.
		if (ACActivity.currentDevice != null) {
			try {
				MyApplication.mService.sendData(ACActivity.currentDevice,
						ACActivity.sac.get_WIFI_INFO(1));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * 15-second timeout with a one-second tick that does nothing; only onFinish matters.
	 */
	CountDownTimer cdtimer = new CountDownTimer(15000,1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			
		}
		
		@Override
		public void onFinish() {			
			// Closes the dialog only if neither branch of handler has closed it.
			if(loadingflagcheck==true){
				loadingflagcheck =false;
				dialogbar.cancel();
			}
			if(isAdded()){
				// Shows one failure toast; if both checks are still pending, only the software one
				// is reported.
				if(softwareupdatecheck){
					Toast.makeText(getActivity(),"check software update failed!",Toast.LENGTH_SHORT).show();
				}else if(firmwareupdatecheck)
					Toast.makeText(getActivity(),"check firmware update failed!",Toast.LENGTH_SHORT).show();
					}
		}		
	};
	
	
	/**
	 * Undoes what onStart set up: receiver, timer and dialog.
	 */
	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(receiveBroadCast);
		cdtimer.cancel();
		dialogbar.dismiss();
	}

	/**
	 * Parses each data broadcast into acstatus and reacts to two reply kinds, selected by rec_cmd
	 * and wifi_cmd.
	 */
	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle b = intent.getExtras();

			if (action.equals("com.obbetia.smartsdk.broadcast.transmit_receive_data")) {
				byte[] recdata = b.getByteArray("byteArray");
				acstatus = ObbetiaAirConditioner
						.getAirConditionerState(recdata, recdata.length);
				// An info reply: its versions are stored in MyApplication before the server
				// firmware check starts.
				if ((acstatus.rec_cmd & 0xFF) == 0xA8
						&& (acstatus.wifi_cmd & 0xFF) == 0x01) {				
					MyApplication.firware_version = acstatus.aircondition_system_version;
					MyApplication.firmwareID = acstatus.wifi_firmware_id;
					Utility.FirmwareUpdate(getActivity(),
							new UpdateFeedBack() {

								@Override
								public void timeOut(String msg) {
									firmwareupdatecheck = false;
									handler.sendEmptyMessage(MESSAGE_HIDEFIRMWAREUPDATE_BN);
									if(isAdded())
									Toast.makeText(getActivity(),"time out",Toast.LENGTH_SHORT).show();
								}

								@Override
								public void noNeedUpdate(String msg) {
									firmwareupdatecheck = false;
									handler.sendEmptyMessage(MESSAGE_HIDEFIRMWAREUPDATE_BN);
								}

								@Override
								public void needUpdate(OTAData data) {
									firmwareupdate = true;
									firmwareupdatecheck = false;
									double ver = data.firmwareData.getVc();
									String cxt = data.firmwareData.getContent();
									Message fmsg = handler.obtainMessage();
								    Bundle bl = new Bundle();
								    bl.putString("context", cxt);
								    bl.putDouble("fVer", ver);
								    fmsg.setData(bl);
									fmsg.what =MESSAGE_SHOWFIRMWAREUPDATE_BN;
									handler.sendMessage(fmsg);
									
								}
							});
				}
				// A firmware status reply: wifi_cmd_firmware 0x10 means started, 0x01 finished
				// (also setting MyApplication.fireware_updated_flag) and 0xFF failed; any other
				// value is ignored.
				if ((acstatus.rec_cmd & 0xFF) == 0xA8
						&& (acstatus.wifi_cmd & 0xFF) == 0x02) {

					System.out.println("firmware res:"+acstatus.wifi_cmd_firmware);
					if (acstatus.wifi_cmd_firmware == 0x10)
						handler.sendEmptyMessage(MESSAGE_FirmwareDownloadStarted);
					if (acstatus.wifi_cmd_firmware == 0x01) {
						MyApplication.fireware_updated_flag = true;
						handler.sendEmptyMessage(MESSAGE_FirmwareDownloadFinished);
					}
					// Masking with 0xFF lets a value stored as a signed byte, -1, still match
					// 0xFF.
					if ((acstatus.wifi_cmd_firmware&0xFF) == 0xFF) {
						handler.sendEmptyMessage(MESSAGE_FirmwareDownloadFailed);
					}
				}
			}

		}
	}

	
	/**
	 * Deletes only an existing regular file; a missing path or a directory is left alone, and the
	 * result of delete is ignored.
	 */
	public void deleteFile(File file) {

		if (file.exists()) { // 判断文件是否存在

			if (file.isFile()) { // 判断是否是文件

				file.delete(); // 删除文件

			}

		}

	}

/**
 * Builds the loading dialog from the loading_dialog layout, with the animation already running and
 * the message in blue; the caller must still show it.
 */
public static Dialog createLoadingDialog(Context context, String msg) {   
      
    LayoutInflater inflater = LayoutInflater.from(context);    
    View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view   
    LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局   
    ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);   
    TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字   
    // 加载动画   
    Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(   
            context, R.anim.loading_animation);   
    // 使用ImageView显示动画   
    spaceshipImage.startAnimation(hyperspaceJumpAnimation);    
    tipTextView.setText(msg);// 设置加载信息   
  
    int color = tipTextView.getResources().getColor(R.color.AC_color_blue);
    
  
    tipTextView.setTextColor(color);
    Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
    loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(   
            LinearLayout.LayoutParams.FILL_PARENT,   
            LinearLayout.LayoutParams.FILL_PARENT));// 设置布局   
    return loadingDialog;   
      
}   

}
