/*
 * Builds its layout in code: a centered message above a row of two equal-width buttons, No on the
 * left and Yes on the right. The dialog is 280 dp wide. Subclasses supply Yesclick and Noclick.
 * onClick dismisses first, so each handler runs with the dialog already closing and may open
 * another dialog.
 */
package com.obbetia.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Prompt with a text and Yes and No buttons. Either button closes it and then calls Yesclick or
 * Noclick.
 */
public abstract class PromptDialog extends Dialog implements View.OnClickListener {

	private Button btn_yes;
	private Button btn_no;

	public PromptDialog(Context context, int theme, String text) {
		super(context, theme);
		// Converts 16 dp to pixels by screen density, truncating the result; at density 2.0 this
		// gives 32 px. It is used around the layout and below the text.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		TextView tv_text = new TextView(context);
		tv_text.setText(text);
		tv_text.setGravity(Gravity.CENTER);
		tv_text.setPadding(0, 0, 0, pad);
		layout.addView(tv_text, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout ll_buttons = new LinearLayout(context);
		btn_no = new Button(context);
		// Labels come from the platform's cancel and OK strings, so they follow the device
		// language.
		btn_no.setText(android.R.string.cancel);
		btn_no.setOnClickListener(this);
		ll_buttons.addView(btn_no, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		btn_yes = new Button(context);
		btn_yes.setText(android.R.string.ok);
		btn_yes.setOnClickListener(this);
		ll_buttons.addView(btn_yes, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(ll_buttons, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(layout, new ViewGroup.LayoutParams(
				(int) (280 * context.getResources().getDisplayMetrics().density),
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * false hides the No button, for a notice with only Yes.
	 */
	public void setnoButtonVisibility(boolean visible) {
		btn_no.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Any click that is not on Yes counts as No; only the two buttons register this listener.
		if (v == btn_yes) {
			Yesclick();
		} else {
			Noclick();
		}
	}

	public abstract void Yesclick();

	public abstract void Noclick();
}
