/*
 * Main kettle screen. On start it creates a connection that posts its events to this screen's
 * handler, then opens the device list straight away. The handler shows connection toasts and, once
 * connected, validates the device and asks for its status. The status listener turns device
 * reports into broadcasts for other screens and opens the work screen when the kettle switches on.
 * Buttons open mode screens or send a mode through the shared control object `cbin`. The static
 * `mConnInterface` and `AppConstants.myDev` are shared with `checkLink` and the rest of the app.
 */
package com.valnolin.ikettle.activity;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.valnolin.ikettle.help.MyWeekHelp;
import com.valnolin.ikettle.view.MyCircleProgressView;
import com.valnolin.ikettle.view.PopupWindowView;
import com.wt.corelib.connect.ConnectionFactory;
import com.wt.corelib.connect.ConnectionInterface;
import com.wt.corelib.constants.AppConstantsCoreLib;
import com.wt.corelib.help.SetupData;
import com.wt.corelib.view.MyCustomToast;
import com.melnovio.kettle.R;

import java.util.Date;

public class KettleActivity2old extends Activity {
    private TextView tv_status;
    /**
     * Static so that `checkLink`, which is static, can test the link for any activity. Set in
     * `onCreate`.
     */
    public static ConnectionInterface mConnInterface;
    /**
     * Request codes passed to `startActivityForResult` and matched in `onActivityResult`. They are
     * separate from the handler's message codes, even where the values repeat.
     */
    public static final int activity_to_login=101;
    public static final int activity_to_deviceList=102;
    public static final int activity_to_keepwarm=103;
    public static final int activity_to_timing=104;
    public static final int activity_to_work=105;
    
    private PopupWindow popupwindow;
    private LayoutInflater inflater;
    Dialog dia;
    /**
     * Control object for the current device. Set on message 211 from `AppConstants.myDev`, or in
     * demo mode by `test()`. The listener, the dialogs and the disconnect case all send through
     * it.
     */
    private DeviceControlBin cbin;
    private SetupData mSetupData;
    private MyCircleProgressView mCircleProgressView;
    
    /**
     * Handler message codes. They share one `what` space with 211, 212, 217, 218 and 11, so new
     * codes must not collide with these.
     */
    private final int handler_downTime=104;
    private final int handler_status_free=103;
    

