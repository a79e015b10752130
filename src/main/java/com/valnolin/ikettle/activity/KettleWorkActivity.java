/*
 * Shows the live state of the connected kettle and lets the user change keep-warm and purify
 * settings or switch the kettle off. Every view is filled from one shared status object, sbin,
 * which init takes from AppConstants.myDev. A ConnectBroadcastReceiver built with mHandler is
 * registered in onCreate and unregistered in onDestroy. mHandler repaints views from sbin for
 * messages whose what is handler_command, and it branches on arg1 to choose which view. The
 * buttons open picker activities for a result, and onActivityResult checks the returned values
 * before passing them to the device control.
 */
package com.valnolin.ikettle.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valnolin.ikettle.agreement.CmdDataExecute;
import com.valnolin.ikettle.agreement.ConnectBroadcastReceiver;
import com.valnolin.ikettle.agreement.DeviceStatusBin;
import com.valnolin.ikettle.bin.KettleModeBin;
import com.valnolin.ikettle.common.AlertDialogService;
import com.valnolin.ikettle.constants.AppConstants;
import com.valnolin.ikettle.constants.AppString;
import com.valnolin.ikettle.help.TipHelper;
import com.valnolin.ikettle.network.NetworkManager;
import com.valnolin.ikettle.sql.ModeManager;
import com.valnolin.ikettle.view.MyCircleProgressView;
import com.wt.corelib.view.ToastNew;
import com.melnovio.kettle.R;

public class KettleWorkActivity extends Activity {

	private String TAG = getClass().getSimpleName();

	private TextView tv_title;
	private TextView tv_status;
	private TextView tv_mode;
	private TextView tv_temper;
	private TextView btn_keepwarm;
	private Button btn_purify;
	MyCircleProgressView mMyCircleProgressView;

	private Button btn_switch;

	private ModeManager mModeManager;
	private NetworkManager mNetworkManager;

	/**
	 * The what value that mHandler treats as a device update, with arg1 naming the kind of update.
	 */
	private final int handler_command = 999;

	/**
	 * These request codes are also used as what values in mHandler, where they repaint the purify
	 * and keep-warm buttons.
	 */
	private final int activity_to_purify = 101;
	private final int activity_to_keepwarm = 102;

