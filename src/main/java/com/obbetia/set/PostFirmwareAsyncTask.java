package com.obbetia.set;

import android.os.AsyncTask;

/**
 * Asks the OTA server for a firmware newer than the device's; execute(version, firmwareID).
 */
public class PostFirmwareAsyncTask extends AsyncTask<Integer, Integer, OTAData> {

	private FirmwareListener listener;

	public void setFirmwareListener(FirmwareListener listener) {
		this.listener = listener;
	}

	@Override
	protected OTAData doInBackground(Integer... params) {
		String result = OTAServer.OTAPost(params[0], params[1]);
		return OTAServer.getFirmwareData(result);
	}

	@Override
	protected void onPostExecute(OTAData result) {
		super.onPostExecute(result);
		// no reply counts as a time-out; code 0 means a newer firmware is offered
		if (result == null) {
			listener.connectOutTime();
		} else if (result.firmwareData.getCode() == 0) {
			listener.firmwareUpgrade(result);
		} else {
			listener.NoNewVersion();
		}
	}

	public interface FirmwareListener {

		void connectOutTime();

		void NoNewVersion();

		void firmwareUpgrade(OTAData otaData);
	}
}
