/*
 * Contract for applying an int state to a given view.
 */
package com.obbetia.skyairconditioning;

import android.view.View;

public interface leftnemuDeviceState{
	public void setState(View view,int state);
}
