/*
 * Lists the stored modes of one drink type and keeps that list in step with the ModeManager
 * database. Tab buttons reload rows off the main thread and post them to mHandler, which swaps
 * them into the adapter on the main thread. Results from the editor, the add screen and the
 * long-press menu come back to onActivityResult under request codes 10 to 12; each changes the
 * database and the in-memory list before a refresh message is sent. A tap on a row checks the link
 * and that the mode's temperature is above the current reading, then asks for confirmation and
 * sends the mode to the device, with a schedule when the launching intent's SECOND extra is 99.
 */
package com.valnolin.ikettle.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.valnolin.ikettle.adapter.ModeAdapter;
import com.valnolin.ikettle.bin.KettleModeBin;
import com.valnolin.ikettle.common.AlertDialogService;
import com.valnolin.ikettle.common.AlertModelConfirmBin;
import com.valnolin.ikettle.constants.AppConstants;
import com.valnolin.ikettle.constants.AppString;
import com.valnolin.ikettle.network.NetworkManager;
import com.valnolin.ikettle.sql.ModeManager;
import com.wt.corelib.view.ToastNew;
import com.melnovio.kettle.R;

import java.util.List;

public class ModeActivity extends Activity
{
	private String TAG = this.getClass().getSimpleName();
	/**
	 * Rows of the tab now shown. It is passed to the adapter, and positions from the list view
	 * index into it, so every change here must be followed by a refresh.
	 */
	private List<KettleModeBin> list;
	private ModeAdapter adapter;
	private RadioGroup rg_gourp;
	private NetworkManager mNetworkManager;
	private ModeManager modeManager;
	private ListView listView;
	private String language;
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; activity_delete is
	 * used for the long-press menu, whose OK result removes the row at the returned position.
	 */
	public static final int activity_update = 10;
	public static final int activity_add = 11;
	public static final int activity_delete = 12;
	/**
	 * Message codes for mHandler; btn_mode posts the literal 101, which is this same value.
	 */
	private final int handler_refresh = 101;
	private final int handler_nolink = 103;

	private AlertModelConfirmBin  alert_model;
	private Dialog alert;
	private boolean isCycle = false;

