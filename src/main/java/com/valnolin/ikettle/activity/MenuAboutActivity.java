/*
 * Shows an about screen whose headline is the app name, the installed version name and a fixed
 * timestamp line. It has three text views made tappable for their links and a back button. Its
 * version button asks NetworkManager about the installed version code on a new thread and only
 * prints a non-null reply to standard output.
 */
package com.valnolin.ikettle.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valnolin.ikettle.network.NetworkManager;
import com.wt.corelib.help.SetupData;
import com.melnovio.kettle.R;

import org.json.JSONObject;

public class MenuAboutActivity extends Activity {
	TextView tv_about;
	TextView tv_phone;
	TextView tv_url;
	TextView tv_company;
	PackageManager pManager;
	/**
	 * Filled by the package lookup in initViews and read later by btn_version for its version
	 * code.
	 */
	PackageInfo pInfo;
	private SetupData mSetupData;
	private NetworkManager mNetworkManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_about);
		mSetupData = SetupData.getSetupData(this);
		initViews();

	}

	private void initViews() {
		tv_about = (TextView) findViewById(R.id.tv_about);
		tv_phone = (TextView) findViewById(R.id.textView_phone);
		// Built as the app name, a space and the version name, then a newline and the fixed
		// timestamp line; if the package lookup throws, the version part is left out.
		StringBuffer version = new StringBuffer();
		version.append(getString(com.wt.wtcorelib.R.string.app_name));

		// 获取软件版本号
		pManager = this.getPackageManager();
		try {
			pInfo = pManager.getPackageInfo(this.getPackageName(), 0);
			version.append(" " + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		version.append("\n" + "2015-3-8 16:00");
		tv_about.setText(version);

		tv_url = (TextView) findViewById(R.id.textView_web_url);
		// LinkMovementMethod makes link spans in these texts respond to taps.
		tv_url.setMovementMethod(LinkMovementMethod.getInstance());
		tv_company = (TextView) findViewById(R.id.textView_company);
		tv_company.setMovementMethod(LinkMovementMethod.getInstance());
		tv_phone.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void btn_back(View v) {
		finish();
	}

	public void btn_version(View v) {
		if (mNetworkManager == null) {
			mNetworkManager = new NetworkManager(this);
		}
		new Thread(new Runnable() {
			public void run() {
				JSONObject obj = mNetworkManager.queryVersion(pInfo.versionCode, "110101");
				if (obj != null) {
					System.out.println("   "+obj.toString());
				}
			}
		}).start();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
