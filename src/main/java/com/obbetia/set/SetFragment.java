/*
 * Builds the settings menu and routes taps from its rows. onCreateView inflates the layout, sets
 * up the host SetActivity's title bar, labels each row and registers this fragment as the click
 * handler for every row. onClick then either swaps another fragment into Layout_fragment or starts
 * an activity. A "set_option" argument of "update" opens UpDateFragment directly, but only when
 * ACActivity.currentDevice is set. The casts to SetActivity require that activity to be the host.
 */
package com.obbetia.set;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.skyairconditioning.ACActivity;
import com.obbetia.skyairconditioning.GuidePageActivity;
import com.obbetia.skyairconditioning.R;
import com.obbetia.skyairconditioning.SetActivity;
import com.obbetia.skyairconditioning.TitleBarListener;
import com.zxing.activity.CaptureActivity;

@SuppressLint("NewApi")
public class SetFragment extends SBaseFragment implements View.OnClickListener{

	private LinearLayout ll_usercard;
	private LinearLayout ll_repaircard;
	private LinearLayout ll_electronic_directions;
	private LinearLayout ll_more;
	private LinearLayout ll_introduce;
	private LinearLayout ll_about;
	private LinearLayout ll_QRC;
	private LinearLayout ll_ScanQRC;
	private LinearLayout ll_updata;
	private TextView tv_usercard;
	private TextView tv_repaircard;
	private TextView tv_electronic_directions;
	private TextView tv_more;
	private TextView tv_introduce;
	private TextView tv_about;
	private TextView tv_QRC;
	private TextView tv_ScanQRC;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		View view = inflater.inflate(R.layout.sfragment_set, container, false);
		((SetActivity)getActivity()).setTitleText(getString(R.string.sfSet_text));
		((SetActivity)getActivity()).showLeftWidget(true);
		((SetActivity)getActivity()).setOnClick(new TitleBarListener() {
			
			@Override
			public void onClickRightButton() {
			}
			
			// The left button finishes the whole host activity, because this is the top settings
			// screen, while the sub-screens return to this fragment instead.
			@Override
			public void onClickLeftButton() {
				getActivity().finish();
			}
		});
		
		// The update shortcut runs before the rows are wired. The menu view is still built and
		// returned, so the replaced container simply covers it.
		if(getArguments()!=null ){
			String setop = getArguments().getString("set_option");
			if(setop != null){
				if(setop.equals("update")){
					if(ACActivity.currentDevice != null){
						replaceFragment(R.id.Layout_fragment, new UpDateFragment());
					}else{
						Toast.makeText(getActivity(), getString(R.string.open_updatafragment_fail),Toast.LENGTH_SHORT).show() ;
					}
				}
			} 
		} 
		ll_usercard = (LinearLayout)view.findViewById(R.id.include_usercard);
		ll_repaircard = (LinearLayout)view.findViewById(R.id.include_repaircard);
		ll_electronic_directions = (LinearLayout)view.findViewById(R.id.include_electronic_directions);
		ll_more = (LinearLayout)view.findViewById(R.id.include_more);
		ll_introduce = (LinearLayout)view.findViewById(R.id.include_introduce);
		ll_about = (LinearLayout)view.findViewById(R.id.include_about);
		ll_QRC = (LinearLayout)view.findViewById(R.id.include_QRC);
		ll_updata = (LinearLayout)view.findViewById(R.id.linearLayout_updata);
		ll_ScanQRC = (LinearLayout)view.findViewById(R.id.include_ScanQRC);
		
		// Each row is an included layout whose label shares the id textView. The lookup must
		// therefore start from the row, because searching the root view would return the same
		// first label for every row.
		tv_usercard = (TextView)ll_usercard.findViewById(R.id.textView);
		tv_repaircard = (TextView)ll_repaircard.findViewById(R.id.textView);
		tv_electronic_directions = (TextView)ll_electronic_directions.findViewById(R.id.textView);
		tv_more = (TextView)ll_more.findViewById(R.id.textView);
		tv_introduce = (TextView)ll_introduce.findViewById(R.id.textView);  
		tv_about = (TextView)ll_about.findViewById(R.id.textView);
		tv_QRC = (TextView)ll_QRC.findViewById(R.id.textView);
		tv_ScanQRC = (TextView)ll_ScanQRC.findViewById(R.id.textView);
		
		// The user-card and repair-card labels are greyed out to match their disabled rows below.
		tv_usercard.setText(getString(R.string.sfSet_item_8));
		tv_usercard.setTextColor(Color.GRAY);
		tv_repaircard.setText(getString(R.string.sfSet_item_9));
		tv_repaircard.setTextColor(Color.GRAY);
		tv_electronic_directions.setText(getString(R.string.sfSet_item_10));
		tv_more.setText(getString(R.string.sfSet_item_2));
		tv_introduce.setText(getString(R.string.sfSet_item_3));
		tv_about.setText(getString(R.string.sfSet_item_5));
		tv_QRC.setText(getString(R.string.sfSet_item_6));
		tv_ScanQRC.setText(getString(R.string.sfSet_item_7));
		
		ll_usercard.setOnClickListener(this);
		// setClickable(false) must come after setOnClickListener, because setting a listener makes
		// the view clickable again. With this order, taps on these two rows never reach onClick.
		ll_usercard.setClickable(false);
		ll_repaircard.setOnClickListener(this);
		ll_repaircard.setClickable(false);
		ll_electronic_directions.setOnClickListener(this);
		ll_more.setOnClickListener(this);
		ll_introduce.setOnClickListener(this);
		ll_about.setOnClickListener(this);
		ll_QRC.setOnClickListener(this);
		ll_updata.setOnClickListener(this);
		ll_ScanQRC.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		// The row ids come from the include tags in sfragment_set. A view with any other id falls
		// through to default and does nothing.
		switch (v.getId()) {
		case R.id.linearLayout_updata:
			// This uses the same guard as the argument shortcut: without a current device, a toast
			// is shown instead of the update screen.
			if(ACActivity.currentDevice != null){
				replaceFragment(R.id.Layout_fragment, new UpDateFragment());
			}else{
				Toast.makeText(getActivity(), getString(R.string.open_updatafragment_fail),Toast.LENGTH_SHORT).show() ;
			}
			break;
		case R.id.include_usercard:
			replaceFragment(R.id.Layout_fragment, new UserCardFragment());
			break;
		case R.id.include_electronic_directions:
			replaceFragment(R.id.Layout_fragment, new InstructionManual());
			break;
		case R.id.include_more:  //更多应用
			replaceFragment(R.id.Layout_fragment, new MoreFunFragment());
			break;
		case R.id.include_introduce: //开机指示
			Intent intent1=new Intent(getActivity(),GuidePageActivity.class);
			intent1.putExtra("From", "set");
			getActivity().startActivity(intent1);
			break;
		case R.id.include_about: //关于我们
			replaceFragment(R.id.Layout_fragment, new AboutUsFragment());
			break;
		case R.id.include_QRC: //分享二维码
			replaceFragment(R.id.Layout_fragment, new ShareQRCFragment());
			break;
		case R.id.include_ScanQRC: //扫描二维码 
			// The request is started on the activity, not the fragment, so the scan result under
			// request code 17 arrives in the host activity's onActivityResult and not here.
			Intent intent = new Intent(getActivity(),CaptureActivity.class);
			getActivity().startActivityForResult(intent, 17);
			break;
		default:
			break;
		}
	}
	
}
