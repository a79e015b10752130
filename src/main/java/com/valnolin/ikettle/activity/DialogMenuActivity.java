/*
 * Shows a menu window pinned to the bottom of the screen, full width, with the content behind
 * dimmed, and passes the choice back to the caller as a result code. Delete returns RESULT_OK and
 * rename returns result_upadte, each with the launching intent attached, while back sets no
 * result, so the caller gets RESULT_CANCELED. The rename row is shown only when the launching
 * intent sets isUpdate to true.
 */
package com.valnolin.ikettle.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Layout;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.melnovio.kettle.R;

public class DialogMenuActivity extends Activity {
	/**
	 * Result code for the rename choice, separate from RESULT_OK, which means delete.
	 */
	public static final int result_upadte = 10;
	public static final String isUpdate = "isUpdate";
	private Layout layout_updateName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_menu);
		initViews();
		getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		getWindow().setAttributes(lp);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		if(getIntent().getBooleanExtra(isUpdate, false))
			findViewById(R.id.layout_updateName).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.layout_updateName).setVisibility(View.GONE);
	}
	private void initViews() {
	}
	public void btn_delete(View v){
		this.setResult(RESULT_OK, getIntent());
		finish();
	}
	public void btn_back(View v){
		finish();
	}
	public void btn_updateName(View v){
		this.setResult(result_upadte, getIntent());
		finish();
	}
}
