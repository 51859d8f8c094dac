package com.obbetia.deviceconnect;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.obbetia.skyairconditioning.BaseFragment;
import com.obbetia.skyairconditioning.R;

/**
 * Fragment Parent class, define some properties or methods here
 * for fragment using
 */
@SuppressLint("NewApi")
public class CBaseFragment extends BaseFragment {

	/**
	 * Every configuration step swaps into this same layout slot, so only one step is shown at a
	 * time.
	 */
	public static final int  containerViewId = R.id.Layout_fragment;

	public CBaseFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
