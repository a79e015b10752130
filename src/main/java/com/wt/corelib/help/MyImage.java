package com.wt.corelib.help;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class MyImage {

	/**
	 * How a picture is fitted into the asked size: scaled down, keeping its proportions, until it
	 * fits inside.
	 */
	public static class ScalingLogic {
		float scale(int width, int height, int dstWidth, int dstHeight) {
			return Math.min(1f, Math.min((float) dstWidth / width, (float) dstHeight / height));
		}
	}

	/**
	 * The image file decoded and scaled to fit dstWidth x dstHeight; null when it can't be read.
	 */
	public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic logic) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		float scale = logic.scale(options.outWidth, options.outHeight, dstWidth, dstHeight);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (options.inSampleSize * 2 * scale <= 1) {
			options.inSampleSize *= 2;
		}
		Bitmap decoded = BitmapFactory.decodeFile(path, options);
		int width = Math.max(1, Math.round(options.outWidth * scale));
		int height = Math.max(1, Math.round(options.outHeight * scale));
		return decoded == null ? null : Bitmap.createScaledBitmap(decoded, width, height, true);
	}

	public static Bitmap getRotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
