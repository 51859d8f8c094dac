package com.obbetia.set;

import android.os.AsyncTask;

/**
 * Runs one OTA software check for the given version code and reports the result through the
 * listener.
 */
public class PostSoftwareAsyncTask extends AsyncTask<Integer, Integer, OTAData>{

	 private SoftwareListener listener;
	 
	 public void setSoftwareListener(SoftwareListener listener){
		 this.listener = listener;
	 }
	
	@Override
	protected OTAData doInBackground(Integer... params) {
		String result_software = OTAServer.OTAPost(params[0], 2);
		return OTAServer.getSoftwareDataData(result_software);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(OTAData result) {
		super.onPostExecute(result);
		// On the main thread. A null parse reaches neither callback; code 0 means an upgrade is
		// offered, any other code means no new version.
		if(result!=null){
			if(result.softwareData.getCode()==0){
				listener.softwareUpgrade(result);
			}else {
				listener.NoNewVersion();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	
	
	public interface SoftwareListener {

		void connectOutTime();
		
		void NoNewVersion();

		void softwareUpgrade(OTAData otaData);
		
	}

}