	/**
	 * Created on the main thread, so both messages are handled there. 101 (handler_refresh)
	 * swaps in the rows it carries, if any, and redraws the list; 103 (handler_nolink) shows the
	 * no-link toast.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
			case handler_refresh:
				if (msg.obj != null) {
					list = (List<KettleModeBin>) msg.obj;
					adapter.updateList(list);
				}
				adapter.notifyDataSetChanged();
				break;
			case handler_nolink:
				ToastNew.makeText(ModeActivity.this, R.string.noLink, 1).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mode);
		// Stored before init so that bins saved in onActivityResult can be tagged with it.
		language = checkLanguage();
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		KettleModeBin tmpBin;
		switch (requestCode) {
		case activity_update:// 修改模式
			if(resultCode == Activity.RESULT_OK){
				
				// The edited mode is tagged with the current language and written to the database
				// before the in-memory list is changed.
				tmpBin = (KettleModeBin) data.getSerializableExtra("modeBin");
				tmpBin.setLanguage(language);
				modeManager.update(tmpBin);
				// If the mode still has the shown tab's type, its row is replaced; if its type
				// changed, the row at the returned position is dropped, and -1 or an out-of-range
				// position leaves the list as it is.
				if(tmpBin.getModeType() == getSelectModeType()){
					adapter.updateItem(tmpBin);
				}else{
					int position = data.getIntExtra("position", -1);
					if(position > -1 && position < list.size()){
						list.remove(position);
					}
				}
				// The message carries no rows, so the handler only redraws the list that was
				// edited here.
				mHandler.sendEmptyMessage(handler_refresh);
			}
			break;
		case activity_add:// 新增模式
			if(resultCode == Activity.RESULT_OK){
				
				tmpBin = (KettleModeBin) data.getSerializableExtra("modeBin");
				tmpBin.setLanguage(language);
				
				// The next free mode number is set before insert, and the id that insert returns
				// is cast to int and kept on the bin.
				int modeNumber = modeManager.getNextModeNumber();
				tmpBin.setModeNumber(modeNumber);
				
				tmpBin.setId((int)modeManager.insert(tmpBin));
				// Only a mode of the shown tab joins the visible list; one of another type is
				// saved but not shown until its tab is loaded.
				if(tmpBin.getModeType() == getSelectModeType()){
					list.add(tmpBin);
				}
				mHandler.sendEmptyMessage(handler_refresh);
			}
			break;
		case activity_delete: // 删除模式
			if(resultCode == Activity.RESULT_OK){
				// The menu returns the position it was opened with. The bin is read before removal
				// so that the database delete gets it.
				int position = data.getIntExtra("position", -1);
				if(position > -1 && position < list.size()){
					tmpBin = list.get(position);
					
					list.remove(position);
					modeManager.delete(tmpBin);
					mHandler.sendEmptyMessage(handler_refresh);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void init()
	{
		listView = (ListView) findViewById(R.id.list_view);
		rg_gourp = (RadioGroup) findViewById(R.id.radioGourp_mode);

		modeManager = new ModeManager(mHandler, this);
		list = modeManager.selectByModeType(1);
		// Empty database: load the default modes from the assets
		if(modeManager.select().size() == 0) {
			// The load starts only when external storage is mounted; otherwise a toast is shown
			// and the list keeps the rows read above.
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)) {  
				
				// The default modes are loaded from the assets on a worker thread, and the tab is
				// refreshed through the handler afterwards, which swaps the rows in on the main thread.
				modeManager = new ModeManager(mHandler,ModeActivity.this);  
	            new Thread(){  
	                public void run() {  
	                	modeManager.addFood(getAssets());  
	                	mHandler.obtainMessage(handler_refresh, modeManager.selectByModeType(1)).sendToTarget();
	                };  
	            }.start();  
	        }else {  
	            Toast.makeText(ModeActivity.this, "没有SD卡", 3).show();  
	        }  
		}

		// The adapter is set here on the main thread, before the handler can process the worker's
		// refresh message, so that message always finds it.
		adapter = new ModeAdapter(mHandler, list, this, 0);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				alertKetttle(position);
			}
		});

		// A long press opens the menu with the row and its position; the answer comes back under
		// activity_delete.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				Intent intent = new Intent(ModeActivity.this,DialogMenuActivity.class);
				intent.putExtra("modeBin", list.get(position));
				intent.putExtra("position", position);
				startActivityForResult(intent, activity_delete);
				return true;
			}
		});
	}

	/**
	 * Maps the checked tab to mode type 1 to 4 (tea, milk, coffee, water); with no button checked,
	 * or any other id, it returns 0.
	 */
	private int getSelectModeType(){
		int modeType = 0;
		switch (rg_gourp.getCheckedRadioButtonId()) {
		case R.id.radioButton_tea:
			modeType = 1;
			break;
		case R.id.radioButton_milk:
			modeType = 2;
			break;
		case R.id.radioButton_coffee:
			modeType = 3;
			break;
		case R.id.radioButton_water:
			modeType = 4;
			break;
		default:
			break;
		}
		return modeType;
	}

	public void btn_back(View v)
	{
		finish();
	}

