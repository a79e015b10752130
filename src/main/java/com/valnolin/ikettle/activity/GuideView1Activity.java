/*
 * First page of the guided Wi-Fi setup. Both buttons finish this page, so pressing back on the
 * setup screen does not return here.
 */
package com.valnolin.ikettle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.melnovio.kettle.R;

/**
 * First guide page of the Wi-Fi setup; next opens the setup screen.
 */
public class GuideView1Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guideview1);
	}

	public void btn_next(View v) {
		startActivity(new Intent(this, ConfigActivity.class));
		// Finishing removes this guide page from the back stack.
		finish();
	}

	public void btn_back(View v) {
		finish();
	}
}
