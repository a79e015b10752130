/*
 * Edits one mode's target temperature, purify time, keep-warm setting and boil flag, starting
 * either from a mode passed in for update or from KettleModeBin.getInitModeBin. Each setting opens
 * a picker under request codes 101 to 103, and onActivityResult copies accepted values into the
 * bin and its label. While keep-warm is active, a keep-warm temperature above the target is
 * refused. On confirm an update returns the launching intent with RESULT_OK, while a new mode is
 * sent to the device instead.
 */
package com.valnolin.ikettle.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valnolin.ikettle.bin.KettleModeBin;
import com.valnolin.ikettle.common.AlertDialogService;
import com.valnolin.ikettle.constants.AppConstants;
import com.valnolin.ikettle.constants.AppString;
import com.valnolin.ikettle.sql.ModeManager;
import com.wt.corelib.view.ToastNew;
import com.melnovio.kettle.R;

public class ModeDiyActivity extends Activity {

	private TextView tv_title,tv_temper,tv_purify,tv_keepwarm;
	private CheckBox cb_boil;
	private KettleModeBin bin;
	private ModeManager mModeManager;
	private Dialog alert;
	/**
	 * Chooses between editing a passed mode and building a new one, and decides what confirm does.
	 */
	private boolean isUpdate = false;


