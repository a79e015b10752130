/*
 * Edits one kettle mode and returns it to the caller. When "isUpdate" is set, it edits the bin
 * passed in "modeBin"; otherwise it edits a default bin tagged with the "modeType" extra. Each
 * setting button opens a picker activity with its own request code, and onActivityResult writes
 * the picked value into the bin and its label after checking it against the related setting.
 * Confirm checks the name, copies the boil flag, the radio choice and the name into the bin, and
 * finishes with RESULT_OK.
 */
package com.valnolin.ikettle.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnolin.ikettle.bin.KettleModeBin;
import com.valnolin.ikettle.common.AlertDialogService;
import com.valnolin.ikettle.constants.AppConstants;
import com.valnolin.ikettle.constants.AppString;
import com.valnolin.ikettle.help.MyImageHelp;
import com.valnolin.ikettle.sql.ModeManager;
import com.wt.corelib.view.ToastNew;
import com.melnovio.kettle.R;

public class ModeNewActivity extends Activity {

	private TextView tv_temper, tv_keepwarm, tv_purify, tv_title;
	private EditText et_name;
	private CheckBox cb_boil;
	private RadioGroup rg_mode;
	private RadioButton rb_tea, rb_coffee, rb_milk;
	private ImageView iv_device;
	private Bitmap mBitmap;
	/**
	 * The single mode being edited; every picker result and the confirm step write into this
	 * object.
	 */
	private KettleModeBin bin;
	private ModeManager mModeManager;

	private final int handler_initValue = 10;
	private final int handler_bitmapRecycle = 11;

	private final static int activity_to_temper = 101;
	private final static int activity_to_purify = 102;
	private final static int activity_to_keepwarm = 103;
	private final static int activity_image = 104;

	private boolean isUpdate = false;
	private Dialog alert;

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted from init, so it runs after onCreate has returned, once the bin and all views
			// are set.
			case handler_initValue:
				tv_temper.setText(bin.getTemper() + "°C");
				tv_purify.setText(bin.getPurifyTime() + getString(R.string.minute));
				et_name.setText(bin.getName());

