/*
 * Opens needs.db and, when the file is first created, runs the two CREATE statements from
 * DBCommon.
 */
package com.zalbezo.needs.logic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the download table and the address table of DBCommon.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "needs.db";
	/**
	 * SQLiteOpenHelper calls onUpgrade when this is raised above the version stored in an existing
	 * database.
	 */
	private static final int DB_VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DBCommon.DownloadColumns.CREATE_TABLE_DOWNLOADINFO);
		db.execSQL(DBCommon.AddressColumns.CREATE_TABLE_ADDRESS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
