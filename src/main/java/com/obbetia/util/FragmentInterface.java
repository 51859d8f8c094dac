/*
 * Declares fragment operations that each take a container view id: replace, switch from one
 * fragment to another, and add to the back stack, with or without a name.
 */
package com.obbetia.util;

import android.app.Fragment;

/**
 * Fragment switching helpers that BaseFragment implements.
 */
public interface FragmentInterface {

	public void replaceFragment(int view, Fragment fragment);

	public void switchFragment(int view, Fragment from, Fragment to);

	public void fragmentAddToBackStack(int view, Fragment fragment);

	public void fragmentAddToBackStack(int view, Fragment fragment, String name);
}
