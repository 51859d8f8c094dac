/*
 * Enables or disables a timer entry on the server in the background, following the entry's switch
 * state, and reports the result to a listener on the main thread. doInBackground maps state 0 to
 * TimeServer.status_disable and state 1 to status_enable and passes that flag to setPost, which
 * sends one request per non-null timer id.
 */
package com.obbetia.timing;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PostTimeStatusAsyncTask extends
		AsyncTask<TimeData, Integer, Boolean> {

	public interface TimerListener {
		void changeStatusSucceed();

		void changeStatusFail();

		void connectTimeOut();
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

		Boolean issucceed = false;

		// Any other switch state sends nothing, and the task reports failure.
		switch (timeData.getSwitchState()) {
		case 0:
			issucceed = setPost(timeData, TimeServer.status_disable);
			break;
		case 1:
			issucceed = setPost(timeData, TimeServer.status_enable);
			break;
		}

		return issucceed;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (result.booleanValue()) {
			timerListener.changeStatusSucceed();
		} else {
			timerListener.changeStatusFail();
		}
	}

	/**
	 * Returns true only when every side that has a timer id got a "sucess" reply. A side with a
	 * null id counts as done, so an entry whose ids are both null returns true without any
	 * request. Replies are parsed with getDeletePostData, the same parser the delete task uses.
	 */
	private Boolean setPost(TimeData timeData, String flg) {
		Boolean isChangeA = false, isChangeB = false;

		if (null != timeData.onTimeData.getTimerId()) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("timer_id", timeData.onTimeData.getTimerId());
				String requestString = jsonObj.toString();
				String result = TimeServer.timeStatusPost(requestString, flg);
				ServerTimeData stdata = TimeServer.getDeletePostData(result);

				if (null != stdata && stdata.getMsg().equals("sucess")) {
					isChangeA = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			isChangeA = true;
		}

		if (null != timeData.offTimeData.getTimerId()) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("timer_id", timeData.offTimeData.getTimerId());
				String requestString = jsonObj.toString();
				String result = TimeServer.timeStatusPost(requestString, flg);
				ServerTimeData stdata = TimeServer.getDeletePostData(result);

				if (null != stdata && stdata.getMsg().equals("sucess")) {
					isChangeB = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			isChangeB = true;
		}

		if (isChangeA && isChangeB) {
			return true;
		}
		return false;

	}
}
