/*
 * Stores kettle modes as rows of the kettleTable SQLite table and converts them to and from
 * KettleModeBin objects. Each data method gets a database handle from the shared SQLiteHelp, runs
 * one statement and closes the handle. bin2ContentValues builds the column values for insert and
 * update, and cursor2bin turns each result row back into a bin. getTable supplies the create
 * statement that SQLiteHelp runs when it first builds the database, so the column names here must
 * match both mapping methods.
 */
package com.valnolin.ikettle.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valnolin.ikettle.bin.KettleModeBin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 水壶模式 sql 操作
 */
public class KettleModeSQLService {

	/**
	 * Helper for the shared database file; every getReadableDatabase or getWritableDatabase call
	 * below gets its handle from it.
	 */
	private SQLiteHelp sqLite;

	/**
	 * Protected, so only classes in this package, or subclasses, can create the service.
	 */
	protected KettleModeSQLService(Context mContext) {
		sqLite = new SQLiteHelp(mContext);
	}

	/**
	 * Drops kettleTable, the timing table and the device table through SQLiteHelp.onDestory, so
	 * every stored row in the shared database is lost; the tables are not recreated here.
	 */
	public void onDestory() {
		sqLite.onDestory(sqLite.getWritableDatabase());
	}

	/**
	 * Static so SQLiteHelp can run it while it builds the database, before any service exists. id
	 * is autoincremented, the two on/off flags are integers holding 1 or 0, and lastTime is text,
	 * so selectByHistory sorts it as text.
	 */
	protected static String getTable() {
		String sql = "create table " + "kettleTable" + "("
				+ "id" + " integer primary key autoincrement, "
				+ "name" + " Text," + "nameCN"
				+ " Text," + "modeLanguage" + " Text,"
				+ "imagePath" + " Text,"
				+ "message" + " Text,"
				+ "modeNumber" + " integer,"
				+ "temper" + " integer,"
				+ "boilOpen" + " integer,"
				+ "keepwarmOpen" + " integer,"
				+ "keepwarmTemper" + " integer,"
				+ "keepwarmTime" + " integer,"
				+ "purifiTime" + " integer,"
				+ "modeType" + " integer," + "count" + " integer,"
				+ "lastTime" + " Text ) ";
		return sql;
	}

	/**
	 * 添加
	 * 
	 * @param homeBin
	 * @return 大于0添加成功
	 */
	protected long insert(KettleModeBin homeBin) {
		SQLiteDatabase mSqLiteDatabase = null;
		// Stays -1 when SQLiteDatabase.insert fails; otherwise it becomes the new row id, which
		// the autoincrement column assigns because bin2ContentValues leaves id out.
		long id = -1;

		mSqLiteDatabase = sqLite.getWritableDatabase();
		id = mSqLiteDatabase.insert("kettleTable", null,
				bin2ContentValues(homeBin));

		return id;
	}

	/**
	 * 获取DIY下个可用序号(从19开始）
	 * 
	 * @return modeNumber = 253 为找不到可用序号
	 */
	protected int getNextModeNumber() {
		// Returned when every number from 19 through 252 is already taken.
		int modeNumber = 253;

		String sql = "select " + "modeNumber" + " from "
				+ "kettleTable" + " where  "
				+ "modeNumber" + ">=" + 19;

		SQLiteDatabase mSqLiteDatabase = null;
		Cursor mCursor = null;

		mSqLiteDatabase = sqLite.getReadableDatabase();
		mCursor = mSqLiteDatabase.rawQuery(sql, null);

		// A set, so a mode number shared by several rows counts once.
		Set<Integer> modeNumberList = new HashSet<Integer>();

		while (mCursor.moveToNext()) {
			modeNumberList.add(mCursor.getInt(0));
		}

		mSqLiteDatabase.close();
		mCursor.close();

		// Takes the lowest free number. With 19, 20 and 22 stored, 19 and 20 are found and 21 is
		// returned. The loop bound 253 is excluded, so 253 is never returned as a free number.
		for (int i = 19; i < 253; i++) {
			if (!modeNumberList.contains(i)) {
				modeNumber = i;
				break;
			}
		}

		return modeNumber;
	}

