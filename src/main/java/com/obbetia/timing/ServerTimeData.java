/*
 * Holds one parsed server reply: a code, a message that the tasks compare with "sucess", a list of
 * timer entries and a timer id, each set through a plain setter.
 */
package com.obbetia.timing;

import java.util.List;

public class ServerTimeData {
	
	private int code;
	private String msg;
	private List<TimeData> timedata;
	private String timer_id;
	
	public void setCode(int code) {
		this.code = code;
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}
		
	public void setTimesId(String timer_id) {
		this.timer_id = timer_id;
	}
	
	public void setTimeDatas(List<TimeData> timedata) {
		this.timedata = timedata;
	}

	
	public int getCode() {
		return code;
	}
	
	public String getMsg() {
		return msg;
	}
	
	public String getTimesId() {
		return timer_id;
	}
	
	public List<TimeData> getTimeDatas(){
		return this.timedata;
	}
}
