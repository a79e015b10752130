/*
 * Lets the user pick a time of day on hour and minute wheels plus a set of weekdays, then
 * schedules a kettle action for that time. A background thread waits until the hour layout has a
 * height, then hands off to the main-thread handler. The handler builds the wheels and fills them
 * from the device's stored timer or from the current clock. Boil and keep-warm open a second
 * screen for settings, and on its OK result send a mode to the device for today's weekday bit. The
 * mode button passes the time, weekday mask and cycle flag to ModeActivity, and this screen closes
 * when that returns OK. Weekdays travel as a seven-bit mask written by initCheck and read back by
 * renovate; bit 0 is the day that Date.getDay() reports as 0.
 */
package com.valnolin.ikettle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnolin.ikettle.agreement.DeviceStatusBin;
import com.valnolin.ikettle.bin.KettleModeBin;
import com.valnolin.ikettle.common.AlertDialogService;
import com.valnolin.ikettle.constants.AppConstants;
import com.valnolin.ikettle.constants.AppString;
import com.wt.corelib.constants.AppConstantsCoreLib;
import com.wt.corelib.view.MyCustomToast;
import com.wt.corelib.view.ToastNew;
import com.wt.corelib.view.wheel.OnWheelChangedListener;
import com.wt.corelib.view.wheel.WheelService;
import com.wt.corelib.view.wheel.WheelView;
import com.melnovio.kettle.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ModeTimingDetailActivity extends Activity {
	private LinearLayout hour_layout;
	private LinearLayout minute_layout;
	private WheelView hour_wheelView;
	private WheelView minute_wheelView;
	/**
	 * Divisor applied to each wheel layout's pixel height; for example, a 400 px layout gives 50,
	 * which is passed to WheelService.
	 */
	private final int wheelTextSize = 8;

	/**
	 * Wheel bounds: the hour wheel covers 0–23 and the minute wheel 0–59, and a wheel index plus
	 * its minimum gives the shown value.
	 */
	private int maxHour = 23;
	private int minHour = 0;
	private int maxMinute = 59;
	private int minMinute = 0;
	private int maxSecond = 100;
	private int minSecond = 30;

	/**
	 * Time picked on the wheels, combined everywhere as nowHour * 60 + nowMinute minutes since
	 * midnight.
	 */
	private int nowHour = 0;
	private int nowMinute = 0;
	private int nowSecond;

	private CheckBox cb_cycle;
	private TextView tv_title;

	private LinearLayout layout_week;
	/**
	 * Message code that tells the handler the layouts now have a size and the wheels can be built.
	 */
	private final int InitWheelView = 0x00000003;
	/**
	 * Request codes for startActivityForResult, used by onActivityResult to tell the three
	 * follow-up screens apart.
	 */
	private final int activity_to_mode = 0x65;
	private final int activity_keepwarm = 0x66;
	private final int activity_boil = 0x67;

	/**
	 * Scratch list that renovate refills on each call; it is never read elsewhere.
	 */
	private List<Integer> isCheckedList;
	private CheckBox cb_z1, cb_z2, cb_z3, cb_z4, cb_z5, cb_z6, cb_z7;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mode_timing_detail);
		// Pinned to the bottom with a 50% dim behind it, so the screen shows as a panel over the
		// previous activity.
		getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp2 = getWindow().getAttributes();
		lp2.dimAmount = 0.5f;
		getWindow().setAttributes(lp2);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		initView();
		// Must run after initView, because the waiting thread polls hour_layout, which initView
		// assigns.
		initWheelViewThread();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// When the mode screen confirms, this picker closes too, so the user returns straight to
		// the caller.
		case activity_to_mode:
			if (resultCode == RESULT_OK) {
				this.finish();
			}
			break;
		case activity_keepwarm:
			if (resultCode == RESULT_OK) {
				// Start time in minutes since midnight; for example, 07:30 gives 450.
				int timingTime = nowHour * 60 + nowMinute;
				Date d = new Date();
				KettleModeBin bin = KettleModeBin.getInitModeBin();
				bin.setName(getString(R.string.keepwarm));
				// The keep-warm screen returns a duration in HOUR and MINUTE and the temperature
				// in SECOND; for example, 1 h 30 min gives time 90, and the keep-warm flag is set
				// only when time is above 0.
				int hour = data.getIntExtra(AppString.HOUR, 0);
				int minute = data.getIntExtra(AppString.MINUTE, 0);
				int temper = data.getIntExtra(AppString.SECOND, 0);
				int time = hour * 60 + minute;
				bin.setTemper(temper);
				bin.setKeepwarmTemper(temper);
				bin.setKeepwarmTime(time);
				bin.setKeepwarm(time > 0);
				bin.setModeType(1);
				bin.setModeNumber(KettleModeBin.modeNuber_keepwarm);
				// Nothing is sent without a live link; the toast is the only feedback.
				if (KettleActivity.mConnInterface == null
						|| !KettleActivity.mConnInterface.isLink()) {
					ToastNew.makeText(this, R.string.noLink, 3)
							.show();
				} else {
					if (checkCurrentTemper(temper)) {
						// Schedules the mode for today only (1 << getDay(), so Sunday gives 1 and
						// Saturday 64), starting at timingTime.
						AppConstants.myDev
								.getDeviceControl()
								.setModeBin(bin, 1 << d.getDay(), timingTime,
										false);
					}
				}
			}
			break;
		case activity_boil:
			if (resultCode == RESULT_OK) {
				int timingTime = nowHour * 60 + nowMinute;
				Date d = new Date();
				KettleModeBin bin = KettleModeBin.getInitModeBin();
				bin.setName(getString(R.string.boil));
				// Falls back to 60 when the boil screen returns no temperature.
				bin.setTemper(data.getIntExtra(AppString.TEMPER, 60));
				bin.setBoil(data.getBooleanExtra("isBoil", false));
				bin.setModeType(1);
				bin.setModeNumber(KettleModeBin.modeNuber_boil);
				if (KettleActivity.mConnInterface == null
						|| !KettleActivity.mConnInterface.isLink()) {
					ToastNew.makeText(this, R.string.noLink, 3)
							.show();
				} else {
					if (checkCurrentTemper(bin.getTemper())) {
						AppConstants.myDev
								.getDeviceControl()
								.setModeBin(bin, 1 << d.getDay(), timingTime,
										false);
					}
				}
			}
			break;
		}

	}


	/**
	 * 检查想要关机的温度是否比当前温度高
	 * 
	 * @param controlTemper
	 *            要控制的温度
	 * @return 可以操作返回true
	 */
	private boolean checkCurrentTemper(int controlTemper) {
		if (AppConstants.myDev == null
				|| AppConstants.myDev.getDeviceControl() == null) {
			MyCustomToast.makeText(this, R.string.noLink, 3)
					.show();
			return false;
		}
		// A target at or below the kettle's current reading is rejected; for example, target 60
		// with current 65 shows the low-temperature dialog and nothing is sent.
		if (controlTemper <= AppConstants.myDev.getDeviceControl()
				.getDeviceStatusBin().getCurrentTemper()) {
			showFinishDialog(getString(R.string.temperation_low));
			return false;
		}
		return true;
	}

	private Dialog alert;

	private void showFinishDialog(final String message) {
		// Dismisses any dialog still showing, so at most one message is visible at a time.
		if (alert != null && alert.isShowing()) {
			alert.dismiss();
		}
		alert = null;
		alert = AlertDialogService.getMsg(this, message);
		alert.setTitle(message);
		alert.show();
	}

	private void initWheelViewThread() {
		new Thread() {
			public void run() {
				int height = 0;
				// Spins until the layout has been measured; before layout, getHeight() returns 0,
				// and the wheel sizes depend on that height.
				while (height == 0) {
					if (hour_layout != null) {
						height = hour_layout.getHeight();
					}
				}
				// The wheels are views, so they are built on the handler's thread rather than on
				// this worker.
				h.sendEmptyMessage(InitWheelView);
				super.run();
			}
		}.start();
	}

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper, and
	 * the messages and delayed runnables below run there.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case InitWheelView:
				// Order matters: the listeners need the wheels to exist, and initValue moves
				// wheels that must already be added.
				addWheelView();
				initListener();
				initValue();
				break;
			default:
				break;
			}
		}
	};



	private void addWheelView() {
		hour_wheelView = WheelService.getBinInt(this, maxHour,
				minHour, 0, " H", hour_layout.getHeight() / wheelTextSize,
				AppConstantsCoreLib.phone_density);
		hour_layout.addView(hour_wheelView);
		minute_wheelView = WheelService.getBinInt(this,
				maxMinute, minMinute, 0, " M",
				minute_layout.getHeight() / wheelTextSize,
				AppConstantsCoreLib.phone_density);
		minute_layout.addView(minute_wheelView);
		hour_wheelView.setTextColor(
				getResources().getColor(R.color.text_blue_0A226A),
				getResources().getColor(R.color.text_wheel_727272));
		minute_wheelView.setTextColor(
				getResources().getColor(R.color.text_blue_0A226A),
				getResources().getColor(R.color.text_wheel_727272));
		hour_wheelView
				.setCenterDrawableSourceId(R.drawable.img_layout_wheel2);
		minute_wheelView
				.setCenterDrawableSourceId(R.drawable.img_layout_wheel2);
	}

	private void initListener() {
		hour_wheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Converts the wheel index back to an hour; because minHour is 0, index 7 means 7
				// h.
				nowHour = minHour + newValue;

			}
		});
		minute_wheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				nowMinute = minMinute + newValue;

			}
		});
	}

	/**
	 * 初始化值
	 */
	private void initValue() {
		Intent mIntent = getIntent();
		int hourInt = 0;
		int minInt = 0;
		// The SECOND extra is stored in nowSecond but not shown on any wheel.
		int secInt = mIntent.getIntExtra(AppString.SECOND, 0);
		if (AppConstants.myDev != null) {
			DeviceStatusBin sbin = AppConstants.myDev.getDeviceControl()
					.getDeviceStatusBin();
			// A running device timer stores minutes since midnight; for example, 450 splits into
			// hour 7 and minute 30.
			if (sbin.isTiming()) {
				int time = sbin.getTimingTime();
				hourInt = time / 60;
				minInt = time % 60;
				cb_cycle.setChecked(sbin.isCycle());
				// The box's listener ticks every day when cycling; the stored days are shown again.
				initCheck(sbin.getWeekValue());
			}
		}
		// Zero hours and minutes also covers no active timer, so a stored timer at exactly 00:00
		// is shown as the current clock time with today's box ticked.
		if (hourInt == 0 && minInt == 0) {
			Date date = new Date();
			hourInt = date.getHours();
			minInt = date.getMinutes();
			secInt = date.getSeconds();
			initCheck(1 << date.getDay());
		}
		setMinute(minInt);
		setHour(hourInt);
		setSecond(secInt);
	}

	private void setMinute(int minint) {
		nowMinute = minint;
		// Converts the value to a wheel index by subtracting the minimum, the inverse of the
		// change listeners.
		minute_wheelView.setCurrentItem(nowMinute - minMinute);
	}

	private void setHour(int hourint) {
		nowHour = hourint;
		hour_wheelView.setCurrentItem(nowHour - minHour);
	}

	private void setSecond(int second) {
		nowSecond = second;
	}

	private void initView() {
		hour_layout = (LinearLayout) findViewById(R.id.hour_layout);
		minute_layout = (LinearLayout) findViewById(R.id.minute_layout);
		tv_title = (TextView) findViewById(R.id.textView_title);
		cb_cycle=(CheckBox)findViewById(R.id.checkBox_cycle);
		layout_week=(LinearLayout)findViewById(R.id.layout_week);
		
		isCheckedList = new ArrayList<Integer>();
		cb_z1 = (CheckBox) findViewById(R.id.checkBox_z1);
		cb_z2 = (CheckBox) findViewById(R.id.checkBox_z2);
		cb_z3 = (CheckBox) findViewById(R.id.checkBox_z3);
		cb_z4 = (CheckBox) findViewById(R.id.checkBox_z4);
		cb_z5 = (CheckBox) findViewById(R.id.checkBox_z5);
		cb_z6 = (CheckBox) findViewById(R.id.checkBox_z6);
		cb_z7 = (CheckBox) findViewById(R.id.checkBox_z7);
		// Ticks the days from the device's stored mask before the cycle listener is attached, so
		// this first tick does not trigger that listener.
		if(AppConstants.myDev != null){
			initCheck(AppConstants.myDev.getDeviceControl().getDeviceStatusBin()
					.getWeekValue());
		}
		cb_cycle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning cycle on ticks all seven days (0x7f); turning it off leaves only today's
				// box ticked.
				if (isChecked) {
					initCheck(0x7f);
				} else {
					Date date = new Date();
					initCheck(1 << date.getDay());
				}
			}
		});
	}

	Animation mAppShowAction = new AlphaAnimation(0.0f, 1.0f);
	Animation mAppHiddenAction = new AlphaAnimation(1.0f, 0.0f);
	private void showLayout(){
		mAppHiddenAction.setDuration(700);
		layout_week.startAnimation(mAppShowAction);
		// The visibility change waits 499 ms so it lands while the alpha animation is running.
		h.postDelayed(new Runnable () {
            public void run() {
            	layout_week.setVisibility(View.VISIBLE);
            }

        },499);
	}
	
	private boolean checkTiming(){
		// Only same-day times are accepted; at 08:00 (480), picking 07:30 (450) or 08:00 itself is
		// rejected.
		int timingTime = nowHour * 60 + nowMinute;
		Date d = new Date();
		int curtime = d.getHours()*60+d.getMinutes();
		if(timingTime <= curtime){
			ToastNew.makeText(this, R.string.timer_error, 3).show();
			return false;
		}else{
			return true;
		}
	}
	
	private void hiddenLayout(){
		mAppShowAction.setDuration(700);
		layout_week.startAnimation(mAppHiddenAction);
		h.postDelayed(new Runnable () {
            public void run() {
            	layout_week.setVisibility(View.INVISIBLE);
            }

        },499);
	}
	
	/**
	 * 煮开水定时事件
	 * */
	public void btn_boil(View v){
		if(checkTiming()){
			Intent intent = new Intent(this,
					GetTemperActivity.class);
			// Proposes 100 as the starting temperature on the temperature screen.
			intent.putExtra(AppString.TEMPER, 100);
			intent.putExtra("isShowBoil", true);
			intent.putExtra("title",getString(R.string.heat_water));
			intent.putExtra("char", "°C");
			startActivityForResult(intent,activity_boil);
		}
		
	}
	
	/**
	 * 保温定时事件
	 * */
	public void btn_keepwarm(View v){
		if(checkTiming()){
			Intent intent = new Intent(this,
					GetTimeAndTemperActivity.class);
			// The keep-warm screen returns its values through the activity_keepwarm branch of
			// onActivityResult.
			intent.putExtra("isShowBoil", true);
			intent.putExtra("title", getString(R.string.keepwarm));
			startActivityForResult(intent,activity_keepwarm);
		}
		
	}
	
	/**
	 * 模式定时事件
	 */
	public void btn_mode(View view) {
		if(checkTiming()){
			// Minutes since midnight, sent in the HOUR extra; ModeActivity receives minutes, not
			// hours.
			int time = nowHour * 60 + nowMinute;
			int week = renovate();
			// With cycle on, at least one day must be ticked; without cycle, an empty mask is
			// passed through unchanged.
			if(cb_cycle.isChecked() && week == 0){
				ToastNew.makeText(this, R.string.select_week, 3).show();
			}else{
				Intent intent = new Intent(this, ModeActivity.class);
				intent.putExtra(AppString.HOUR, time);
				// The MINUTE extra carries the weekday bit mask from renovate, not a minute value.
				intent.putExtra(AppString.MINUTE, renovate());
				intent.putExtra(AppString.SECOND, 99);
				intent.putExtra("isCycle", cb_cycle.isChecked());
				startActivityForResult(intent, activity_to_mode);
			}
		}
	}

	/**
	 * 删除定时事件
	 * */
	public void btn_delete(View v){
		if (KettleActivity.mConnInterface == null
				|| !KettleActivity.mConnInterface.isLink()) {
			ToastNew.makeText(this, R.string.noLink, 3)
					.show();
		} else {
			// Clears the device timer only when the link check above passes.
			AppConstants.myDev.getDeviceControl().setTimingDelete();
			ToastNew.makeText(this, "删除成功", 3).show();
		}
	}
	
	private void close(Integer hour, Integer min, Integer sec) {
		// Returns the chosen values to the caller with RESULT_OK and closes this screen.
		Intent intent = new Intent();
		intent.putExtra(AppString.HOUR, hour);
		intent.putExtra(AppString.MINUTE, min);
		intent.putExtra(AppString.SECOND, sec);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void close(Integer hour, Integer min) {
		Intent intent = new Intent();
		intent.putExtra(AppString.HOUR, hour);
		intent.putExtra(AppString.MINUTE, min);
		// The two-argument form always reports 0 seconds.
		intent.putExtra(AppString.SECOND, 0);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void showTime(final Integer hour, final Integer min,
			final Integer sec) {
		// Builds a confirmation text in the form "hour, minute, second" using the localized unit
		// words; only OK returns the values.
		String str = hour + getString(R.string.hour) + "," + min
				+ getString(R.string.minute) + "," + sec;
		new AlertDialog.Builder(this)
				.setMessage(str)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						close(hour, min, sec);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
	
	
	public void btn_back(View view) {
		finish();
	}
	
	@Override
	protected void onPause() {
		// If the kettle reports a status above 0 when the screen pauses, the screen closes 300 ms
		// later.
		if(AppConstants.myDev != null && AppConstants.myDev.getDeviceControl()!= null
				&& AppConstants.myDev.getDeviceControl().getDeviceStatusBin().getKettleStatus()>0){
			h.postDelayed(new Runnable() {
				public void run() {
					finish();
				}
			}, 300);
		}
		super.onPause();
	}
	
	
	private Integer renovate() {
		isCheckedList.clear();
		// Checks the boxes in the order z7, z1…z6 so that getDate(List) gives them weights 1, 2,
		// 4…64, the same bit order initCheck reads; z7 and z2 ticked gives 1 + 4 = 5.
		isCheckedList.add(isChecked(cb_z7));
		isCheckedList.add(isChecked(cb_z1));
		isCheckedList.add(isChecked(cb_z2));
		isCheckedList.add(isChecked(cb_z3));
		isCheckedList.add(isChecked(cb_z4));
		isCheckedList.add(isChecked(cb_z5));
		isCheckedList.add(isChecked(cb_z6));
		return (getDate(isCheckedList));
	}

	private void initCheck(int weekvalue) {
		// Tests each bit in turn with modulo and division; for example, 5 ticks z7 (5 % 2 = 1) and
		// z2 (5 % 8 / 4 = 1).
		cb_z7.setChecked((weekvalue % 2 == 1));
		cb_z1.setChecked((weekvalue % 4 / 2 == 1));
		cb_z2.setChecked((weekvalue % 8 / 4 == 1));
		cb_z3.setChecked((weekvalue % 16 / 8 == 1));
		cb_z4.setChecked((weekvalue % 32 / 16 == 1));
		cb_z5.setChecked((weekvalue % 64 / 32 == 1));
		cb_z6.setChecked((weekvalue % 128 / 64 == 1));
	}

	private Integer isChecked(CheckBox checkBox) {
		return (checkBox.isChecked() ? 1 : 0);
	}

	/**
	 * Splits a mask into eight 0/1 entries from bit 0 upward; the last entry holds i / 128, so any
	 * value of 256 or more makes it exceed 1.
	 */
	private List<Integer> getDate(int i) {
		List<Integer> temp = new ArrayList<Integer>();
		temp.add(i % 2);
		temp.add(i % 4 / 2);
		temp.add(i % 8 / 4);
		temp.add(i % 16 / 8);
		temp.add(i % 32 / 16);
		temp.add(i % 64 / 32);
		temp.add(i % 128 / 64);
		temp.add(i / 128);
		return temp;
	}

	public int getDate(List<Integer> isCheckedList) {
		int d = 0;
		int i = 1;
		// Each entry is multiplied by the next power of two; an empty list returns 0, and entries
		// other than 0 or 1 scale their weight.
		for (int n : isCheckedList) {
			d += i * n;
			i *= 2;
		}
		return d;
	}
}
