package com.wt.corelib.help;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileNotFoundException;

public class MyBitmap {

	/**
	 * A small thumbnail of the image file at path, for the picture grids.
	 */
	public static Bitmap getBitmap2SDK(String path) {
		return MyImage.decodeFile(path, 120, 120, new MyImage.ScalingLogic());
	}

	public static BitmapDrawable getBitmapDrawable2SDK(String path) throws FileNotFoundException {
		if (!new File(path).exists()) {
			throw new FileNotFoundException(path);
		}
		return new BitmapDrawable(getBitmap2SDK(path));
	}
}
