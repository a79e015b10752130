/*
 * Opens the single database valnolin at schema version 9 and creates the kettle, timing and device
 * tables from the create statements each service supplies. Any version change drops all three
 * tables and rebuilds them empty. onDestory drops them without rebuilding.
 */
package com.valnolin.ikettle.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * sql 操作
 */
public class SQLiteHelp extends SQLiteOpenHelper {

	Context context;
	final static String db_name = "valnolin";

	public SQLiteHelp(Context context) {
		// The null argument selects the default cursor factory; raising 9 triggers onUpgrade on
		// existing installs.
		super(context, db_name, null, 9);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.create(db);
	}

	/**
	 * All three tables live in the single database "valnolin".
	 */
	private void create(SQLiteDatabase db) {
		db.execSQL(KettleModeSQLService.getTable());
		db.execSQL(TimingModeSQLService.getTable());
		db.execSQL(DeviceBinSQLService.getTable());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sqlK = "DROP TABLE IF EXISTS " + "kettleTable";
		String sqlT = "DROP TABLE IF EXISTS " + TimingModeColumn.Table_Name;
		String sqlDa = "DROP TABLE IF EXISTS " + "device";
		db.execSQL(sqlK);
		db.execSQL(sqlT);
		db.execSQL(sqlDa);

		this.create(db);
	}

	public void onDestory(SQLiteDatabase db) {
		String sqlK = "DROP TABLE IF EXISTS " + "kettleTable";
		String sqlT = "DROP TABLE IF EXISTS " + TimingModeColumn.Table_Name;
		String sqlDa = "DROP TABLE IF EXISTS " + "device";
		db.execSQL(sqlK);
		db.execSQL(sqlT);
		db.execSQL(sqlDa);
	}
}
