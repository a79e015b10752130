/*
 * Reads the activity's default display size once at construction and builds LinearLayout params
 * scaled from it.
 */
package com.wt.corelib.help;

import android.app.Activity;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class WindowService {
	private int height;
	private int width;
    public WindowService(Activity activity){
    	Display d=activity.getWindowManager().getDefaultDisplay();
		this.height=d.getHeight();
		this.width=d.getWidth();
    }
    public int getHeight() {
		return height;
	}
	public int getWidth() {
		return width;
	}
	//获取长度乘以宽度组装layoutParams
	public ViewGroup.LayoutParams getLayoutParams(int width,double height) {
		// Width is multiplied by a whole factor and height by a fraction truncated to int, so on a
		// 1080x1920 display (1, 0.5) gives 1080x960.
		int tempWidth=this.width*width;
		int tempHeight=(int)(this.height*height);
		return new LinearLayout.LayoutParams(tempWidth, tempHeight);
	}
	
}
