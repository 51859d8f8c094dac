/*
 * Builds in code a single-line text field above Cancel and OK buttons, 280 dp wide. The field
 * starts with the given name and selects it all on focus, so typing replaces it. onClick dismisses
 * before calling the subclass handler, and Yes passes along the trimmed text.
 */
package com.obbetia.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Dialog to edit a name, filled in with the current one. Yes closes it and calls Yesclick with
 * the edited name, No closes it and calls Noclick.
 */
public abstract class ReNameDialog extends Dialog implements View.OnClickListener {

	private EditText et_name;
	private Button btn_yes;

	public ReNameDialog(Context context, int theme, String name) {
		super(context, theme);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		et_name = new EditText(context);
		et_name.setSingleLine(true);
		et_name.setText(name);
		et_name.setSelectAllOnFocus(true);
		layout.addView(et_name, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout ll_buttons = new LinearLayout(context);
		// Kept only as a local, since onClick recognizes it simply by its not being btn_yes.
		Button btn_no = new Button(context);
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

		// The width scales with density: at 3.0 the content is 840 px wide, and its height follows
		// the content.
		setContentView(layout, new ViewGroup.LayoutParams(
				(int) (280 * context.getResources().getDisplayMetrics().density),
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The name as edited.
	 */
	public String getReName() {
		// Leading and trailing spaces are dropped, so an entry of only spaces comes back as an
		// empty string.
		return et_name.getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v == btn_yes) {
			Yesclick(getReName());
		} else {
			Noclick();
		}
	}

	public abstract void Yesclick(String name);

	public abstract void Noclick();
}
