/*
 * Shows one QR code per device in MyApplication.list_devices as pages of a ViewFlipper, moved
 * through with vertical flings. onCreateView builds a single-entry name-to-drawable map for each
 * device, inflates one page per map and passes its GestureDetector to the host SetActivity.
 * onFling then moves between pages and keeps QRC_number and the up and down arrow stubs in step.
 * The arrows exist only when there is more than one code.
 */
package com.obbetia.set;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obbetia.skyairconditioning.R;
import com.obbetia.skyairconditioning.SetActivity;
import com.obbetia.skyairconditioning.TitleBarListener;
import com.obbetia.util.Apis;
import com.obbetia.util.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ShareQRCFragment extends SBaseFragment implements GestureDetector.OnGestureListener{

	private ViewStub vs_up;
	private ViewStub vs_down;
	private ImageView imgv_up;
	private ImageView imgv_down;
	private ViewFlipper vf;
	/**
	 * This is the number of pages from the shown one through the last, inclusive. With 3 devices
	 * it is 3 on the first page and 1 on the third.
	 */
	private int QRC_number;
	/**
	 * Each map holds exactly one entry, device name to QR drawable, so two devices with the same
	 * name still get separate pages. Apis.getMapKey and getMapValue read that entry back.
	 */
	private List<Map<String, Drawable>> listItem;
	private GestureDetector gestureDetector = null;
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sfragment_share_qrc, container, false);
		((SetActivity)getActivity()).setTitleText(getString(R.string.sfSet_item_6));
		((SetActivity)getActivity()).showLeftWidget(true);
		((SetActivity)getActivity()).setOnClick(new TitleBarListener() {
			
			@Override
			public void onClickRightButton() {
			}
			
			@Override
			public void onClickLeftButton() {
				// Back returns to the settings menu rather than finishing the activity.
				replaceFragment(R.id.Layout_fragment, new SetFragment());				
			}
		}); 
		
		vs_up = (ViewStub)view.findViewById(R.id.viewstub_up);
		vs_down = (ViewStub)view.findViewById(R.id.viewstub_down);
		
		//获取QRC
		listItem = new ArrayList<Map<String,Drawable>>();

		// The QR payload carries the device's name, UID and type, and the image is sized from the
		// QR_width and QR_height dimensions.
		for(int i=0 ;i<MyApplication.list_devices.size();i++){
			Map<String, Drawable> map = new HashMap<String, Drawable>();
			QRCodeData qrc = new QRCodeData();
			qrc.setDeviceName(MyApplication.list_devices.get(i).getDeviceName());
			qrc.setDeviceUID(MyApplication.list_devices.get(i).getDeviceUID());
			qrc.setDeviceType(MyApplication.list_devices.get(i).getDeviceType());
			map.put(MyApplication.list_devices.get(i).getDeviceName(),
					Apis.createQRCImage(qrc,(int)getResources().getDimension(R.dimen.QR_width),(int)getResources().getDimension(R.dimen.QR_height)));
			listItem.add(map);
		}
		
		vf = (ViewFlipper)view.findViewById(R.id.viewFlipper_qrc);
		gestureDetector = new GestureDetector(this);
		((SetActivity)getActivity()).getGestureDetector(gestureDetector);
		LayoutInflater linf = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for(int i=0;i<listItem.size();i++){
			View childView = linf.inflate(R.layout.share_qrc_item, null);
			ImageView imgv = (ImageView) childView.findViewById(R.id.imageView_QRC);
			TextView tv_title = (TextView) childView.findViewById(R.id.textView_title);
			imgv.setScaleType(ImageView.ScaleType.FIT_XY);
			imgv.setBackgroundDrawable(Apis.getMapValue(listItem.get(i)));
			tv_title.setText(Apis.getMapKey(listItem.get(i)));
			vf.addView(childView);
		}
		QRC_number = listItem.size();
		
		// The arrows are inflated only when there are pages to move between. The up arrow is
		// hidden at once, since the first page has nothing before it. After inflation,
		// setVisibility on a stub acts on the view it inflated.
		if(QRC_number>1){
			View view_up = vs_up.inflate();
			vs_up.setVisibility(View.GONE);
			imgv_up = (ImageView) view_up.findViewById(R.id.imageView);
			imgv_up.setBackgroundResource(R.drawable.qrc_up); 
			View view_down = vs_down.inflate();
			imgv_down = (ImageView) view_down.findViewById(R.id.imageView);
			imgv_down.setBackgroundResource(R.drawable.qrc_down);
		}
		return view;
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// The finger moved more than 120 px upward, which shows the next page. For example, with 3
		// codes the count goes 3 to 2 with both arrows shown, then 2 to 1, where the down arrow is
		// hidden.
		if (e2.getY() - e1.getY() < -120) {
			if(QRC_number>1){
				vs_up.setVisibility(View.VISIBLE);
				vs_down.setVisibility(View.VISIBLE);
				Animation anim_up_in = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in);
				Animation anim_up_out = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_out);
				vf.setInAnimation(anim_up_in);
				vf.setOutAnimation(anim_up_out);
				vf.showNext();
				QRC_number--;
				if(QRC_number==1){
					vs_down.setVisibility(View.GONE);
				}
			}
	    } else if (e2.getY() - e1.getY() > 120) { 
	    	// The finger moved more than 120 px downward, which goes back one page, but only when
	    	// not already on the first page (count below the list size). On reaching the first
	    	// page, the up arrow is hidden. These guards also keep the arrows from being touched
	    	// when the stubs were never inflated.
	    	if(QRC_number < listItem.size()){
				vs_up.setVisibility(View.VISIBLE);
				vs_down.setVisibility(View.VISIBLE);
				Animation anim_down_in = AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_in);
				Animation anim_down_out = AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_out);
				vf.setInAnimation(anim_down_in);
				vf.setOutAnimation(anim_down_out);
				vf.showPrevious(); 
				QRC_number++;
				if(QRC_number==listItem.size()){
					vs_up.setVisibility(View.GONE);
				}
			}
	    } 
		// Every fling is reported as consumed, even one too short to change the page.
		return true;
	}

	public interface MyGestureListener {
		void getGestureDetector(GestureDetector gestureDetector) ;
	}
}
