/*
 * Lists saved kettle modes, either favorites or history, chosen by the "mode_select_type" extra
 * with favorites as the default, and lets the user send a tapped mode to the connected kettle. The
 * same handler is passed to ModeManager and ModeAdapter, and all list reloads go through its
 * messages. A tap passes a link check and a temperature check, then opens a reused confirm dialog.
 * Confirming bumps the mode's count, saves it, pushes it to the device control and posts a
 * refresh, which queries again with the same filter. onResume assumes init has already built the
 * adapter.
 */
package com.valnolin.ikettle.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnolin.ikettle.adapter.ModeAdapter;
import com.valnolin.ikettle.bin.KettleModeBin;
import com.valnolin.ikettle.common.AlertDialogService;
import com.valnolin.ikettle.common.AlertModelConfirmBin;
import com.valnolin.ikettle.constants.AppConstants;
import com.valnolin.ikettle.network.NetworkManager;
import com.valnolin.ikettle.sql.ModeManager;
import com.wt.corelib.view.ToastNew;
import com.melnovio.kettle.R;

import java.util.List;

public class ModeHistoryActivity extends Activity {

	private ListView listView;
	private ModeAdapter adapter;
	/**
	 * Holds the rows currently shown; it is replaced on every reload, and tap positions index into
	 * it.
	 */
	private List<KettleModeBin> list;
	private ModeManager modeManager;
	private TextView tv_title;
	private AlertModelConfirmBin alert_model;
	private Dialog alert;

	private final static int handler_addFromAsstes = 101;
	private final static int handler_endFromAsstes = 102;
	private final static int handler_initAdapter = 103;
	private final static int handler_refresh = 104;

	public static final int activity_type_history = 1;
	public static final int activity_type_favorite = 2;
	int selectType;

	/**
	 * Runs on the main thread, so list and adapter changes here are safe to make alongside the
	 * click callbacks.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case handler_addFromAsstes:
				Toast.makeText(ModeHistoryActivity.this, R.string.export_menu,
						3).show();
				break;
			// Reloads with this screen's favorite or history filter, and replaces the adapter instead
			// of updating it.
			case handler_endFromAsstes:
				Toast.makeText(ModeHistoryActivity.this,
						R.string.export_menu_over, 3).show();
				list = selectType == activity_type_favorite ? modeManager.selectByFavorite()
						: modeManager.selectByHistory();
				adapter = new ModeAdapter(mHandler, list,
						ModeHistoryActivity.this, selectType);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			// Keeps the existing adapter and gives it the new list, so the ListView is not reset
			// the way the end-of-import case resets it.
			case handler_refresh:
				if (selectType == activity_type_favorite) {
					list = modeManager.selectByFavorite();
				} else if (selectType == activity_type_history) {
					list = modeManager.selectByHistory();
				}
				adapter.updateList(list);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mode_list);
		init();

	}

	private void init() {
		listView = (ListView) findViewById(R.id.list_view);
		tv_title = (TextView) findViewById(R.id.textView_title);
		modeManager = new ModeManager(mHandler, this);
		// The same key picks the title, the query and the adapter mode, so all three always agree.
		selectType = getIntent().getIntExtra("mode_select_type",
				activity_type_favorite);

		if (selectType == activity_type_favorite) {
			list = modeManager.selectByFavorite();
			tv_title.setText(getString(R.string.mode_favorite));
		} else if (selectType == activity_type_history) {
			list = modeManager.selectByHistory();
			tv_title.setText(getString(R.string.mode_history));
		}

		// An empty result still builds the adapter; the toast is only a hint to the user.
		if (list.size() == 0) {
			ToastNew.makeText(this, R.string.kettle_first, 3)
					.show();
		}
		adapter = new ModeAdapter(mHandler, list, this, selectType);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				alertKetttle(position);
			}
		});
	}

	public void btn_back(View v) {
		finish();
	}

	/**
	 * Stops early, with no dialog, when the link check fails or the target temperature is already
	 * reached.
	 */
	private void alertKetttle(final int position) {
		if (KettleActivity.checkLink(this)) {
			final KettleModeBin bin = list.get(position);
			if (!checkCurrentTemper(bin.getTemper())) {
				return;
			}
			// The dialog is built once and reused, but its button listeners are set again on every
			// tap so they capture this tap's position and bin.
			if (alert_model == null) {
				alert_model = AlertDialogService.getAlertModelConfrim(
						ModeHistoryActivity.this, "", getString(R.string.confirm_kettle));
			}
			alert_model.getTv_title().setText("");
			alert_model.getTv().setText(getString(R.string.confirm_kettle));
			alert_model.getConfrim_Button().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							alert_model.getD().dismiss();
							if (KettleActivity.checkLink(ModeHistoryActivity.this)) {
								// The count is raised on the list entry and saved before the
								// refresh message re-reads the table, so the new count is what
								// gets shown.
								list.get(position).updateCount();
								modeManager.update(list.get(position));
								if (KettleActivity.checkLink(ModeHistoryActivity.this)) {
									AppConstants.myDev.getDeviceControl()
											.setModeBin(bin);
								} else {
									if (mNetworkManager == null) {
										mNetworkManager = new NetworkManager(ModeHistoryActivity.this);
									}
								}
								mHandler.sendEmptyMessage(handler_refresh);
							}
						}
					});
			alert_model.getCancel_Button().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							alert_model.getD().dismiss();

						}
					});
			alert_model.getD().show();
		}
	}
	
	private NetworkManager mNetworkManager;

	/**
	 * Returns false with no dialog when no device is set. Otherwise it rejects targets at or below
	 * the current reading: target 80 with current 85 shows the low-temperature dialog, while 90
	 * with 85 passes.
	 */
	private boolean checkCurrentTemper(int controlTemper) {
		if (AppConstants.myDev == null) {
			return false;
		}
		if (controlTemper <= AppConstants.myDev.getDeviceControl()
				.getDeviceStatusBin().getCurrentTemper()) {
			showFinishDialog(getString(R.string.temperation_low));
			return false;
		}
		return true;
	}

	/**
	 * Dismisses any dialog still showing before it builds a new one, so only one message dialog is
	 * tracked at a time.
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
	 * True for any Chinese locale whatever its region, because only the language code is compared.
	 */
	private boolean checkLanguage() {
		Configuration config = getResources().getConfiguration();
		String language = config.locale.getLanguage().toLowerCase();
		if (language.equals("zh")) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onResume() {
		// The language flag is refreshed on each resume, so a locale change made while the screen
		// is in the background is picked up.
		adapter.setIsChinese(checkLanguage());
		super.onResume();
	}
	
}
