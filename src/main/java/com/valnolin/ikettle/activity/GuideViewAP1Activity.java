package com.valnolin.ikettle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.melnovio.kettle.R;

/**
 * First guide page of the setup over the kettle's own network; next goes on to joining it.
 */
public class GuideViewAP1Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guideview_ap1);
	}

	public void btn_next(View v) {
		startActivity(new Intent(this, GuideViewAP2Activity.class));
		finish();
	}

	public void btn_back(View v) {
		finish();
	}
}
