/*
 * Scans external storage for image files on a worker thread, groups them by folder and lets the
 * user pick one, returning its path under SelectImagePath. getFileDir walks the tree recursively.
 * Each time a folder yields images, its list is added, and showImage rebuilds mAdaper1 from a copy
 * and posts loadGridView, so the grid fills in while the scan goes on. mHandler acts on three
 * messages: To2 swaps in GridViewAdaper2 for one list and sets isTwo, AddImage finishes with the
 * chosen path, and loadGridView shows the grouped grid.
 */
package com.wt.corelib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wt.corelib.adaper.GridViewAdaper1;
import com.wt.corelib.adaper.GridViewAdaper2;
import com.wt.corelib.view.ToastNew;
import com.wt.wtcorelib.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelectImageActivity extends Activity {
	/**
	 * True while one folder's images are shown; showImage then skips its refresh, so scan updates
	 * do not replace that view.
	 */
	private boolean isTwo=false;
	private GridView mGridView;
	public static final int AddImage = 1;
	public static final int To2 = 0;
	public static final int loadGridView = 2;
	public static final String SelectImagePath="SelectImagePath";
	public static final String AddImage2="AddImage2";
	private GridViewAdaper1 mAdaper1;
	private LinearLayout wait_linearLayout;
	
	private FontService fontService;
	private TextView title_textView;
	
	public SelectImageActivity(){
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectimage);
		mGridView = (GridView) findViewById(R.id.image_gridView);
		wait_linearLayout = (LinearLayout) findViewById(R.id.wait_linearLayout);
		init();
		loadGridView();
	}
	
	private void init(){
		initView();
		initService();
		initFont();
	}
	private void initFont() {
	}
	private void initService() {
	}
	private void initView() {
		title_textView = (TextView) findViewById(R.id.title_textView);
	}
	
	/**
	 * Built as a field on the main thread, so adapter swaps and finish run there even though
	 * showImage is called from the scan thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AddImage:
				
				String path = (String) msg.obj;
				addImage(path);
				
				break;
			case To2:
				isTwo = true;
				System.out.println("click3 ");
				List<String> list = (List<String>) msg.obj;
				GridViewAdaper2 mAdaper2 = new GridViewAdaper2(mHandler, list,
						SelectImageActivity.this);
				mGridView.setAdapter(mAdaper2);
				System.out.println("click4 ");
				break;
			// Each such message shows the latest mAdaper1 and hides the waiting panel; later
			// messages during the scan just refresh the grid.
			case loadGridView:
				if(mAdaper1!=null){
					mGridView.setAdapter(mAdaper1);
					mGridView.setVisibility(View.VISIBLE);
					wait_linearLayout.setVisibility(View.GONE);
				}else{
					ToastNew.makeText(SelectImageActivity.this, " image Load fail ", 1).show();
					SelectImageActivity.this.finish();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};


	/**
	 * The closing showImage call runs even when no image was found, so the waiting panel then
	 * gives way to an empty grid.
	 */
	private void loadGridView() {
		
		new Thread(){
			public void run() {
				List<List<String>> pathList = getImages();
				showImage(pathList);
				
			};
		}.start();
	}
	
	private void showImage(List<List<String>> pathList){
		// A copy: the scan goes on adding to pathList while the grid shows this one.
		mAdaper1 = new GridViewAdaper1(mHandler, new ArrayList<List<String>>(pathList), this);
		if(!isTwo){
			mHandler.sendEmptyMessage(loadGridView);
		}
	}
	
	private void addImage(String path){
		Intent in = new Intent();
		in.putExtra(SelectImagePath, path);
		setResult(RESULT_OK,in);
		finish();
	}

	/**
	 * In the single-folder view, the first back press returns to the grouped grid; only a press
	 * from there closes the activity.
	 */
	public void return1(View view) {
		if (isTwo) {
			mGridView.setAdapter(mAdaper1);
			isTwo = false;
			return;
		}
		finish();
	}

	/**
	 * 扫描sd卡中的图片，按文件夹分组
	 */
	private List<List<String>> getImages() {
		List<List<String>> list = new ArrayList<List<String>>();
		try {
			// 判断sdcard是否存在
			if (Environment.getExternalStorageState().equals("mounted")) {
				Log.v("tag", "有sdk");
				// 获取sd的目录
				String sdPath = Environment.getExternalStorageDirectory()
						.getCanonicalPath();

				Log.v("tag", "adpath:" + sdPath);

				getFileDir(sdPath, list);

			} else {
				Log.v("tag", "没有SDK");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获得指定文件夹下所有文件
	 * 
	 * @param filePath
	 *            指定文件夹的路径
	 */
	public void getFileDir(String filePath, List<List<String>> list) {
		// Holds only this folder's own images. Images in subfolders go into their own lists
		// through the recursive call, so each inner list covers one folder.
		List<String> list2 = new ArrayList<String>();
		try {
			File f = new File(filePath);
			File[] files = f.listFiles();

			if (files != null) {
				int count = files.length;// 文件个数
				for (int i = 0; i < count; i++) {
					File file = files[i];
					String filepath2 = file.getAbsolutePath();
					String filepath = file.getPath();

					// Any entry whose path ends with "picshow" or "DCIM", file or folder, is
					// skipped and not scanned. The match has no separator, so a name like "myDCIM"
					// is skipped too.
					if (!filepath2.endsWith("picshow")
							&& !filepath2.endsWith("DCIM")) {

						// The suffix match ignores case and has no dot, so "a.JPG" is matched too.
						String lower = filepath2.toLowerCase();
						if (lower.endsWith("jpg")
								|| lower.endsWith("gif")
								|| lower.endsWith("bmp")
								|| lower.endsWith("png")) {
							list2.add(filepath);
						} else {
							// 非图片的就过滤掉

							// 判断此文件是文件还是文件夹
							if (file.isDirectory()) {
								// 递归回调继续查找指定文件夹下所有文件
								getFileDir(filepath, list);
							}
						}
					}

				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Placed in finally so images found before an exception are still published. A
			// folder's list is added after its subfolders' lists, so deeper folders come first,
			// and each addition triggers a grid refresh through showImage.
			if (list2.size() > 0) {
				list.add(list2);
				showImage(list);
			}
		}
	}

}
