/*
 * Two Android helpers. One builds an intent that shows the home screen. The other reports whether
 * this app's package owns the top activity of the first task that ActivityManager returns.
 */
package com.valnolin.ikettle.help;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class IntentTools {
	/**
	 * Home 键返回处理
	 * 
	 * @param context
	 * @return 打开桌面的 Intent
	 */
	public static Intent startHOMEActivity(Context context) {
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
		// NEW_TASK is needed when the intent is started from a context that is not an Activity.
		launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launcherIntent.addCategory(Intent.CATEGORY_HOME);
		// Only builds the intent; the caller must start it, and the context argument is not used.
		return launcherIntent;
	}

	/**
	 * check the HistoryIntent is currently on foreground 检查栈，看刚才activity是否依旧在前台运行
	 */
	public static boolean showHistoryIntentActivity(Context context) {
		Log.i("IntentTools", "showHistoryIntentActivity()");
		boolean killed = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// On recent Android releases getRunningTasks returns only the caller's own tasks, so the
		// list can be far shorter than the requested maximum.
		List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(Integer.MAX_VALUE);
		System.out.println("running size" + runningTasks.size());
		// An empty task list makes get(0) throw IndexOutOfBoundsException.
		ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
		// top activity of the first running task
		ComponentName topActivity = runningTaskInfo.topActivity;
		if (topActivity.getPackageName().equals(context.getPackageName())) {
			// topactivity 就是当前的app就在当前的Task，就不做任何改变，直接return true
			Log.i("IntentTools", "当前项目就在当前的Task,什么也不做");
			return true;
		}

		// killed is never changed, so every case that reaches this point returns false.
		return killed;
	}
	
}
