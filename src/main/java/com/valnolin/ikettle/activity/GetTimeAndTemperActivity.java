/*
 * Shows a bottom-anchored, dimmed dialog-style picker with three wheels, hour 0 to 11, minute 0 to
 * 59 and a temperature wheel from 30 to 100 in °C, plus a boil checkbox, and returns the picks as
 * an activity result. onCreate styles the window and runs initView, which finds the layouts and
 * restores the checkbox. A background thread then waits until the hour layout is measured and
 * posts to handler h, which builds the wheels, attaches listeners and applies the incoming values.
 * The temperature is carried in nowSecond and in the SECOND extra, and an "isDiy" extra hides its
 * wheel.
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

public class GetTimeAndTemperActivity extends Activity {

	private WheelView hour_wheelView, minute_wheelView, second_wheelView;
	private LinearLayout hour_layout, minute_layout;
	private LinearLayout second_layout;
	private TextView tv_title;
	/**
	 * Each layout's height divided by this is the size argument given to WheelService.getBinInt;
	 * for example, a 240-pixel layout gives 40.
	 */
	private final int wheelTextSize = 6;
	private int maxHour = 11;
	private int minHour = 0;
	private int maxMinute = 59;
	private int minMinute = 0;
	/**
	 * Bounds of the temperature wheel, which is kept in the "second" fields; its index is value
	 * minus 30.
	 */
	private int maxSecond = 100;
	private int minSecond = 30;
	private int nowHour = 0;
	/**
	 * These three hold picked values rather than wheel indexes, and the listeners keep them
	 * current.
	 */
	private int nowSecond;
	private int nowMinute = 0;

	private LinearLayout layout_boil;
	private CheckBox cb_boil;
	private SetupData mSetupData;

	public GetTimeAndTemperActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gettemper_time);
		getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// initView must assign hour_layout before the polling thread starts reading it.
		initView();
		initWheelViewThread();

	}

	/**
	 * Waits until the layout has a height, then builds the wheels on the UI thread.
	 */
	private void initWheelViewThread() {
		Thread th = new Thread() {

			@Override
			public void run() {
				int h = 0;
				// Spins until hour_layout has a nonzero height; only the hour layout is checked,
				// and the minute and temperature heights are read once that is true.
				while (h == 0) {
					if (hour_layout != null) {
						h = hour_layout.getHeight();
					}
				}
				// Posting through h, which belongs to the main thread, moves the view work off the
				// background thread.
				GetTimeAndTemperActivity.this.h.sendEmptyMessage(InitWheelView);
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
			// addWheelView must run before initListener and initValue, which use the wheels it
			// creates.
			case InitWheelView:
				addWheelView();
				initListener();
				initValue();
				break;
			// Relabels the checkbox: water_tap when checked, water_clear otherwise.
			case handler_boil:
				String text = GetTimeAndTemperActivity.this
						.getString(R.string.water_clear);
				if (cb_boil.isChecked()) {
					text = GetTimeAndTemperActivity.this
							.getString(R.string.water_tap);
				}
				cb_boil.setText(text);
				break;
			default:
				break;
			}
		}

	};

	private void addWheelView() {
		// The label argument gives each wheel its unit suffix: " H", " M" and " °C".
		hour_wheelView = WheelService.getBinInt(this, maxHour, minHour, 0,
				" H", hour_layout.getHeight() / wheelTextSize,
				AppConstantsCoreLib.phone_density);
		hour_layout.addView(hour_wheelView);
		minute_wheelView = WheelService.getBinInt(this, maxMinute, minMinute,
				0, " M", minute_layout.getHeight() / wheelTextSize,
				AppConstantsCoreLib.phone_density);
		minute_layout.addView(minute_wheelView);
		second_wheelView = WheelService.getBinInt(this, maxSecond, minSecond,
				0, " \u00b0C", second_layout.getHeight() / wheelTextSize,
				AppConstantsCoreLib.phone_density);
		second_layout.addView(second_wheelView);
		// The temperature wheel is built and given its listener either way; "isDiy" only hides it,
		// so its value is still returned.
		if (getIntent().getBooleanExtra("isDiy", false)) {
			second_layout.setVisibility(View.GONE);
		} else {
			second_layout.setVisibility(View.VISIBLE);
		}
		hour_wheelView.setTextColor(getResources().getColor(
				R.color.text_blue_0A226A), getResources().getColor(
				R.color.text_wheel_727272));
		minute_wheelView.setTextColor(getResources().getColor(
				R.color.text_blue_0A226A), getResources().getColor(
				R.color.text_wheel_727272));
		second_wheelView.setTextColor(getResources().getColor(
				R.color.text_blue_0A226A), getResources().getColor(
				R.color.text_wheel_727272));
		hour_wheelView.setCenterDrawableSourceId(R.drawable.img_layout_wheel);
		minute_wheelView.setCenterDrawableSourceId(R.drawable.img_layout_wheel);
		second_wheelView.setCenterDrawableSourceId(R.drawable.img_layout_wheel);
	}

	private void initListener() {
		hour_wheelView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Each listener adds the wheel's lower bound to the index; index 12 on the
				// temperature wheel gives 42.
				nowHour = newValue + minHour;
			}
		});
		minute_wheelView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				nowMinute = newValue + minMinute;
			}
		});
		second_wheelView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				nowSecond = newValue + minSecond;
			}
		});
	}

	private void initValue() {
		Intent mIntent = getIntent();
		tv_title.setText(mIntent.getStringExtra("title"));
		int h = mIntent.getIntExtra(AppString.HOUR, 0);
		// Defaults when extras are absent: hour 0, minute 5, temperature 30, which is index 0 on
		// the temperature wheel.
		int m = mIntent.getIntExtra(AppString.MINUTE, 5);
		int s = mIntent.getIntExtra(AppString.SECOND, 30);
		// Prints the incoming minute and temperature to standard output.
		System.out.println("getTimer  过来的 " + m + " " +s);
		// The setters take values, not indexes, and each converts to an index by subtracting its
		// wheel's lower bound.
		setMinute(m);
		setHour(h);
		setSecond(s);
	}

	/**
	 * 设置分钟值
	 * 
	 * @param minute
	 */
	private void setMinute(int minute) {
		nowMinute = minute;
		minute_wheelView.setCurrentItem(nowMinute - minMinute);
	}

	/**
	 * 设置小时值
	 * 
	 * @param hour
	 */
	private void setHour(int hour) {
		nowHour = hour;
		hour_wheelView.setCurrentItem(nowHour - minHour);
	}

	/**
	 * 设置秒值
	 * 
	 * @param second
	 */
	private void setSecond(int second) {
		nowSecond = second;
		// Subtracts 30, the temperature wheel's lower bound; for example, 80 selects index 50.
		second_wheelView.setCurrentItem(nowSecond - 30);
	}

	private void initView() {
		hour_layout = (LinearLayout) findViewById(R.id.hour_layout);
		minute_layout = (LinearLayout) findViewById(R.id.minute_layout);
		tv_title = (TextView) findViewById(R.id.textView_title);
		second_layout = (LinearLayout) findViewById(R.id.second_layout);
		cb_boil = ((CheckBox) findViewById(R.id.checkBox_boil));
		layout_boil = ((LinearLayout) findViewById(R.id.layout_boil));
		if (getIntent().getBooleanExtra("isShowBoil", false)) {
			layout_boil.setVisibility(View.VISIBLE);
		} else {
			layout_boil.setVisibility(View.GONE);
		}
		mSetupData = SetupData.getSetupData(this);
		// Attached before the restoring setChecked so that a state change also relabels the box.
		cb_boil.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				h.sendEmptyMessage(handler_boil);
			}
		});
		// This screen defaults the saved "isBoil" to false when nothing is stored.
		cb_boil.setChecked(mSetupData.readBoolean("isBoil", false));
		// Labels the checkbox even when setChecked changed nothing and so fired no listener.
		h.sendEmptyMessage(handler_boil);
	}

	public void btn_confirm(View view) {
		close(nowHour, nowMinute, nowSecond);
	}

	public void btn_boil(View v) {
		// The toggle relabels through the listener and saves the new state for the next opening.
		cb_boil.setChecked(!cb_boil.isChecked());
		mSetupData.saveboolean("isBoil", cb_boil.isChecked());
	}

	private void close(final Integer hour, final Integer min, final Integer sec) {
		Intent intent = new Intent();
		// Results go under AppString.HOUR, which is also the key initValue reads.
		intent.putExtra(AppString.HOUR, hour);
		intent.putExtra(AppString.MINUTE, min);
		intent.putExtra(AppString.SECOND, sec);
		// The checkbox state is returned even when layout_boil is hidden.
		intent.putExtra("isBoil", cb_boil.isChecked());
		setResult(RESULT_OK, intent);
		finish();
	}

	private void close(final Integer hour, final Integer min) {
		Intent intent = new Intent();
		intent.putExtra(AppString.HOUR, hour);
		intent.putExtra(AppString.MINUTE, min);
		// This form fixes the temperature slot at 0 and leaves out "isBoil".
		intent.putExtra(AppString.SECOND, 0);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void showTime(final Integer hour, final Integer min,
			final Integer sec) {
		// OK returns the three values through close, and cancel just dismisses the dialog.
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
		// Finishing without a result gives the caller RESULT_CANCELED.
		this.finish();
	}
}
