/*
 * Sits between the app and KettleModeSQLService, and most instance methods forward straight to the
 * service built from the given Context. On first run it fills the table from every text file under
 * the assets recipes folder. Each file is split on underscores into a KettleModeBin and inserted,
 * but only when select returns no rows. Static helpers turn kettle status codes into string
 * resources and mode types into display colors. A separate path copies each file under the assets
 * images folder to a folder on external storage.
 */
package com.valnolin.ikettle.sql;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.valnolin.ikettle.bin.KettleModeBin;
import com.wt.corelib.help.MyLog;
import com.melnovio.kettle.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 水壶模式管理
 * 
 */
public class ModeManager {

	private final String TAG = "modeManager";

	public final static int ModeNumber_tea = 1;
	public final static int ModeNumber_milk = 2;
	public final static int ModeNumber_coffee = 3;
	public final static int ModeNumber_water = 4;

	/** 255为自定义模式*/
	public final static int ModeNumber_DIY =255;
	private KettleModeSQLService sqlService;

	private Handler mHandler;

	public ModeManager(Handler handler, Context mContext) {
		mHandler = handler;
		sqlService = new KettleModeSQLService(mContext);
	}

	public void onDestorySql() {
		sqlService.onDestory();
	}

	public List<KettleModeBin> select() {
		return sqlService.selectAll();
	}

	public void delete(KettleModeBin bin) {
		
		sqlService.delete(bin.getId());
	}

	public List<KettleModeBin> selectByModeType(int modeType) {
		return sqlService.selectByType(modeType);
	}
	
	public List<KettleModeBin> selectByModeType(int modeType,String language) {
		return sqlService.selectByType(modeType,language);
	}

	public List<KettleModeBin> selectByFavorite() {
		return sqlService.selectByFavorite();
	}
	
	public List<KettleModeBin> selectByHistory() {
		return sqlService.selectByHistory();
	}

	public long insert(KettleModeBin bin) {
		return sqlService.insert(bin);
	}
	
	public int getNextModeNumber(){
		return sqlService.getNextModeNumber();
	}
	
	public void update(KettleModeBin kettleModeBin) {
		sqlService.update(kettleModeBin);
	}
	
	public String getModeNumberName(int modeNumber) {
		return sqlService.selectByNumberName(modeNumber);
	}
	
	public KettleModeBin getModeNumber(int modeType,int modeNumber) {
		return sqlService.selectByNumber(modeType,modeNumber);
	}
	
	/**水壶 模式状态*/
	public static CharSequence getModeStutas(Activity activity, int kettleStatus) {
		String status = "";
		switch (kettleStatus) {
		case 0:// 空闲
			status = activity.getString(R.string.kettle_status_free);
			break;
		case 1:// 加热
			status = activity.getString(R.string.kettle_status_heat);
			break;
		case 2:// 保温
			status = activity.getString(R.string.kettle_status_keepwarm);
			break;
		case 3:// 预约中
			status = activity.getString(R.string.timing);
			break;
		}
		
		return status;
	}

	/**水壶 模式状态*/
	public static String getKettleStutas(Activity activity, int kettleStatus) {
		String status = "";
		switch (kettleStatus) {

		case 1:// 加热
			status = activity.getString(R.string.kettle_start);
			break;
		case 2:// 保温
			status = activity.getString(R.string.kettle_finish)+ activity.getString(R.string.keepwarm_start);
			break;
		case 3:// 预约中
			status = activity.getString(R.string.kettle_timing);
			break;
		}
		
		return status;
	}

	/**
	 * Types 1 to 4 each get their own color; every other value, including 0, falls back to the
	 * default color.
	 */
	public static int getModeTypeColor(int modeTyle) {
		int color = 0;
		switch (modeTyle) {
		case 1:
			color = Color.rgb(56, 155, 43);
			break;
		case 2:
			color = Color.rgb(123, 45, 33);
			break;
		case 3:
			color = Color.rgb(223, 145, 33);
			break;
		case 4:
			color = Color.rgb(99, 45, 133);
			break;
		default:
			color = Color.rgb(55, 55, 55);
		}

		return color;
	}

	/**
	 * 第一次安装时添加菜单
	 */
	public void addFood(AssetManager assets) {
		// Any existing row, whatever its type, stops the seeding, so recipes are added only while
		// the table is empty.
		List<KettleModeBin> list = select();

		if (list.size() > 0) {// 有数据
			return;
		}

		List<KettleModeBin> addList = addKettleModeBin(assets);

		for (KettleModeBin bin : addList) {
			insert(bin);
		}

	}

