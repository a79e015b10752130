package com.valnolin.ikettle.agreement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Hands each "com.wt.ikettle.broadcast" event to the screen's handler as what 999, with the
 * "type" extra in arg1 and the "data" extra in arg2.
 */
public class ConnectBroadcastReceiver extends BroadcastReceiver {
	private final Handler handler;

	public ConnectBroadcastReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		handler.obtainMessage(999, intent.getIntExtra("type", 0), intent.getIntExtra("data", 0))
				.sendToTarget();
	}
}
