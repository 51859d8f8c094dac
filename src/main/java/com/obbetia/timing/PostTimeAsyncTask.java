/*
 * Uploads a timer entry's on and off settings to the server in the background and reports success,
 * failure or timeout to a listener. Each side is sent through TimeServer.String2Json and timePost
 * only when its func is non-zero; a side with func 0 counts as done.
 */
package com.obbetia.timing;

import android.os.AsyncTask;

public class PostTimeAsyncTask extends AsyncTask<TimeData, Integer, Boolean> {

	public interface TimerListener {
		void UploadSucceed();

		void UploadFail();

		void UploadTimeOut();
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
	protected Boolean doInBackground(TimeData... params) {

		// Both flags must end true: with on func 0 and off posted and answered "sucess", both are
		// true and the task returns true; one failed side makes it false.
		Boolean isOn = false;
		Boolean isOff = false;

		TimeData td = params[0];
		if (td.onTimeData.getFunc() != 0) {
			String requestString = TimeServer.String2Json(td,
					td.onTimeData.getFunc());
			String result = TimeServer.timePost(requestString);
			// A "TIMEOUT" reply calls UploadTimeOut and leaves isOn false, so onPostExecute later
			// reports UploadFail as well; an empty reply skips parsing.
			if (result.equals("TIMEOUT")) {
				timerListener.UploadTimeOut();
			} else if (!result.equals("")) {

				ServerTimeData stdata = TimeServer.getPostData(result);
				if (stdata != null && stdata.getMsg().equals("sucess")) {
					isOn = true;
				}
			}
		} else {
			isOn = true;
		}
		if (td.offTimeData.getFunc() != 0) {
			String requestString = TimeServer.String2Json(td,
					td.offTimeData.getFunc());
			String result = TimeServer.timePost(requestString);
			ServerTimeData stdata = TimeServer.getPostData(result);

			if (stdata != null && stdata.getMsg().equals("sucess")) {
				isOff = true;
			}
		} else {
			isOff = true;
		}
		if (isOn && isOff) {
			return true;
		}

		return false;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (result) {
			timerListener.UploadSucceed();
		} else {
			timerListener.UploadFail();
		}
	}

}
