/*
 * Shows a search screen that asks the bound service to search, then for ten seconds fills a list
 * with discovered air-conditioner names, each marked as already added or addible. The device list
 * comes from the service when the view is created and is replaced whenever a discovered-list
 * broadcast arrives. Timer ticks and the receiver both run getData, which filters that list and
 * appends unseen names to two parallel lists the adapter reads. A name set keeps rows from
 * repeating across ticks and resumes. Tapping a row adds that device to the service and hands it
 * to the air-conditioner screen.
 */
package com.obbetia.deviceconnect;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.aidl.Device;
import com.obbetia.core.TARGET_TYPE;
import com.obbetia.skyairconditioning.ACActivity;
import com.obbetia.skyairconditioning.ConfigActivity;
import com.obbetia.skyairconditioning.R;
import com.obbetia.skyairconditioning.TitleBarListener;
import com.obbetia.util.MyApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("NewApi")
public class SearchDeviceFragment extends CBaseFragment {
	private ListView listv_name;
	/**
	 * Row names; list_info holds the matching added flag at the same index, and SearchListAdapter
	 * reads both by position, so every append must touch both lists.
	 */
	private List<String> list_deviceName;
	private List<Boolean> list_info;
	private SearchListAdapter slAdapter;
	private Animation anim;
	private ImageView imgv_loading;
	private TextView tv_result;
	/**
	 * Devices from the service or from the latest broadcast; if it is still null when the timer
	 * ends, onFinish sends the user to ConnectOthersFragment.
	 */
	private List<Device> list_searchDevices;
	/**
	 * Names already appended to list_deviceName; set.add returning false is how getData skips
	 * repeats.
	 */
	private Set<String> set = new HashSet<String>();
    private Receiver receive;

	/**
	 * Runs for 10 s with a tick each second. Every tick redraws the list, and the spinner stops
	 * when the timer finishes. It is cancelled when the view goes.
	 */
	CountDownTimer cdtimer = new CountDownTimer(10000, 1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			if(list_searchDevices != null && list_searchDevices.size() >= 0) {
			    listv_name.setVisibility(View.VISIBLE);
				getData();
				slAdapter.notifyDataSetChanged();
			}				
			// Integer division: a tick with, say, 5400 ms left gives 5, so a second search request
			// goes out roughly halfway through the ten seconds.
			if (millisUntilFinished/1000 == 5){
				try {
					if (MyApplication.mService != null) {
						MyApplication.mService.search();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}			
		}
		
		@Override
		public void onFinish() {
			anim.cancel();
			imgv_loading.clearAnimation();
			imgv_loading.setVisibility(View.INVISIBLE);
			
			// A null list means getSearchDeviceList was never obtained, so the user is moved on to
			// ConnectOthersFragment instead of seeing an empty result.
			if (list_searchDevices != null){				
				if(list_searchDevices.size() == 0) {
					tv_result.setVisibility(View.VISIBLE);
				} else {
				    listv_name.setVisibility(View.VISIBLE);
				}
				getData();
				slAdapter.notifyDataSetChanged();
			}else{
				fragmentAddToBackStack(R.id.Layout_fragment,
						new ConnectOthersFragment());
			}
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cfragment_search_device,
				container, false);
		((ConfigActivity) getActivity()).showTitleBar(true);
		((ConfigActivity) getActivity()).setTitleText(getString(R.string.cfSearchDevice_textview));
		((ConfigActivity) getActivity()).showLeftWidget(true);
		((ConfigActivity) getActivity()).setOnClick(new TitleBarListener() {

			@Override
			public void onClickRightButton() {

			}

			@Override
			public void onClickLeftButton() {
				// Back in the title bar replaces this screen with HelloFragment.
				replaceFragment(R.id.Layout_fragment, new HelloFragment());
			}
		});
		
		listv_name = (ListView) view.findViewById(R.id.listView_devicename);
		
		list_deviceName = new ArrayList<String>();
		list_info = new ArrayList<Boolean>();
        // The adapter starts with one blank, not-added row; it is cleared further down once the
        // search has been requested.
        list_deviceName.add("");
        list_info.add(false);
    
		if (getActivity() != null) {
			slAdapter = new SearchListAdapter(getActivity(), list_deviceName, list_info);
            listv_name.setAdapter(slAdapter);
		}

		listv_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows hold only names, so the clicked device is found by matching its name back
				// into list_searchDevices, taking the first match.
				int saveindex = 0;
				for (int i = 0; i < list_searchDevices.size(); i++){
					if (list_searchDevices.get(i).getDeviceName().equals(list_deviceName.get(position))){
						saveindex = i;
						break;
					}
				}
				final Device device = list_searchDevices.get(saveindex);
				try {
					// Registers the chosen device with the service before passing it as an extra
					// to ACActivity; the host activity is then finished so Back does not return
					// here.
					MyApplication.mService.addDeviceToList(device);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(getActivity(), ACActivity.class);
				intent.putExtra("from", "SearchDeviceFragment");
				intent.putExtra("device", device);
				startActivity(intent);
				getActivity().finish();
			}
		});
		
