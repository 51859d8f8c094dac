/*
 * Callbacks that the activities' title bars call on left and right clicks.
 */
package com.obbetia.skyairconditioning;

public interface TitleBarListener {
	public void onClickLeftButton();
	public void onClickRightButton();
}
