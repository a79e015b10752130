/*
 * Keeps DeviceBin records in the device table. getTable supplies the CREATE statement, insert
 * stores a bin or overwrites the row with the same mac, update and delete work by id, and the
 * select methods turn rows back into bins through cursor2bin. Each call takes a fresh database
 * handle from SQLiteHelp, while bin2ContentValues and cursor2bin hold the column mapping in one
 * place.
 */
package com.valnolin.ikettle.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valnolin.ikettle.bin.DeviceBin;

import java.util.ArrayList;
import java.util.List;

public class DeviceBinSQLService {
	private SQLiteHelp sqLite;

	public DeviceBinSQLService(Context mContext) {
		sqLite = new SQLiteHelp(mContext);
	}

	public static String getTable() {

		// mac is UNIQUE, so a second plain insert with the same mac fails; AUTOINCREMENT keeps the
		// ids of deleted rows from being reused.
		return "create table " + DeviceBinColumn.Table_Name + "(" + DeviceBinColumn.Id + " integer primary key autoincrement, " + DeviceBinColumn.Name + " Text," + DeviceBinColumn.Mac + " Text UNIQUE," + DeviceBinColumn.Password + " Text," + DeviceBinColumn.deviceType + " Text," + DeviceBinColumn.Imgpath + " Text) ";
	}

	public long insert(DeviceBin bin) {
		SQLiteDatabase mSqLiteDatabase = sqLite.getWritableDatabase();
		long id;
		// A match by mac makes this an update of that row, returning its existing id; otherwise
		// the row id from insert is returned, which is -1 if the insert fails.
		Cursor mCursor = mSqLiteDatabase.query(DeviceBinColumn.Table_Name, new String[] { DeviceBinColumn.Id }, DeviceBinColumn.Mac + " =? ", new String[] { bin.getMac() }, null, null, null);
		if (mCursor.moveToNext()) {
			id = mCursor.getLong(mCursor.getColumnIndex(DeviceBinColumn.Id));
			// Matches on mac and ignores the bin's id; the values carry no id column, so the row
			// keeps its id.
			mSqLiteDatabase.update(DeviceBinColumn.Table_Name, bin2ContentValues(bin), DeviceBinColumn.Mac+"=? ", new String[]{bin.getMac()});

		} else {
			id = mSqLiteDatabase.insert(DeviceBinColumn.Table_Name, null, bin2ContentValues(bin));
		}
		mCursor.close();
		Log.e("tag", "sql insert "+bin.getMac());
		return id;
	}

	public void delete(int id) {
		SQLiteDatabase mSqLiteDatabase = sqLite.getWritableDatabase();
		// An id with no row deletes nothing and raises no error.
		mSqLiteDatabase.delete(DeviceBinColumn.Table_Name, DeviceBinColumn.Id + " =? ", new String[] { id + "" });
		mSqLiteDatabase.close();
	}

	
	public void update(DeviceBin bin) {
		SQLiteDatabase mSqLiteDatabase = sqLite.getWritableDatabase();
		mSqLiteDatabase.beginTransaction();
		// Matches on bin.getId(); if no row has that id nothing is written, because update never
		// inserts.
		mSqLiteDatabase.update(DeviceBinColumn.Table_Name, bin2ContentValues(bin), DeviceBinColumn.Id + "=?", new String[] { bin.getId() + "" });
		mSqLiteDatabase.setTransactionSuccessful();
		mSqLiteDatabase.endTransaction();
		mSqLiteDatabase.close();
	}

	public List<DeviceBin> selectAll() {
		SQLiteDatabase mSqLiteDatabase = null;
		Cursor mCursor = null;
		List<DeviceBin> list = new ArrayList<DeviceBin>();
		try {
			mSqLiteDatabase = sqLite.getReadableDatabase();
			mCursor = mSqLiteDatabase.query(DeviceBinColumn.Table_Name, null, null, null, null, null, null);
			while (mCursor.moveToNext()) {
				list.add(cursor2bin(mCursor));
			}
		} catch (Exception e) {

		} finally {
			if (mSqLiteDatabase!=null) {
				mSqLiteDatabase.close();
			}
			if (mCursor!=null) {
				mCursor.close();
			}
		}
		return list;

	}

	/**
	 * Leaves out id so that inserts get an autoincremented id and updates keep the existing one.
	 */
	private ContentValues bin2ContentValues(DeviceBin bin) {
		
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(DeviceBinColumn.Name, bin.getName());
		mContentValues.put(DeviceBinColumn.Mac, bin.getMac());
		mContentValues.put(DeviceBinColumn.deviceType, bin.getDeviceType());
		mContentValues.put(DeviceBinColumn.Imgpath, bin.getImagePath());
		mContentValues.put(DeviceBinColumn.Password, bin.getPassword());
		return mContentValues;
	}

	private DeviceBin cursor2bin(Cursor mCursor) {
		DeviceBin bin = new DeviceBin();
		bin.setId(mCursor.getInt(mCursor.getColumnIndex(DeviceBinColumn.Id)));
		bin.setName(mCursor.getString(mCursor.getColumnIndex(DeviceBinColumn.Name)));
		bin.setMac(mCursor.getString(mCursor.getColumnIndex(DeviceBinColumn.Mac)));
		bin.setDeviceType(mCursor.getString(mCursor.getColumnIndex(DeviceBinColumn.deviceType)));
		bin.setImagePath(mCursor.getString(mCursor.getColumnIndex(DeviceBinColumn.Imgpath)));
		// Status is not a stored column, so every bin loaded from the table starts at 0.
		bin.setStatus(0);
		bin.setPassword(mCursor.getString(mCursor.getColumnIndex(DeviceBinColumn.Password)));
		return bin;
	}

	public DeviceBin selectById(int id) {
		DeviceBin bin = null;
		SQLiteDatabase mSqLiteDatabase = sqLite.getReadableDatabase();
		// id is the primary key, so at most one row matches; the result is null when none does.
		Cursor mCursor = mSqLiteDatabase.query(DeviceBinColumn.Table_Name, null, DeviceBinColumn.Id + "=?", new String[] { id + "" }, null, null, null);
		// cursor 移到下去一个不为空,就建立一个bin来接收其返回的值
		if (mCursor.moveToNext()) {
			bin = cursor2bin(mCursor);
		}
		mSqLiteDatabase.close();
		mCursor.close();
		return bin;
	}

	public DeviceBin selectByMac(String mac) {
		DeviceBin bin = null;
		SQLiteDatabase mSqLiteDatabase = sqLite.getReadableDatabase();
		// mac + "" turns a null mac into the text "null" rather than failing; UNIQUE allows at
		// most one match.
		Cursor mCursor = mSqLiteDatabase.query(DeviceBinColumn.Table_Name, null, DeviceBinColumn.Mac + "=?", new String[] { mac + "" }, null, null, null);
		// cursor 移到下去一个不为空,就建立一个bin来接收其返回的值
		if (mCursor.moveToNext()) {
			bin = cursor2bin(mCursor);
		}
		mSqLiteDatabase.close();
		mCursor.close();
		return bin;
	}

	
}