	/**
	 * Removes the row whose id matches; an unknown id deletes nothing.
	 */
	protected void delete(int id) {
		SQLiteDatabase mSqLiteDatabase = null;

		mSqLiteDatabase = sqLite.getWritableDatabase();
		mSqLiteDatabase.delete("kettleTable", "id"
				+ " =? ", new String[] { id + "" });

		mSqLiteDatabase.close();
	}

	public void update(KettleModeBin bin) {
		SQLiteDatabase mSqLiteDatabase = null;

		mSqLiteDatabase = sqLite.getWritableDatabase();
		mSqLiteDatabase.beginTransaction();
		ContentValues values = bin2ContentValues(bin);

		// The row is chosen by bin.getId(), and every other column is overwritten from the bin,
		// including count and lastTime, so a bin not read from the table first replaces them with
		// whatever it holds.
		mSqLiteDatabase.update("kettleTable", values, "id" + "=?",
				new String[] { bin.getId() + "" });

		mSqLiteDatabase.setTransactionSuccessful();
		mSqLiteDatabase.endTransaction();
		mSqLiteDatabase.close();
	}

	public List<KettleModeBin> selectAll() {
		List<KettleModeBin> list = new ArrayList<KettleModeBin>();
		SQLiteDatabase mSqLiteDatabase = null;
		Cursor mCursor = null;

		try {
			mSqLiteDatabase = sqLite.getReadableDatabase();

			// With null columns and selection this returns every column of every row, in the order
			// SQLite yields them.
			mCursor = mSqLiteDatabase.query("kettleTable", null,
					null, null, null, null, null);

			while (mCursor.moveToNext()) {
				KettleModeBin bin = cursor2bin(mCursor);
				list.add(bin);
			}
		} catch (Exception e) {
			// 出错时返回已读取的部分
		} finally {
			if (mSqLiteDatabase != null) {
				mSqLiteDatabase.close();
			}
			if (mCursor != null) {
				mCursor.close();
			}
		}

		return list;
	}

