/*
 * Shows a bottom-anchored, dimmed dialog-style screen with one number wheel and a boil checkbox,
 * and hands the picked value back to the caller as an activity result. onCreate styles the window
 * and runs initView first, which reads the intent extras, sets the wheel's lower bound and
 * restores the checkbox from SetupData. A background thread then waits for the wheel's container
 * to be measured and posts to handler h, which builds the wheel, attaches its listener and applies
 * the starting values, in that order. Confirming returns nowHour, nowMinute, nowSecond and the
 * checkbox state.
 */
package com.valnolin.ikettle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnolin.ikettle.constants.AppString;
import com.wt.corelib.constants.AppConstantsCoreLib;
import com.wt.corelib.help.SetupData;
import com.wt.corelib.view.wheel.OnWheelChangedListener;
import com.wt.corelib.view.wheel.WheelService;
import com.wt.corelib.view.wheel.WheelView;
import com.melnovio.kettle.R;

public class GetTemperActivity extends Activity {

	private WheelView hour_wheelView;
	private LinearLayout hour_layout;
	private LinearLayout minute_layout;
	private LinearLayout second_layout;
	private TextView tv_title;
	/**
	 * The container height divided by this is the size argument given to WheelService.getBinInt;
	 * for example, a 300-pixel layout gives 50.
	 */
	private final int wheelTextSize = 6;
	/**
	 * maxHour and minHour bound the wheel, and every wheel index is offset by minHour; initView
	 * overwrites minHour with 0 or 30 before the wheel is built.
	 */
	private int maxHour = 100;
	private int minHour = 0;
	private int maxMinute = 100;
	private int minMinute = 30;
	private int maxSecond = 59;
	private int minSecond = 0;
	/**
	 * Holds the picked value itself rather than the wheel index; the change listener keeps it in
	 * step with the wheel.
	 */
	private int nowHour = 0;
	private int nowSecond;
	private int nowMinute = 0;

	private LinearLayout layout_boil;
	private CheckBox cb_boil;
	private SetupData mSetupData;