		tv_result = (TextView) view.findViewById(R.id.textView_result);
		imgv_loading = (ImageView) view.findViewById(R.id.imageView_loading);
		anim = AnimationUtils
				.loadAnimation(getActivity(), R.anim.connect_net_loading);
		imgv_loading.startAnimation(anim);
		try {
			if (MyApplication.mService != null) {
				MyApplication.mService.search();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		cdtimer.start();
		
		try {
			// Clearing removes the placeholder row; the adapter holds these same list objects, so
			// later appends by getData appear after notifyDataSetChanged.
			list_deviceName.clear();
			list_info.clear();
			if (MyApplication.mService != null) {
				list_searchDevices = MyApplication.mService.getSearchDeviceList();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reseeds the name set from the rows already shown, so names from before a pause are not
		// appended again.
		set.clear();
		set.addAll(list_deviceName);
		// Registered on every resume and unregistered in onPause, so broadcasts are handled only
		// while the fragment is in front.
		registerBroadCast();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops ticks and onFinish from touching views after they are gone.
		cdtimer.cancel();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (receive != null){
			getActivity().unregisterReceiver(receive);
		}
	}
	
	private void getData(){
	    	// Does nothing unless the service is bound.
	    	if (MyApplication.isbindService()){
	    		if (list_searchDevices.size() > 0){
	    			// Removes non-air-conditioner devices in place; after a removal both index and
	    			// i step back so the element shifted into slot i is checked. Example: [AC, TV,
	    			// AC] loses TV at i=1, leaving [AC, AC] with index 2, and slot 1 is checked
	    			// again.
	    			int index = list_searchDevices.size();
	    			for (int i = 0; i < index; i++){
	    				if (!list_searchDevices.get(i).getDeviceType().equals(TARGET_TYPE.AIR_CONDITIONER.getName())){
	    					list_searchDevices.remove(i);
	    					index--;
	    					i--;
	    				}
	    			}
	    		}
	    		
	    		for (int i = 0; i < list_searchDevices.size(); i++){   //设备搜索到的条数
					// Only a name not yet shown is appended; its flag is true when a device with
					// the same UID is already in the service's own device list.
					if (set.add(list_searchDevices.get(i).getDeviceName())){
						list_deviceName.add(list_searchDevices.get(i).getDeviceName());
						try {
							List<Device> tlist = MyApplication.mService.getDevicesList();
							boolean added = false;
							for(Device device : tlist){
								if(device.getDeviceUID().equals(list_searchDevices.get(i).getDeviceUID())){
									added=true;
								}
							}
							list_info.add(added);
						} catch (RemoteException e) {
							e.printStackTrace();
							list_info.add(false);	// keeps the two lists in step
						}	
					}
				}
	    	}
	}

	private void registerBroadCast() {
		receive = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obbetia.smartsdk.broadcast.configure_status");
        filter.addAction("com.obbetia.smartsdk.broadcast.devicelist_changed");
        filter.addAction("com.obbetia.smartsdk.broadcast.discovered_devicelist");
        getActivity().registerReceiver(receive, filter);
	}
	
	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle b = intent.getExtras();
			// Only the discovered-list action is acted on; the other two registered actions reach
			// this method and change nothing. The broadcast list replaces list_searchDevices
			// outright and is filtered to air conditioners the same way getData filters.
			if(action.equals("com.obbetia.smartsdk.broadcast.discovered_devicelist")){
				list_searchDevices = b.getParcelableArrayList("deviceList");
				int index = list_searchDevices.size();
				for (int j = 0; j < index; j++) {
					if (!list_searchDevices.get(j).getDeviceType().equals(TARGET_TYPE.AIR_CONDITIONER.getName())) {
						list_searchDevices.remove(j);
						index--;
						j--;
					}
				}
			    listv_name.setVisibility(View.VISIBLE);
				getData();
				slAdapter.notifyDataSetChanged();	
			}
		}
	}
}
