/*
 * Shared base for the settings fragments: it holds the id of the container view that swapped-in
 * screens fill and otherwise defers to BaseFragment.
 */
package com.obbetia.set;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.obbetia.skyairconditioning.BaseFragment;
import com.obbetia.skyairconditioning.R;

@SuppressLint("NewApi")
public class SBaseFragment extends BaseFragment{

	public final static int containerViewId = R.id.Layout_fragment ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
}