    /**
     * Created with the no-argument constructor while the activity is built, so messages run on
     * that thread's looper and may touch views.
     */
    public Handler handler = new Handler() {
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 211: // 连接成功
		cbin = AppConstants.myDev.getDeviceControl();
		if(!isFinishing()){
		    // Brings this screen back over the list rather than starting another copy of it.
		    Intent intent = new Intent(KettleActivity2old.this, KettleActivity2old.class);
		    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		    startActivity(intent);
		}
		// 保存最后连接的设备mac地址
		mSetupData.save("lastMac", AppConstants.myDev.getMac());
		MyCustomToast.makeText(KettleActivity2old.this, com.wt.wtcorelib.R.string.Link_success, 3).show();
		// The two waits run off the UI thread. They ensure `validateData` is sent 300 ms after
		// connecting and `queryStatus` 500 ms after that. An interrupt only prints its trace and
		// the steps go on.
		new Thread(new Runnable() {
		    public void run() {
			try {
			    Thread.sleep(300);
			} catch (InterruptedException e) {
			    e.printStackTrace();
			}
			cbin.validateData();
			try {
			    Thread.sleep(500);
			} catch (InterruptedException e) {
			    e.printStackTrace();
			}
			cbin.queryStatus();
		    }
		}).start();
		break;
	    case 212: // 连接失败
		MyCustomToast.makeText(KettleActivity2old.this, com.wt.wtcorelib.R.string.Link_fail, 3).show();
		break;
		
		
	    case 217:// 断开连接
		MyCustomToast.makeText(KettleActivity2old.this, com.wt.wtcorelib.R.string.Link_lost, 3).show();
		// Marks the device as off and broadcasts switch 0, so other screens stop showing it as on.
		cbin.getDeviceStatusBin().setOnOff(0);
		sendStatusBroadcast(CmdDataExecute.Type_switch, 0);
		break;
	    case 218:
		MyCustomToast.makeText(KettleActivity2old.this, com.wt.wtcorelib.R.string.Linking, 3).show();
		break;
	    case 11:
		// Progress value comes in `arg1`.
		mCircleProgressView.setProgress(msg.arg1);
		break;
	    case handler_downTime:
		// For example, `arg1` 12 shows the timing label followed by ":12 min".
		tv_status.setText(getString(R.string.timing)+":"+msg.arg1+" min");
		break;
	    case handler_status_free:
		tv_status.setText(getString(R.string.kettle_status_free));
		break;
	    }
	}
    };

    public KettleActivity2old() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	//隐藏标题栏
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.kettle_mian);
	tv_status = (TextView) findViewById(R.id.textView_status);
	mCircleProgressView = (MyCircleProgressView)findViewById(R.id.tasks_view);
	// Passing `handler` is what routes the connection's messages into `handleMessage`.
	mConnInterface = ConnectionFactory.createConncetBin(this, handler, 0);
	
	mSetupData = SetupData.getSetupData(this);
	// In demo mode this builds `myDev` before the device list opens.
	test();
	
	Intent intent = new Intent(this, MenuDeviceListActivity.class);
	// The list's result decides whether this screen stays open: cancel ends it in
	// `onActivityResult`.
	startActivityForResult(intent, activity_to_deviceList);
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	Log.e("tag", "requestCode "+requestCode+" "+resultCode);
	switch (requestCode) {
	case activity_to_deviceList:
	    if(resultCode==Activity.RESULT_OK){
		// The listener is attached only after a device was chosen, so reports from that device
		// reach this screen.
		AppConstants.myDev.getDeviceControl().getDeviceStatusBin().setListener(listener);
	    }else{
		finish();
	    }
	    break;
	case activity_to_keepwarm:
	    if(resultCode==Activity.RESULT_OK){
		KettleModeBin bin = KettleModeBin.getInitModeBin();
		bin.setName(getString(R.string.keepwarm));
		int hour =data.getIntExtra(AppString.HOUR, 0);
		int minute =data.getIntExtra(AppString.MINUTE, 0);
		// The temperature is read from the extra keyed `SECOND`.
		int temper =data.getIntExtra(AppString.SECOND, 0);
		// Minutes in total. For example, hour 1 and minute 30 give 90 and keep-warm on; 0 and 0
		// give 0 and keep-warm off.
		int time =hour * 60 + minute;
		bin.setTemper(temper);
		bin.setKeepwarmTemper(temper);
		bin.setKeepwarmTime(time);
		bin.setKeepwarm(time > 0);
		bin.setModeNumber(1);
		// With no link, `checkLink` shows a toast and the mode is not sent.
		if(checkLink(this)){
		    cbin.setModeBin(bin);
		}
	    }
	    break;
	case activity_to_work:
	    // Back from the work screen, so the next switch-on report may open it again.
	    hasStartWork=false;
	    break;
	}
    }

    /**
     * Stops repeated switch-on reports from opening `KettleWorkActivity` more than once. It is
     * cleared on switch-off, on return from that screen and in `onResume`.
     */
    private boolean hasStartWork=false;
    
    private void test() {
	// Wires a status bin, a control bin and a device bin to the connection without a chosen
	// device. The listener is attached at once.
	if(AppConstantsCoreLib.isDemo){
	    DeviceStatusBin sbin = new DeviceStatusBin();
	    sbin.setListener(listener);
	    cbin = new DeviceControlBin(sbin);
	    DeviceBin dbin = new DeviceBin();
	    dbin.setDeviceControl(cbin);
	    dbin.getDeviceControl().setConnectionInterface(mConnInterface);
	    AppConstants.myDev = dbin;
	}
	
    }

    IStatusListener listener = new IStatusListener() {

	@Override
	public void onModelNumber(int modelTyle) {
	    sendStatusBroadcast(CmdDataExecute.Type_mode, modelTyle);
	}

	@Override
	public void onKettleSwitch(int isOpen) {
	    System.out.println("开始了  状态");
	    // Opens the work screen only on the first "on" report since the flag was last cleared.
	    if (isOpen == 1&&!hasStartWork) {
		Intent intent = new Intent(KettleActivity2old.this,KettleWorkActivity.class);
		startActivityForResult(intent, activity_to_work);
		hasStartWork=true;
	    }
	    sendStatusBroadcast(CmdDataExecute.Type_switch, isOpen);
	    // Switch-off also posts `handler_status_free` so the status text is reset on the handler's
	    // thread.
	    if(isOpen==0){
		hasStartWork=false;
		handler.sendEmptyMessage(handler_status_free);
	    }
	}

	@Override
	public void onBoiling(boolean isBoiling) {
	}

	@Override
	public void onErrorCode(int errorCode) {
	    
	}

	@Override
	public void OnTemperature(int temper) {
	    sendStatusBroadcast(CmdDataExecute.Type_temper, temper);
	}

	@Override
	public void onTiming(boolean isOpen) {
	    if (isOpen) {
		// Only an active timer triggers a query. Inactive ones are ignored.
		cbin.queryTiming();
	    }
	}

	@Override
	public void onKeepwarm(boolean isOpen, int keepwarmTime, int keepwarmTemper) {
	    // Only the fact of a change is broadcast, always with data 0; the time and temperature
	    // arguments are not passed on.
	    sendStatusBroadcast(CmdDataExecute.Type_keepwarm, 0);
	}

	@Override
	public void onPurify(boolean isOpen, int purifyTime) {
	    sendStatusBroadcast(CmdDataExecute.Type_purify, 0);
	}

	@Override
	public void onTimingCount(int countTime) {

	}

	@Override
	public void onKettleStatus(int status) {
	    sendStatusBroadcast(CmdDataExecute.Type_KettleStatus, status);
	}

	@Override
	public void onCurrentTemperature(int currentTemper) {
	    sendStatusBroadcast(CmdDataExecute.Type_currentTemper, currentTemper);
	    // Current temperature is used directly as the circle's progress value.
	    mCircleProgressView.setProgress(currentTemper);
	}

	@Override
	public void onTimingTime(int weekValue, int time) {
	    //取出对应的预约时间
	    Date d = new Date();
	    // `Date.getDay()` gives 0 for Sunday through 6. The list from `MyWeekHelp.getDate` is read
	    // at that index, and 1 means today is in the schedule.
	    int w=((Integer)(MyWeekHelp.getDate(weekValue).get(d.getDay()))).intValue();
	    if(w==1){
		// `time` counts minutes from midnight. For example, 480 at 7:15 gives 480 - 420 - 15 = 45.
		// A time already past gives a negative value.
		int downTime =time-d.getHours()*60-d.getMinutes();
		sendStatusBroadcast(CmdDataExecute.Type_downCount, downTime);
	    }
	    
	}

    };

    public void initmPopupWindowView() {
	// Built once and reused on later menu presses.
	if (popupwindow == null) {
	    // # 获取自定义布局文件.xml的视图
	    View customView = PopupWindowView.getPopupWindow(this, "");
	    // # 创建PopupWindow实例,传入视图View,宽度,高度
	    popupwindow = new PopupWindow(customView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
	    // # 点击动画效果
	    popupwindow.setAnimationStyle(R.style.AnimationFade);
	    // # 设置点击空白弹框消失
	    popupwindow.setFocusable(true);
	    // # 点击空白处弹框消失
	    ColorDrawable dw = new ColorDrawable(0x00000000);
	    // A background drawable lets a touch outside the popup dismiss it.
	    popupwindow.setBackgroundDrawable(dw);
	}
    }

    public void btn_back(View v) {
	// Only closes the popup; it does not leave the screen.
	if (popupwindow != null && popupwindow.isShowing()) {
	    popupwindow.dismiss();
	    return;
	}
    }
    public void btn_menu(View v) {
	if (popupwindow != null && popupwindow.isShowing()) {
	    popupwindow.dismiss();
	    return;
	} else {
	    // Second press on the menu button closes the popup; the first creates it if needed and
	    // shows it.
	    initmPopupWindowView();
	    // 获取Button在屏幕上的坐标
	    int[] location = new int[2];
	    v.getLocationOnScreen(location);
	    System.out.println(location[0]+" "+location[1]+" "+v.getHeight()+"  "+popupwindow.getHeight());
	    int offsetUnit = v.getHeight()/48;
	    int offsetY=location[1]+v.getHeight()/2-offsetUnit*150;
	    // 显示PopupWindow
	    popupwindow.showAtLocation(v,0, 0,0);
	}
    }
    // history
    public void btn_history(View v) {
	Intent intent = new Intent(this, ModeHistoryActivity.class);
	// Same screen for history and favorites; `mode_select_type` picks the list.
	intent.putExtra("mode_select_type", ModeHistoryActivity.activity_type_history);
	intent.putExtra("title", getString(R.string.mode_history));
	startActivity(intent);
    }

    // favorite
    public void btn_mode_favorite(View v) {
	Intent intent = new Intent(this, ModeHistoryActivity.class);
	intent.putExtra("mode_select_type", ModeHistoryActivity.activity_type_favorite);
	intent.putExtra("title", getString(R.string.mode_favorite));
	startActivity(intent);
    }

    // mode
    public void btn_mode(View v) {
	Intent intent = new Intent(this, ModeActivity.class);
	startActivity(intent);
    }

    // diy
    public void btn_diy(View v) {
	Intent intent = new Intent(this, ModeDiyActivity.class);
	intent.putExtra("title", getString(R.string.diy));
	startActivity(intent);
    }

    // timing
    public void btn_timing(View v) {
	Intent intent = new Intent(this, ModeTimingDetailActivity.class);
	startActivityForResult(intent, activity_to_timing);
    }

    // keepwarm
    public void btn_keepwarm(View v) {
	Intent intent = new Intent(this, GetTimeAndTemperActivity.class);
	intent.putExtra("title", getString(R.string.keepwarm));
	startActivityForResult(intent, activity_to_keepwarm);
    }

    // boil
    private AlertModelConfirmBin alert_model;

    public void btn_boil(View v) {
	// The dialog is made once, but its texts and both listeners are set again on each press,
	// replacing the previous ones.
	if (alert_model == null) {
	    alert_model = AlertDialogService.getAlertModelConfrim(this, "", getString(R.string.confirm_kettle));
	}
	alert_model.getTv_title().setText("");
	alert_model.getTv().setText(getString(R.string.confirm_kettle));
	alert_model.getConfrim_Button().setOnClickListener(new Button.OnClickListener() {
	    public void onClick(View v) {
		alert_model.getD().dismiss();
		if (checkLink(KettleActivity2old.this)) {
		    KettleModeBin bin = KettleModeBin.getInitModeBin();
		    // Boil is mode 1 at 100 degrees.
		    bin.setTemper(100);
		    bin.setModeNumber(1);
		    bin.setName(getString(R.string.boil));
		    cbin.setModeBin(bin);
		}
	    }
	});
	alert_model.getCancel_Button().setOnClickListener(new Button.OnClickListener() {
	    public void onClick(View v) {
		alert_model.getD().dismiss();
	    }
	});
	alert_model.getD().show();

    }

    public void btn_updateName(View v) {
	if (inflater == null) {
	    inflater = LayoutInflater.from(this);
	}
	// A new view and dialog are built on each press, and `dia` always refers to the latest one.
	View view = inflater.inflate(R.layout.alert_name_confirm, null);
	final EditText mEditText = (EditText) view.findViewById(R.id.et_input);
	if (AppConstants.myDev != null) {
	    mEditText.setText("" + AppConstants.myDev.getName());
	}
	Button btn_cancel = (Button) view.findViewById(R.id.cancel_button);
	Button btn_confirm = (Button) view.findViewById(R.id.confirm_button);
	btn_cancel.setOnClickListener(new Button.OnClickListener() {
	    public void onClick(View v) {
		if (dia != null && dia.isShowing()) {
		    dia.dismiss();
		}
	    }
	});
	btn_confirm.setOnClickListener(new Button.OnClickListener() {
	    public void onClick(View v) {
		String name = mEditText.getText().toString();
		// An empty name leaves the dialog open so the user can type again.
		if (name.equals("") || name == null) {
		    return;
		}
		if (dia != null && dia.isShowing()) {
		    dia.dismiss();
		}
		// The dialog is already closed here, so without a link only the toast remains and the name
		// is not changed.
		if (mConnInterface == null || !mConnInterface.isLink()) {
		    MyCustomToast.makeText(KettleActivity2old.this, R.string.noLink, 3).show();
		    return;
		}
		// Sent to the device first, then stored on the local device object.
		cbin.setName(name);
		AppConstants.myDev.setName(name);
	    }
	});
	dia = AlertDialogService.getDialog(this);
	dia.setContentView(view);
	dia.show();
    }

    /**
     * Broadcasts a status change to the other screens.
     * 
     * @param type kind of status
     * @param status value of the status
     */
    private void sendStatusBroadcast(int type, int status) {
	// Receivers read the `type` and `data` extras under this action.
	Intent intent = new Intent("com.wt.ikettle.broadcast");
	intent.putExtra("type", type);
	intent.putExtra("data", status);
	sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
	super.onResume();
	// Closes the popup and clears `hasStartWork` on every return to this screen.
	if(popupwindow!=null){
	    popupwindow.dismiss();
	}
	hasStartWork=false;
    }

    @Override
    protected void onDestroy() {
	// The connection is stopped whatever its state, so a connect still under way ends too.
	if (mConnInterface != null) {
	    mConnInterface.stopConncet();
	}
	super.onDestroy();
    }

    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	    // Back must be pressed twice within 3000 ms to exit. With `exitTime` starting at 0, the
	    // first press always shows the toast. For example, a second press 2000 ms later finishes
	    // the screen, while one 4000 ms later shows the toast again.
	    if (System.currentTimeMillis() - exitTime > 3000) {
		MyCustomToast.makeText(getApplicationContext(), R.string.exit_app, 3).show();
		exitTime = System.currentTimeMillis();
	    } else {
		setResult(RESULT_CANCELED);
		finish();
	    }
	    // Consumes back so the default handling does not close the screen on the first press.
	    return true;
	}
	return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the no-link toast on the given activity and returns false when there is no connection
     * or it is not linked. Callers skip sending in that case.
     */
    public static boolean checkLink(Activity act) {
	if (mConnInterface == null || !mConnInterface.isLink()) {
	    MyCustomToast.makeText(act, act.getString(R.string.noLink), 3).show();
	    return false;
	}
	return true;
    }

}