				// Uses the bin's keep-warm flag here, while picker results decide what to show
				// from keep-warm time > 0.
				if (bin.isKeepwarm()) {
					tv_keepwarm.setText(bin.getKeepwarmTemper()
							+ "°C  "
							+ bin.getKeepwarmTime()
							+ getString(R.string.minute));
				} else {
					tv_keepwarm.setText(getString(R.string.close));
				}
				cb_boil.setChecked(bin.isBoil());
				MyImageHelp.setBackageDrawable(iv_device, bin.getImagePath());
				break;
			case handler_bitmapRecycle:
				if (mBitmap != null) {
					mBitmap.recycle();
					mBitmap = null;
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mode_new);
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case activity_to_temper:
			if (resultCode == RESULT_OK) {
				int temper = data.getIntExtra(AppString.TEMPER, 60);
				// A boil temperature below an active keep-warm temperature is refused. Example:
				// keep-warm 70°C for 30 minutes, then picking 60 shows a toast and leaves the bin
				// unchanged.
				if (bin.getKeepwarmTime() > 0
						&& temper < bin.getKeepwarmTemper()) {
					ToastNew.makeText(this, R.string.keepwarm_big,
							3).show();
				} else {
					bin.setTemper(temper);
					tv_temper.setText(bin.getTemper() + "°C");
				}
			}
			break;
		case activity_to_purify:
			if (resultCode == RESULT_OK) {
				// The purify picker reuses the TEMPER key, but here the value is a number of
				// minutes, defaulting to 60.
				bin.setPurifyTime(data.getIntExtra(AppString.TEMPER, 60));
				tv_purify.setText(bin.getPurifyTime() + getString(R.string.minute));
			}
			break;
		case activity_to_keepwarm:
			if (resultCode == RESULT_OK) {
				int hour = data.getIntExtra(AppString.HOUR, 0);
				int min = data.getIntExtra(AppString.MINUTE, 0);
				// The SECOND key carries the keep-warm temperature, not seconds.
				int ktemper = data.getIntExtra(AppString.SECOND, 0);
				// Refused only when keep-warm has a duration and would be hotter than boiling. A
				// zero duration is always stored and shows as closed.
				if (hour + min > 0 && ktemper > bin.getTemper()) {
					ToastNew.makeText(this, R.string.keepwarm_big,
							3).show();
				} else {
					bin.setKeepwarmTemper(ktemper);
					// Stored as total minutes: 1 hour 30 minutes becomes 90.
					bin.setKeepwarmTime(hour * 60 + min);
					if (bin.getKeepwarmTime() > 0) {
						tv_keepwarm.setText(bin.getKeepwarmTemper() + "°C  "
								+ bin.getKeepwarmTime()
								+ getString(R.string.minute));
					} else {
						tv_keepwarm.setText(R.string.close);
					}
				}
			}
			break;
		case activity_image:
			if (resultCode == Activity.RESULT_OK) {
				String img = data.getStringExtra("imagePath");
				bin.setImagePath(img);
				MyImageHelp.setBackageDrawable(iv_device, bin.getImagePath());
			}
			break;
		}
	}

	public void init() {
		tv_title = (TextView) findViewById(R.id.textView_title);
		tv_temper = (TextView) findViewById(R.id.textView_temper);
		tv_purify = (TextView) findViewById(R.id.textView_purify);
		tv_keepwarm = (TextView) findViewById(R.id.textView_keepwarm);
		et_name = (EditText) findViewById(R.id.textView_name);
		iv_device = (ImageView) findViewById(R.id.imageView_device);
		cb_boil = (CheckBox) findViewById(R.id.checkBox_boil);
		rg_mode = (RadioGroup) findViewById(R.id.radioGourp_mode);
		rb_tea = (RadioButton) findViewById(R.id.radioButton_tea);
		rb_coffee = (RadioButton) findViewById(R.id.radioButton_coffee);
		rb_milk = (RadioButton) findViewById(R.id.radioButton_milk);

		isUpdate = getIntent().getBooleanExtra("isUpdate", false);

		if (isUpdate) {
			bin = (KettleModeBin) getIntent().getSerializableExtra("modeBin");
			tv_title.setText(R.string.mode_update);
		} else {
			bin = KettleModeBin.getInitModeBin();
			bin.setModeType(getIntent().getIntExtra("modeType", 1));
			tv_title.setText(R.string.mode_new);
		}

		// Types 1 to 4 preselect their button; any other type leaves the group as laid out.
		setModeTypeChecked(bin.getModeType());
		mHandler.sendEmptyMessage(handler_initValue);
	}

	public void btn_temper(View v) {
		Intent intent = new Intent(ModeNewActivity.this,
				GetTemperActivity.class);
		intent.putExtra(AppString.TEMPER, bin.getTemper());
		intent.putExtra("char", "°C");
		intent.putExtra("title", getString(R.string.temper));
		startActivityForResult(intent, activity_to_temper);
	}

	public void btn_purify(View v) {
		Intent intent = new Intent(ModeNewActivity.this,
				GetTemperActivity.class);
		intent.putExtra(AppString.TEMPER, bin.getPurifyTime());
		intent.putExtra("char", "M");
		intent.putExtra("title", getString(R.string.purify));
		startActivityForResult(intent, activity_to_purify);
	}

	public void btn_keepwarm(View v) {
		Intent intent = new Intent(ModeNewActivity.this,
				GetTimeAndTemperActivity.class);
		// Splits the stored minutes back into hours and minutes for the picker: 90 gives 1 and 30.
		intent.putExtra(AppString.HOUR, bin.getKeepwarmTime() / 60);
		intent.putExtra(AppString.MINUTE, bin.getKeepwarmTime() % 60);
		intent.putExtra(AppString.SECOND, bin.getKeepwarmTemper());
		intent.putExtra("title", getString(R.string.keepwarm));
		startActivityForResult(intent, activity_to_keepwarm);
	}

	public void btn_back(View v) {
		finish();
	}

	public void btn_confirm(View v) {
		String name = et_name.getText().toString();
		// getText().toString() does not return null, so in practice only the empty string is
		// caught here.
		if (name == null || name.equals("")) {
			ToastNew.makeText(this, R.string.input_name, 3)
					.show();
		} else if (name.getBytes().length >= 29) {
			ToastNew.makeText(this, R.string.input_name_length,
					3).show();
		} else {
			bin.setBoil(cb_boil.isChecked());
			// Reads the radio group at confirm time, so an edit in progress keeps the user's last
			// choice rather than the type it was opened with.
			bin.setModeType(getModeType());
			bin.setName(et_name.getText().toString());
			if (isUpdate) {
				setResult(RESULT_OK, getIntent());
				ToastNew.makeText(this, R.string.update_success,
						3).show();
				finish();
			} else {
				// New modes get the DIY mode number and travel back to the caller under "modeBin".
				bin.setModeNumber(ModeManager.ModeNumber_DIY);
				getIntent().putExtra("modeBin", bin);
				setResult(RESULT_OK, getIntent());
				finish();
			}
		}
	}

	public void btn_image(View v) {
		Intent intent = new Intent(ModeNewActivity.this,
				ChangeImageActivity.class);
		intent.putExtra("imagePath", bin
				.getImagePath());
		startActivityForResult(intent, activity_image);
	}

	/**
	 * Maps buttons to codes: tea 1, milk 2, coffee 3, water 4. If no button is checked, it returns
	 * 0.
	 */
	private int getModeType() {
		int modeType = 0;
		switch (rg_mode.getCheckedRadioButtonId()) {
		case R.id.radioButton_tea:
			modeType = 1;
			break;
		case R.id.radioButton_coffee:
			modeType = 3;
			break;
		case R.id.radioButton_milk:
			modeType = 2;
			break;
		case R.id.radioButton_water:
			modeType = 4;
			break;
		}
		return modeType;
	}

	/**
	 * The inverse of getModeType. Water is checked through the group by id because it has no field
	 * of its own.
	 */
	private void setModeTypeChecked(int type) {
		switch (type) {
		case 1:
			rb_tea.setChecked(true);
			break;
		case 3:
			rb_coffee.setChecked(true);
			break;
		case 2:
			rb_milk.setChecked(true);
			break;
		case 4:
			rg_mode.check(R.id.radioButton_water);
			break;
		}
	}

	private boolean checkCurrentTemper(int controlTemper) {
		if (controlTemper <= AppConstants.myDev.getDeviceControl()
				.getDeviceStatusBin().getCurrentTemper()) {
			showFinishDialog(getString(R.string.temperation_low));
			return false;
		}
		return true;
	}

	private void showFinishDialog(String message) {
		if (alert != null && alert.isShowing()) {
			alert.dismiss();
		}
		alert = null;
		alert = AlertDialogService.getMsg(this, message);
		alert.setTitle(message);
		alert.show();
	}

	/*
	 * 功能：点击输入框以外的区域时，键盘消失。
	 */

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the down event decides whether to hide the keyboard, and it is still dispatched
		// normally afterwards.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/*
	 * 功能：当点在输入框中时，不消失。
	 */

	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Returns false when nothing is focused or the focused view is not an EditText, so the
		// keyboard stays in those cases.
		boolean pd = false;
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The bounds test is strict: for a box with left 100 and width 200, x values from 101
			// to 299 keep the keyboard, and x = 300 hides it.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				pd = false;
			} else {
				pd = true;
			}
		}
		return pd;
	}

}
