/*
 * Shows a feedback screen with one text field; submitting does not send the text anywhere and only
 * shows the server_unuse message as a toast, while back closes the screen.
 */
package com.valnolin.ikettle.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.wt.corelib.view.ToastNew;
import com.melnovio.kettle.R;

public class MenuFeedbackActivity extends Activity {
	EditText et_feedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_feedback);
		initViews();

	}

	private void initViews() {
		et_feedback = (EditText) findViewById(R.id.editText_feedback);
	}

	public void btn_back(View v) {
		finish();
	}

	public void btn_submit(View v) {
		ToastNew.makeText(this,R.string.server_unuse, 3).show();
	}
}