	/**
	 * Returns null when reading the recipe list throws an IOException.
	 */
	private List<KettleModeBin> addKettleModeBin(AssetManager assets) {
		List<KettleModeBin> list = null;
		try {
			list = addTxt2Bin(assets);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	private static String assets_image = "images";
	private static String assets_recipes = "recipes";
	/**
	 * Inside assets2Sdk a local variable with the same name hides this field.
	 */
	private static final String imagePath = "/Zino/images/";

	/**
	 * assets 图片复制到SD中
	 * 
	 * @throws IOException
	 */
	private void image2sdk(AssetManager assets) throws IOException {
		// Copies every entry under the images asset folder. assets2Sdk catches and logs each
		// failure, so the loop goes on to the next file.
		String[] imageFiles = assets.list(assets_image);
		Log.v(TAG, "addFile to sdcard from assets , leng:" + imageFiles.length);
		for (String name : imageFiles) {
			Log.v(TAG, "image name:" + name);
			assets2Sdk(name, assets);
		}
	}

	/**
	 * Returns the destination path. That path is an empty string when external storage is not
	 * mounted and null when addPath throws.
	 */
	private String assets2Sdk(String image, AssetManager assets) {
		InputStream is = null;
		String imagePath = null;
		try {
			imagePath = addPath(image);
			is = assets.open(assets_image + "/" + image);
			writeImg(imagePath, is);
			MyLog.log(imagePath);
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.log("文件夹创建异常", e);
		}
		return imagePath;
	}

	/**
	 * Copies the stream in 256-byte chunks until read reports -1, then closes both streams.
	 */
	private void writeImg(String outPut, InputStream inPut) throws Exception {
		FileOutputStream os = new FileOutputStream(outPut);
		byte[] buffer = new byte[256];
		int len;
		while ((len = inPut.read(buffer, 0, buffer.length)) != -1 && len > 0) {
			os.write(buffer, 0, len);
		}
		inPut.close();
		os.close();
	}

	/**
	 * 若不存在则创建指定目录和文件
	 * 
	 * @param fileName
	 *            SD卡目录+/Zino/images/+图片名
	 * @throws IOException
	 */
	private String addPath(String fileName) throws IOException {
		// Stays empty when external storage is not mounted, and callers then get the empty string
		// as the path.
		String sdPath = "";
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// sd卡

			sdPath = Environment.getExternalStorageDirectory()
					.getCanonicalPath();// 获取sdk目录

			sdPath = sdPath + imagePath;
			File myPath = new File(sdPath);
			// mkdirs also creates any missing parent folders.
			if (!myPath.exists()) {// 文件夹是否存在
				myPath.mkdirs();
			}

			sdPath = sdPath + fileName;
			File myIconFile = new File(sdPath);
			// Creates an empty file so the path exists before writeImg opens it for writing.
			if (!myIconFile.exists()) {// 文件
				myIconFile.createNewFile();
			}

		} else {
			MyLog.log("没有sdk");
		}
		return sdPath;
	}

	/**
	 * assets 读取txt 转成KettleModeBin
	 * 
	 * @param assets
	 * @return
	 * @throws IOException
	 */
	private List<KettleModeBin> addTxt2Bin(AssetManager assets)
			throws IOException {
		List<KettleModeBin> list = new ArrayList<KettleModeBin>();
		// Each file in the recipes folder yields exactly one bin, in the order assets.list returns
		// them.
		String[] txtFiles = assets.list(assets_recipes);
		MyLog.log("leng:" + txtFiles.length);
		for (String file : txtFiles) {
			String txt = assets_recipes + "/" + file;
			String message = loadTxt(assets, txt);
			KettleModeBin bin = text2Bin(message);
			list.add(bin);
		}
		return list;
	}

	/**
	 * txt字符串 转成KettleModeBin
	 * 
	 * @param txt
	 * @return
	 * @throws IOException
	 */
	private KettleModeBin text2Bin(String txt) throws IOException {

		KettleModeBin bin = new KettleModeBin();
		// Needs at least 12 underscore-separated fields: 0 language, 1 mode type, 2 mode number, 3
		// nameCN, 4 image path, 5 temperature, 6 keep-warm time, 7 keep-warm temperature, 8 purify
		// time, 9 boil flag, 10 message, 11 name. Fewer fields throw
		// ArrayIndexOutOfBoundsException, and non-numeric integer fields throw
		// NumberFormatException. An underscore inside a text field shifts every later field.
		String[] mds = txt.split("_");

		bin.setLanguage(mds[0]);
		bin.setModeType(Integer.valueOf(mds[1]));
		bin.setModeNumber(Integer.valueOf(mds[2]));
		bin.setName(mds[11]);
		bin.setImagePath(mds[4]);
		bin.setTemper(Integer.valueOf(mds[5]));
		bin.setKeepwarmTime(Integer.valueOf(mds[6]));
		bin.setKeepwarmTemper(Integer.valueOf(mds[7]));
		bin.setPurifyTime(Integer.valueOf(mds[8]));
		// Any field containing the character 1 turns boiling on, such as "1" or "10"; any other
		// value leaves it off.
		bin.setBoil(mds[9].contains("1"));
		bin.setMessage(mds[10]);
		bin.setNameCN(mds[3]);
		return bin;
	}

	/**
	 * 读取assets Txt文档
	 * 
	 * @param txt
	 * @return
	 */
	private String loadTxt(AssetManager assets, String txt) {
		String message = "";
		try {

			InputStream is = assets.open(txt);

			// The whole asset is read in one call sized by available(), then decoded as GBK; on
			// IOException the empty string is returned.
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			message = new String(buffer, "GBK");

		} catch (IOException e) {
			e.printStackTrace();
			MyLog.log("读取txt异常", e);
		}
		return message;
	}
}
