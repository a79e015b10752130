/*
 * Lists devices loaded from the local database, merges in devices found by a UDP scan, and queries
 * their status through NetworkManager while the screen is started. Rows live in one list that the
 * adapter shares. Rebuilds and scan replies are applied on the main thread through the handler,
 * while the status thread edits the same row objects and asks the handler to refresh. Tapping a
 * row with status 2 wires it to KettleActivity's shared connection and either connects with its
 * saved password or opens CheckPsdActivity. A long press opens DialogMenuActivity, and a positive
 * result deletes that row from the database and the list.
 */
package com.valnolin.ikettle.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valnolin.ikettle.adapter.DeviceAdapter;
import com.valnolin.ikettle.agreement.CmdDataExecute;
import com.valnolin.ikettle.agreement.ConnectBroadcastReceiver;
import com.valnolin.ikettle.agreement.DeviceControlBin;
import com.valnolin.ikettle.agreement.DeviceStatusBin;
import com.valnolin.ikettle.bin.DeviceBin;
import com.valnolin.ikettle.constants.AppConstants;
import com.valnolin.ikettle.network.NetworkManager;
import com.valnolin.ikettle.sql.DeviceBinSQLService;
import com.wt.corelib.connect.ConnectDevice;
import com.wt.corelib.connect.UdpUtils;
import com.wt.corelib.connect.listener.IScanListener;
import com.wt.corelib.constants.AppConstantsCoreLib;
import com.wt.corelib.help.AlertDialogService;
import com.wt.corelib.help.SetupData;
import com.wt.corelib.help.SocketHelper;
import com.wt.corelib.view.ToastNew;
import com.melnovio.kettle.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuDeviceListActivity extends Activity {
	private String TAG = getClass().getSimpleName();
	private DeviceBinSQLService deviceService;

	private List<DeviceBin> list;
	private DeviceAdapter adapter;
	private ListView listView;

	private ConnectDevice cdvice;

	/**
	 * SSID read from the launching intent's extras in btn_scan and appended to the wifi error
	 * toast.
	 */
	String last_config_ssid = "";
	private NetworkManager mNetworkManager;
	private SetupData mSetupData;
	/**
	 * Handler HANDLER
	 */
	public static final int HANDLER_DEVICE_ADD = 10;
	/**
	 * Sent from any thread to redraw the list; this is the only handler case that touches the
	 * adapter.
	 */
	public static final int HANDLER_ADAPTER_REFRESH = 11;

	private boolean isNetworkFlag = false;

	/**
	 * Sent once three finished scans in a row leave the list empty; see OnFindFinished.
	 */
	public static final int handler_wifi_error = 13;

	/**
	 * handler for ui
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_ADAPTER_REFRESH:
				adapter.notifyDataSetChanged();
				break;
			// Sent by the row-click thread just before connecting with a saved password; the wait
			// dialog it shows is hidden again by a 999 result.
			case 218:
				showWaitDialog(getString(R.string.link));
				break;
			// Code 999 comes from ConnectBroadcastReceiver with a result in arg1: a link failure hides
			// the wait dialog and toasts, a password error only hides it, a password success hides
			// it and closes this screen.
			case 999:
				switch (msg.arg1) {
				case CmdDataExecute.Type_linkFail:// 连接失败
					dismissWaitDialog();
					ToastNew.makeText(MenuDeviceListActivity.this, com.wt.wtcorelib.R.string.Link_fail, 3).show();
					break;
				case CmdDataExecute.Type_linkPasswordError:
					dismissWaitDialog();
					break;
				case CmdDataExecute.Type_linkPasswordSuccess:
					dismissWaitDialog();
					MenuDeviceListActivity.this.finish();
					break;
				}
				break;
			case handler_wifi_error:
				ToastNew.makeText(MenuDeviceListActivity.this, (getString(R.string.wifi_error) + last_config_ssid), 3).show();
				break;
			}
		}
	};
	private Dialog dialog_wait;
	public ConnectBroadcastReceiver receiver;
	private Dialog dialog_ok;
	/**
	 * Cleared when the user taps OK on the wrong-network dialog, so later scans in this activity
	 * instance skip that check.
	 */
	private boolean isShowDialog = true;
	private Thread refreshThread;
	/**
	 * Each call replaces the field with a new dialog, which is not shown once the activity is
	 * finishing, so no window is attached to a closing screen.
	 */
	private void showWaitDialog(String message) {
		dialog_wait = AlertDialogService.getWait(MenuDeviceListActivity.this, message);
		if(!MenuDeviceListActivity.this.isFinishing()){
			dialog_wait.show();
		}
	}

	/**
	 * Does nothing when no dialog was created or it is already hidden.
	 */
	public void dismissWaitDialog() {
		if (dialog_wait != null && dialog_wait.isShowing()) {
			dialog_wait.dismiss();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_list);
		initViews();
		initData();
		addListeners();
		// Registered for the whole life of the activity and unregistered in onDestroy; the two
		// calls must stay paired, or Android reports a leaked receiver.
		receiver = new ConnectBroadcastReceiver(handler);
		IntentFilter filter = new IntentFilter("com.wt.ikettle.broadcast");
		registerReceiver(receiver, filter);
	}

	/**
	 * Request code for the long-press menu, whose result carries the row position back.
	 */
	public static final int activity_dialogMenu = 101;// 监听

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case activity_dialogMenu:
			if (resultCode == RESULT_OK) {
				// A missing extra gives -1, which the range check rejects, as it rejects a
				// position past the end of a list that a rescan made shorter.
				int position = data.getIntExtra("position", -1);
				if (position < list.size() && position >= 0) {
					// The row is removed from the database by its id and from the list by
					// position, then the adapter is redrawn.
					deviceService.delete(list.get(position).getId());
					list.remove(position);
					handler.sendEmptyMessage(HANDLER_ADAPTER_REFRESH);
					ToastNew.makeText(this, R.string.delete_success, 3000).show();
				}
			}
			break;
		}
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Each stored device gets a fresh control object with a new status holder, which the
		// row-click code reads.
		deviceService = new DeviceBinSQLService(this);
		mNetworkManager = new NetworkManager(this);
		list = deviceService.selectAll();
		for(DeviceBin dbin:list){
			DeviceStatusBin sbin = new DeviceStatusBin();
			DeviceControlBin mDeviceControl = new DeviceControlBin(sbin);
			dbin.setDeviceControl(mDeviceControl);
		}
		// The adapter holds this same list instance, so later edits only need
		// notifyDataSetChanged.
		adapter = new DeviceAdapter(handler,list, this);
		listView.setAdapter(adapter);

	}

	public void initViews() {
		listView = (ListView) this.findViewById(R.id.listview_device);
	}

	public void addListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int item, long id) {
				final int position = item;
				// Runs on a new thread because it sleeps and calls connect, work kept off the main
				// thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						final DeviceBin bin = list.get(position);
						// Taps act only on status 2; after a status query such a row turns into 3
						// when the server's status contains 1, and then taps on it do nothing.
						if(bin.getStatus()==2){
							if (KettleActivity.mConnInterface != null) {
								if (KettleActivity.mConnInterface.isLink()) {
									// Static flag shared with KettleActivity; it is cleared before
									// the current link is stopped and again before the new
									// connect.
									KettleActivity.isShowLost = false;
									KettleActivity.mConnInterface.stopConncet();
								}
							}
							// Covers any row that reached the list without a control object.
							if(bin.getDeviceControl()==null){
								DeviceStatusBin sbin = new DeviceStatusBin();
								DeviceControlBin mDeviceControl = new DeviceControlBin(sbin);
								bin.setDeviceControl(mDeviceControl);
							}
							// The chosen row shares KettleActivity's static connection and the
							// global status listener, and becomes AppConstants.myDev, which the
							// connect call below and the refresh loop read.
							bin.getDeviceControl().setConnectionInterface(KettleActivity.mConnInterface);
							bin.getDeviceControl().getDeviceStatusBin().setListener(AppConstants.listener);
							AppConstants.myDev = bin;
							// In demo mode no connection is made: the screen reports RESULT_OK and
							// closes at once.
							if(AppConstantsCoreLib.isDemo){
								setResult(RESULT_OK);
								finish();
							}
							// 判断密码
							else if (bin.getPassword() != null && !bin.getPassword().equals("")) {
									// Message 218 shows the wait dialog on the main thread; the
									// 200 ms sleep lets it appear before connect runs on this
									// thread.
									handler.sendEmptyMessage(218);
									try {
										Thread.sleep(200);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									
									KettleActivity.isShowLost= false;
									Log.e(TAG, "connect" + AppConstants.myDev.getMac());
									// The dialog stays up until a 999 message arrives; a password
									// success then closes this screen with the RESULT_OK set
									// below.
									KettleActivity.mConnInterface.connect(AppConstants.myDev.getAddress(), bin.getPassword(), AppConstants.myDev.getMac());
									setResult(RESULT_OK);
								}else{
									// With no saved password, CheckPsdActivity opens with
									// isConnect true, and this screen stays open.
									Intent intent = new Intent(MenuDeviceListActivity.this,CheckPsdActivity.class);
									intent.putExtra("isConnect", true);
									MenuDeviceListActivity.this.startActivity(intent);
								}
						}
						
					}
				}).start();

			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MenuDeviceListActivity.this, DialogMenuActivity.class);
				intent.putExtra("position", position);
				startActivityForResult(intent, activity_dialogMenu);
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
	}

	public void btn_back(View v) {
		finish();
	}

	/**
	 * 搜索发现的设备
	 * 
	 * @param v
	 */
	public void btn_scan(View v) {
		// Three outcomes: with no Wi-Fi it toasts and stops; when launched after AP setup with a
		// named SSID but joined to another network, it shows a warning and stops until the user
		// has tapped OK once; otherwise a scan starts on a new thread.
		if(!SocketHelper.linkWifi(this)){
			ToastNew.makeText(this, R.string.nowifi, 3).show();
		}else{
			Bundle bd = getIntent().getExtras();
			if (bd != null) {
				last_config_ssid = bd.getString("selectSSID");
				boolean isfromap = bd.getBoolean("isfromap", false);
				// isEmpty is called on the extra directly, so the launching intent must supply
				// selectSSID whenever isfromap is true.
				if (isfromap && !last_config_ssid.isEmpty()) {
					if (!SocketHelper.linkWifi(this, last_config_ssid) && isShowDialog) {
						dialog_ok = null;
						dialog_ok = AlertDialogService.getMsg(MenuDeviceListActivity.this, R.string.wifi_notRight, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								isShowDialog = false;
							}
						});
						dialog_ok.show();
						return;
					}
				}
			}
			
			new Thread(new Runnable() {

				@Override
				public void run() {
					startScanThread();
				}
				
			}).start();
		}
	}

	private boolean scanFlag = false;
	/**
	 * Counts finished scans in a row that leave the list empty; it is read and written only on the
	 * main thread.
	 */
	int failcount = 0;

	/**
	 * 扫描设备
	 */

	private boolean isScanFlag = false;

	/**
	 * Toggles on isScanFlag: if a scan is marked as running, the call only waits 2 s and clears
	 * the flag; otherwise it marks a scan as running, rebuilds the rows and starts UDP discovery.
	 * OnFindFinished also clears the flag. Example: two calls during a running scan, where the
	 * first waits and clears and the second starts a new scan.
	 */
	public void startScanThread() {
		if (isScanFlag) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			isScanFlag = false;
		} else {
			isScanFlag = true;
			handler.sendEmptyMessage(HANDLER_ADAPTER_REFRESH);
			// The list is rebuilt from scratch on every scan: demo entries if any, then the stored
			// devices, swapped in on the main thread, then UDP replies merged in there by scanListener.
			final List<DeviceBin> rows = new ArrayList<DeviceBin>();
				
			// Demo mode puts two fixed rows with status 2 first, the status a tap needs, so they
			// can be chosen with no device present.
			if(AppConstantsCoreLib.isDemo){
				DeviceBin device = new DeviceBin();
				device.setName("测试1");
				device.setDeviceType("010301");
				device.setAddress("203.0.113.70");
				device.setStatus(2);
				device.setMac("001122334455");
				Log.e(TAG, "find newDEvice : " + device.getMac());
				DeviceStatusBin sbin = new DeviceStatusBin();
				DeviceControlBin mDeviceControl = new DeviceControlBin(sbin);
				device.setDeviceControl(mDeviceControl);
				rows.add(device);
				
				DeviceBin device2 = new DeviceBin();
				device2.setName("测试2");
				device2.setDeviceType("010301");
				device2.setAddress("203.0.113.2");
				device2.setStatus(2);
				device2.setMac("00112233Test");
				Log.e(TAG, "find newDEvice : " + device.getMac());
				DeviceStatusBin sbin2 = new DeviceStatusBin();
				DeviceControlBin mDeviceControl2 = new DeviceControlBin(sbin2);
				device2.setDeviceControl(mDeviceControl2);
				rows.add(device2);
			}
			// The database is read on this worker thread; only the swap into the shared list is
			// posted.
			rows.addAll(deviceService.selectAll());
				handler.post(new Runnable() {
					@Override
					public void run() {
						list.clear();
						list.addAll(rows);
						adapter.notifyDataSetChanged();
					}
				});
				// Discovery starts after the swap is posted, and replies are posted to the same
				// handler, so they queue behind the rebuild and merge into the new rows.
				UdpUtils.scan(scanListener);
			}
	}

	IScanListener scanListener = new IScanListener() {
		@Override
		public void OnFindOneIp(final ConnectDevice cdevice) {
			
			Log.i(TAG, "发现一个设备" + cdevice.getName() + " " + cdevice.getAddress());
			// Replies from an address already listed are dropped here; addDevice2List then matches
			// the rest by MAC. Both run on the main thread, which owns the list.
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < list.size(); i++) {
						ConnectDevice dev = list.get(i);
						if (dev.getAddress().equals(cdevice.getAddress())) {
							return;
						}
					}
					addDevice2List(cdevice);
				}
			});
		}

		@Override
		public void OnFindFinished() {
			scanFlag = false;
			// Clearing isScanFlag lets the next startScanThread call begin a scan instead of only
			// waiting.
			isScanFlag = false;
			// Counted on the main thread, after the replies posted before it.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The list holds stored devices too, so the count grows only when nothing is
					// stored or found. Example: three empty results in a row give 1, 2, 3, and
					// only the third sends handler_wifi_error; any non-empty result resets it to
					// 0.
					if (list.size() > 0) {
						failcount = 0;
					} else {
						failcount++;
						if (failcount > 2) {
							handler.sendEmptyMessage(handler_wifi_error);
						}
					}
				}
			});
		}
	};

	/**
	 * 新增单个设备
	 * 
	 * @param cbin
	 */
	private synchronized void addDevice2List(ConnectDevice cbin) {
		for (int i = 0; i < list.size(); i++) {
			DeviceBin device = list.get(i);
			if (device.getMac().equals(cbin.getMac())) {
				if (device.getStatus() < cbin.getStatus()) {
					device.setDeviceType(cbin.getDeviceType());
					device.setAddress(cbin.getAddress());
					device.setStatus(cbin.getStatus());
					device.setMac(cbin.getMac());
					if (!device.getName().equals(cbin.getName())) {
						device.setName(cbin.getName());
					}
					Log.e(TAG, "addEvice2List " + device.getMac());
					list.set(i, device);
					handler.sendEmptyMessage(HANDLER_ADAPTER_REFRESH);
				}
				return;
			}
		}
		DeviceBin device = new DeviceBin();
		device.setName(cbin.getName());
		device.setDeviceType(cbin.getDeviceType());
		device.setAddress(cbin.getAddress());
		device.setStatus(cbin.getStatus());
		device.setMac(cbin.getMac());
		Log.e(TAG, "find newDEvice : " + device.getMac());
		DeviceStatusBin sbin = new DeviceStatusBin();
		DeviceControlBin mDeviceControl = new DeviceControlBin(sbin);
		device.setDeviceControl(mDeviceControl);
		list.add(0, device);
		handler.sendEmptyMessage(HANDLER_ADAPTER_REFRESH);
	}

	/**
	 * Loops for the life of the thread started in onStart: it sleeps delayRefresh, then, with
	 * network, builds the MACs of all rows except the linked one, queries their status and applies
	 * it. An interrupt from onStop during either sleep ends the loop. Passes that query sleep
	 * twice, so they are spaced two delays apart.
	 */
	Runnable refreRunnable = new Runnable() {

		@Override
		public void run() {
			Log.d("network", "启动开始查询");
			while (true) {
				try {
					Thread.sleep(AppConstants.delayRefresh);
				} catch (InterruptedException e) {
					break;
				}
				if (!SocketHelper.isnetworkConnected(MenuDeviceListActivity.this)) {
					Log.d("network", "没有网络");
				} else {

					if (!isNetworkFlag) {
						Log.d("network", "启动开始查询" + list.size());
						List<String> maclist = new ArrayList<String>();
						for (int i = 0; i < list.size(); i++) {
							DeviceBin dbin = list.get(i);
							// The device that is AppConstants.myDev is left out only while
							// KettleActivity's connection reports a link; every other row's MAC is
							// sent.
							if(AppConstants.myDev!=null&&AppConstants.myDev.getMac().equals(dbin.getMac())&&KettleActivity.mConnInterface!=null&&KettleActivity.mConnInterface.isLink()){
										
							}else{
								maclist.add(dbin.getMac());
							}
						}
						// No request is made when the list is empty or holds only the linked
						// device.
						if (maclist.size() > 0) {
							JSONObject obj = mNetworkManager.queryDeviceStatus(AppConstantsCoreLib.phone_mac, AppConstants.USER_PASSWORD, AppConstants.DeviceType, maclist);
							updateDeviceArray(obj);
						}
						try {
							Thread.sleep(AppConstants.delayRefresh);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
			}
		}
	};

	/**
	 * 修改服务器设备数据到app中
	 * 
	 * @param obj
	 */
	private void updateDeviceArray(JSONObject obj) {
		Log.i("network", "进入" + (obj == null));
		try {
			if (obj != null) {
				JSONArray jarray = obj.getJSONArray("deviceList");
				DeviceBin dbin1 = null;
				Log.i("network", "进入jarray" + jarray.length());
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jo = jarray.getJSONObject(i);
					for (int j = 0; j < list.size(); j++) {
						dbin1 = list.get(j);
						if (jo.getString("mac").equals(dbin1.getMac())) {
							boolean ischange = false;
							// Checked before the path is overwritten; the row is saved only when
							// its old path was null or did not contain the MAC.
							if (dbin1.getImagePath() == null || !dbin1.getImagePath().contains(jo.getString("mac"))) {
								ischange = true;
							}
							dbin1.setImagePath("" + jo.getString("image"));
							dbin1.setOpen(jo.getString("onOff").contains("1"));
							if (dbin1.getStatus() == 2) {
								dbin1.setStatus(jo.getString("status").contains("1") ? 3 : 2);
							} else {
								dbin1.setStatus(jo.getString("status").contains("1") ? 1 : 0);
							}
							if (ischange) {
								deviceService.update(dbin1);
							}
							handler.sendEmptyMessage(HANDLER_ADAPTER_REFRESH);
						}
					}
				}
				Log.i("network", "dbin1" + " .getimage " + dbin1.getImagePath());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改服务器设备数据到app中
	 * 
	 * @param obj
	 */
	private void insertDeviceArray(JSONObject obj) {
		Log.i("network", "进入" + (obj == null));
		try {
			if (obj != null) {
				JSONArray jarray = obj.getJSONArray("deviceList");
				DeviceBin dbin1 = null;
				Log.i("network", "进入jarray" + jarray.length());
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jo = jarray.getJSONObject(i);
					for (int j = 0; j < list.size(); j++) {
						dbin1 = list.get(j);
						
						
						if (jo.getString("mac").equals(dbin1.getMac())) {
							boolean ischange = false;
							if (dbin1.getImagePath() != null) {
								if (!dbin1.getImagePath().contains(jo.getString("mac"))) {
									ischange = true;
								}
							}
							dbin1.setImagePath("" + jo.getString("image"));
							dbin1.setOpen(jo.getString("onOff").contains("1"));
							if (dbin1.getStatus() == 2) {
								dbin1.setStatus(jo.getString("status").contains("1") ? 3 : 2);
							} else {
								dbin1.setStatus(jo.getString("status").contains("1") ? 1 : 0);
							}
								handler.sendEmptyMessage(HANDLER_ADAPTER_REFRESH);
								deviceService.insert(dbin1);
								break;
						}else{
							if(j==list.size()-1){
								DeviceBin dd = new DeviceBin();
								dd.setName(jo.getString("name"));
								dd.setMac(jo.getString("mac"));
								dd.setImagePath(jo.getString("image"));
								dd.setDeviceType(AppConstants.DeviceType);
								dd.setLock(jo.getString("onOff").contains("1"));
								dd.setStatus(jo.getString("status").contains("1") ? 1 : 0);
								DeviceStatusBin sbin = new DeviceStatusBin();
								DeviceControlBin deviceControl = new DeviceControlBin(sbin);
								dd.setDeviceControl(deviceControl);
								deviceService.insert(dd);
								list.add(dd);
							}
						}
					}
				}
				Log.i("network", "dbin1" + " .getimage " + dbin1.getImagePath());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		refreshThread = new Thread(refreRunnable);
		refreshThread.start();
	}
	
	@Override
	protected void onStop() {
		if(refreshThread!=null){
			refreshThread.interrupt();
			refreshThread=null;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing is dismissed so its window is not leaked when the activity goes
		// away; nulling receiver keeps unregisterReceiver to a single call.
		if(dialog_ok!=null&&dialog_ok.isShowing()){
			dialog_ok.dismiss();
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver=null;
		}
		super.onDestroy();
	}
	/**
	 * Time of the last resume; it is zero before the first one, so the first resume always scans.
	 */
	long lastTime;
	@Override
	protected void onResume() {
		super.onResume();
		autoRefresh();
	}
	
	/**
	 * 自动刷新
	 */
	private void autoRefresh(){
		long time=System.currentTimeMillis();
		if((time-lastTime)<30000){
			lastTime=time;
		}else{
			lastTime=time;
			// Off the main thread, as the scan button does: a scan still running makes it wait 2 s.
			new Thread(new Runnable() {
				@Override
				public void run() {
					startScanThread();
				}
			}).start();
		}
	}
}
