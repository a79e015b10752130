/*
 * Builds the content view of a pop-up menu and wires each row to an action. The actions are
 * opening the device list for a result, the about and feedback screens, sharing a fixed message,
 * or one of two configuration screens. The activity and device MAC passed in are captured by the
 * click listeners and used only when a row is tapped. Showing the returned view is left to the
 * caller.
 */
package com.valnolin.ikettle.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.valnolin.ikettle.activity.ConfigAPActivity;
import com.valnolin.ikettle.activity.ConfigActivity;
import com.valnolin.ikettle.activity.KettleActivity;
import com.valnolin.ikettle.activity.MenuAboutActivity;
import com.valnolin.ikettle.activity.MenuDeviceListActivity;
import com.valnolin.ikettle.activity.MenuFeedbackActivity;
import com.valnolin.ikettle.constants.AppConstants;
import com.valnolin.ikettle.help.ShareHelp;
import com.wt.corelib.help.SocketHelper;
import com.melnovio.kettle.R;

public class PopupWindowView {
    /**
     * Each call inflates a fresh view with its own set of listeners.
     */
    public static View getPopupWindow(final Activity activity, final String deviceMac) {
        // Inflated with no parent and attachToRoot false, so the view is returned detached.
        View view = activity.getLayoutInflater().inflate(
                R.layout.popview_item, null, false);
        LinearLayout layout_mykettle = (LinearLayout) view
                .findViewById(R.id.layout_mykettle);
        LinearLayout layout_shared = (LinearLayout) view
                .findViewById(R.id.layout_shared);
        LinearLayout layout_about = (LinearLayout) view
                .findViewById(R.id.layout_about);
        LinearLayout layout_feedback = (LinearLayout) view
                .findViewById(R.id.layout_feedback);
        LinearLayout layout = (LinearLayout) view
                .findViewById(R.id.layout_modifyname);
        LinearLayout layout1 = (LinearLayout) view
                .findViewById(R.id.layout_modifypsd);
        LinearLayout layout_config = (LinearLayout) view
                .findViewById(R.id.layout_config);

        layout_mykettle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MenuDeviceListActivity.class);
                intent.putExtra("mac", deviceMac);
                // The result comes back to activity's onActivityResult as
                // KettleActivity.activity_to_deviceList. The MAC is passed under the extra key "mac".
                activity.startActivityForResult(intent, KettleActivity.activity_to_deviceList);

            }
        });
        // About and feedback are started without a request code, so they send no result back to
        // the activity.
        layout_about.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MenuAboutActivity.class);
                activity.startActivity(intent);
            }
        });
        layout_feedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MenuFeedbackActivity.class);
                activity.startActivity(intent);
            }
        });
        layout_shared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the fixed AppConstants.SharedMessage text to ShareHelp, with the activity
                // as context.
                ShareHelp.share(activity, AppConstants.SharedMessage);
            }
        });
        layout_config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean returned by SocketHelper.linkWifi for the network name WT-ikettle
                // chooses the screen: true opens ConfigAPActivity, and false opens ConfigActivity.
                boolean isExist = SocketHelper.linkWifi(activity, "WT-ikettle");
                if(isExist){
                    Intent intent = new Intent(activity, ConfigAPActivity.class);
                    activity.startActivity(intent);
                }else {
                    Intent intent = new Intent(activity, ConfigActivity.class);
                    activity.startActivity(intent);
                }


            }
        });
        return view;
    }

}
