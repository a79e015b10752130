/*
 * Wraps the "setupData" preferences file with string and boolean reads and writes. Each
 * getSetupData call builds a new wrapper over the same file.
 */
package com.wt.corelib.help;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: one preferences file shared by every screen and thread.
 */
public class SetupData {
	private final SharedPreferences preferences;

	private SetupData(Context context) {
		// Taken from the application context, so the wrapper holds on to no activity.
		preferences = context.getApplicationContext().getSharedPreferences("setupData",
				Context.MODE_PRIVATE);
	}

	public static SetupData getSetupData(Context context) {
		return new SetupData(context);
	}

	/**
	 * "" when the key is missing.
	 */
	public String read(String key) {
		return read(key, "");
	}

	public String read(String key, String def) {
		return preferences.getString(key, def);
	}

	public boolean readBoolean(String key, boolean def) {
		return preferences.getBoolean(key, def);
	}

	public void save(String key, String value) {
		// commit writes synchronously, so the caller waits until the value is stored.
		preferences.edit().putString(key, value).commit();
	}

	public void saveboolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * Removes every key, strings and booleans alike.
	 */
	public void clean() {
		preferences.edit().clear().commit();
	}
}
