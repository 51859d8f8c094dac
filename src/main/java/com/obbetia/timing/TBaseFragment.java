/*
 * Base for the timing fragments; it gives them containerViewId, the container that
 * DisplayResultFragment passes to replaceFragment.
 */
package com.obbetia.timing;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.obbetia.skyairconditioning.BaseFragment;
import com.obbetia.skyairconditioning.R;
import com.obbetia.util.FragmentInterface;

@SuppressLint("NewApi")
public class TBaseFragment extends BaseFragment implements FragmentInterface{

	public final static int containerViewId = R.id.linearLayout_time;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	
}
