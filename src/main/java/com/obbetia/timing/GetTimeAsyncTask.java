/*
 * Downloads the timer entries for one device topic off the main thread and hands them to a
 * listener on the main thread. doInBackground fetches and parses the reply and sets isGet only
 * when the message is "sucess"; onPostExecute then reports success with the parsed list, or
 * failure.
 */
package com.obbetia.timing;

import android.os.AsyncTask;

import java.util.List;

public class GetTimeAsyncTask extends
		AsyncTask<String, Integer, ServerTimeData> {

	/**
	 * Written in doInBackground and read afterwards in onPostExecute.
	 */
	private Boolean isGet = false;

	public interface TimerListener {
		void DownloadSucceed(List<TimeData> timeDatas);

		void DownloadFail();
	}

	private TimerListener timerListener;

	public void setTimerListener(TimerListener timerListener) {
		this.timerListener = timerListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected ServerTimeData doInBackground(String... params) {
		String topic = "nodes/" + params[0]  +"/cmd";
		String result = TimeServer.timeGet(topic);
		
		ServerTimeData stdata = null;

		if (null != result) {
			stdata = TimeServer.getGetData(result);
			if (stdata != null && stdata.getMsg().equals("sucess")) {

				isGet = true;
			}
		}else {
			isGet = false;
		}

		return stdata;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(ServerTimeData result) {
		super.onPostExecute(result);

		if (isGet) {
			if (result != null) {
				timerListener.DownloadSucceed(result.getTimeDatas());
			}

		} else {

			timerListener.DownloadFail();
		}
	}

}
