/*
 * Deletes a timer entry's on and off timers on the server off the main thread and reports the
 * outcome to a listener on the main thread. doInBackground posts a JSON body holding each non-null
 * timer_id through TimeServer.deleteTimePost and parses the reply with getDeletePostData.
 * onPostExecute then calls DeleteSucceed or DeleteFail, with no null check, so the listener must
 * be set before the task finishes.
 */
package com.obbetia.timing;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteTimeAsyncTask extends
		AsyncTask<TimeData, Integer, Boolean> {

	public interface TimerListener {
		void DeleteSucceed();

		void DeleteFail();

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
		TimeData timeData = params[0];
		// Each flag turns true only when its request was sent and the reply message equals
		// "sucess"; a null timer id leaves its flag false.
		Boolean delete_ON = false, delete_OFF = false;

		if (null != timeData.onTimeData.getTimerId() ) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("timer_id",
						timeData.onTimeData.getTimerId());
				String requestString = jsonObj.toString();
				String result = TimeServer.deleteTimePost(requestString);
				ServerTimeData stdata = TimeServer.getDeletePostData(result);

				if (null != stdata && stdata.getMsg().equals("sucess")) {
					delete_ON = true;

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 

		if (null != timeData.offTimeData.getTimerId()) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("timer_id", timeData.offTimeData.getTimerId());
				String requestString = jsonObj.toString();
				String result = TimeServer.deleteTimePost(requestString);
				ServerTimeData stdata = TimeServer.getDeletePostData(result);

				if (stdata != null && stdata.getMsg().equals("sucess")) {
					delete_OFF = true;

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		
		// Either side succeeding is enough: with the on delete confirmed and the off id null,
		// delete_ON is true and the task returns true; with both ids null nothing is sent and it
		// returns false.
		if(!delete_ON && !delete_OFF){
			return false;
		}

		return true;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (result) {
			timerListener.DeleteSucceed();
		} else {
			timerListener.DeleteFail();
		}
	}

}