	public GetTemperActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gettemper);
		getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		getWindow().setAttributes(lp);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// initView must run first because the thread started next polls hour_layout, which
		// initView assigns.
		initView();
		initWheelViewThread();

	}

	/**
	 * Waits until the layout has a height, then builds the wheel on the UI thread.
	 */
	private void initWheelViewThread() {
		Thread th = new Thread() {

			@Override
			public void run() {
				int h = 0;
				// Loops until hour_layout exists and has a nonzero height, which it only has after
				// the first layout pass; addWheelView needs that height.
				while (h == 0) {
					if (hour_layout != null) {
						h = hour_layout.getHeight();
					}
				}
				// The wheel is built through h because h was created on the main thread, and views
				// may only be changed there.
				GetTemperActivity.this.h.sendEmptyMessage(InitWheelView);
				super.run();
			}

		};
		th.start();
	}

	private final int InitWheelView = 0x03;
	private final int handler_boil = 104;

	Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Order matters: addWheelView creates hour_wheelView, which initListener and initValue
			// then use.
			case InitWheelView:
				addWheelView();
				initListener();
				initValue();
				break;
			// Relabels the checkbox: checked shows water_tap, unchecked shows water_clear.
			case handler_boil:
				String text = GetTemperActivity.this.getString(R.string.water_clear);
				if (cb_boil.isChecked()) {
					text = GetTemperActivity.this.getString(R.string.water_tap);
				}
				cb_boil.setText(text);
				break;
			default:
				break;
			}
		}

	};

	private void addWheelView() {
		// Builds a wheel from minHour to maxHour, labelled with the caller's "char" extra; with
		// minHour 30 the first item is 30.
		hour_wheelView = WheelService.getBinInt(this, maxHour, minHour, 1,
				getIntent().getStringExtra("char"),
				hour_layout.getHeight() / wheelTextSize,
				AppConstantsCoreLib.phone_density);
		hour_layout.addView(hour_wheelView);
		hour_wheelView.setTextColor(getResources().getColor(R.color.text_blue_0A226A),
				getResources().getColor(R.color.text_wheel_727272));
		hour_wheelView.setCenterDrawableSourceId(R.drawable.img_layout_wheel);
	}

	private void initListener() {
		hour_wheelView.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Turns the index back into a value: index 40 with minHour 30 gives 70.
				nowHour = newValue + minHour;
			}
		});
	}
	
	private void initValue(){
		Intent mIntent = getIntent();
		tv_title.setText(getIntent().getStringExtra("title"));
		// Defaults when extras are absent: value 0, minute 1, second 0.
		int h = mIntent.getIntExtra(AppString.TEMPER, 0);
		int m = mIntent.getIntExtra(AppString.MINUTE, 1);
		int s = mIntent.getIntExtra(AppString.SECOND, 0);
		setMinute(m);
		setHour(h);
		setSecond(s);
	}
	
	/**
	 * 设置分钟值
	 * @param minute
	 */
	private void setMinute(int minute){
		nowMinute = minute;
	}
	/**
	 * 设置小时值
	 * @param hour
	 */
	private void setHour(int hour) {
		nowHour = hour;
		// Selects index value minus minHour; for example, 85 with minHour 30 selects index 55.
		hour_wheelView.setCurrentItem(nowHour - minHour);
	}
	/**
	 * 设置秒值
	 * @param second
	 */
	private void setSecond(int second) {
		// Minute and second are only stored and returned unchanged; only setHour moves the wheel.
		nowSecond = second;
	}

	private void initView() {
		hour_layout = (LinearLayout) findViewById(R.id.hour_layout);
		tv_title = (TextView) findViewById(R.id.textView_title);
		// The caller must supply a "char" extra; if it contains "m" in either case the wheel
		// starts at 0, otherwise at 30.
		if(getIntent().getStringExtra("char").toLowerCase().contains("m")){
			minHour = 0;
		}
		else{
			minHour = 30;
		}
		cb_boil = ((CheckBox) findViewById(R.id.checkBox_boil));
		layout_boil = ((LinearLayout) findViewById(R.id.layout_boil));
		if (getIntent().getBooleanExtra("isShowBoil",false)) {
			layout_boil.setVisibility(View.VISIBLE);
		}
		else {
			layout_boil.setVisibility(View.GONE);
		}
		mSetupData = SetupData.getSetupData(this);
		// The listener is attached before setChecked so that restoring the saved state also
		// relabels the checkbox.
		cb_boil.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				h.sendEmptyMessage(handler_boil);
			}
		});
		cb_boil.setChecked(mSetupData.readBoolean("isBoil", true));
		// CompoundButton only notifies on a real change, so this explicit send labels the checkbox
		// even when the restored state equals the current one.
		h.sendEmptyMessage(handler_boil);
	}

	public void btn_confirm(View view) {
		close(nowHour, nowMinute, nowSecond);
	}

	public void btn_boil(View v) {
		// Toggling fires the listener, which relabels the checkbox; the new state is saved under
		// "isBoil" so the next opening restores it.
		cb_boil.setChecked(!cb_boil.isChecked());
		mSetupData.saveboolean("isBoil", cb_boil.isChecked());
	}

	private void close(final Integer hour, final Integer min, final Integer sec) {
		Intent intent = new Intent();
		intent.putExtra(AppString.TEMPER, hour);
		intent.putExtra(AppString.MINUTE, min);
		intent.putExtra(AppString.SECOND, sec);
		intent.putExtra("isBoil", cb_boil.isChecked());
		// Sets RESULT_OK with these extras, and finish delivers them to the calling activity.
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Unlike the three-argument form, this one fixes the second at 0 and adds no "isBoil" extra.
	 */
	private void close(final Integer hour, final Integer min) {
		Intent intent = new Intent();
		intent.putExtra(AppString.TEMPER, hour);
		intent.putExtra(AppString.MINUTE, min);
		intent.putExtra(AppString.SECOND, 0);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void showTime(final Integer hour, final Integer min,
			final Integer sec) {
		// Builds the confirmation text from the three values; OK calls close with them, and cancel
		// only dismisses the dialog.
		String time = hour + getString(R.string.hour) + "," + min
				+ getString(R.string.minute) + "," + sec;
		new AlertDialog.Builder(this).setMessage(time)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						close(hour, min, sec);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	public void btn_back(View view) {
		// Finishes without setResult, so the caller gets Android's default RESULT_CANCELED.
		this.finish();
	}
}
