/*
 * Shows the device's timer entries in a list, loads them from the server when the view is created,
 * and sends taps and the add button to SetTimeFragment. onCreateView sets up the title bar, builds
 * a ResultListAdapter over listItem, and starts GetTimeAsyncTask with the device UID; its
 * callbacks stop the loading spinner and fill listItem. The adapter calls back through upDB after
 * a status change and deleteDB after a server delete, and both change the same listItem the
 * adapter draws from.
 */
package com.obbetia.timing;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.skyairconditioning.R;
import com.obbetia.skyairconditioning.TimerActivity;
import com.obbetia.skyairconditioning.TitleBarListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class DisplayResultFragment extends TBaseFragment implements View.OnClickListener,ResultListAdapter.DBListener {
	private Button btn_add;
	private LinearLayout ll_loading;
	private TextView tv_info;
	private ImageView imgv_loading;
	private ListView listv_result;
	/**
	 * Shared by reference with rlAdapter, so changes here appear once notifyDataSetChanged is
	 * called.
	 */
	private List<TimeData> listItem;
	private ResultListAdapter rlAdapter;
	private Animation anim;//旋转动画

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.tfragment_display_result,
				container, false);
		ll_loading = (LinearLayout)view.findViewById(R.id.LinearLayout_loading);
		tv_info = (TextView) view.findViewById(R.id.textView_info);
		imgv_loading = (ImageView) view.findViewById(R.id.imageView_loading);
		((TimerActivity) getActivity()).setTitleText(getString(R.string.sfTime_SetTime_time));
		((TimerActivity) getActivity()).setLeftWidget(R.drawable.titlebar_left_selector, null);
		((TimerActivity) getActivity()).showRightWidget(false);
		((TimerActivity) getActivity())
				.setOnClick(new TitleBarListener() {
					@Override
					public void onClickRightButton() {
					}

					@Override
					public void onClickLeftButton() {
						getActivity().finish();
					}
				});

		btn_add = (Button) view.findViewById(R.id.imageButton_addtime);
		btn_add.setOnClickListener(this);
		
		listv_result = (ListView) view.findViewById(R.id.listView_result);
		listItem = new ArrayList<TimeData>();
		rlAdapter = new ResultListAdapter(getActivity(),this, listItem);
		listv_result.setAdapter(rlAdapter);
		// A tapped row opens SetTimeFragment in the linearLayout_time container with that row's
		// TimeData under the "TimeData" key, replacing this fragment.
		rlAdapter.setItemViewListener(new ResultListAdapter.ItemViewListener() {
			
			@Override
			public void itemClick(int position) {
				TimeData item_timeData = listItem.get(position);
				SetTimeFragment stf=new SetTimeFragment();
				Bundle bundle=new Bundle();
				bundle.putSerializable("TimeData", item_timeData);
				stf.setArguments(bundle);
				FragmentManager fm = getActivity().getFragmentManager();
				fm.beginTransaction().replace(R.id.linearLayout_time,stf).commit();
			}
		});
		
		// The loading panel and spinning animation stay up until a download callback below hides
		// them; if no device is set, nothing in this method hides them.
		ll_loading .setVisibility(View.VISIBLE);
		anim = AnimationUtils.loadAnimation(getActivity(),R.anim.connect_net_loading);
		imgv_loading.startAnimation(anim);
		
		if(TimerActivity.device == null)
			Toast.makeText(getActivity(), getString(R.string.GetDevice_Error), Toast.LENGTH_SHORT).show();
		else{
			// The device UID is the topic; GetTimeAsyncTask turns it into nodes/<uid>/cmd.
			String topic = TimerActivity.device.getDeviceUID();
			GetTimeAsyncTask timerTask = new GetTimeAsyncTask();
			timerTask.execute(topic );

			timerTask.setTimerListener(new GetTimeAsyncTask.TimerListener() {

				@Override
				public void DownloadSucceed(List<TimeData> timeDatas) {
					anim.cancel();
					imgv_loading.clearAnimation();
					ll_loading .setVisibility(View.GONE);

					// An empty result leaves the list unchanged and shows no toast.
					if (timeDatas.size() > 0) {
						listItem.clear();
						listItem.addAll(timeDatas);
						rlAdapter.notifyDataSetChanged();

						// isAdded guards the toast because getResources needs the fragment
						// attached when a reply arrives after it was removed.
						if(isAdded())
							Toast.makeText(getActivity(), getResources().getString(R.string.sfTime_TimeShow_LoadSucceed), Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void DownloadFail() {
					anim.cancel();
					imgv_loading.clearAnimation();
					ll_loading .setVisibility(View.GONE);

					if(isAdded())
						Toast.makeText(getActivity(), getResources().getString(R.string.sfTime_TimeShow_LoadFail), Toast.LENGTH_SHORT).show();
					rlAdapter.notifyDataSetChanged();
				}

			});
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_addtime:
			// Adds a new entry: SetTimeFragment starts with no arguments and replaces this
			// fragment in containerViewId.
			replaceFragment(containerViewId, new SetTimeFragment());
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(listItem!=null){
			listItem.clear();
		}
	}
	/*修改状态执行*/
	@Override
	public void upDB(TimeData timedata) {
		ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        byte[] data = null;
		try {
			// An IOException while serializing skips the ContentValues step, but the list update
			// below still runs.
			ObjectOutputStream objectOutputStream =  new ObjectOutputStream(arrayOutputStream);

			objectOutputStream.writeObject(timedata);
			objectOutputStream.flush();
			data = arrayOutputStream.toByteArray();
			objectOutputStream.close();
			arrayOutputStream.close();
			
			ContentValues values = new ContentValues();
			values.put("TimeData", data );
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(listItem!=null){
			if(!listItem.contains(timedata)) listItem.add(timedata);
		}else{
			listItem =new ArrayList<TimeData>();
			listItem.add(timedata);	
		}
	}
	/*删除执行*/
	@Override
	public void deleteDB(int _id) {
		
		if( listItem != null && _id>=0 && _id<listItem.size() ){
		listItem.remove(_id);}
		rlAdapter.notifyDataSetChanged();
	}
}
