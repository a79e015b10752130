/*
 * Lets the user choose a new device image in one of three ways: a preset picture, a file from the
 * local picker, or a new camera shot. Local and camera images are both sent to the crop activity,
 * and only the cropped path comes back to the caller, under the "imagePath" result extra. For a
 * camera shot, the target file path is saved in SetupData under lastCaremaImg before the camera
 * starts. The camera-result branch then reads it back from there. The three request codes tell
 * onActivityResult which screen has returned.
 */
package com.valnolin.ikettle.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.valnolin.ikettle.help.MyImageHelp;
import com.wt.corelib.activity.CropImageAcitivity2;
import com.wt.corelib.activity.SelectImageActivity;
import com.wt.corelib.help.SetupData;
import com.melnovio.kettle.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChangeImageActivity extends Activity {

	private String TAG = getClass().getSimpleName();
	/**
	 * 设备图片
	 */
	private ImageView img_device;
	private Bitmap mBitmap;

	/**
	 * 当前图片地址
	 */
	private String img = "";
	/**
	 * 图片文件夹
	 */
	private String folder = "ikettle/images";

	/**
	 * 相机所拍摄的图片地址 保存下来
	 */
	private String lastCaremaImg = "caremaImg";
	private SetupData mSetupData;

	private int type;

	/**
	 * 系统图片
	 */
	public static final int type_system = 10;
	/**
	 * 单键图片
	 */
	public static final int type_single = 11;

	/**
	 * Request codes that tie each startActivityForResult call to its branch in onActivityResult:
	 * picker, camera, then crop.
	 */
	private final int activity_selectImg = 101;
	private final int activity_crmera = 102;
	private final int activity_crop = 103;
	private CheckBox cb_1, cb_2, cb_3, cb_4, cb_5, cb_6, cb_7;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_changeimage);
		initViews();
		initDatas();

	}

	/**
	 * The results chain together: a picker or camera result starts cropping, and the crop result
	 * ends this activity with the final path. Any result other than RESULT_OK is ignored, so the
	 * user stays on this screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case activity_selectImg:
			if (resultCode == Activity.RESULT_OK) {
				String path = data.getStringExtra("SelectImagePath");
				CropImage(path);

			}
			break;
		case activity_crmera:
			if (resultCode == Activity.RESULT_OK) {
				// mSetupData is only assigned in btn_crmera, so it is fetched again here before
				// the saved camera path is read back.
				if (mSetupData == null) {
					mSetupData = SetupData.getSetupData(ChangeImageActivity.this);
				}
				img = mSetupData.read(lastCaremaImg);
				Log.d(TAG, "准备剪裁 " + img);
				CropImage(img);
			}
			break;
		case activity_crop:
			if (resultCode == Activity.RESULT_OK) {
				// The cropped path is returned under "imagePath", the same key initDatas reads the
				// current image from.
				String path = data.getStringExtra("path");
				Log.d(TAG, "获得剪裁后的图片地址  " + path);
				img = path;
				setResult(RESULT_OK, new Intent().putExtra("imagePath", img));
				finish();
			}
			break;

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化界面上的view
	 */
	private void initViews() {
		img_device = (ImageView) findViewById(R.id.imageView_device);

	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		/** 获取上一个界面瓶身图片 */
		img = getIntent().getStringExtra("imagePath");
		// Shows the image handed over by the launching screen as the starting preview.
		MyImageHelp.setBackageDrawable(img_device, img);
	}

	protected void onResume() {
		super.onResume();
	}

	public void btn_back(View v) {
		finish();
	}

	// 本地选择
	public void btn_local(View v) {
		Intent intent = new Intent(this, SelectImageActivity.class);
		this.startActivityForResult(intent, activity_selectImg);
	}

	// 相机
	public void btn_crmera(View v) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// The folder path keeps its trailing slash so the file name can be appended to it
			// directly a few lines below.
			img = Environment.getExternalStorageDirectory().getCanonicalPath() + "/" + folder + "/";
		} catch (IOException e) {
			e.printStackTrace();
			Log.v("tag", "创建文件夹", e);
		}
		// The name is fourteen digits, from year down to second, plus ".jpg". Shots taken in
		// different seconds get different names.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = format.format(new Date());
		String fileName = date + ".jpg";

		File mCaremaFile = new File(img);
		if (!mCaremaFile.exists()) {
			Log.v("tag", "创建文件夹");
			// The folder must exist before the camera app can write the file into it.
			mCaremaFile.mkdirs();
		}

		File mFile = new File(img, fileName);

		img += fileName;

		Log.v("tag", "strImgPath:" + img);

		if (mSetupData == null) {
			mSetupData = SetupData.getSetupData(ChangeImageActivity.this);
		}

		// 将临时文件图片地址保存下来
		mSetupData.save(lastCaremaImg, img);

		// EXTRA_OUTPUT makes the camera write the full image to this file. The result branch
		// therefore gets the path from the saved setting, not from the returned intent.
		Uri uri = Uri.fromFile(mFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		this.startActivityForResult(intent, activity_crmera);

	}

	/**
	 * Opens the crop screen on the given file. Its answer arrives under activity_crop with the new
	 * path in the "path" extra.
	 */
	private void CropImage(String path) {

		Log.v("tag", "调用crop " + path);
		Intent in = new Intent(this, CropImageAcitivity2.class);
		in.putExtra("path", path);

		this.startActivityForResult(in, activity_crop);
	}

	private void unckecked() {
		cb_1.setChecked(false);
		cb_2.setChecked(false);
		cb_3.setChecked(false);
		cb_4.setChecked(false);
		cb_5.setChecked(false);
		cb_6.setChecked(false);
		cb_7.setChecked(false);

	}

	// 选择预置图片
	public void btn_select_photo(View v) {
		// If the clicked view matches no case, str stays empty and an empty imagePath is returned.
		String str = "";
		switch (v.getId()) {
		case R.id.image001:
			str = "image001";
			break;
		case R.id.image002:
			str = "image002";
			break;
		case R.id.image003:
			str = "image003";
			break;
		case R.id.image010:
			str = "image010";
			break;
		case R.id.image011:
			str = "image011";
			break;
		case R.id.image45:
			str = "image45";
			break;
		case R.id.image46:
			str = "image46";
			break;
		case R.id.image47:
			str = "image47";
			break;
		case R.id.image48:
			str = "image48";
			break;
		case R.id.image49:
			str = "image49";
			break;
		case R.id.image50:
			str = "image50";
			break;
		case R.id.image51:
			str = "image51";
			break;
		case R.id.image52:
			str = "image52";
			break;
		case R.id.image53:
			str = "image53";
			break;
		case R.id.image54:
			str = "image54";
			break;
		case R.id.image55:
			str = "image55";
			break;
		case R.id.image56:
			str = "image56";
			break;
		case R.id.image57:
			str = "image57";
			break;
		}
		Intent intent = new Intent();
		intent.putExtra("imagePath", str);
		// A preset is returned as its name, such as image45, not as a file path, but under the
		// same "imagePath" key.
		this.setResult(RESULT_OK, intent);
		this.finish();

	}

	protected void onDestroy() {
		if (mBitmap != null) {
			// Frees the bitmap's pixel memory when the activity is destroyed.
			mBitmap.recycle();
		}

		super.onDestroy();
	}

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

		}
	};

}
