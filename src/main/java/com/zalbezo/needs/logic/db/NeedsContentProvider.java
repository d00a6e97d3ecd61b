/*
 * Exposes two SQLite tables, download records and addresses, through the ContentProvider API. Each
 * call matches the URI to a table code and runs the matching SQLiteDatabase call on a database
 * from the DBOpenHelper that onCreate builds. Every operation catches its own exceptions, so
 * callers see a 0 count, a null Uri or a null Cursor instead of an error, and an unknown URI ends
 * the same way. Inserts and deletes notify observers of the changed URI, while updates notify only
 * for the address table.
 */
package com.zalbezo.needs.logic.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class NeedsContentProvider extends ContentProvider {

	private static final int DOWNLOADINFO = 1;
	private static final int COURSE = 2;
	private static final int CHATPER = 3;
	private static final int LESSON = 4;
	/**
	 * Only DOWNLOADINFO and ADDRESS are added to the matcher below, so match() never returns the
	 * other codes.
	 */
	private static final int ADDRESS = 7;
	public static String DOWNLOADINFO_TABLE_NAME = "downloadinfo";
	public static String COURSE_TABLE_NAME = "course";
	static String CHATPER_TABLE_NAME = "chapter";
	public static String LESSON_TABLE_NAME = "lesson";
	public static String ADDRESS_TABLE_NAME = "address";
	/**
	 * The matcher starts with NO_MATCH, so an unregistered URI matches -1 and falls to each
	 * switch's default case, or in query to no case at all.
	 */
	private static UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// 只注册下载队列表和地址表
		sURLMatcher.addURI(DBCommon.BaseColumns.AUTHORITY, DOWNLOADINFO_TABLE_NAME,
				DOWNLOADINFO);
		sURLMatcher.addURI(DBCommon.BaseColumns.AUTHORITY, ADDRESS_TABLE_NAME,
				ADDRESS);

	}

	private  DBOpenHelper mOpenHelper;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		int iCode = sURLMatcher.match(uri);
		try {
			SQLiteDatabase sqldata = mOpenHelper.getWritableDatabase();
			switch (iCode) {

				case DOWNLOADINFO:
					count = sqldata.delete(DOWNLOADINFO_TABLE_NAME, selection,
							selectionArgs);
					break;
				case ADDRESS:
					count = sqldata.delete(ADDRESS_TABLE_NAME, selection,
							selectionArgs);
				break;
				default:
					// This is thrown inside the try, so it is caught below and the caller gets 0
					// instead of the exception.
					throw new IllegalArgumentException("Unknown URL " + uri);
			}

			if (count > 0) {
				// The table URI is notified, as the deleted rows have no single id.
				getContext().getContentResolver().notifyChange(uri, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is given for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		// A null values map returns null before the database is opened.
		if (values == null) {
			return result;
		}
		try {

			SQLiteDatabase sqldata = mOpenHelper.getWritableDatabase();
			long lid = 0;
			switch (sURLMatcher.match(uri)) {
				case DOWNLOADINFO:
					lid = sqldata.insert(DOWNLOADINFO_TABLE_NAME, null, values);
					break;
				case ADDRESS:
					lid = sqldata.insert(ADDRESS_TABLE_NAME, null, values);
					break;
				default:
					throw new IllegalArgumentException("Unknown URL " + uri);
			}
			// SQLiteDatabase.insert returns -1 when the row is rejected; then, as for an unknown URI,
			// the method returns null.
			if (lid != -1) {
				result = Uri.withAppendedPath(uri, "" + lid);
				// Observers get the row URI, for example .../downloadinfo/12 for a new row with id
				// 12.
				getContext().getContentResolver().notifyChange(result, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DBOpenHelper(getContext());

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
		int iCode = sURLMatcher.match(uri);
		Cursor cursor = null;
		try {
			SQLiteDatabase sqldata = mOpenHelper.getReadableDatabase();
			// With no default case, an unknown URI leaves cursor null, and so does any exception.
			switch (iCode) {
				case DOWNLOADINFO:
					cursor = sqldata.query(DOWNLOADINFO_TABLE_NAME, projection,
							selection, selectionArgs, null, null, sortOrder);
					break;
				case ADDRESS:
					cursor = sqldata.query(ADDRESS_TABLE_NAME, projection,
							selection, selectionArgs, null, null, sortOrder);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		int count = 0;
		int iCode = sURLMatcher.match(uri);
		try {
			SQLiteDatabase sqldata = mOpenHelper.getWritableDatabase();
			switch (iCode) {
				case DOWNLOADINFO:
					count = sqldata.update(DOWNLOADINFO_TABLE_NAME, values,
							selection, selectionArgs);
					break;
				case ADDRESS:
					count = sqldata.update(ADDRESS_TABLE_NAME, values, selection, selectionArgs);
					break;
				default:
					throw new IllegalArgumentException("Unknown URL " + uri);
			}

			// 下载表的更新不发通知
			if (count > 0 && iCode != DOWNLOADINFO) {
				// As in delete, the table URI is notified.
				getContext().getContentResolver().notifyChange(uri, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
		}
		return count;
	}
}
