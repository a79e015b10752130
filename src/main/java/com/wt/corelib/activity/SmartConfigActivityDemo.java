/*
 * Drives the Wi-Fi setup screen on top of the base SmartConfigActivity: renderView sets the base
 * class's timeout and tip strings, binds its view fields, then posts a message that fills the
 * password stored for the shown SSID. Touching the config button sets isSetting. The onSuccess and
 * onSingleConfigTimeout callbacks only react while isSetting is true. On success, a dialog saves
 * the SSID/password pair, clears isSetting and finishes with RESULT_OK.
 */
package com.wt.corelib.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.wt.corelib.config.hf.ConfigStatus;
import com.wt.corelib.config.hf.SmartConfigActivity;
import com.wt.corelib.help.AlertDialogService;
import com.wt.corelib.help.SetupData;
import com.wt.wtcorelib.R;

public class SmartConfigActivityDemo extends SmartConfigActivity {
    private SmartConfigActivityDemo me = this;
    private boolean isSetting = false;
    /**
     * Handler() binds to the looper of the thread that builds the activity. Message 1 blocks that
     * thread for 100 ms, then reads the password saved under the current SSID text, with "" as the
     * default.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    SystemClock.sleep(100);
                    mSetupData =  SetupData.getSetupData(SmartConfigActivityDemo.this);
                    pwdEt.setText(mSetupData.read(ssidEt.getText()
                            .toString(),""));
            }
        }
    };
    private Button cancelButton;
    Dialog dialog;
    private TextView title_textView;

    private SetupData mSetupData;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void renderView(Bundle savedInstanceState) {
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 30000 ms is a 30 second limit for one configuration run.
        SMART_CONFIG_TIMEOUT = 30000;
        TIP_CONFIGURING_DEVICE = me.getString(R.string.setting_ing);
        TIP_DEVICE_CONFIG_SUCCESS = me
                .getString(R.string.tip_device_config_success);
        TIP_WIFI_NOT_CONNECTED = me.getString(R.string.tip_wifi_not_connected);
        setContentView(R.layout.smart_config);
        isSetting = false;

        // Only button 2 comes from the layout; buttons 1 and 3 are new hidden views that never
        // join the screen.
        connectBtn1 = new Button(this);
        connectBtn3 = new Button(this);
        connectBtn1.setVisibility(View.GONE);
        connectBtn3.setVisibility(View.GONE);

        connectBtn2 = (Button) findViewById(R.id.btn_config);
        ssidEt = (TextView) findViewById(R.id.tv_ssid);
        pwdEt = (EditText) findViewById(R.id.et_pwd);
        showPwd = (CheckBox) findViewById(R.id.cb_showPwd);

        me.deviceCountMode = 1;


        cancelButton = (Button) findViewById(R.id.btn_back);
        title_textView = (TextView) findViewById(R.id.title_textView);
        title_textView.setText(R.string.setting_ing);

        deviceCountGroup = (RadioGroup) findViewById(R.id.deviceCountGroup);
        // Returning false lets the touch go on to the button's normal click handling; the flag
        // only records that the user started a run.
        connectBtn2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isSetting = true;
                return false;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartConfigActivityDemo.this.finish();
            }
        });
        // Posted rather than run inline, so the password is filled after renderView returns and
        // the views are set up.
        mHandler.sendEmptyMessage(1);
    }

    public void back(View view) {
        this.finish();
    }

    private void toNext() {
        setResult(RESULT_OK);
        this.finish();
    }

    @Override
    protected void onSuccess(ConfigStatus configStatus) {
        if (isSetting) {
            switch (me.deviceCountMode) {
                case 1:
                    break;

                default:

                    break;
            }


            dialog = AlertDialogService.getMsg(this, R.string.setting_success, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves before finishing, so the next visit with this SSID can prefill the
                    // password.
                    mSetupData.save(ssidEt.getText()
                            .toString(),pwdEt.getText().toString());
                    isSetting = false;
                    toNext();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onSingleConfigTimeout() {
        if (isSetting) {
            // Skips the dialog while the activity is closing, since a dialog shown on a finishing
            // window cannot attach.
            if (!isFinishing()) {
                AlertDialogService.getMsg(this, R.string.setting_fail).show();
            }
            isSetting = false;
        }
    }
}
