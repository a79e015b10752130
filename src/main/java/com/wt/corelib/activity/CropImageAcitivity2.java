/*
 * Shows an image in a ClipImageView, lets the user rotate it in 90-degree steps, and on save clips
 * the visible region and hands it to the caller. The image is the ci_image drawable, unless the
 * intent carries a non-empty "path"; that file is then decoded through MyImage.decodeFile with 800
 * and 600. If the caller's extras hold a "data" parcelable or return-data set to true, the clipped
 * bitmap goes back inline. Otherwise a background job writes it as a JPEG, and mHandler2 returns
 * its path on the main thread.
 */
package com.wt.corelib.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.wt.corelib.help.MyImage;
import com.wt.corelib.view.cropimage.App;
import com.wt.corelib.view.cropimage.ClipImageView;
import com.wt.corelib.view.cropimage.HighlightView;
import com.wt.corelib.view.cropimage.MonitoredActivity;
import com.wt.corelib.view.cropimage.Util;
import com.wt.wtcorelib.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageAcitivity2 extends MonitoredActivity {

	private static final String TAG = "CropImageAcitivity";
	private boolean mDoFaceDetection = true;
	private ClipImageView mImageView;

	private App mApp = null;

	private ContentResolver mContentResolver;
	private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
	private Uri mSaveUri = null;

	public static final int CROP_MSG = 10;
	public static final int CROP_MSG_INTERNAL = 100;

	private Bitmap mBitmap;
	public boolean mSaving;
	public boolean mWaitingToPick;
	private int mAspectX;
	private int mAspectY;
	/**
	 * Passed to Util.startBackgroundJob; the save result itself arrives through mHandler2, not
	 * here.
	 */
	private final Handler mHandler = new Handler();
	private boolean mCircleCrop = false;
	private boolean mScaleUp = true;
	private boolean mScale;
	private int mOutputX;
	private int mOutputY;
	public HighlightView mCrop;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mApp = new App<Activity>(this);
		mContentResolver = getContentResolver();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crop2);

		mImageView = (ClipImageView) findViewById(R.id.image);
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ci_image);
		Intent in = getIntent();
		if (in != null) {
			String path = in.getStringExtra("path");
			if (path != null && !"".equals(path)) {
				System.gc();
				// The default drawable bitmap is recycled before being replaced, so only the
				// decoded file's bitmap stays held.
				mBitmap.recycle();
				mBitmap = MyImage.decodeFile(path, 800, 600, new MyImage.ScalingLogic());
			}
		}
		findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSaveClicked2();
			}
		});

		findViewById(R.id.Rotate).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each press replaces mBitmap with the rotated result, so width and height swap.
				// The view then recomputes its position and matrix to fit the new shape.
				mBitmap = MyImage.getRotateBitmap(mBitmap, 90);
				mImageView.setImageBitmap(mBitmap);
				mImageView.configPosition();
				mImageView.checkAndDisplayMatrix();
			}
		});

		mImageView.setImageBitmap(mBitmap);
	}

	private void onSaveClicked2() {
		// The clip is taken on the main thread before the branch, so the inline and the file paths
		// return the same bitmap.
		final Bitmap b = mImageView.clip();
		Bundle myExtras = getIntent().getExtras();

		// For example, a caller that sets return-data to true gets the bitmap in "data" under
		// action "inline-data", and nothing is written to storage.
		if (myExtras != null
				&& (myExtras.getParcelable("data") != null || myExtras.getBoolean("return-data"))) {
			Bundle extras = new Bundle();
			extras.putParcelable("data", b);
			setResult(RESULT_OK, (new Intent()).setAction("inline-data").putExtras(extras));
			finish();
		} else {
			// Runs inside the background job, so it does not touch views. It hands the path to
			// mHandler2, whose handler finishes the activity on the main thread.
			Runnable save = new Runnable() {
				public void run() {
					String path = saveOutput(b);
					Message msg = mHandler2.obtainMessage();
					msg.what = 0;
					// path is null when saving failed, and the caller then gets RESULT_CANCELED.
					msg.obj = path;
					mHandler2.sendMessage(msg);
				}
			};

			Util.startBackgroundJob(this, null, getResources()
					.getString(R.string.saving_image), save, mHandler);
		}
	}

	public void btn_back(View v) {
		finish();
	}

	public void btn_confirm(View v) {
		onSaveClicked2();
	}

	/**
	 * Builds the folder as external storage plus the last dot-separated segment of the package
	 * name plus "images". For package com.wt.wtcorelib this gives wtcorelib/images/<current
	 * millis>.jpg, written at JPEG quality 100. Either caught exception leads to the null return.
	 */
	private String saveOutput(Bitmap croppedImage) {
		try {
			File sdkFile = Environment.getExternalStorageDirectory();
			String sdkPath = sdkFile.getPath();
			String[] t = this.getPackageName().split("\\.");
			String folderPath = sdkPath + "/" + t[t.length-1] + "/images";
			File out = new File(folderPath);
			if (!out.exists()) {
				Log.v("tag", "创建文件夹");
				out.mkdirs();
			}

			File file = new File(folderPath, System.currentTimeMillis() + ".jpg");
			String path = file.getPath();
			FileOutputStream outStream = new FileOutputStream(file);
			croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.close();
			return path;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;

	}

	Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ShowImage:

				String path = (String) msg.obj;
				Intent in = new Intent();
				in.putExtra("path", path);
				setResult(path == null ? RESULT_CANCELED : RESULT_OK, in);
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * The what value mHandler2 acts on; the save Runnable sends 0, which matches it.
	 */
	protected static final int ShowImage = 0;

	@Override
	protected void onDestroy() {
		// Recycles only the bitmap held at the end, which is the latest rotation or the first
		// decoded image.
		mBitmap.recycle();
		super.onDestroy();
	}

}
