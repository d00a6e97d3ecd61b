/*
 * Checks start-up under Robolectric. With the test server prepared, the manifest's launcher must
 * be LoginActivity. Building that activity must then lead, within the polling time, to needs.db
 * holding both tables and to the tourist flag being set.
 */
package com.zzzedu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalbezo.needs.app.AppContext;
import com.zalbezo.needs.app.ui.LoginActivity;
import com.zalbezo.needs.base.Contants;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher opens under the manifest's AppContext, which sets up the database and reads the server config. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherOpensUnderAppContextAndTheTablesAreCreated() throws Exception {
		TestSupport.server();
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof AppContext);
		// NDManger lives for the whole process: start it again as a new process would.
		TestSupport.restartManager();

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(LoginActivity.class, launch).setup();

		final File db = app.getDatabasePath("needs.db");
		// Polled rather than checked once, so work that finishes after setup still counts.
		TestSupport.waitUntil(() -> tables(db) == 2);
		// the server's config (anonymous 1) turns tourist browsing on
		TestSupport.waitUntil(() -> Contants.isSupportTourist);
	}

	/**
	 * Counts which of downloadinfo and address exist: 0 while the file is still missing, 2 once
	 * both are there.
	 */
	private static int tables(File file) {
		if (!file.exists()) {
			return 0;
		}
		// The database is opened read-only and closed in finally after the cursor, so a poll never
		// leaves the file open.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('downloadinfo','address')", null)) {
			return c.getCount();
		} finally {
			db.close();
		}
	}
}
