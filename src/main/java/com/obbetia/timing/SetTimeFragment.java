/*
 * Edits one timer row, which has an on half and an off half. onCreateView reads an optional
 * TimeData argument, fills each checkbox and picker from it and selects once or every day. Saving
 * builds a new TimeData on the device's command topic; when editing, it keeps the group, state and
 * timer ids. Halves unchecked during an edit are deleted on the server before the row is posted,
 * and a successful post returns to the list.
 */
package com.obbetia.timing;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obbetia.skyairconditioning.R;
import com.obbetia.skyairconditioning.TimerActivity;
import com.obbetia.skyairconditioning.TitleBarListener;

import java.util.UUID;

/**
 * Adds a timer to TimerActivity.device, or edits the one passed as the "TimeData" argument, then
 * returns to the list.
 */
@SuppressLint("NewApi")
public class SetTimeFragment extends TBaseFragment implements View.OnClickListener {
	private CheckBox cb_on;
	private CheckBox cb_off;
	private TimePicker tp_on;
	private TimePicker tp_off;
	private RadioButton rb_once;
	private RadioButton rb_each;
	private Button btn_save;
	private TimeData timeData;	// the timer edited, null when adding

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tfragment_set_time, container, false);
		((TimerActivity) getActivity()).setTitleText(getString(R.string.sfTime_SetTime_time));
		((TimerActivity) getActivity()).setLeftWidget(R.drawable.titlebar_left_selector, null);
		((TimerActivity) getActivity()).showRightWidget(false);
		((TimerActivity) getActivity()).setOnClick(new TitleBarListener() {
			@Override
			public void onClickRightButton() {
			}

			@Override
			public void onClickLeftButton() {
				// Back returns to the list without saving.
				replaceFragment(containerViewId, new DisplayResultFragment());
			}
		});

		cb_on = (CheckBox) view.findViewById(R.id.checkBox_on);
		cb_off = (CheckBox) view.findViewById(R.id.checkBox_off);
		tp_on = (TimePicker) view.findViewById(R.id.timePicker_on);
		tp_off = (TimePicker) view.findViewById(R.id.timePicker_off);
		rb_once = (RadioButton) view.findViewById(R.id.radioButton_once);
		rb_each = (RadioButton) view.findViewById(R.id.radioButton_each);
		btn_save = (Button) view.findViewById(R.id.button_save);
		// 24-hour pickers match the HH:mm text that showHalf reads and setHalf writes.
		tp_on.setIs24HourView(true);
		tp_off.setIs24HourView(true);
		btn_save.setOnClickListener(this);

		if (getArguments() != null) {
			// A missing argument or key leaves timeData null, which means a new timer is being
			// added.
			timeData = (TimeData) getArguments().getSerializable("TimeData");
		}
		if (timeData != null) {
			showHalf(timeData.onTimeData, cb_on, tp_on);
			showHalf(timeData.offTimeData, cb_off, tp_off);
		}
		// A new timer defaults to once. An edited one shows once only when times is 1; any other
		// value selects every day.
		if (timeData == null || timeData.getTimes() == 1) {
			rb_once.setChecked(true);
		} else {
			rb_each.setChecked(true);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_save:
			// device is a static on TimerActivity. Without it no topic can be built, so saving
			// stops with a toast.
			if (TimerActivity.device == null) {
				Toast.makeText(getActivity(), getString(R.string.GetDevice_Error), Toast.LENGTH_SHORT).show();
				break;
			}
			// Saving needs at least one checked half.
			if (!cb_on.isChecked() && !cb_off.isChecked()) {
				Toast.makeText(getActivity(), getString(R.string.sfTime_SetTime_none), Toast.LENGTH_SHORT).show();
				break;
			}
			save();
			break;

		default:
			break;
		}
	}

	private void save() {
		TimeData td = new TimeData();
		TimeData dropped = new TimeData();
		td.topic = "nodes/" + TimerActivity.device.getDeviceUID() + "/cmd";
		// A fresh random group ties the two halves of a new row together; an edit replaces it
		// below.
		td.group = UUID.randomUUID().toString();
		if (timeData != null) {
			// an edit keeps the group, state and timer ids, so the server changes the same timers
			td.group = timeData.group;
			td.switchState = timeData.getSwitchState();
			// The ids are copied before setHalf runs, so setHalf can either keep each id or move
			// it to dropped.
			td.onTimeData.timerId = timeData.onTimeData.getTimerId();
			td.offTimeData.timerId = timeData.offTimeData.getTimerId();
		}
		// Once maps to 1 and every day to 0, matching TimeData.times.
		td.times = rb_once.isChecked() ? 1 : 0;
		// A checked half is filled from its picker. An unchecked half gives its old timer id to
		// dropped and is cleared in td.
		setHalf(td.onTimeData, cb_on, tp_on, TimeData.FUNC_ON, dropped.onTimeData);
		setHalf(td.offTimeData, cb_off, tp_off, TimeData.FUNC_OFF, dropped.offTimeData);

		// A half unchecked in an edit is deleted first (AsyncTasks run one after another).
		if (dropped.onTimeData.getTimerId() != null || dropped.offTimeData.getTimerId() != null) {
			// Reached only when an edited row loses a half. In a new row every timer id is null,
			// so dropped stays empty and no delete is sent.
			DeleteTimeAsyncTask deleteTask = new DeleteTimeAsyncTask();
			deleteTask.setTimerListener(new DeleteTimeAsyncTask.TimerListener() {
				// The delete result is ignored; the post goes ahead either way.
				@Override
				public void DeleteSucceed() {
				}

				@Override
				public void DeleteFail() {
				}
			});
			deleteTask.execute(dropped);
		}

		PostTimeAsyncTask postTask = new PostTimeAsyncTask();
		postTask.setTimerListener(new PostTimeAsyncTask.TimerListener() {
			@Override
			public void UploadSucceed() {
				// The reply may arrive after this screen was left, when getActivity would be null,
				// so the UI is touched only while the fragment is added.
				if (isAdded()) {
					Toast.makeText(getActivity(), getString(R.string.sfTime_SetTime_succeed), Toast.LENGTH_SHORT).show();
					replaceFragment(containerViewId, new DisplayResultFragment());
				}
			}

			@Override
			public void UploadFail() {
				if (isAdded()) {
					Toast.makeText(getActivity(), getString(R.string.sfTime_SetTime_fail), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void UploadTimeOut() {
				// called on the worker thread; UploadFail follows with its toast
			}
		});
		postTask.execute(td);
	}

	/**
	 * Ticks the box only when the half has a time, then splits "HH:mm" into hour and minute. For
	 * example, "07:30" sets 7 and 30.
	 */
	private void showHalf(TimeData.Half half, CheckBox cb, TimePicker tp) {
		cb.setChecked(half.getTimeText() != null);
		if (half.getTimeText() != null) {
			String[] hm = half.getTimeText().split(":");
			tp.setCurrentHour(Integer.valueOf(hm[0]));
			tp.setCurrentMinute(Integer.valueOf(hm[1]));
		}
	}

	/**
	 * For a checked half, sets func and writes the picker time zero-padded, so 7 and 5 become
	 * "07:05"; a copied timer id stays, so the server updates that timer. For an unchecked half,
	 * hands the id to dropped and clears it here.
	 */
	private void setHalf(TimeData.Half half, CheckBox cb, TimePicker tp, int func, TimeData.Half dropped) {
		if (cb.isChecked()) {
			half.func = func;
			half.timeText = String.format("%02d:%02d", tp.getCurrentHour(), tp.getCurrentMinute());
		} else {
			dropped.timerId = half.timerId;
			half.timerId = null;
		}
	}
}
