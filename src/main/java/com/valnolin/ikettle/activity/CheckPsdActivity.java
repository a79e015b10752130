/*
 * Collects a four-digit password through four single-character boxes. Focus moves forward as
 * digits are typed and back on delete. The "isConnect" extra picks the mode. In connect mode, a
 * worker thread sets the password on AppConstants.myDev and starts connecting, and the outcome
 * comes back as broadcasts. ConnectBroadcastReceiver passes those broadcasts to mHandle, which
 * clears the boxes on a wrong password and closes on success. Otherwise the password is simply
 * returned in the "password" result extra. The receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.valnolin.ikettle.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valnolin.ikettle.agreement.CmdDataExecute;
import com.valnolin.ikettle.agreement.ConnectBroadcastReceiver;
import com.valnolin.ikettle.agreement.DeviceControlBin;
import com.valnolin.ikettle.agreement.DeviceStatusBin;
import com.valnolin.ikettle.constants.AppConstants;
import com.wt.corelib.help.AlertDialogService;
import com.wt.corelib.view.ToastNew;
import com.melnovio.kettle.R;

public class CheckPsdActivity extends Activity {

	private EditText et_psd1, et_psd2, et_psd3, et_psd4;
	public boolean isEmpty = false;
	private Dialog dialog_wait;
	/** 广播接收 */
	private ConnectBroadcastReceiver receiver;	
	/**
	 * Message sent from the connect thread to mHandle so the wait dialog is shown on the main
	 * thread.
	 */
	private final int handler_link = 100;
	private TextView tv_title;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, which is why this call comes
		// first.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.check_psd);
		initViews();
		addListeners();
		registerBroad();
	}

	private void initViews() {
		et_psd1 = (EditText) findViewById(R.id.et_psd1);
		et_psd2 = (EditText) findViewById(R.id.et_psd2);
		et_psd3 = (EditText) findViewById(R.id.et_psd3);
		et_psd4 = (EditText) findViewById(R.id.et_psd4);
		tv_title = (TextView) findViewById(R.id.textView_title);
		// The title comes from the same "isConnect" flag that btn_confirm later checks to choose
		// between connecting and returning the password.
		if (this.getIntent().getBooleanExtra("isConnect", false)) {
			tv_title.setText(R.string.password_control);
		} else {
			tv_title.setText(R.string.change_psd);
		}

	}

	private void addListeners() {
		// One watcher is shared by all four boxes, so any change re-checks every box in order
		// rather than just the one edited.
		et_psd1.addTextChangedListener(mTextWatcher);
		et_psd2.addTextChangedListener(mTextWatcher);
		et_psd3.addTextChangedListener(mTextWatcher);
		et_psd4.addTextChangedListener(mTextWatcher);

		/* set text input type for number */
		et_psd1.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		et_psd2.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		et_psd3.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		et_psd4.setRawInputType(InputType.TYPE_CLASS_NUMBER);

	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// For example, typing 7 into the first box finds the second box empty, so focus moves
		// there.
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				focusEmptyEdit();
			} else {
				isEmpty = false;
			}
		}
	};

	/**
	 * 输入密码
	 */
	private void focusEmptyEdit() {
		// Focus goes to the first empty box in order. Once all four hold a character, the keyboard
		// is hidden and isEmpty becomes true, which btn_confirm requires; clearing a box sets it
		// back to false.
		if (et_psd1.getText().length() < 1) {
			et_psd1.requestFocus();

		} else if (et_psd2.getText().length() < 1) {
			et_psd2.requestFocus();
		} else if (et_psd3.getText().length() < 1) {
			et_psd3.requestFocus();
		} else if (et_psd4.getText().length() < 1) {
			et_psd4.requestFocus();
		} else {

			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			isEmpty = true;

		}

	}

	/**
	 * Clears the focused box and moves focus back one box. For example, with focus in the third
	 * box holding 5, that box is emptied and the second gains focus. In the first box it only
	 * clears it.
	 */
	private void backEdit() {
		if (et_psd4.isFocused()) {
			et_psd4.setText(null);
			et_psd3.requestFocus();
		} else if (et_psd3.isFocused()) {
			et_psd3.setText(null);
			et_psd2.requestFocus();
		} else if (et_psd2.isFocused()) {
			et_psd2.setText(null);
			et_psd1.requestFocus();
		} else {
			et_psd1.setText(null);
			et_psd1.requestFocus();
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DEL:
			backEdit();
			break;
		}
		// Returning the default result keeps the system's normal key handling after backEdit has
		// run.
		return super.onKeyDown(keyCode, event);
	}

	public void btn_confirm(View v) {
		if (isEmpty) {
			// The boxes are joined in order, so 1, 2, 3 and 4 give "1234".
			final String str = et_psd1.getText().toString()
					+ et_psd2.getText().toString() + et_psd3.getText().toString()
					+ et_psd4.getText().toString();
			if (this.getIntent().getBooleanExtra("isConnect", false)) {
				// The connect work runs off the main thread. The wait dialog is requested through
				// mHandle, because dialogs must be shown on the thread that owns the views.
				new Thread(new Runnable() {
					public void run() {
						mHandle.sendEmptyMessage(handler_link);

						if (KettleActivity.mConnInterface != null
								&& KettleActivity.mConnInterface.isLink()) {
							KettleActivity.isShowLost = false;
							KettleActivity.mConnInterface.stopConncet();
						}
						// A control object with a new status object is created only if the device
						// has none. The connection interface is filled in only when absent. The
						// status listener is set every time, before the password and connect call.
						if (AppConstants.myDev.getDeviceControl() == null) {
							// 设备控制类
							DeviceStatusBin sbin = new DeviceStatusBin();
							DeviceControlBin mDeviceControl = new DeviceControlBin(
									sbin);

							AppConstants.myDev.setDeviceControl(mDeviceControl);
						}
						if (AppConstants.myDev.getDeviceControl()
								.getConnectionInterface() == null) {
							AppConstants.myDev
									.getDeviceControl()
									.setConnectionInterface(
											KettleActivity.mConnInterface);
						}
						AppConstants.myDev
								.getDeviceControl()
								.getDeviceStatusBin()
								.setListener(AppConstants.listener);

						AppConstants.myDev.setPassword(str);
						AppConstants.myDev.connect();
					}
				}).start();

			} else {
				// The launching intent is reused as the result, so its original extras go back
				// along with "password".
				Intent intent = getIntent();
				intent.putExtra("password", str);
				this.setResult(RESULT_OK, intent);
				finish();
			}

		} else {
			// Shown when not all four boxes are filled. Focus then jumps to the first empty box.
			ToastNew.makeText(getBaseContext(), R.string.password_input,
					3).show();
			focusEmptyEdit();
		}

	}

	public void btn_back(View v) {
		finish();
	}

	public Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/** 进度条-连接 */
			case handler_link:
				showWaitDialog(getString(R.string.link));
				break;
			// These messages come from ConnectBroadcastReceiver with a status in arg1. On a password
			// error all boxes are cleared and focus returns to the first for re-entry; on success the
			// activity closes.
			case 999:
				switch (msg.arg1) {

				case CmdDataExecute.Type_linkFail:
					dismissWaitDialog();

					break;
				case CmdDataExecute.Type_linkPasswordError:
					et_psd1.setText("");
					et_psd2.setText("");
					et_psd3.setText("");
					et_psd4.setText("");
					et_psd1.requestFocus();
					dismissWaitDialog();
					break;

				case CmdDataExecute.Type_linkPasswordSuccess:
					dismissWaitDialog();
					try {
						// Waits 200 ms on the main thread after closing the dialog and before
						// finishing.
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
					finish();
					break;

				}
				break;
			}
		};
	};

	/**
	 * 等待连接dialog
	 * 
	 * @param msg
	 */
	private void showWaitDialog(String msg) {
		// A new dialog is built on each call. It is shown only while the activity is not
		// finishing, because showing a dialog on a closing activity fails.
		dialog_wait = AlertDialogService.getWait(CheckPsdActivity.this, msg);
		if (!isFinishing()) {
			dialog_wait.show();
		}
	}

	public void dismissWaitDialog() {
		if (dialog_wait != null && dialog_wait.isShowing()) {
			dialog_wait.dismiss();
		}
	}

	/**
	 * 注册广播
	 */
	private void registerBroad() {
		// The null check keeps the receiver from being registered twice. It only hears broadcasts
		// with this action string.
		if (receiver == null) {
			receiver = new ConnectBroadcastReceiver(mHandle);
			IntentFilter filter = new IntentFilter(
					"com.wt.ikettle.broadcast");
			registerReceiver(receiver, filter);
		}
	}

	protected void onDestroy() {
		Log.e("tag", "checkPsd   ondest");

		// The receiver is unregistered and the field cleared, so a later registerBroad call would
		// register a fresh one.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}

		super.onDestroy();
	}

}
