package com.obbetia.timing;

import com.obbetia.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP client of the timer server. Requests and replies are JSON; a reply whose msg is "sucess"
 * means the request succeeded.
 */
public class TimeServer {

	private static final String SERVER_URL = "http://timer.example:12802/timer/";

	public static final String status_enable = "enable";
	public static final String status_disable = "disable";

	/**
	 * Lists the timers of a topic. Returns the reply, or null when the server does not answer.
	 */
	public static String timeGet(String topic) {
		try {
			return Utility.httpRequest(SERVER_URL + "list?topic=" + URLEncoder.encode(topic, "UTF-8"), null);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Adds a timer, or changes the one whose timer_id the request carries. Returns the reply,
	 * "TIMEOUT" on a time-out and "" on any other failure.
	 */
	public static String timePost(String requestString) {
		try {
			return Utility.httpRequest(SERVER_URL + "add", requestString);
		} catch (SocketTimeoutException e) {
			return "TIMEOUT";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Deletes the timer of {"timer_id"}. Returns the reply or null.
	 */
	public static String deleteTimePost(String requestString) {
		try {
			return Utility.httpRequest(SERVER_URL + "delete", requestString);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Enables or disables (status_enable, status_disable) the timer of {"timer_id"}. Returns the
	 * reply or null.
	 */
	public static String timeStatusPost(String requestString, String status) {
		try {
			return Utility.httpRequest(SERVER_URL + status, requestString);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The add request of one half of td, the half whose func is given.
	 */
	public static String String2Json(TimeData td, int func) {
		TimeData.Half half = func == td.onTimeData.getFunc() ? td.onTimeData : td.offTimeData;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("topic", td.topic);
			jsonObj.put("group", td.group);
			jsonObj.put("func", func);
			jsonObj.put("time", half.getTimeText());
			jsonObj.put("repeat", td.getTimes());
			jsonObj.put("status", td.getSwitchState());
			// absent for a new timer
			jsonObj.put("timer_id", half.getTimerId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	/**
	 * The list reply, its timers gathered by group into TimeData.
	 */
	public static ServerTimeData getGetData(String result) {
		ServerTimeData stdata = String2Data(result);
		if (stdata == null) {
			return null;
		}
		Map<String, TimeData> groups = new LinkedHashMap<String, TimeData>();
		try {
			JSONArray timers = new JSONObject(result).optJSONArray("timers");
			for (int i = 0; timers != null && i < timers.length(); i++) {
				JSONObject timer = timers.getJSONObject(i);
				String group = timer.optString("group", timer.getString("timer_id"));
				TimeData td = groups.get(group);
				if (td == null) {
					td = new TimeData();
					td.topic = timer.getString("topic");
					td.group = group;
					td.times = timer.getInt("repeat");
					td.switchState = timer.getInt("status");
					groups.put(group, td);
				}
				int func = timer.getInt("func");
				TimeData.Half half = func == TimeData.FUNC_OFF ? td.offTimeData : td.onTimeData;
				half.func = func;
				half.timerId = timer.getString("timer_id");
				half.timeText = timer.getString("time");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		stdata.setTimeDatas(new ArrayList<TimeData>(groups.values()));
		return stdata;
	}

	/**
	 * The add reply with the timer_id the server gave.
	 */
	public static ServerTimeData getPostData(String result) {
		ServerTimeData stdata = String2Data(result);
		if (stdata != null) {
			try {
				stdata.setTimesId(new JSONObject(result).optString("timer_id", null));
			} catch (JSONException e) {
				return null;
			}
		}
		return stdata;
	}

	/**
	 * The delete (and status) reply.
	 */
	public static ServerTimeData getDeletePostData(String result) {
		return String2Data(result);
	}

	/* code and msg of a reply; null when there is none or it is not JSON */
	private static ServerTimeData String2Data(String result) {
		if (result == null) {
			return null;
		}
		try {
			JSONObject jsonObj = new JSONObject(result);
			ServerTimeData stdata = new ServerTimeData();
			stdata.setCode(jsonObj.getInt("code"));
			stdata.setMsg(jsonObj.getString("msg"));
			return stdata;
		} catch (JSONException e) {
			return null;
		}
	}
}
