package com.obbetia.myspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner shown as its chosen text. A tap opens a SpinerPopWindow with the choices below it.
 */
public class mySpinner extends TextView implements View.OnClickListener {

	private List<String> data = new ArrayList<String>();
	private SpinerPopWindow popWindow;

	public mySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	/**
	 * The choices; the text becomes the first one.
	 */
	public void setData(List<String> data) {
		this.data = data != null ? data : new ArrayList<String>();
		if (this.data.size() > 0) {
			setText(this.data.get(0));
		}
	}

	public String getSpinnerText() {
		return getText().toString();
	}

	public void setSpinnerText(String text) {
		setText(text);
	}

	/**
	 * Background drawable and whether a tap opens the choices.
	 */
	public void setSpinnerEnabled(int resId, boolean enabled) {
		setBackgroundResource(resId);
		setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {
		if (popWindow == null) {
			popWindow = new SpinerPopWindow(getContext(), this);
		}
		popWindow.show(data);
	}
}