	/**
	 * Request codes for the three pickers; the purify picker reuses GetTemperActivity and its
	 * TEMPER extra for minutes.
	 */
	private static final int activity_to_temper = 101;
	private static final int activity_to_purify = 102;
	private static final int activity_to_keepwarm = 103;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mode_diy);
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case activity_to_temper:
			if(resultCode == Activity.RESULT_OK){
				int temper = data.getIntExtra(AppString.TEMPER, 60);
				// While keep-warm time is above zero, a target below the keep-warm temperature is
				// refused: with keep-warm at 70 for 30 minutes, 65 is refused and 70 is accepted.
				if(bin.getKeepwarmTime() > 0 && temper < bin.getKeepwarmTemper()){
					ToastNew.makeText(ModeDiyActivity.this, R.string.keepwarm_big, 3).show();
				}else{
					bin.setTemper(temper);
					tv_temper.setText(bin.getTemper()+"°C");
				}
			}
			break;
		case activity_to_purify:
			if(resultCode == Activity.RESULT_OK){
				// Purify minutes come back under the TEMPER key, with 60 if absent.
				bin.setPurifyTime(data.getIntExtra(AppString.TEMPER, 60));
				tv_purify.setText(bin.getPurifyTime() + getString(R.string.minute));
			}
			break;
		case activity_to_keepwarm:
			if(resultCode == Activity.RESULT_OK){
				int timeH = data.getIntExtra(AppString.HOUR, 0);
				int timeM = data.getIntExtra(AppString.MINUTE, 0);
				int ktemper = data.getIntExtra(AppString.SECOND, 0);
				// This sum only tests whether any time was picked; the value stored is minutes,
				// e.g. 1 hour 30 minutes gives 90.
				int time = timeH+timeM;
				// With a target of 80, keep-warm at 85 for 10 minutes is refused, while 85 for 0
				// minutes is stored and the label shows close.
				if(time > 0 && ktemper > bin.getTemper()){
					ToastNew.makeText(ModeDiyActivity.this, R.string.keepwarm_big, 3).show();
				}else{
					bin.setKeepwarmTemper(ktemper);
					bin.setKeepwarmTime(timeH * 60 + timeM);
					if(bin.getKeepwarmTime() > 0){
						tv_keepwarm.setText(bin.getKeepwarmTemper() + "°C  " + bin.getKeepwarmTime()+ getString(R.string.minute));
					}else{
						tv_keepwarm.setText(R.string.close);
					}
				}
			}
			break;
		}
	}
	
	public void init()
	{
		tv_title = (TextView) findViewById(R.id.textView_title);
		tv_temper = (TextView) findViewById(R.id.textView_temper);
		tv_purify = (TextView) findViewById(R.id.textView_purify);
		tv_keepwarm = (TextView) findViewById(R.id.textView_keepwarm);
		tv_title.setText(getIntent().getStringExtra("title"));
		cb_boil = (CheckBox) findViewById(R.id.checkBox_boil);
		isUpdate = getIntent().getBooleanExtra("isUpdate", false);
		if(isUpdate){
			bin = (KettleModeBin) getIntent().getSerializableExtra("modeBin");
		}else{
			bin = KettleModeBin.getInitModeBin();
		}
		tv_temper.setText(bin.getTemper()+"°C");
		tv_purify.setText(bin.getPurifyTime() + getString(R.string.minute));
		// The label is chosen by isKeepwarm, while onActivityResult tests the keep-warm time
		// instead.
		if(bin.isKeepwarm()){
			tv_keepwarm.setText(bin.getKeepwarmTemper() + "°C  " + bin.getKeepwarmTime() + getString(R.string.minute));
		}else{
			tv_keepwarm.setText(getString(R.string.close));
		}
		cb_boil.setChecked(bin.isBoil());
	}
	
	public void btn_temper(View v)
	{
		Intent intent = new Intent(this,GetTemperActivity.class);
		intent.putExtra(AppString.TEMPER, bin.getTemper());
		intent.putExtra("char", "°C");
		intent.putExtra("isShowBoil", false);
		intent.putExtra("title", getString(R.string.temper));
		startActivityForResult(intent,activity_to_temper);
	}

	public void btn_purify(View v)
	{
		Intent intent = new Intent(this,GetTemperActivity.class);
		intent.putExtra(AppString.TEMPER, bin.getPurifyTime());
		intent.putExtra("char", "M");
		intent.putExtra("isShowBoil", false);
		intent.putExtra("title", getString(R.string.purify));
		startActivityForResult(intent,activity_to_purify);
	}

	public void btn_keepwarm(View v)
	{
		Intent intent = new Intent(this,GetTimeAndTemperActivity.class);
		// Stored minutes are split back into hours and minutes for the picker, e.g. 90 gives 1 and
		// 30.
		intent.putExtra(AppString.HOUR, bin.getKeepwarmTime()/60);
		intent.putExtra(AppString.MINUTE, bin.getKeepwarmTime()%60);
		intent.putExtra(AppString.SECOND, bin.getKeepwarmTemper());
		intent.putExtra("title", getString(R.string.keepwarm));
		intent.putExtra("isShowBoil", false);
		startActivityForResult(intent,activity_to_keepwarm);
	}
	
	public void btn_back(View v)
	{
		finish();
	}
	public void btn_confirm(View v) 
	{
		// Set before branching, so both paths carry the checkbox state.
		bin.setBoil(cb_boil.isChecked());
		if(isUpdate) 
		{
			setResult(RESULT_OK,getIntent());
			ToastNew.makeText(this, R.string.update_success, 3).show();
			finish();
		}else 
		{
			// A new DIY mode is not saved. It is sent straight to the kettle as type 1 with the DIY
			// number, and this screen stays open.
			bin.setModeType(1);
			bin.setModeNumber(KettleModeBin.modeNuber_diy);
			// Nothing is sent when unlinked or when the target is not above the current reading;
			// only the second case shows a message.
			if(KettleActivity.checkLink(ModeDiyActivity.this)) 
			{
				if(checkCurrentTemper(bin.getTemper())) 
				{
					AppConstants.myDev.getDeviceControl().setModeBin(bin);
				}
			}
		}
	}
	
	/**
	 * Unlike the version in ModeActivity, this one does not check the link, so the caller must do
	 * that first.
	 */
	private boolean checkCurrentTemper(int controlTemper){
		int currentTemper = AppConstants.myDev.getDeviceControl().getDeviceStatusBin().getCurrentTemper();
		if(controlTemper <= currentTemper){
			showFinishDialog(getString(R.string.temperation_low));
			return false;
		}
		return true;
	}

	private void showFinishDialog(String message){
		// A dialog still on screen is dismissed first, so at most one is kept in alert.
		if(alert != null && alert.isShowing()){
			alert.dismiss();
		}
		alert = null;
		alert = AlertDialogService.getMsg(ModeDiyActivity.this, message);
		alert.setTitle(message);
		alert.show();
	}
	
}
