/*
 * Sets an ImageView's picture in one of two ways. A path that starts with "image" is treated as a
 * drawable resource name; any other path is decoded from a file into a bitmap background. A null
 * path falls back to image001.
 */
package com.valnolin.ikettle.help;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.valnolin.ikettle.constants.AppString;
import com.wt.corelib.help.MyImage;
import com.melnovio.kettle.R;

import java.lang.reflect.Field;

public class MyImageHelp {

	/**
	 * @param iv_device
	 *            ImageView 或者是某项的 view
	 * @param img
	 *            沙盒里的图片完整路径,或者./res/path中的图片.png
	 */
	public static void setBackageDrawable(ImageView iv_device, String img) {
		if (img != null) {
			// For example "image003.png" takes this branch, and the foreground bitmap is cleared
			// first.
			if (img.startsWith(AppString.DEVICE_IMAGE)) {
				iv_device.setImageBitmap(null);
				iv_device.setBackgroundResource(getBigIconResourceId(img));
			} else {
				iv_device.setBackgroundDrawable(null);
				Bitmap mBitmap = MyImage.decodeFile(img, 400, 300, new MyImage.ScalingLogic());
				BitmapDrawable bd = new BitmapDrawable(mBitmap);
				iv_device.setBackgroundDrawable(bd);
			}
		} else {
			iv_device.setBackgroundResource(R.drawable.image001);
		}
	}

	/**
	 * Resolves a drawable by its name through reflection, returning image001 when it cannot.
	 */
	public static int getBigIconResourceId(String imagePath) {
		R.drawable drawables = new R.drawable();
		int resId = R.drawable.image001;
		try {
			// Uses the text before the first dot as the field name, so "image003.png" looks up
			// image003; a missing field or any reflection error keeps image001.
			Field field = R.drawable.class.getField(imagePath.split("\\.")[0]);
			resId = field.getInt(drawables);
		} catch (Exception e) {
		}
		return resId;
	}
}
