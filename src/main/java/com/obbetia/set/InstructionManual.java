/*
 * Shows a static instructions page. It inflates a layout, titles the host SetActivity's bar and
 * wires the left button back to a new SetFragment. The right button does nothing.
 */
package com.obbetia.set;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.skyairconditioning.R;
import com.obbetia.skyairconditioning.SetActivity;
import com.obbetia.skyairconditioning.TitleBarListener;

/**
 * Electronic directions: the instructions for use of the remote.
 */
@SuppressLint("NewApi")
public class InstructionManual extends SBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sfragment_instruction_manual, container, false);
		((SetActivity) getActivity()).setTitleText(getString(R.string.sfSet_item_10));
		((SetActivity) getActivity()).showLeftWidget(true);
		((SetActivity) getActivity()).setOnClick(new TitleBarListener() {

			// Required by TitleBarListener; this screen has no right-button action.
			@Override
			public void onClickRightButton() {
			}

			@Override
			public void onClickLeftButton() {
				replaceFragment(containerViewId, new SetFragment());
			}
		});
		// No views are bound, so all content comes from the layout itself.
		return view;
	}
}
