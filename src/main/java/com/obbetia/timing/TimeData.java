package com.obbetia.timing;

import java.io.Serializable;

/**
 * One row of the timer list: an on half and an off half of the same device topic, kept together on
 * the timer server under one group.
 */
public class TimeData implements Serializable {

	private static final long serialVersionUID = 1L;

	/* func of a half: the key the timer stands for (ObbetiaAirConditioner.setKey), 0 when not set */
	public static final int FUNC_ON = 100;
	public static final int FUNC_OFF = 101;

	public Half onTimeData = new Half();
	public Half offTimeData = new Half();

	String topic;		// nodes/UID/cmd
	String group;		// ties the two halves together on the server
	int times = 1;		// 1: once, 0: every day
	int switchState = 1;// 1: enabled, 0: disabled

	public static class Half implements Serializable {

		private static final long serialVersionUID = 1L;

		int func;
		String timerId;
		String timeText;	// HH:mm, null when not set

		public int getFunc() {
			return func;
		}

		public String getTimerId() {
			return timerId;
		}

		public String getTimeText() {
			return timeText;
		}
	}

	public int getTimes() {
		return times;
	}

	public int getSwitchState() {
		return switchState;
	}

	public void setSwitchState(int switchState) {
		this.switchState = switchState;
	}
}