	public void btn_mode(final View v)
	{
		// The query runs off the main thread. Message 101 then hands the rows to the handler, which
		// swaps them in and redraws on the main thread.
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				// An unknown view id leaves modes null, and the handler then just redraws the
				// current list.
				List<KettleModeBin> modes = null;
				switch (v.getId()) 
				{
				case R.id.radioButton_tea:
					modes = modeManager.selectByModeType(1);
					break;
				case R.id.radioButton_milk:
					modes = modeManager.selectByModeType(2);
					break;
				case R.id.radioButton_coffee:
					modes = modeManager.selectByModeType(3);
					break;
				case R.id.radioButton_water:
					modes = modeManager.selectByModeType(4);
					break;
				}
				mHandler.obtainMessage(101, modes).sendToTarget();
			}
		}).start();

	}

	public void btn_add(View v) 
	{
		int modeNumber = modeManager.getNextModeNumber();

		Log.v(TAG,"new modeNumber:"+modeNumber);
		// Mode numbers from 253 up are refused before the editor opens: a next number of 253 shows
		// the limit toast, while 252 opens ModeNewActivity for the current tab's type.
		if(modeNumber >= 253){
			ToastNew.makeText(ModeActivity.this, R.string.mode_number_max, 3).show();
		}else {
			Intent intent = new Intent(this, ModeNewActivity.class);
			intent.putExtra("modeType", getSelectModeType());
			startActivityForResult(intent, activity_add);
		}
	}

	/**
	 * The dialog is built once and reused, so its texts and both button listeners are set again on
	 * every tap, replacing those of an earlier row.
	 */
	private void alertKetttle(final int position)
	{
		
		final KettleModeBin bin = list.get(position);
		// Nothing is shown when unlinked, since checkCurrentTemper then returns false without a
		// dialog.
		if(checkCurrentTemper(bin.getTemper())) {
			if(alert_model == null)
				alert_model = AlertDialogService.getAlertModelConfrim(ModeActivity.this, "",getString(R.string.confirm_kettle));
			
			alert_model.getTv_title().setText("");
			// The caller marks a timing request by passing 99 as the SECOND extra.
			if(getIntent().getIntExtra(AppString.SECOND, -1) == 99)
			{	
				alert_model.getTv().setText(getString(R.string.confirm_timing));
			}else
			{
				alert_model.getTv().setText(getString(R.string.confirm_kettle));
			}
			
			alert_model.getConfrim_Button().setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					alert_model.getD().dismiss();
					// The link is checked again on confirm, as it can drop while the dialog is
					// open.
					if(KettleActivity.checkLink(ModeActivity.this))
					{
						// tmpBin is the same object as the list row, so the raised count saved to
						// the database is also in the bin that is sent.
						KettleModeBin tmpBin = list.get(position);
						list.get(position).updateCount();
						modeManager.update(list.get(position));
						if(getIntent().getIntExtra(AppString.SECOND, -1) == 99)
						{
							int weekvalue = getIntent().getIntExtra(AppString.MINUTE, 127);
							int timingTime = getIntent().getIntExtra(AppString.HOUR, -1);
							// This local isCycle hides the field of the same name; only the
							// intent's value, true if absent, reaches setModeBin.
							boolean isCycle = getIntent().getBooleanExtra("isCycle", true);
							AppConstants.myDev.getDeviceControl().validateData();
							try {
								Thread.sleep(25);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							AppConstants.myDev.getDeviceControl().setModeBin(tmpBin, weekvalue,timingTime,isCycle);
							mHandler.sendEmptyMessage(handler_refresh);
							// Both branches close with RESULT_OK once the mode has been sent, so
							// the caller sees success.
							setResult(Activity.RESULT_OK);
							finish();
						}else
						{
							if(KettleActivity.checkLink(ModeActivity.this))
							{
								AppConstants.myDev.getDeviceControl().setModeBin(tmpBin);
							}
							mHandler.sendEmptyMessage(handler_refresh);
							setResult(Activity.RESULT_OK);
							finish();
						}
					}else
					{
						mHandler.sendEmptyMessage(handler_nolink);
					}
				}
			});
			
			alert_model.getCancel_Button().setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					alert_model.getD().dismiss();
				}
			});
			alert_model.getD().show();
		}
	}

	/**
	 * Returns false without a dialog when unlinked. When linked, a target at or below the current
	 * reading, e.g. 80 with the reading at 80 or 85, shows the too-low dialog and returns false.
	 */
	private boolean checkCurrentTemper(int controlTemper){
		if(KettleActivity.checkLink(ModeActivity.this)){
			int currentTemper = AppConstants.myDev.getDeviceControl().getDeviceStatusBin().getCurrentTemper();
			if(controlTemper <= currentTemper){
				showFinishDialog(getString(R.string.temperation_low));
				return false;
			}
			return true;
		}
		return false;
	}
	
	private void showFinishDialog(String message){
		// A dialog still on screen is dismissed first, so at most one is kept in alert.
		if(alert != null && alert.isShowing()){
			alert.dismiss();
		}
		alert = null;
		alert = AlertDialogService.getMsg(ModeActivity.this, message);
		alert.setTitle(message);
		alert.show();
	}
	
	@Override
	protected void onResume()
	{
		// Read again on each resume so that the adapter's Chinese flag follows a locale change
		// made while away.
		language = checkLanguage();
		adapter.setIsChinese(language.equals("zh"));
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		language = checkLanguage();
		// Rows for the checked tab are read again from the database after the configuration
		// change.
		list = modeManager.selectByModeType(getSelectModeType());
		adapter.updateList(list);
		adapter.notifyDataSetChanged();
	}
	
	private String checkLanguage(){
		String lang = getResources().getConfiguration().locale.getLanguage().toLowerCase();
		Log.i(TAG, "now language = " + lang);
		// Any language but Chinese becomes "en", so bins saved here carry one of these two codes.
		if(lang.equals("zh")) {
			lang = "zh";
		}else{
			lang = "en";
		}
		return lang;
	}
	
}
