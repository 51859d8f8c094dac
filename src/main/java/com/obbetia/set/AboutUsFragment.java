/*
 * Shows the about screen. It inflates the layout and sets the host SetActivity's title bar, whose
 * left button leads back to a new SetFragment. It then writes the app version after a label from
 * resources.
 */
package com.obbetia.set;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbetia.skyairconditioning.R;
import com.obbetia.skyairconditioning.SetActivity;
import com.obbetia.skyairconditioning.TitleBarListener;
import com.obbetia.util.Utility;

/**
 * About: the app's name and version.
 */
@SuppressLint("NewApi")
public class AboutUsFragment extends SBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the returned view is added to the container by the
		// fragment manager.
		View view = inflater.inflate(R.layout.sfragment_about_us, container, false);
		((SetActivity) getActivity()).setTitleText(getString(R.string.sfSet_item_5));
		((SetActivity) getActivity()).showLeftWidget(true);
		((SetActivity) getActivity()).setOnClick(new TitleBarListener() {

			@Override
			public void onClickRightButton() {
			}

			@Override
			public void onClickLeftButton() {
				// Back puts a new SetFragment into the container whose id the base class holds.
				replaceFragment(containerViewId, new SetFragment());
			}
		});
		TextView tv_version = (TextView) view.findViewById(R.id.textView_version);
		// Label and version are joined with no separator, so any spacing must come from the string
		// resource.
		tv_version.setText(getString(R.string.sfAbout_version) + Utility.getVersion(getActivity()));
		return view;
	}
}
