/*
 * Sets up a kettle's Wi-Fi through the inherited smart-config flow, and can also join the kettle's
 * own access point to find it over UDP. renderView binds the layout to base-class fields and posts
 * message 5 to load the password saved for the shown SSID. The base class reports through
 * onSuccess or onSingleConfigTimeout, which only react while isSetting is true. btn_ap joins the
 * access point, either through SocketHelper or through linkAP on a worker thread, then runs a UDP
 * scan whose first device is copied into dbin and AppConstants.myDev before CheckPsdActivity
 * opens. Background code reaches the UI only by posting messages to mHandler, which the broadcast
 * receiver also gets.
 */
package com.valnolin.ikettle.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnolin.ikettle.agreement.CmdDataExecute;
import com.valnolin.ikettle.agreement.ConnectBroadcastReceiver;
import com.valnolin.ikettle.bin.DeviceBin;
import com.valnolin.ikettle.common.AlertDialogService;
import com.valnolin.ikettle.constants.AppConstants;
import com.valnolin.ikettle.help.StaticIpSet;
import com.wt.corelib.config.hf.ConfigStatus;
import com.wt.corelib.config.hf.SmartConfigActivity;
import com.wt.corelib.connect.ConnectDevice;
import com.wt.corelib.connect.UdpUtils;
import com.wt.corelib.connect.listener.IScanListener;
import com.wt.corelib.help.SetupData;
import com.wt.corelib.help.SocketHelper;
import com.wt.corelib.view.ToastNew;
import com.melnovio.kettle.R;

import java.util.List;

public class ConfigActivity extends SmartConfigActivity {
	public static final int activity_ap_model = 100;
	private final String TAG = "config_ap";
	private ConfigActivity me = this;
	/**
	 * Any touch on the config button sets this, and success or timeout clears it, so config
	 * results the user did not start are ignored.
	 */
	private boolean isSetting = false;
	
	/**
	 * Message codes that worker threads and scan callbacks post to mHandler, each shown as a
	 * toast.
	 */
	private static final int handler_ap_linking = 10;
	private static final int handler_ap_scan = 11;
	private static final int handler_ap_notfound = 12;
	private static final int handler_wifi_error = 13;
	private static final int handler_nodevice = 14;
	ConnectDevice dv  = new ConnectDevice();
	/**
	 * Request code for CheckPsdActivity, started from gotoAP.
	 */
	public final int activity_checkPsd = 101;
	