	/**
	 * Leaves out id, so inserts get a new autoincrement id and updates keep the existing one.
	 * Booleans become 1 or 0, and cursor2bin turns them back with a ==1 test.
	 */
	private ContentValues bin2ContentValues(KettleModeBin bin) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("name", bin.getName());
		mContentValues.put("nameCN", bin.getNameCN());
		mContentValues.put("modeLanguage", bin.getLanguage());
		mContentValues.put("message", bin.getMessage());
		mContentValues.put("imagePath", bin.getImagePath());
		mContentValues.put("modeNumber", bin.getModeNumber());
		mContentValues.put("modeType", bin.getModeType());
		mContentValues.put("temper", bin.getTemper());
		mContentValues.put("purifiTime", bin.getPurifyTime());
		mContentValues.put("keepwarmOpen", bin.isKeepwarm()?1:0);
		mContentValues.put("keepwarmTemper",
				bin.getKeepwarmTemper());
		mContentValues.put("keepwarmTime", bin.getKeepwarmTime());
		mContentValues.put("boilOpen", bin.isBoil()?1:0);
		mContentValues.put("count", bin.getCount());
		mContentValues.put("lastTime", bin.getLastTime());
		return mContentValues;
	}

	/**
	 * Finds each column by name, so it only works on rows that contain every column, as the query
	 * calls and select * statements here return.
	 */
	private KettleModeBin cursor2bin(Cursor mCursor) {
		KettleModeBin bin = new KettleModeBin();
		bin.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
		bin.setName(mCursor
				.getString(mCursor.getColumnIndex("name")));
		bin.setNameCN(mCursor
				.getString(mCursor.getColumnIndex("nameCN")));
		bin.setMessage(mCursor
				.getString(mCursor.getColumnIndex("message")));
		bin.setImagePath(mCursor.getString(mCursor
				.getColumnIndex("imagePath")));
		bin.setLanguage(mCursor.getString(mCursor
				.getColumnIndex("modeLanguage")));
		bin.setModeNumber(mCursor.getInt(mCursor
				.getColumnIndex("modeNumber")));
		bin.setModeType(mCursor.getInt(mCursor
				.getColumnIndex("modeType")));
		bin.setTemper(mCursor.getInt(mCursor
				.getColumnIndex("temper")));
		bin.setKeepwarm(mCursor.getInt(mCursor.getColumnIndex("keepwarmOpen"))==1);
		bin.setKeepwarmTemper(mCursor.getInt(mCursor
				.getColumnIndex("keepwarmTemper")));
		bin.setKeepwarmTime(mCursor.getInt(mCursor
				.getColumnIndex("keepwarmTime")));
		bin.setBoil(mCursor.getInt(mCursor.getColumnIndex("boilOpen"))==1);
		bin.setPurifyTime(mCursor.getInt(mCursor
				.getColumnIndex("purifiTime")));
		bin.setCount(mCursor
				.getInt(mCursor.getColumnIndex("count")));
		String lastTime = mCursor.getString(mCursor
				.getColumnIndex("lastTime"));
		// For a value longer than 16 characters, keeps the 11 characters at indices 5 through 15;
		// shorter values pass through unchanged.
		if (!lastTime.isEmpty() && lastTime.length() > 16) {// 只保留第5到16位字符
			lastTime = lastTime.substring(5, 16);
		}
		bin.setLastTime(lastTime);
		return bin;
	}

	public KettleModeBin selectById(int id) {
		KettleModeBin bin = null;
		SQLiteDatabase mSqLiteDatabase = null;
		Cursor mCursor = null;

		mSqLiteDatabase = sqLite.getReadableDatabase();

		mCursor = mSqLiteDatabase.query("kettleTable", null,
				"id" + "=?", new String[] { id + "" }, null,
				null, null);

		// Only the first matching row is read; null is returned when no row matches.
		while (mCursor.moveToNext()) {
			bin = cursor2bin(mCursor);
			break;
		}

		mSqLiteDatabase.close();
		mCursor.close();

		return bin;
	}

	/**
	 * 按类型 获取所有
	 * 
	 * @param modeType
	 *            ModeManager 常量
	 * @return
	 */
	public List<KettleModeBin> selectByType(int modeType) {
		List<KettleModeBin> list = new ArrayList<KettleModeBin>();
		SQLiteDatabase mSqLiteDatabase = null;
		Cursor mCursor = null;

		mSqLiteDatabase = sqLite.getReadableDatabase();

		// Returns an empty list when no row has this type.
		mCursor = mSqLiteDatabase.query("kettleTable", null,
				"modeType" + "=?", new String[] { modeType + "" }, null,
				null, null);

		while (mCursor.moveToNext()) {
			KettleModeBin bin = cursor2bin(mCursor);
			list.add(bin);
		}

		mSqLiteDatabase.close();
		mCursor.close();
		return list;
	}
	
	/**
	 * 按类型 获取所有
	 * 
	 * @param modeType
	 *            ModeManager 常量
	 * @return
	 */
	public List<KettleModeBin> selectByType(int modeType,String language) {
		List<KettleModeBin> list = new ArrayList<KettleModeBin>();
		SQLiteDatabase mSqLiteDatabase = null;
		Cursor mCursor = null;

		mSqLiteDatabase = sqLite.getReadableDatabase();

		// Both conditions must hold, so rows whose modeLanguage differs from language are left out
		// even when the type matches.
		mCursor = mSqLiteDatabase.query("kettleTable", null,
				"modeType" + "=? and "+"modeLanguage"+"=? ", new String[] { modeType + "" ,language}, null,
				null, null);

		while (mCursor.moveToNext()) {
			KettleModeBin bin = cursor2bin(mCursor);
			list.add(bin);
		}

		mSqLiteDatabase.close();
		mCursor.close();
		return list;
	}
	/**
	 * 获取最爱
	 * @return
	 */
	public List<KettleModeBin> selectByFavorite() {
		List<KettleModeBin> list = new ArrayList<KettleModeBin>();
		SQLiteDatabase mSqLiteDatabase = null;
		Cursor mCursor = null;

		mSqLiteDatabase = sqLite.getReadableDatabase();
		
		// Sorts by usage count, highest first, and keeps at most five rows; rows with equal counts
		// come back in no defined order.
		String sql = "select * from " + "kettleTable" + " order by  "
				+ "count"+ " desc limit 0,5";//最爱（5个)
		
		mCursor = mSqLiteDatabase.rawQuery(sql, null);

		while (mCursor.moveToNext()) {
			KettleModeBin bin = cursor2bin(mCursor);
			list.add(bin);
		}

		mSqLiteDatabase.close();
		mCursor.close();
		return list;
	}
	/**
	 * 获取历史
	 * @return
	 */
	public List<KettleModeBin> selectByHistory() {
		List<KettleModeBin> list = new ArrayList<KettleModeBin>();
		SQLiteDatabase mSqLiteDatabase = null;
		Cursor mCursor = null;

		mSqLiteDatabase = sqLite.getReadableDatabase();
		
		// lastTime is text, so desc is a string sort. The limit of ten is applied before the
		// empty-value filter below, so fewer than ten rows can come back.
		String sql = "select * from " + "kettleTable" + " order by  "
				+ "lastTime" + " desc limit 0,10 ";//历史（10个）
		
		mCursor = mSqLiteDatabase.rawQuery(sql, null);

		while (mCursor.moveToNext()) {
			KettleModeBin bin = cursor2bin(mCursor);
			// Skips modes whose lastTime is empty after cursor2bin has trimmed it.
			if (!bin.getLastTime().equals("")) {
				list.add(bin);
			}
		}

		mSqLiteDatabase.close();
		mCursor.close();
		return list;
	}
	
	/**
	 * 获取模式名字
	 * @return
	 */
	public String selectByNumberName(int modeNumber) {
		String sql = "select " + "name" + " from  "
				+ "kettleTable" + " where "
				+ "modeNumber" + "= " + modeNumber;
		
		SQLiteDatabase mSqLiteDatabase = null;
		Cursor mCursor = null;

		mSqLiteDatabase = sqLite.getReadableDatabase();
		
		mCursor = mSqLiteDatabase.rawQuery(sql, null);
		String name = "";
		// When several rows share the number, the name from the last row read wins; with no match
		// the empty string is returned.
		while (mCursor.moveToNext()) {
			name = mCursor.getString(0);
		}
		
		mSqLiteDatabase.close();
		mCursor.close();
		
		return name;
	}
	
	public KettleModeBin selectByNumber(int modeType,int modeNumber) {
		String sql = "select * from  " + "kettleTable" + " where "+"modeType"+" ="+modeType+" and "
				+ "modeNumber" + "= " + modeNumber;
		SQLiteDatabase mSqLiteDatabase = null;
		Cursor mCursor = null;

		mSqLiteDatabase = sqLite.getReadableDatabase();
		
		mCursor = mSqLiteDatabase.rawQuery(sql, null);
		KettleModeBin bin = null;
		// Keeps the last matching row; returns null when no row matches both type and number.
		while (mCursor.moveToNext()) {
			bin = cursor2bin(mCursor);
		}

		
		mSqLiteDatabase.close();
		mCursor.close();
		
		return bin;
		
	}
}