	private ConnectBroadcastReceiver receiver;
	/**
	 * Set only in init, and only when AppConstants.myDev is non-null. The handler and the button
	 * methods all read this same object.
	 */
	private DeviceStatusBin sbin;
	private Dialog alert;
	private NotificationManager notificationManager;
	private String language;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kettle_work);

		// Must run before init, because init calls getModeName with this language.
		language = checkLanguage();
		init();

		if (receiver == null) {
			// The receiver is given mHandler, so its messages are handled on the UI thread. It is
			// paired with the unregisterReceiver call in onDestroy.
			receiver = new ConnectBroadcastReceiver(mHandler);
		}
		IntentFilter filter = new IntentFilter("com.wt.ikettle.broadcast");
		this.registerReceiver(receiver, filter);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case activity_to_purify:
			if (resultCode == RESULT_OK) {
				// btn_purify sends the purify time under the TEMPER key, and the picker returns it
				// under the same key. A missing extra sends 0.
				AppConstants.myDev.getDeviceControl().setPurifyTime(
						data.getIntExtra(AppString.TEMPER, 0));
			}
			break;
		case activity_to_keepwarm:
			if (resultCode == RESULT_OK) {
				// Keep-warm settings are refused while the kettle is timing.
				if (sbin.getKettleStatus() == KettleModeBin.status_timing) {
					ToastNew.makeText(this, R.string.timing_cannot_change, 3)
							.show();
				} else {
					// Converts the result to minutes. For example, HOUR 1 and MINUTE 30 give 90,
					// which reverses the /60 and %60 split done in btn_keepwarm.
					int time = data.getIntExtra(AppString.HOUR, 0) * 60
							+ data.getIntExtra(AppString.MINUTE, 0);

					// The SECOND extra carries the keep-warm temperature and defaults to 30.
					int temper = data.getIntExtra(AppString.SECOND, 30);
					// Keep-warm may not exceed the target temperature. With a target of 80 and a
					// keep-warm of 85, the user sees a toast and nothing is sent.
					if (temper > sbin.getTemper()) {
						ToastNew.makeText(this, R.string.keepwarm_big, 3)
								.show();
						return;
					}
					// The command is sent only when KettleActivity.checkLink passes.
					if (KettleActivity.checkLink(this))
						AppConstants.myDev.getDeviceControl().setKeepwarm(time,
								temper);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		btn_purify = (Button) findViewById(R.id.btn_purify);
		btn_switch = (Button) findViewById(R.id.btn_switch);
		btn_keepwarm = (TextView) findViewById(R.id.btn_keepwarm);
		tv_title = (TextView) findViewById(R.id.textView_title);
		tv_status = (TextView) findViewById(R.id.textView_status);
		tv_mode = (TextView) findViewById(R.id.textView_mode);
		tv_temper = (TextView) findViewById(R.id.textView_temper);
		mMyCircleProgressView = (MyCircleProgressView) findViewById(R.id.circle_progress);
		// With no device there is nothing to show, so the Login screen is opened with CLEAR_TOP.
		// sbin stays null in that case.
		if (AppConstants.myDev == null) {
			Intent intent = new Intent(KettleWorkActivity.this,
					LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			sbin = AppConstants.myDev.getDeviceControl().getDeviceStatusBin();
			if (sbin.isPurifi()) {
				btn_purify.setBackgroundResource(R.drawable.btn_button1_press);
			} else {
				btn_purify.setBackgroundResource(R.drawable.btn_button1_normal);
			}
			if (sbin.isKeepwarm()) {
				btn_keepwarm
						.setBackgroundResource(R.drawable.btn_button1_press);
			} else {
				btn_keepwarm
						.setBackgroundResource(R.drawable.btn_button1_normal);
			}

			// The computed name is stored on sbin, so the Type_mode handler only computes it again
			// when the name is empty.
			sbin.setName(getModeName(sbin.getModeType(), sbin.getModeNumber(),
					language));
			tv_title.setText(AppConstants.myDev.getName());
			tv_mode.setText(getString(R.string.mode) + ":" + sbin.getName());
			tv_temper.setText(getString(R.string.target_temper) + ":"
					+ sbin.getTemper() + "°C");
			mMyCircleProgressView.setProgress(sbin.getCurrentTemper());

			// Status 3 shows the countdown. A count time of 15 displays the timer_count text
			// followed by "15 min", and any other status uses the text from ModeManager.
			if (sbin.getKettleStatus() == 3) {
				tv_status.setText(getString(R.string.timer_count)
						+ sbin.getCountTime() + " min");
			} else {
				tv_status.setText(ModeManager.getModeStutas(this,
						sbin.getKettleStatus()));
			}

		}
	}

	/**
	 * The boil, DIY and keep-warm mode numbers have fixed names. Other numbers are looked up
	 * through ModeManager. The Chinese name is used only for "zh" and only when it is non-empty.
	 * When the result is empty or null, or modeNumber is 0, the name falls back to the modeType
	 * name, and stays empty for an unknown type.
	 */
	private String getModeName(int modeType, int modeNumber, String language) {
		String modeName = "";
		switch (modeNumber) {
		case KettleModeBin.modeNuber_boil:
			modeName = getString(R.string.heat_water);
			break;
		case KettleModeBin.modeNuber_diy:
			modeName = getString(R.string.diy);
			break;
		case KettleModeBin.modeNuber_keepwarm:
			modeName = getString(R.string.keepwarm);
			break;
		default:
			// Created only on first use, with mHandler as its handler.
			if (mModeManager == null) {
				mModeManager = new ModeManager(mHandler, this);

			}

			KettleModeBin mode = mModeManager
					.getModeNumber(modeType, modeNumber);
			if (mode != null) {
				if (language.equals("zh") && !mode.getNameCN().equals("")) {
					modeName = mode.getNameCN();
				} else {
					modeName = mode.getName();
				}
			}
			break;
		}
		// For example, a looked-up mode whose name is empty, with modeType 0x03, ends as the
		// coffee string.
		if (modeName == null || modeName.equals("") || modeNumber == 0) {
			switch (modeType) {
			case 0x01:
				modeName = getString(R.string.tea);
				break;
			case 0x02:
				modeName = getString(R.string.milk);
				break;
			case 0x03:
				modeName = getString(R.string.coffee);
				break;
			case 0x04:
				modeName = getString(R.string.water);
				break;
			default:
				break;
			}
		}

		return modeName;
	}

	/**
	 * 保温按钮
	 * 
	 * @param v
	 */
	public void btn_keepwarm(View v) {
		// Vibrates for 100 ms as touch feedback.
		TipHelper.Vibrate(this, 100L);
		Intent intent = new Intent(KettleWorkActivity.this,
				GetTimeAndTemperActivity.class);
		intent.putExtra("title", getString(R.string.keepwarm));
		intent.putExtra("isShowBoil", false);
		// The keep-warm minutes are split for the picker, so 90 becomes hour 1 and minute 30. The
		// temperature travels under the SECOND key.
		intent.putExtra(AppString.HOUR, sbin.getKeepwarmTime() / 60);
		intent.putExtra(AppString.MINUTE, sbin.getKeepwarmTime() % 60);
		intent.putExtra(AppString.SECOND, sbin.getKeepwarmTemper());
		startActivityForResult(intent, activity_to_keepwarm);
	}

	/**
	 * 净化按钮
	 * 
	 * @param v
	 */
	public void btn_purify(View v) {
		Intent intent = new Intent(KettleWorkActivity.this,
				GetTemperActivity.class);
		// The current purify time is passed as the picker's starting value.
		intent.putExtra(AppString.TEMPER, sbin.getPurifiTime());
		intent.putExtra("char", "M");
		intent.putExtra("isBoil", false);
		intent.putExtra("title", getString(R.string.purify));
		startActivityForResult(intent, activity_to_purify);
	}

	/**
	 * 电源开关
	 * 
	 * @param v
	 */
	public void btn_switch(View v) {
		// Vibrates first, so a tap also vibrates when there is no link.
		TipHelper.Vibrate(this, 200L);
		// Nothing is sent unless a connection exists and reports a link.
		if (KettleActivity.mConnInterface != null
				&& KettleActivity.mConnInterface.isLink()) {
			// While timing, this cancels the timer. Otherwise it switches the kettle off.
			if (sbin.getKettleStatus() == KettleModeBin.status_timing) {
				ToastNew.makeText(this, R.string.cancel_timing, 3).show();
				AppConstants.myDev.getDeviceControl().setTimingClose(false);
				// Clearing this makes the next status change in Type_KettleStatus re-arm the flag
				// instead of showing a dialog.
				isShowStatus = false;
			} else {
				ToastNew.makeText(this, R.string.cancel_kettle, 3).show();
				isShowStatus = false;
				AppConstants.myDev.getDeviceControl().setKettleSwitch(false);
			}
			if (notificationManager != null) {
				notificationManager.cancelAll();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Removes any notification that this activity posted.
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
		if (alert != null && alert.isShowing()) {
			alert.dismiss();
		}
		if (receiver != null) {
			Log.e("tag", "ondestory  unregist");
			// The receiver is always set by onCreate, so this balances the registerReceiver call
			// made there.
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Repaints the purify button from the flag stored in sbin.
			case activity_to_purify:
				if (sbin.isPurifi()) {
					btn_purify
							.setBackgroundResource(R.drawable.btn_button1_press);
				} else {
					btn_purify
							.setBackgroundResource(R.drawable.btn_button1_normal);
				}
				break;

			case activity_to_keepwarm:
				if (sbin.isKeepwarm()) {
					btn_keepwarm
							.setBackgroundResource(R.drawable.btn_button1_press);
				} else {
					btn_keepwarm
							.setBackgroundResource(R.drawable.btn_button1_normal);
				}
				break;

			case handler_command:
				switch (msg.arg1) {
				// When the link is lost, this screen closes.
				case CmdDataExecute.Type_linkLost:
					KettleWorkActivity.this.finish();
					break;
				case CmdDataExecute.Type_currentTemper: // 发送热水温度
					// The circle progress value is the current water temperature.
					mMyCircleProgressView.setProgress(sbin.getCurrentTemper());
					break;
				case CmdDataExecute.Type_temper: // 发送设置温度
					tv_temper.setText(getString(R.string.target_temper) + ":"
							+ sbin.getTemper() + "°C");
					break;
				case CmdDataExecute.Type_keepwarm: // 发送保温
					Log.e("tag", sbin.isKeepwarm() + " "
							+ sbin.getKeepwarmTime() + " "
							+ sbin.getKeepwarmTemper());
					// The highlight here follows keep-warm time > 0, while init uses the
					// isKeepwarm flag.
					if (sbin.getKeepwarmTime() > 0) {
						btn_keepwarm
								.setBackgroundResource(R.drawable.btn_button1_press);
						btn_keepwarm.setTextColor(KettleWorkActivity.this
								.getResources().getColor(
										R.color.text_blue_0A226A));
					} else {
						btn_keepwarm.setTextColor(KettleWorkActivity.this
								.getResources().getColor(
										R.color.text_444444));
						btn_keepwarm
								.setBackgroundResource(R.drawable.btn_button1_normal);
					}

					break;
				case CmdDataExecute.Type_switch: // 发送开关机标志
					// An on/off value of 0 closes the screen.
					if (sbin.isOnOff() == 0) {
						KettleWorkActivity.this.finish();

					}
					break;
				case CmdDataExecute.Type_purify: // 发送净化
					if (sbin.isPurifi()) {
						btn_purify
								.setBackgroundResource(R.drawable.btn_button1_press);
					} else {
						btn_purify
								.setBackgroundResource(R.drawable.btn_button1_normal);
					}
					break;
				case CmdDataExecute.Type_mode: // 发送模块编号
					// The name is computed only while sbin has none.
					if (sbin.getName() == null || sbin.getName().equals("")) {
						sbin.setName(getModeName(sbin.getModeType(),
								sbin.getModeNumber(), language));
						tv_mode.setText(getString(R.string.mode) + ":"
								+ sbin.getName());
					}
					break;
				case CmdDataExecute.Type_KettleStatus:
					// During timing the status line belongs to the countdown from Type_downCount.
					if (sbin.getKettleStatus() != KettleModeBin.status_timing) {
						tv_status.setText(ModeManager.getModeStutas(
								KettleWorkActivity.this, sbin.getKettleStatus()));
					}
					Log.d(TAG, "handler msg.waht=" + sbin.getKettleStatus()
							+ ":" + lastStatus);
					// Trace: lastStatus starts at 0. A first status of 2 shows no dialog, because
					// lastStatus is 0, and then stores 2. A change to 5 shows a dialog and stores
					// 5. A change from 5 to 0 shows no dialog and stores 0. So a dialog appears
					// only when the status changes between two nonzero values.
					if (lastStatus != sbin.getKettleStatus()) {
						// After btn_switch, the first change only sets the flag back to true and
						// leaves lastStatus unchanged.
						if (!isShowStatus) {
							isShowStatus = true;

						} else {
							String showMessage = ModeManager.getKettleStutas(
									KettleWorkActivity.this, sbin.getKettleStatus());
							if (lastStatus != 0 && (sbin.getKettleStatus() != 0||lastStatus==0)) {
								showFinishDialog(showMessage);
							}
							lastStatus = sbin.getKettleStatus();

						}
					}

					break;
				case CmdDataExecute.Type_downCount:
					// The countdown minutes arrive in arg2.
					tv_status.setText(getString(R.string.timer_count) + msg.arg2
							+ " min");
					break;
				}
				break;
			}
		}
	};

	/**
	 * The last kettle status handled by Type_KettleStatus. It is compared with each new status to
	 * decide whether to show a dialog.
	 */
	private int lastStatus = 0;
	/**
	 * When false, the next status change is absorbed without a dialog. btn_switch clears it.
	 */
	private boolean isShowStatus = true;

	/**
	 * 信息通知
	 * 
	 * @param info
	 * @param isrecly
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(String info, boolean isrecly) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);
		}

		Notification notification = new Notification(R.drawable.ic_logo_small,
				getString(R.string.notifi_title), System.currentTimeMillis());

		notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
		notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;

		notification.defaults |= Notification.DEFAULT_VIBRATE;

		notification.defaults |= Notification.DEFAULT_SOUND;

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		if (isrecly) {
			notification.flags |= Notification.FLAG_INSISTENT;
		}

		notification.flags |= Notification.FLAG_NO_CLEAR;

		Intent notificationIntent = new Intent(this, KettleWorkActivity.class);

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentItent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(this,
				getString(com.wt.wtcorelib.R.string.app_name), info,
				contentItent);
		notificationManager.notify(0, notification);

	}

	private boolean checkCurrentTemper(int time) {
		if (time <= AppConstants.myDev.getDeviceControl()
				.getDeviceStatusBin().getCurrentTemper()) {
			showFinishDialog(getString(R.string.temperation_low));
			return false;
		}
		return true;
	}

	private void showFinishDialog(String message) {
		// Dismisses any open dialog first, so at most one is showing.
		if (alert != null && alert.isShowing()) {
			alert.dismiss();
		}
		alert = null;
		alert = AlertDialogService.getMsg(KettleWorkActivity.this, message);
		alert.setTitle(message);
		// Skips show() while the activity is finishing.
		if (!this.isFinishing()) {
			alert.show();
		}
	}

	@Override
	protected void onResume() {
		// Refreshed on every resume, so names computed later follow the current locale.
		language = checkLanguage();
		super.onResume();
	}

	private String checkLanguage() {
		String currentLanguage = getResources().getConfiguration().locale
				.getLanguage().toLowerCase();
		Log.i(TAG, "now language = " + currentLanguage);
		// Any language other than "zh" is reduced to "en".
		if (currentLanguage.equals("zh")) {
			currentLanguage = "zh";
		} else {
			currentLanguage = "en";
		}
		return currentLanguage;
	}

}
