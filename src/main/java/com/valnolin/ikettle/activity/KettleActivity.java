/*
 * Runs the kettle's main screen: it builds a sliding menu and a temperature ring, and on start
 * either shows the guide once or scans the network for the kettle whose MAC was saved last. A scan
 * hit with a stored password becomes AppConstants.myDev and is connected through the shared static
 * mConnInterface, whose events arrive as messages in handler. On message 211, handler takes the
 * device's control object into cbin, saves the MAC and sends validate, status and timing queries
 * 300 ms apart on a worker thread. Kettle events come back through listener, which rebroadcasts
 * them, moves the ring and opens the work screen or notifications. Results from the picker screens
 * become mode commands only when the link is up and the target temperature is above the current
 * one.
 */
package com.valnolin.ikettle.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valnolin.ikettle.agreement.CmdDataExecute;
import com.valnolin.ikettle.agreement.DeviceControlBin;
import com.valnolin.ikettle.agreement.DeviceStatusBin;
import com.valnolin.ikettle.agreement.IStatusListener;
import com.valnolin.ikettle.bin.DeviceBin;
import com.valnolin.ikettle.bin.KettleModeBin;
import com.valnolin.ikettle.common.AlertDialogService;
import com.valnolin.ikettle.common.AlertModelConfirmBin;
import com.valnolin.ikettle.constants.AppConstants;
import com.valnolin.ikettle.constants.AppString;
import com.valnolin.ikettle.help.DataCleanManager;
import com.valnolin.ikettle.help.ShareHelp;
import com.valnolin.ikettle.network.NetworkManager;
import com.valnolin.ikettle.sql.DeviceBinSQLService;
import com.valnolin.ikettle.sql.ModeManager;
import com.valnolin.ikettle.view.MyCircleProgressView;
import com.valnolin.ikettle.view.PopupWindowView;
import com.valnolin.ikettle.view.SlidingLayout;
import com.wt.corelib.connect.ConnectDevice;
import com.wt.corelib.connect.ConnectionFactory;
import com.wt.corelib.connect.ConnectionInterface;
import com.wt.corelib.connect.UdpUtils;
import com.wt.corelib.connect.listener.IScanListener;
import com.wt.corelib.constants.AppConstantsCoreLib;
import com.wt.corelib.help.SetupData;
import com.wt.corelib.help.SocketHelper;
import com.wt.corelib.view.MyCustomToast;
import com.wt.corelib.view.ToastNew;
import com.melnovio.kettle.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KettleActivity extends Activity {
	private TextView tv_title, tv_status;
	private MyCircleProgressView mCircleProgressView;
	private SlidingLayout slidingLayout;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so each must
	 * stay distinct. Codes 101 and 104 have no case there and fall to default.
	 */
	public static final int activity_to_login = 101;
	public static final int activity_to_deviceList = 102;
	public static final int activity_to_keepwarm = 103;
	public static final int activity_to_timing = 104;
	public static final int activity_to_work = 105;
	public static final int activity_to_temper = 106;
	public static final int activity_to_password = 107;
	public static final int activity_to_guide = 108;
	private AlertModelConfirmBin alert_model;
	private ModeManager mModeManager;
	private SetupData mSetupData;
	private PopupWindow popupwindow;
	private Button btn_nolink;
	/**
	 * Static so that checkLink and other screens can test the link. onCreate replaces it each time
	 * this activity is created, and onDestroy stops it.
	 */
	public static ConnectionInterface mConnInterface;
	private NotificationManager notificationManager;
	private Thread refreshThread;
	/**
	 * Control object of the linked kettle. It is null until handler takes it from
	 * AppConstants.myDev on message 211, so any code that uses it must run after a link.
	 */
	private DeviceControlBin cbin;
	private DeviceBinSQLService deviceService;
	private Dialog alert;
	private NetworkManager mNetworkManager;
	/**
	 * What codes this activity sends to its own handler. They share one switch with the numeric
	 * codes handled there, so a new code must not collide with 11 or any of those values.
	 */
	private final int handler_downTime = 104;
	private final int handler_status_free = 103;
	private final int handler_search_last_fail = 102;
	private final int handler_no_link = 105;
	private final int handler_updateSuccess = 106;
	private final int handler_updateFail = 107;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kettle_mian);
		slidingLayout = (SlidingLayout) findViewById(R.id.slidingLayout);
		// 左侧菜单布局
		LinearLayout view = (LinearLayout) findViewById(R.id.content);
		// 将操作权交给左侧菜单布局，只有当点击左侧菜单布局的时候才执行滑动
		slidingLayout.setScrollEvent(view);
		tv_title = (TextView) findViewById(R.id.textView_title);
		tv_status = (TextView) findViewById(R.id.textView_status);
		mCircleProgressView = (MyCircleProgressView) findViewById(R.id.tasks_view);
		// The connection is given handler, so its link events arrive as messages. It is made
		// before linkLastDevice, which creates one only when it is null.
		mConnInterface = ConnectionFactory.createConncetBin(this, handler, 0);
		mSetupData = SetupData.getSetupData(this);
		mNetworkManager=new NetworkManager(this);
		initViews();
		// isFirst defaults to true, so a fresh install shows the guide once and then the config
		// screen through onActivityResult. Later starts go straight to reconnecting the saved MAC.
		if (mSetupData.readBoolean("isFirst", true)) {
			mSetupData.saveboolean("isFirst", false);
			Intent intent = new Intent(this, ViewPageActivity.class);
			startActivityForResult(intent, activity_to_guide);
		}else {
			linkLastDevice(mSetupData.read("lastMac"));
		}
		// Publishing listener through AppConstants lets device control objects built elsewhere
		// report back here. onActivityResult also attaches it to a device chosen from the list
		// when that device has none.
		AppConstants.listener=listener;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("tag", "requestCode--------" + requestCode + " " + resultCode
				+ " ");
		Intent intent = null;
		switch (requestCode) {
		// data must be present whenever the result is RESULT_OK.
		case activity_to_password:
			// 重设密码回调
			if (resultCode == Activity.RESULT_OK) {
				if (deviceService == null) {
					deviceService = new DeviceBinSQLService(this);
				}
				String password=data.getStringExtra("password");
				// The new password goes to the kettle first as an AT+PSW= command, then into myDev
				// and the local database. A later reconnect by scan then reads the same password
				// the kettle now expects.
				mConnInterface.write(("AT+PSW="+password).getBytes());
				AppConstants.myDev.setPassword(password);
				deviceService.insert(AppConstants.myDev);
				handler.sendEmptyMessage(handler_updateSuccess);
			}
			break;
		case activity_to_guide:
			// The guide returns here whatever its result, so the first run always continues to the
			// config screen.
			intent = new Intent(this, ConfigActivity.class);
			startActivity(intent);
			break;
		case activity_to_keepwarm:
			if (resultCode == Activity.RESULT_OK) {
				KettleModeBin bin = KettleModeBin.getInitModeBin();
				bin.setName(getString(R.string.keepwarm));
				// The picker returns hours and minutes for the keep-warm time, and the temperature
				// under the SECOND key. For example, 1 h 30 min at 80 gives time 90 with keep-warm
				// on, and temper and keep-warm temper both 80. A zero time turns keep-warm off.
				int hour = data.getIntExtra(AppString.HOUR, 0);
				int minute = data.getIntExtra(AppString.MINUTE, 0);
				int temper = data.getIntExtra(AppString.SECOND, 0);
				int time = hour * 60 + minute;
				bin.setBoil(data.getBooleanExtra("isBoil", false));
				bin.setTemper(temper);
				bin.setKeepwarmTemper(temper);
				bin.setKeepwarmTime(time);
				bin.setKeepwarm(time > 0);
				bin.setModeType(1);
				bin.setModeNumber(KettleModeBin.modeNuber_keepwarm);
				// checkLink shows the no-link toast itself. checkCurrentTemper refuses a target at
				// or below the kettle's current reading, so only a command that would heat is
				// sent.
				if (checkLink(KettleActivity.this)) {
					if (checkCurrentTemper(temper))
						cbin.setModeBin(bin);
				}
			}
			break;
		case activity_to_temper:
			if (resultCode == Activity.RESULT_OK) {
				KettleModeBin bin = KettleModeBin.getInitModeBin();
				bin.setName(getString(R.string.keepwarm));
				// Defaults to 60 when the extra is absent; btn_boil opens the picker with 100.
				bin.setTemper(data.getIntExtra(AppString.TEMPER, 60));
				bin.setBoil(data.getBooleanExtra("isBoil", false));
				bin.setModeType(1);
				bin.setModeNumber(KettleModeBin.modeNuber_boil);
				if (checkLink(KettleActivity.this)) {
					if (checkCurrentTemper(bin.getTemper()))
						cbin.setModeBin(bin);
				}
			}
			break;
		case activity_to_work:
			Log.e("tag","false1");
			break;
		case activity_to_deviceList:
			if (resultCode == Activity.RESULT_OK) {
				// A device picked from the list may carry a status object with no listener.
				// Attaching this one keeps that device's events flowing into this screen.
				if (AppConstants.myDev.getDeviceControl()
						.getDeviceStatusBin().getListener() == null) {
					AppConstants.myDev.getDeviceControl().getDeviceStatusBin()
							.setListener(listener);
				}
				// In demo mode, message 211 is posted directly to run the linked-device setup, and
				// the ring is set to 25.
				if (AppConstantsCoreLib.isDemo)// 如果是演示版本
				{
					handler.sendEmptyMessage(211);
					mCircleProgressView.setProgress(25);
				}

			}
			break;
		default:
			break;
		}
	}
	/**
	 * Wires the side menu rows to their screens. The kettle list is opened for a result so that
	 * onActivityResult can attach listener to the chosen device.
	 */
	private void initViews() {
		LinearLayout layout_mykettle = (LinearLayout) findViewById(R.id.layout_mykettle);
		LinearLayout layout_shared = (LinearLayout) findViewById(R.id.layout_shared);
		LinearLayout layout_about = (LinearLayout) findViewById(R.id.layout_about);
		LinearLayout layout_feedback = (LinearLayout) findViewById(R.id.layout_feedback);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_modifyname);
		LinearLayout layout1 = (LinearLayout) findViewById(R.id.layout_modifypsd);
		LinearLayout layout_config = (LinearLayout) findViewById(R.id.layout_config);
		
		
		
		// 点击水壶列表按钮
		layout_mykettle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KettleActivity.this,
						MenuDeviceListActivity.class);
				startActivityForResult(intent, activity_to_deviceList);
			}
		});
		// 点击关于键
		layout_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KettleActivity.this,
						MenuAboutActivity.class);
				startActivity(intent);
			}
		});
		// 点击意见反馈键
		layout_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KettleActivity.this,
						MenuFeedbackActivity.class);
				startActivity(intent);
			}
		});
		// 分享按钮
		layout_shared.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareHelp.share(KettleActivity.this,
						AppConstants.SharedMessage);
			}
		});
		
		// 点击配置页面的键
		layout_config.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When linkWifi succeeds with the name "WT-ikettle", the AP config screen opens;
				// otherwise the regular config screen opens.
				if (SocketHelper.linkWifi(KettleActivity.this,
						"WT-ikettle")) {
					Intent intent = new Intent(KettleActivity.this,
							ConfigAPActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(KettleActivity.this,
							ConfigActivity.class);
					startActivity(intent);
				}

			}
		});
		
	}

	/**
	 * The popup is built only once and then reused; onResume dismisses it when this screen comes
	 * back.
	 */
	public void initmPopupWindowView() {

		// 获取自定义布局的视图
		if (popupwindow == null) {
			View customView = PopupWindowView.getPopupWindow(this, "");
			// 创建PopupWindow实例，宽度和高度都为WRAP_CONTENT
			popupwindow = new PopupWindow(customView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			// 设置动画效果
			popupwindow.setAnimationStyle(R.style.AnimationFade);
			popupwindow.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0x00000000); // 这句是为了防止弹出菜单获取焦点之后，点击activity的其他组件没有响应
			popupwindow.setBackgroundDrawable(dw);

		}

	}

	/**
	 * Toggles the sliding menu. btn_menu does the same, so either button opens or closes it.
	 */
	public void btn_back(View v) {
		if (slidingLayout.isLeftLayoutVisible()) {
			slidingLayout.scrollToRightLayout();
		} else {
			slidingLayout.scrollToLeftLayout();
		}
	}

	public void btn_help(View v) {
		Intent intent = new Intent(KettleActivity.this, ViewPageActivity.class);
		startActivity(intent);
	}
	/**
	 * The confirm dialog is built once, but its texts and click handlers are reset on every call.
	 * The handlers therefore always act on the current alert_model.
	 */
	public void btn_init(View v) {
		if (alert_model == null) {
			alert_model=AlertDialogService
			.getAlertModelConfrim(this, "",getString(R.string.confirm_init));
		}
		alert_model.getTv_title().setText("");
		alert_model.getTv().setText(getString(R.string.confirm_init));
		alert_model.getConfrim_Button().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alert_model.getD().dismiss();
				// Reset clears the saved settings, drops the local database by name and calls
				// UdpUtils.getReld with the kettle's address when a device is set.
				mSetupData.clean();
				if (mModeManager == null) {
					mModeManager = new ModeManager(handler, KettleActivity.this);
				}
				DataCleanManager.cleanDatabaseByName(KettleActivity.this, "hyder");
				if (AppConstants.myDev != null) {
					UdpUtils.getReld(AppConstants.myDev.getAddress());
				}
				// Renaming needs a live link, because cbin is set only after one.
				if (mConnInterface != null && mConnInterface.isLink()) {
					cbin.setName("WT-ikettle");
					AppConstants.myDev.setName("WT-ikettle");
				}
				Toast.makeText(KettleActivity.this,
						com.wt.wtcorelib.R.string.init, 3).show();
			}
		});
		alert_model.getCancel_Button().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alert_model.getD().dismiss();
				
			}
		});
		alert_model.getD().show();
	}
	public void btn_exit(View v) {
		finish();
	}

	public void btn_menu(View v) {
		if (slidingLayout.isLeftLayoutVisible()) {
			slidingLayout.scrollToRightLayout();
		} else {
			slidingLayout.scrollToLeftLayout();
		}
	}

	public void btn_history(View v) {
		Intent intent = new Intent(KettleActivity.this,
				ModeHistoryActivity.class);
		intent.putExtra("mode_select_type", ModeHistoryActivity.activity_type_history);
		intent.putExtra("title", getString(R.string.mode_history));
		startActivity(intent);
	}

	public void btn_mode_favorite(View v) {
		Intent intent = new Intent(KettleActivity.this,
				ModeHistoryActivity.class);
		intent.putExtra("mode_select_type", ModeHistoryActivity.activity_type_favorite);
		intent.putExtra("title", getString(R.string.mode_favorite));
		startActivity(intent);
	}
	public void btn_mode(View v) {
		Intent intent = new Intent(KettleActivity.this,
				ModeActivity.class);
		startActivity(intent);
	}
	public void btn_diy(View v) {
		Intent intent = new Intent(KettleActivity.this, ModeDiyActivity.class);
		intent.putExtra("title", getString(R.string.diy));
		startActivity(intent);
	}

	public void btn_timing(View v) {
		Intent intent = new Intent(KettleActivity.this, ModeTimingDetailActivity.class);
		
		startActivityForResult(intent, activity_to_timing);
	}

	public void btn_keepwarm(View v) {
		Intent intent = new Intent(KettleActivity.this,
				GetTimeAndTemperActivity.class);
		intent.putExtra("title", getString(R.string.keepwarm));
		intent.putExtra("isShowBoil", true);
		startActivityForResult(intent, activity_to_keepwarm);
	}

	public void btn_boil(View v) {
		Intent intent = new Intent(KettleActivity.this, GetTemperActivity.class);
		intent.putExtra(AppString.TEMPER, 100);
		intent.putExtra("char", "°C");
		intent.putExtra("isShowBoil", true);
		intent.putExtra("title", getString(R.string.heat_water));
		startActivityForResult(intent, activity_to_temper);
	}

	private LayoutInflater inflater;
	Dialog dia;
	/**
	 * Renames the kettle through a dialog that is built fresh on each call. The name is checked on
	 * confirm, not while it is typed.
	 */
	public void btn_updateName(View v) {
		if (!mConnInterface.isLink()) {// 未连接
			ToastNew.makeText(KettleActivity.this, R.string.noLink, 3)
					.show();
			return;
		}
		if (inflater == null) {
			inflater = LayoutInflater.from(this);
		}
		View view = inflater.inflate(R.layout.alert_name_confirm, null);
		final EditText mEditText = (EditText) view.findViewById(R.id.et_input);
		if (AppConstants.myDev != null) {
			mEditText.setText(""+AppConstants.myDev.getName());
		}
		Button btn_cancel = (Button) view.findViewById(R.id.cancel_button);
		Button btn_confirm = (Button) view.findViewById(R.id.confirm_button);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dia != null && dia.isShowing()) {
					dia.dismiss();
				}
			}
		});
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = mEditText.getText().toString();
				if (!str.equals("")&&str!=null) {
					// The limit counts encoded bytes, not characters. With a multi-byte default
					// charset, a name of 10 three-byte characters is 30 bytes and is refused,
					// while 29 ASCII letters pass.
					if(str.getBytes().length > 29){
						ToastNew.makeText(KettleActivity.this, R.string.input_name_length, 3000).show();
					}else{
						if (dia != null && dia.isShowing()) {
							dia.dismiss();
						}
						// The link is tested again here because it may have dropped while the
						// dialog was open. The name then goes to the kettle, myDev, the title and
						// the database.
						if (mConnInterface != null && mConnInterface.isLink()) {
							cbin.setName(str);
							AppConstants.myDev.setName(str);
							tv_title.setText(str);
							if (deviceService == null) {
								deviceService = new DeviceBinSQLService(
										KettleActivity.this);
							}
							deviceService.insert(AppConstants.myDev);
							ToastNew.makeText(KettleActivity.this,
									R.string.update_success, 3000).show();
						} else {
							ToastNew.makeText(KettleActivity.this,
									R.string.noLink, 3).show();
						}
					}
                   
				}
			}
		});
		dia = AlertDialogService.getDialog(this);
		dia.setContentView(view);
		dia.show();
	}
	/**
	 * Only a linked kettle can take a new password; the result comes back under
	 * activity_to_password.
	 */
	public void btn_updatePassword(View v) {
		if (mConnInterface.isLink()) {
			Intent intent = new Intent(KettleActivity.this,
					CheckPsdActivity.class);
			startActivityForResult(intent, activity_to_password);
		}else {
			ToastNew.makeText(KettleActivity.this, R.string.noLink, 3).show();
		}
		
	}
	/**
	 * Kettle events are rebroadcast under this action so that other open screens can follow them.
	 * type is a CmdDataExecute type and data is its value, or 0 where the event carries none.
	 */
	private void sendStatusBroadcast(int type, int status) {
		Intent intent = new Intent("com.wt.ikettle.broadcast");
		intent.putExtra("type", type);
		intent.putExtra("data", status);
		sendBroadcast(intent);
	}
	/**
	 * Public static so that other screens, linkLastDevice and the back-key exit can turn it off;
	 * message 214 sets it back to true.
	 */
	public static boolean isShowLost = true;// 用来标识是否显示连接丢失消息

	/**
	 * Handles the connection's numeric codes and this activity's named codes, updating the title,
	 * status text, ring, toasts and broadcasts.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				// arg1 carries the ring value.
				mCircleProgressView.setProgress(msg.arg1);
				break;
			case handler_search_last_fail:// 上次搜索失败了
				ToastNew.makeText(KettleActivity.this, R.string.search_last_fail, 1).show();
				break;
			case handler_status_free:
				tv_status.setText(getString(R.string.kettle_status_free));
				break;
			case handler_downTime:
				// arg1 is the remaining minutes; 12 shows as the timing label followed by ":12
				// min".
				tv_status.setText(new StringBuilder(getString(R.string.timing)).append(":").append(msg.arg1)
						.append(" min").toString());
				break;
			case handler_no_link:
				tv_status.setText(getString(R.string.noLink));
				mCircleProgressView.setProgress(0);
				break;
			case handler_updateSuccess:
				ToastNew.makeText(KettleActivity.this, R.string.update_success, 3).show();
				break;
			case handler_updateFail:
				ToastNew.makeText(KettleActivity.this, R.string.update_fail, 3).show();
				break;
			case 220:
				Log.e("tag", "pwdError  ");
				// The link is stopped and the stored password is cleared so that the next scan
				// does not retry it. OnFindOneIp connects only when a non-empty password is saved.
				mConnInterface.stopConncet();
				ToastNew.makeText(KettleActivity.this, R.string.password_error, 3).show();
				sendStatusBroadcast(CmdDataExecute.Type_linkPasswordError, 0);
				if (AppConstants.myDev != null) {
					if (deviceService == null) {
						deviceService = new DeviceBinSQLService(
								KettleActivity.this);
					}
					AppConstants.myDev.setPassword("");
					deviceService.insert(AppConstants.myDev);
				}
				break;
			case 214:
				// Message 214 re-enables the lost-link notice and saves myDev with the password it
				// linked with.
				KettleActivity.isShowLost = true;
				ToastNew.makeText(KettleActivity.this, com.wt.wtcorelib.R.string.Link_success, 3).show();
				// 写入数据库数据
				if (AppConstants.myDev != null) {
					if (deviceService == null) {
						deviceService = new DeviceBinSQLService(
								KettleActivity.this);
					}
					deviceService.insert(AppConstants.myDev);
				}
				sendStatusBroadcast(CmdDataExecute.Type_linkPasswordSuccess, 0);
				break;
			case 218:
				ToastNew.makeText(KettleActivity.this, com.wt.wtcorelib.R.string.Linking, 3).show();
				break;
			case 212:
				sendStatusBroadcast(CmdDataExecute.Type_linkFail, 0);
				ToastNew.makeText(KettleActivity.this, com.wt.wtcorelib.R.string.Link_fail, 3).show();
				tv_status.setText(getString(R.string.noLink));
				mCircleProgressView.setProgress(0);
				break;
			case 217:
				ToastNew.makeText(KettleActivity.this, com.wt.wtcorelib.R.string.Link_lost, 3).show();
				// Messages 217 and 226 reset the same state, but only 217 shows a toast. The
				// switch state is forced off first, so receivers see the kettle as off before the
				// link-lost broadcast.
				if (cbin != null) {
					cbin.getDeviceStatusBin().setOnOff(0);
					sendStatusBroadcast(CmdDataExecute.Type_switch, 0);
				}
				sendStatusBroadcast(CmdDataExecute.Type_linkLost, 0);
				tv_status.setText(getString(R.string.noLink));
				tv_title.setText(com.wt.wtcorelib.R.string.app_name);
				mCircleProgressView.setProgress(0);
				break;
			case 226:
				if (cbin != null) {
					cbin.getDeviceStatusBin().setOnOff(0);
					sendStatusBroadcast(CmdDataExecute.Type_switch, 0);
				}
				sendStatusBroadcast(CmdDataExecute.Type_linkLost, 0);
				tv_status.setText(getString(R.string.noLink));
				tv_title.setText(com.wt.wtcorelib.R.string.app_name);
				mCircleProgressView.setProgress(0);
				break;
			case 227:
				tv_title.setText(AppConstants.myDev.getName());
				break;
			case 211:
				// Message 211 takes cbin from myDev, so myDev must already hold a device control
				// object. The MAC saved here is what onCreate hands to linkLastDevice on the next
				// start.
				cbin = AppConstants.myDev.getDeviceControl();
				tv_status.setText(R.string.kettle_status_free);
				tv_title.setText(AppConstants.myDev.getName());
				mSetupData.save("lastMac", AppConstants.myDev.getMac());
				sendStatusBroadcast(CmdDataExecute.Type_linkSuccess, 0);
				// The three commands go on a worker thread with 300 ms pauses, so the main thread
				// is not held. About 900 ms pass before the timing query is sent.
				new Thread(new Runnable() {
					@Override
					public void run() {
						/**
						 * 此处让线程睡眠300毫秒，让连接更稳定
						 */
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						cbin.validateData();
						/**
						 * 此处让线程睡眠300毫秒，让连接更稳定
						 */
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						cbin.queryStatus();
						/**
						 * 此处让线程睡眠300毫秒，让连接更稳定
						 */
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						cbin.queryTiming();
					}
				}).start();

				break;
			}
		}
	};
	/**
	 * Set when the work screen opens, and cleared on off, on finish and in onResume, so repeated
	 * on events do not stack screens.
	 */
	private boolean hasStartWork = false;// 保温或者烧水后再次发送状态码时，要避免重复打开新页面
	/**
	 * Lets onTiming query the timing only on the first open report.
	 */
	private boolean hasTimFlag=false;
	/**
	 * 记录上次状态码
	 */
	public int lastStatus = 0;
	/**
	 * Receives the kettle's events. Most callbacks rebroadcast the event; onErrorCode and onTiming
	 * act directly, and onBoiling and onTimingTime do nothing. Dialogs and status text go through
	 * handler, while onCurrentTemperature sets the ring directly.
	 */
	IStatusListener listener = new IStatusListener() {
		@Override
		public void onKettleSwitch(int isOpen) {
			sendStatusBroadcast(CmdDataExecute.Type_switch, isOpen);
			// A value of 1 opens the work screen once. A value of 0 returns the status text to
			// free or no-link. A value of 2 does the same and then shows the finished dialog.
			if (isOpen == 1 && !hasStartWork) {
				Intent intent = new Intent(KettleActivity.this, KettleWorkActivity.class);
				startActivityForResult(intent, activity_to_work);
				hasStartWork = true;
			} else if (isOpen == 0) {
				hasStartWork = false;
				if (mConnInterface != null && mConnInterface.isLink()) {
					handler.sendEmptyMessage(handler_status_free);
				} else {
					handler.sendEmptyMessage(handler_no_link);
				}
			} else if (isOpen == 2) {
				hasStartWork = false;
				if (mConnInterface != null && mConnInterface.isLink()) {
					handler.sendEmptyMessage(handler_status_free);
				} else {
					handler.sendEmptyMessage(handler_no_link);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						showFinishDialog(getString(R.string.kettle_finish));
					}
				});
			}
		}

		@Override
		public void onKettleStatus(int status) {
			sendStatusBroadcast(CmdDataExecute.Type_KettleStatus, status);
			String message = ModeManager.getKettleStutas(KettleActivity.this,
					status);
			// Only a change of status posts a notification, each one replacing the last under id
			// 0. A change back to 0 posts and then cancels all, so the idle state leaves no
			// notification: for example, status 2 followed by 0 shows nothing afterwards.
			if (lastStatus != status) {
				Intent workIntent = new Intent(KettleActivity.this,
						KettleWorkActivity.class);
				if (status == 1 && lastStatus == 0) {
					showNotification(message, workIntent, false);
				} else if (status == 0 && lastStatus != 0) {
					showNotification(message, workIntent, false);
					notificationManager.cancelAll();
				} else {
					showNotification(message, workIntent, false);
					System.out.println("onKettleStatus " + status + " : "
							+ lastStatus + " " + message);
				}
				lastStatus = status;
			}
		}

		@Override
		public void onKeepwarm(boolean isOpen, int keepwarmTime,
				int keepwarmTemper) {
			sendStatusBroadcast(CmdDataExecute.Type_keepwarm, 0);
		}

		@Override
		public void onCurrentTemperature(int currentTemper) {
			sendStatusBroadcast(CmdDataExecute.Type_currentTemper, currentTemper);
			mCircleProgressView.setProgress(currentTemper);
		}

		@Override
		public void OnTemperature(int temper) {
			sendStatusBroadcast(CmdDataExecute.Type_temper, temper);
		}

		@Override
		public void onErrorCode(final int errorCode) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					showErrorDialog(errorCode);
				}
			});
		}

		@Override
		public void onTiming(boolean isOpen) {
			// 在第一次收到定时信息时查询定时信息
			if (isOpen && !hasTimFlag) {
				cbin.queryTiming();
				hasTimFlag = true;
			}
		}

		@Override
		public void onBoiling(boolean isBoiling) {
		}

		@Override
		public void onTimingCount(int countTime) {
			sendStatusBroadcast(CmdDataExecute.Type_downCount, countTime);
		}

		@Override
		public void onTimingTime(int weekValue, int time) {
		}

		@Override
		public void onPurify(boolean isOpen, int purifyTime) {
			sendStatusBroadcast(CmdDataExecute.Type_purify, 0);
		}

		@Override
		public void onModelNumber(int modelTyle) {
			sendStatusBroadcast(CmdDataExecute.Type_mode, modelTyle);
		}

	};

	/**
	 * Back from another screen, the popup is closed and hasStartWork is cleared, so the next on
	 * event may open the work screen again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (popupwindow != null) {
			popupwindow.dismiss();
		}
		hasStartWork = false;
	}

	@Override
	protected void onDestroy() {
		// The link is stopped whatever its state, so a connect or reconnect under way ends too.
		// Notifications are cancelled because FLAG_NO_CLEAR keeps users from clearing them.
		if (mConnInterface != null) {
			mConnInterface.stopConncet();
		}
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
		super.onDestroy();
	}

	/**
	 * Static so that other screens can test the shared connection. Returns false and shows the
	 * no-link toast when there is no connection or it is not linked.
	 */
	public static boolean checkLink(Activity modeDiyActivity) {
		boolean bl = true;
		if (mConnInterface == null || !mConnInterface.isLink()) {
			ToastNew.makeText(modeDiyActivity,
					modeDiyActivity.getString(R.string.noLink), 3).show();
			bl = false;
		}
		return bl;
	}

	private boolean isAutoConnect = true;

	/**
	 * Stores the target MAC for OnFindOneIp, then stops any current link (muting the lost notice)
	 * or creates a connection, and finally starts a UDP scan.
	 */
	private void linkLastDevice(String mac) {
		if (!mac.equals("")) {
			lastMac = mac;
			if (isAutoConnect) {
				ToastNew.makeText(KettleActivity.this, R.string.search_last, 3).show();
			}
			if (mConnInterface != null) {
					isShowLost = false;
					mConnInterface.stopConncet();
			} else {
					mConnInterface = ConnectionFactory.createConncetBin(this,
							handler, 0);
			}
			UdpUtils.scan(scanListener);
		}
	}

	// 记录是否找到上次连接的热水壶
	private boolean isFindLast = false;
	private String lastMac = "";

	/**
	 * The first scanned device whose MAC equals lastMac ends the search. If none has matched when
	 * the scan finishes, handler shows the search-failed toast.
	 */
	IScanListener scanListener = new IScanListener() {
		@Override
		public void OnFindFinished() {
			if (!isFindLast) {
				handler.sendEmptyMessage(handler_search_last_fail);
			}
		}

		@Override
		public void OnFindOneIp(ConnectDevice cdevice) {
			System.out.println("搜索到 进行对比  " + cdevice.getMac() + " 几率的 "
					+ lastMac + " ");
			// isFindLast is only ever set to true in this class, so only the first match during
			// this activity's life leads to a connect.
			if (!isFindLast && cdevice.getMac().equals(lastMac)) {
				isFindLast = true;
				if (deviceService == null) {
					deviceService = new DeviceBinSQLService(KettleActivity.this);
				}
				DeviceBin device = deviceService.selectByMac(lastMac);

				// Connecting without asking needs a stored, non-empty password. The scan result's
				// name, type, address, status and MAC refresh the stored record, and a new control
				// object is bound to the shared connection and to listener.
				if (device != null && device.getPassword() != null
						&& !device.getPassword().equals("")) {
					device.setName(cdevice.getName());
					device.setDeviceType(cdevice.getDeviceType());
					device.setAddress(cdevice.getAddress());
					device.setStatus(cdevice.getStatus());
					device.setMac(cdevice.getMac());
					DeviceStatusBin sbin = new DeviceStatusBin();
					sbin.setListener(listener);
					DeviceControlBin mDeviceControl = new DeviceControlBin(
							sbin);
					mDeviceControl.setConnectionInterface(mConnInterface);
					device.setDeviceControl(mDeviceControl);
					// A link that is still up is dropped before the new connect. Message 218 shows
					// the connecting toast, and myDev is set before connect because message 211
					// reads it.
					if (mConnInterface.isLink()) {
						mConnInterface.stopConncet();
					}
					Log.e("tag", "linklast "+device.getMac());
					handler.sendEmptyMessage(218);
					AppConstants.myDev = device;
					AppConstantsCoreLib.encryptCode=-23;
					mConnInterface.connect(AppConstants.myDev.getAddress(),
							device.getPassword(), device.getMac());
				} else {
					DeviceBin device1 = new DeviceBin();
					device1.setPassword("0000");
				}
			}

		}
	};
	private void updateDeviceArray(JSONObject obj) {
	}

	/**
	 * Maps error codes 0 to 3 to the messages E1 to E4; any other code keeps the initial message.
	 * Both the dialog and a notification show it.
	 */
	private void showErrorDialog(int errCode) {
		String message = "";
		switch (errCode) {
		case 0:
			message = getString(R.string.E1);
			break;
		case 1:
			message = getString(R.string.E2);
			break;
		case 2:
			message = getString(R.string.E3);
			break;
		case 3:
			message = getString(R.string.E4);
			break;
		}
		showFinishDialog(message);
		Intent intent = new Intent(KettleActivity.this, KettleWorkActivity.class);
		showNotification(message, intent, false);
	}

	/**
	 * Posts under id 0, so each notification replaces the previous one. isrecly adds
	 * FLAG_INSISTENT, and every call in this class passes false. The tap intent opens the given
	 * activity in a new task or brings an existing one forward.
	 */
	private void showNotification(String content, Intent intent, boolean isrecly) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// 更新Notification信息
		Notification notification = new Notification(
				R.drawable.ic_logo_small, getString(R.string.notifi_title),
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后自动删除
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_ONGOING_EVENT; /** 一直进行，比如音乐一直播放，知道用户响应 */
		
		/** 重复提醒，直到用户响应 */
		if(isrecly){
			notification.flags|= Notification.FLAG_INSISTENT;	
		}
		
		notification.flags |= Notification.FLAG_NO_CLEAR;// 聊了和音乐这样的后台服务通知不能被清除，可以将该标记位置位
		// 在新任务中打开，已存在的任务则被带到前台
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentItent = PendingIntent.getActivity(this, 0, intent,
				0);
		notification.setLatestEventInfo(this,
				this.getString(com.wt.wtcorelib.R.string.app_name), content, contentItent);
		
		notificationManager.notify(0, notification);
	}

	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 means the first press
	 * always shows the toast.
	 */
	private long exitTime = 0;

	/**
	 * Shows the too-low dialog and returns false when the target is at or below the current
	 * temperature, for example target 60 with the kettle at 65. With no device control it shows
	 * the no-link toast and also returns false.
	 */
	private boolean checkCurrentTemper(int controlTemper) {
		boolean bl = true;
		if (AppConstants.myDev != null
				&& AppConstants.myDev.getDeviceControl() != null) {
			if (controlTemper <= AppConstants.myDev.getDeviceControl()
					.getDeviceStatusBin().getCurrentTemper()) {
				showFinishDialog(getString(R.string.temperation_low));
				bl = false;
			}
		} else {
			MyCustomToast.makeText(KettleActivity.this, R.string.noLink, 3).show();
			bl = false;
		}
		return bl;
	}

	/**
	 * Only one message dialog is kept: any that is still showing is dismissed before the new one
	 * replaces it.
	 */
	private void showFinishDialog(String message) {
		if (alert != null && alert.isShowing()) {
			alert.dismiss();
		}
		alert = null;
		alert = AlertDialogService.getMsg(this, message);
		alert.setTitle(message);
		alert.show();
	}

	/**
	 * Loops on its thread until interrupted. Each cycle waits 3 s, skips ahead when offline,
	 * builds a one-item list with myDev's MAC, then waits 15 s. An interrupt during either sleep
	 * ends the loop.
	 */
	Runnable refreRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d("network", "启动开始查询");
			List<String> maclist;
			while (true) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					break;
				}
				if (!SocketHelper.isnetworkConnected(KettleActivity.this)) {
					Log.d("network", "没有网络");
					continue;
				}
				Log.d("network", "启动开始查询");
				 maclist=new ArrayList<String>();
				maclist.add(AppConstants.myDev.getMac());
				maclist.size();
				try {
					Thread.sleep(15*1000);// 循环一次
				} catch (InterruptedException e) {
					break;
				}
			}

		}
	};
	
	/**
	 * Back first closes the menu. Otherwise two presses within 3000 ms exit: presses at 10.0 s and
	 * 12.5 s exit, while presses at 10.0 s and 14.0 s only show the toast again. Exiting mutes the
	 * lost-link notice.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bl = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (slidingLayout.isLeftLayoutVisible()) {
				slidingLayout.scrollToRightLayout();
			} else {
				if ((System.currentTimeMillis() - exitTime) > 3000) {
					ToastNew.makeText(getApplicationContext(), R.string.exit_app, 3).show();
					exitTime = System.currentTimeMillis();
				} else {
					setResult(Activity.RESULT_CANCELED);
					KettleActivity.isShowLost = false;
					finish();
				}
			}
		} else {
			bl = super.onKeyDown(keyCode, event);
		}
		return bl;
	}
}
