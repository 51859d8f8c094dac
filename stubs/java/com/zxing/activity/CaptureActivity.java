package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the zxing camera scanner (com.zxing.activity.CaptureActivity), which is not
 * served: the camera is a device. The text of a code is typed into the field instead of read
 * by the camera, and OK hands it back as the "result" extra with RESULT_OK. Back cancels.
 */
public class CaptureActivity extends Activity {

	private EditText et_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		et_result = new EditText(this);
		et_result.setHint("QR code text");
		layout.addView(et_result, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		Button btn_ok = new Button(this);
		btn_ok.setText(android.R.string.ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("result", et_result.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(btn_ok, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}
}
