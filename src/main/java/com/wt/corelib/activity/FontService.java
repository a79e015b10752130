/*
 * Loads typefaces from the app's assets and applies them to text views. Each constructor creates
 * one typeface, from the given asset path or from str3, and setTypeface(TextView) reuses it.
 * setTypeface(TextView, String) creates a new typeface from the given path on every call. A null
 * view is logged through MyLog and left unchanged.
 */
package com.wt.corelib.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.wt.corelib.help.MyLog;

public class FontService {
	private Context activity;

	private Typeface tf;

	/**
	 * Asset paths relative to the assets folder, meant as fontPath arguments.
	 */
	public static String str2ru = "font/RobotoBold.ttf";
	public static String str3ru = "font/RobotoRegular.ttf";
	public static String str4ru = "font/RobotoThin.ttf";
	public static String str5ru = "font/RobotoLight.ttf";

	public static String str2 = "font/HelveticaNeueMed.ttf";

	public static final String str3 = "font/HelveticaNeue.ttf";

	public static final String str4 = "font/HelveticaLT25UltraLight.ttf";

	public static final String str5 = "font/HelveticaNeueLight.ttf";

	public FontService(Context activity, String fontPath) {
		this.activity = activity;
		tf = Typeface.createFromAsset(activity.getAssets(), fontPath);
	}

	// 获取字符在数组中的下标
	private int getIndexFormList(String mystr, String[] mylist) {
		// Returns -1 when either argument is null or no entry is equal; if the array holds
		// duplicates, the first index wins.
		if (mystr == null || mylist == null)
			return -1;
		for (int i = 0; i < mylist.length; i++) {
			if (mystr.equals(mylist[i]))
				return i;
		};
		return -1;
	}

	public FontService(Context context) {
		this.activity = context;
		tf = Typeface.createFromAsset(activity.getAssets(), str3);
	}

	public void setTypeface(TextView textView) {
		if (textView == null) {
			MyLog.log("font:textView==null");
		} else {
			textView.setTypeface(tf);
		}
	}

	public void setTypeface(TextView textView, String fontPath) {
		if (textView == null) {
			MyLog.log("font:textView==null");
		} else {
			// This local hides the field, so the shared typeface in tf stays unchanged.
			Typeface tf = Typeface.createFromAsset(activity.getAssets(), fontPath);
			textView.setTypeface(tf);
		}
	}

	public Typeface getTypeface() {
		return tf;
	}
}
