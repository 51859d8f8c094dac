/*
 * Callback contract for an update check: timeout, no update, or update data.
 */
package com.obbetia.set;

public interface UpdateFeedBack {
	public void timeOut(String msg);

	public void noNeedUpdate(String msg);

	public void needUpdate(OTAData data);
}