	Dialog dialog;
	private SetupData mSetupData;
	private WifiManager mWifiManager;
	private WifiInfo mWifiInfo;
	/**
	 * Holds the device picked from the UDP scan; an empty or null address means none found yet,
	 * which gotoAP and OnFindFinished both test.
	 */
	DeviceBin dbin = new DeviceBin();
	/**
	 * Built without a Looper, so it binds to the thread that creates the activity; messages from
	 * the scan thread are handled there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				SystemClock.sleep(100);
				// Message 5 is posted at the end of renderView, so ssidEt, pwdEt and showPwd are
				// already bound; the password is keyed by SSID and defaults to empty, and the
				// checkbox defaults to checked.
				mSetupData = SetupData.getSetupData(ConfigActivity.this);
				pwdEt.setText(mSetupData.read(ssidEt.getText().toString(), ""));
				showPwd.setChecked(mSetupData.readBoolean("checkbtn",
						true));
				break;
			
			case 999:
				// Only a password success in arg1 closes the screen. Every branch returns, so case 999
				// never falls through into the cases below.
				switch (msg.arg1) {
					case CmdDataExecute.Type_linkPasswordSuccess:
						ConfigActivity.this.finish();
						return;

					default:
						return;

				}

			case handler_ap_linking:
				ToastNew.makeText(ConfigActivity.this, R.string.ap_linking, 3)
						.show();
				break;
				
			case handler_ap_scan:
				ToastNew.makeText(ConfigActivity.this, R.string.ap_scan, 3)
						.show();
				break;
			
			case handler_ap_notfound:
				ToastNew.makeText(
						ConfigActivity.this,
						getString(R.string.ap_notfind)
								+ "WT-ikettle", 3).show();
				break;
			case handler_wifi_error:
				ToastNew.makeText(
						ConfigActivity.this,
						getString(R.string.wifi_error)
								+ "WT-ikettle", 3).show();
				break;
			case handler_nodevice:
				ToastNew.makeText(ConfigActivity.this, R.string.ap_notConnect, 3).show();
				break;
			case 404://config port error
				ToastNew.makeText(ConfigActivity.this, getString(R.string.config_port_error), 3).show();
				break;
			// Message 211 opens the kettle control screen on top of this one.
			case 211:
				Intent intent = new Intent(ConfigActivity.this, KettleActivity.class);
				startActivity(intent);
				break;

			}
		}
	};
	private Button cancelButton;
	private TextView title_textView;
	/**
	 * Counts linkAP passes that joined no access point; after more than three, the Wi-Fi error
	 * toast replaces the not-found toast.
	 */
	private int failcount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);	
		
		// The receiver is handed mHandler; onDestroy unregisters it.
		receiver = new ConnectBroadcastReceiver(mHandler);
        IntentFilter filter = new IntentFilter("com.wt.ikettle.broadcast");
        this.registerReceiver(receiver, filter);
	}

	
	public void back(View view){
		finish();
	}

	@Override
	protected void renderView(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 30 * 1000 = 30000 ms, the timeout the inherited config flow uses.
		SMART_CONFIG_TIMEOUT = 30*1000;
		
		TIP_CONFIGURING_DEVICE = me.getString(R.string.setting_ing);
		TIP_DEVICE_CONFIG_SUCCESS = me.getString(R.string.tip_device_config_success);	
		TIP_WIFI_NOT_CONNECTED =me.getString(R.string.tip_wifi_not_connected);

		setContentView(R.layout.config);
		isSetting = false;
		// These inherited buttons are created outside the layout and hidden, so the fields are not
		// null but never appear.
		connectBtn1 = new Button(this); // don't show the connectBtn1
		connectBtn3 = new Button(this); // don't show the connectBtn3

		connectBtn1.setVisibility(Button.GONE);
		connectBtn3.setVisibility(Button.GONE);
		connectBtn2 = (Button)findViewById(R.id.btn_config);

		ssidEt = (TextView)findViewById(R.id.tv_ssid);
		pwdEt = (EditText)findViewById(R.id.et_pwd);
		showPwd = (CheckBox)findViewById(R.id.cb_showPwd);
		me.deviceCountMode = 1;
		title_textView = (TextView)findViewById(R.id.title_textView);
		title_textView.setText(R.string.config);
		deviceCountGroup = (RadioGroup)findViewById(R.id.deviceCountGroup);
		// Returning false lets the button's normal click handling run after the flag is set.
		connectBtn2.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isSetting = true;
				return false;
			}
		});

		mHandler.sendEmptyMessage(5);

		
	}

	@Override
	protected void onSuccess(ConfigStatus configStatus) {
		if (!isSetting)
			return;

		dialog = AlertDialogService.getMsg(this, R.string.setting_success, new View.OnClickListener()
		{


			@Override
			public void onClick(View v) {
				// Stores the password under the SSID, the same key message 5 reads it back from.
				mSetupData.save(ssidEt.getText().toString(), pwdEt.getText().toString());
				isSetting = false;
				dialog.dismiss();

				Intent intent = new Intent(ConfigActivity.this, MenuDeviceListActivity.class);
				Bundle bd = new Bundle();
				bd.putString("selectSSID", ssidEt.getText().toString());
				intent.putExtras(bd);
				startActivity(intent);
				finish();
			}
		});

		dialog.show();

		// Runs as the dialog opens, before the user taps it, so the checkbox state is saved even
		// if the dialog is never confirmed.
		mSetupData.saveboolean("checkbtn", showPwd.isChecked());

	}

	@Override
	protected void onSingleConfigTimeout() {

		if (!isSetting)
			return;

		if(!isFinishing()){
			AlertDialogService.getMsg(this, R.string.setting_fail).show();
		}
		// Clearing the flag makes later callbacks return early until the button is touched again.
		isSetting = false;
		mSetupData.saveboolean("checkbtn", showPwd.isChecked());
	}

	public void btn_back(View v) {
		finish();
	}

	/**
	 * The address check and synchronized together mean that once a device is stored, later finds
	 * are dropped until btn_ap or linkAP clears the address.
	 */
	private synchronized void gotoAP(ConnectDevice cbin){
		if(dbin.getAddress()!= null && !dbin.getAddress().equals(""))
			return;
		dbin.setDeviceType(cbin.getDeviceType());
		dbin.setStatus(cbin.getStatus());
		dbin.setMac(cbin.getMac());
		dbin.setSingle(cbin.isSingle());
		dbin.setName(cbin.getName());
		dbin.setAddress(cbin.getAddress());
		
		// Exposes the chosen device to other screens through a shared static field.
		AppConstants.myDev=dbin;
		Intent intent = new Intent(this,
				CheckPsdActivity.class);
		intent.putExtra("isConnect",true);
		startActivityForResult(intent, activity_checkPsd);
		
	}
	/**
	 * If SocketHelper.linkWifi returns true, the UDP scan starts at once; otherwise linkAP
	 * searches for and joins the access point.
	 */
	public void btn_ap(View v) {
		// 1连接WT-kettle
		if(SocketHelper.linkWifi(this, "WT-ikettle"))
		{
			mHandler.sendEmptyMessage(handler_ap_scan);
			Log.v(TAG,"isAP now  and scan !");
			// Clearing the address lets gotoAP accept a device from this scan and lets
			// OnFindFinished tell whether one was found.
			dbin.setAddress("");
			UdpUtils.scan(scanlistener);
		}
		else
			this.linkAP();
	}
	
	IScanListener scanlistener=new IScanListener(){
		@Override
		public void OnFindOneIp(ConnectDevice cdevice) {
			Log.v(TAG,"find Device "+cdevice.getName()+" "+cdevice.getDeviceType()+" "+ cdevice.getAddress()+" "+cdevice.getMac());
			gotoAP(cdevice);
		}

		@Override
		public void OnFindFinished() {
			// No stored address after the scan finishes means no device answered, so the user gets
			// the not-connected toast.
			if(dbin.getAddress()==null || dbin.getAddress().equals(""))
				mHandler.sendEmptyMessage(handler_nodevice);
		}
	};

	/**
	 * Turns Wi-Fi on if it is off, and runs the worker thread only when startScan accepts the
	 * request; if it does not, nothing is shown.
	 */
	private void linkAP() {
		if (mWifiManager == null)
		{
			mWifiManager =  (WifiManager) this
					.getSystemService(Context.WIFI_SERVICE);
		}
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
		if(mWifiManager.startScan()){
			new Thread(new Runnable() {

				public void run() {
					WifiConfiguration wcg = null;
					//先尝试取一下Wifi是否已经有记录
					if( wcg != null)
					{
						if( mWifiManager.enableNetwork(wcg.networkId, true))
						{
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							UdpUtils.cleanUDP();
							dbin.setAddress("");
							UdpUtils.scan(scanlistener);
							return;
						}
					}
					// A null result list goes straight to the Wi-Fi error toast; otherwise each
					// entry is checked for the kettle's SSID, ignoring case.
					List<ScanResult> scanResultList = mWifiManager
							.getScanResults();
					if (scanResultList != null) {
						// 先扫描周边的
						mHandler.sendEmptyMessage(handler_ap_scan);
						for (int i = 0; i < scanResultList.size(); i++) {
							ScanResult scanRet = scanResultList.get(i);
							System.out.println("" + scanRet.SSID + "-------" + scanRet.capabilities);
							if (scanRet.SSID.equalsIgnoreCase("WT-ikettle"))
							{
								mHandler.sendEmptyMessage(handler_ap_linking);

								Log.e("config_ap", "开始");
								WifiConfiguration config = new WifiConfiguration(); 
								config.allowedAuthAlgorithms.clear(); 
								config.allowedGroupCiphers.clear(); 
								config.allowedKeyManagement.clear(); 
								config.allowedPairwiseCiphers.clear(); 
								config.allowedProtocols.clear(); 
								// WifiConfiguration expects the SSID wrapped in double quotes;
								// KeyMgmt.NONE below makes it an open network with no password.
								config.SSID = "\"" + scanRet.SSID + "\""; 
								config.hiddenSSID=true;
								config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE); 
								String ipAddress = "10.10.100.154";
								int preLength = 24;
								String getWay = "10.10.100.1";
								String dns1 = "10.10.100.1";
								// Puts a fixed address with a 24-bit prefix, a gateway and a DNS
								// server on the config before it is added.
								new StaticIpSet(ConfigActivity.this, ipAddress, preLength, getWay, dns1).confingStaticIp(config); 
								int wcgID = mWifiManager.addNetwork(config); 
								Log.e("config_ap", "连接WIFI" + mWifiManager.enableNetwork(wcgID, true));

								// Gives the phone 3 s to associate before the connection is
								// checked.
								try {
									Thread.sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								mWifiInfo = mWifiManager.getConnectionInfo();
								getCurrentIpAddressConnected(mWifiInfo);

								// A null or all-zero BSSID means association failed, and the loop
								// moves to the next result; on success any open kettle link is
								// stopped and UDP is reset before scanning.
								if (mWifiInfo.getBSSID() != null && ! mWifiInfo.getBSSID().equals("00:00:00:00:00:00")) {
									if( KettleActivity.mConnInterface.isLink())
										KettleActivity.mConnInterface.stopConncet();
									UdpUtils.cleanUDP();
									dbin.setAddress("");
									UdpUtils.scan(scanlistener);
									return ;
								}
							}
						}
						// Reached only when no matching result joined, because a successful join
						// returns first.
						failcount++;
						if (failcount > 3) {
							mHandler.sendEmptyMessage(handler_wifi_error);	
						} else {
							mHandler.sendEmptyMessage(handler_ap_notfound);	
						}
						
					}
					else
						mHandler.sendEmptyMessage(handler_wifi_error);	
				}


			}).start();
		}
	}
	private String getCurrentIpAddressConnected(WifiInfo mWifiInfo) {
		    int ipval = mWifiInfo.getIpAddress();  
		    String ipString = String.format("%d.%d.%d.%d",   
		            (ipval & 0xff), (ipval >> 8 & 0xff),   
		            (ipval >> 16 & 0xff), (ipval >> 24 & 0xff));  
		    return ipString.toString();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}
	
	/**
	 * The encryption model that checkPsd tests; it starts empty.
	 */
	private String encryModel = "";
	/**
	 * A null model leaves the button as it is; "wep" needs 5, 10, 13 or 26 characters, a model
	 * containing "open" always enables it, and any other model needs at least 8, so "" with 7
	 * characters disables and with 8 enables.
	 */
	private void checkPsd(String model, int length) {
		if (model != null)
		if (model.equals("wep"))
		{
			if (length == 5 || length == 10 || length == 13 || length == 26)
				connectBtn2.setEnabled(true);
			else
				connectBtn2.setEnabled(false);
		}
		else if (model.contains("open"))
			connectBtn2.setEnabled(true);
		else if (length < 8)
			connectBtn2.setEnabled(false);
		else
			connectBtn2.setEnabled(true);
	}

	TextWatcher twatch = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Recomputes the button state from the full length after every edit.
			int length = s.length();
			checkPsd(encryModel, length);
		}
	};

    /**
     * Opens the system Wi-Fi settings screen so the user can join another network.
     */
    public void btn_selectWifi(View v){
    	startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
    
	/**
	 * Looks among the scan results for the kettle's SSID, then returns the saved network whose
	 * BSSID matches that access point, or null; null scan results also post the Wi-Fi error
	 * message.
	 */
	private WifiConfiguration IsExsits(String SSID) {
		List<ScanResult> scanResultList = mWifiManager.getScanResults();
		if (scanResultList != null) {
			// 先扫描周边的
			mHandler.sendEmptyMessage(handler_ap_scan);
			for (int i = 0; i < scanResultList.size(); i++) {
				ScanResult scanRet = scanResultList.get(i);
				if (scanRet.BSSID != null) {
					System.out.println("" + scanRet.SSID + "-------" + scanRet.capabilities);
					if (scanRet.SSID.equalsIgnoreCase("WT-ikettle")) {
						List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
						for (WifiConfiguration existingConfig : existingConfigs) {
							// Saved networks with no BSSID are skipped because the match is made
							// on BSSID alone.
							if (existingConfig.BSSID == null)
								continue;
							if (existingConfig.BSSID.equals(scanRet.BSSID)) {
								System.out.println("isExsits : " + existingConfig.SSID + "-" + existingConfig.networkId);
								return existingConfig;

							}
						}
					}
				}
			}
			return null;
		} else
			mHandler.sendEmptyMessage(handler_wifi_error);
		return null;
	}
	
	public ConnectBroadcastReceiver receiver;
	@Override
	protected void onDestroy() {
		// Nulling the field after unregistering means the receiver is unregistered only once.
		if(receiver != null){
        	this.unregisterReceiver(receiver);
        	receiver = null;
        }
		super.onDestroy();
	}
}
