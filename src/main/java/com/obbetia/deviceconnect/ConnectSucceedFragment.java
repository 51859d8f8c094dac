/*
 * Shown after a device connects: it titles the screen with the device name and lists preset names
 * from the new_name string array. Picking a preset, or typing a custom name in a ReNameDialog when
 * the cfConnectNet_succeed_defined entry is chosen, sends the name to the device through
 * MyApplication.mService. It then opens ACActivity with that device and finishes the configuration
 * activity.
 */
package com.obbetia.deviceconnect;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.aidl.Device;
import com.obbetia.data.skyac.ObbetiaAirConditioner;
import com.obbetia.myview.ReNameDialog;
import com.obbetia.skyairconditioning.ACActivity;
import com.obbetia.skyairconditioning.ConfigActivity;
import com.obbetia.skyairconditioning.R;
import com.obbetia.skyairconditioning.TitleBarListener;
import com.obbetia.util.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description display reuslt of connect succeed and undefined named, defined name by yourself
 */
@SuppressLint("NewApi")
public class ConnectSucceedFragment extends CBaseFragment{
	private TextView tv_succeed;
	private ListView lv_name;
	private List<String> listItems;
	private ReNameDialog dialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.cfragment_connect_succeed, container, false);
		// Requires arguments holding a Device parcelable under result; if they are missing, the
		// calls that follow throw on null.
		final Device device_connect = getArguments().getParcelable("result");
		((ConfigActivity) getActivity()).showTitleBar(true);
		((ConfigActivity) getActivity()).setTitleText(device_connect.getDeviceName());
		((ConfigActivity) getActivity()).showLeftWidget(true);
		((ConfigActivity) getActivity()).setOnClick(new TitleBarListener() {
			@Override
			public void onClickRightButton() {
			}
			@Override
			public void onClickLeftButton() {
				replaceFragment(containerViewId, new SearchDeviceFragment());
			}
		});

		tv_succeed = (TextView) view.findViewById(R.id.textView_succeed);
		//配置名称
		tv_succeed.setText(""+getString(R.string.cfConnectNet_succeed_title)+device_connect.getDeviceName()+getString(R.string.cfConnectNet_succeed_title));
		lv_name = (ListView) view.findViewById(R.id.listView_name);
		listItems = new ArrayList<String>();
		// 获取字符串数组
		String[] str_names = getResources().getStringArray(R.array.new_name);
		// Copies the resource array into a mutable list in the same order, so list positions match
		// the array.
		for (int i = 0; i < str_names.length; i++) {
			listItems.add(str_names[i]);
		}
		NewNameListAdapter adapter = new NewNameListAdapter(getActivity(), listItems);
		lv_name.setAdapter(adapter);
		lv_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Assumes each list row is a TextView, since the clicked view is cast directly to
				// read its label.
				String str_name = ((TextView) view).getText().toString();
				if (null != str_name && str_name.equals(ConnectSucceedFragment.this.getString(R.string.cfConnectNet_succeed_defined))) {
					// The dialog is seeded with the current device name; its confirm button
					// renames using the dialog's own getReName value.
					dialog = new ReNameDialog(getActivity(),R.style.ReNameDialog,device_connect.getDeviceName()) {

						@Override
						public void Yesclick(String name) {
							RenameAndJump(device_connect,dialog.getReName());
						}

						@Override
						public void Noclick() {

						}
					};
					dialog.show();
				} else {
					RenameAndJump(device_connect,str_name);
				}
			}
		});
		return view;
	}

	/**
	 * remane the device and jump to control ui...
	 * @param device
	 * @param deviceName
	 */
	private void RenameAndJump(Device device,String deviceName){
		try {
			ObbetiaAirConditioner sac = new ObbetiaAirConditioner();
			//SET WIFI INFO
			MyApplication.mService.sendData(device, sac.set_WIFI_INFO(6, deviceName));
		} catch (RemoteException e) {
			// A send failure is only logged; the activity switch below still runs, so the control
			// screen opens even if the rename did not reach the device.
			e.printStackTrace();
		}
		//重命名后跳转到控制页面
		Intent intent = new Intent(getActivity(),ACActivity.class);
		intent.putExtra("from", "ConnectSucceedFragment");
		intent.putExtra("device", device);
		startActivity(intent);
		// Finishing the host activity removes the configuration flow from the task, so Back from
		// ACActivity does not come back here.
		getActivity().finish();
	}
}
