/*
 * Builds the reservation screen's view and sets up the host activity's title bar. The title text
 * comes from a string resource, the left widget is shown, and the left button closes the activity.
 * It then looks up six included rows and fills each row's label with its own string resource and a
 * shared gray color. The host activity must be a ReservationActivity, because onCreateView casts
 * getActivity() to that type before using it.
 */
package com.obbetia.reservation;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.skyairconditioning.BaseFragment;
import com.obbetia.skyairconditioning.R;
import com.obbetia.skyairconditioning.ReservationActivity;
import com.obbetia.skyairconditioning.TitleBarListener;

public class ReservationFragment extends BaseFragment implements View.OnClickListener
{

	/**
	 * The six row containers below come from separate include tags in rfragment_reservation. Each
	 * one is used only to reach the label inside it.
	 */
	private LinearLayout ll_install;

	private LinearLayout ll_repair;

	private LinearLayout ll_knowledge;

	private LinearLayout ll_mailbox;

	private LinearLayout ll_progress;

	private LinearLayout ll_policy;
	
	/**
	 * The label views are taken from inside the rows above, so they can only be filled after those
	 * rows have been found.
	 */
	private TextView tv_install;

	private TextView tv_repair;

	private TextView tv_knowledge;

	private TextView tv_mailbox;

	private TextView tv_progress;

	private TextView tv_policy;
	
	 /**
	  * getActivity() is cast to ReservationActivity three times, so attaching this fragment to any
	  * other activity throws ClassCastException.
	  */
	 @SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.rfragment_reservation,
				container, false);
		
		((ReservationActivity) getActivity()).setTitleText(getString(R.string.leftmenu_reservation_text));
		((ReservationActivity) getActivity()).showLeftWidget(true);
		((ReservationActivity) getActivity()).setOnClick(new TitleBarListener()
		{
			
			@Override
			public void onClickRightButton()
			{
			}
			
			@Override
			public void onClickLeftButton()
			{
				// The left title button finishes the whole host activity, not only this fragment.
				getActivity().finish();
			}
		});
		
		ll_install = (LinearLayout) view.findViewById(R.id.include_install);
		ll_repair = (LinearLayout) view.findViewById(R.id.include_repair);
		 ll_knowledge = (LinearLayout) view.findViewById(R.id.include_knowledge); 
		 ll_mailbox = (LinearLayout) view.findViewById(R.id.include_mailbox); 
		 ll_progress = (LinearLayout) view.findViewById(R.id.include_progress); 
		 ll_policy = (LinearLayout) view.findViewById(R.id.include_policy); 
		
		// Every included row uses the same child id textView. The lookup is therefore scoped to
		// each row, because view.findViewById would return the same first match six times.
		tv_install = (TextView) ll_install.findViewById(R.id.textView);
		tv_repair = (TextView) ll_repair.findViewById(R.id.textView);
		tv_knowledge = (TextView) ll_knowledge.findViewById(R.id.textView);
		tv_mailbox = (TextView) ll_mailbox.findViewById(R.id.textView);
		tv_progress = (TextView) ll_progress.findViewById(R.id.textView);
		tv_policy = (TextView) ll_policy.findViewById(R.id.textView);
		
		tv_install.setText(getString(R.string.reservation_item_1));
		tv_repair.setText(getString(R.string.reservation_item_2));
		tv_knowledge.setText(getString(R.string.reservation_item_3));
		tv_mailbox.setText(getString(R.string.reservation_item_4));
		tv_progress.setText(getString(R.string.reservation_item_5));
		tv_policy.setText(getString(R.string.reservation_item_6));
		// All six labels get the same grgray color; only the text differs between rows.
		tv_install.setTextColor(getResources().getColor(R.color.grgray));
		tv_repair.setTextColor(getResources().getColor(R.color.grgray));
		tv_knowledge.setTextColor(getResources().getColor(R.color.grgray));
		tv_mailbox.setTextColor(getResources().getColor(R.color.grgray));
		tv_progress.setTextColor(getResources().getColor(R.color.grgray));
		tv_policy.setTextColor(getResources().getColor(R.color.grgray));
		
		
		return view;
	}

	/** 点击事件 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			default:
				break;
		}
	}
}
