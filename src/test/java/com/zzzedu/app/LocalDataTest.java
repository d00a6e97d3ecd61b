/*
 * Tests for the app's content provider and for AddressService. The first test runs one insert,
 * duplicate-id, count, update, delete and sort sequence on both the download and address URIs. It
 * then checks that every operation refuses a URI the provider does not match. The second test
 * restarts NDManger, takes the service intent it starts and runs AddressService with it until the
 * service stops itself. values and count are small helpers for building a row and counting
 * matches.
 */
package com.zzzedu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.zalbezo.needs.app.ui.AddressService;
import com.zalbezo.needs.logic.Model.NDAddressModel;
import com.zalbezo.needs.logic.db.AddressDBHandle;
import com.zalbezo.needs.logic.db.DBCommon.AddressColumns;
import com.zalbezo.needs.logic.db.DBCommon.DownloadColumns;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The content provider on both tables, and the address table filled by AddressService. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

	private Application app;

	@Before
	public void setUp() {
		TestSupport.server();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void providerInsertsQueriesUpdatesDeletesAndIgnoresUnknownUris() {
		ContentResolver cr = app.getContentResolver();
		for (Uri uri : new Uri[] { DownloadColumns.CONTENT_URI_DOWNLOADINFO, AddressColumns.CONTENT_URI_ADDRESS }) {
			// Each table is probed through a text column of its own.
			String col = uri == AddressColumns.CONTENT_URI_ADDRESS ? AddressColumns.NAME : DownloadColumns.SECTIOINNAME;
			Uri row = cr.insert(uri, values(col, "a"));
			assertTrue(row.toString().startsWith(uri + "/"));
			// Inserting with an _id that already exists returns null instead of adding a second
			// row.
			assertNull(cr.insert(uri, values("_id", row.getLastPathSegment()))); // the id is taken
			assertEquals(1, count(cr, uri, col, "a"));
			assertEquals(1, cr.update(uri, values(col, "b"), col + "=?", new String[] { "a" }));
			assertEquals(1, count(cr, uri, col, "b"));
			assertEquals(1, cr.delete(uri, col + "=?", new String[] { "b" }));
			assertEquals(0, count(cr, uri, col, "b"));
			// "d" goes in before "c", so the query's sort order has to be applied for "c" to come
			// first.
			cr.insert(uri, values(col, "d"));
			cr.insert(uri, values(col, "c"));
			try (Cursor c = cr.query(uri, new String[] { col }, null, null, col)) {
				assertTrue(c.moveToFirst());
				assertEquals("c", c.getString(0));
			}
		}
		// The path is on the same authority but not matched: insert and query give null, and
		// update and delete give 0.
		Uri unknown = Uri.parse("content://com.zzzedu.app/course");
		assertNull(cr.insert(unknown, values("id", "1")));
		assertNull(cr.query(unknown, null, null, null, null));
		assertEquals(0, cr.update(unknown, values("id", "1"), null, null));
		assertEquals(0, cr.delete(unknown, null, null));
	}

	@Test
	public void anEmptyAddressTableStartsAddressServiceWhichFillsIt() {
		// NDManger, started as in a new process, finds the address table empty and starts the service (else a timeout)
		Intent started = TestSupport.restartManager();
		ServiceController<AddressService> s = Robolectric.buildService(AddressService.class, started).create()
				.startCommand(0, 1);
		// The table is read only after the service has called stopSelf. Its first row is a
		// province.
		TestSupport.waitUntil(() -> shadowOf(s.get()).isStoppedBySelf());
		List<NDAddressModel> rows = new AddressDBHandle(app).isAddressData(app);
		assertTrue(rows.size() > 1);
		assertEquals("北京市", rows.get(0).name);
		assertEquals("province", rows.get(0).type);
	}

	private static ContentValues values(String col, String value) {
		ContentValues v = new ContentValues();
		v.put(col, value);
		return v;
	}

	private static int count(ContentResolver cr, Uri uri, String col, String value) {
		// The non-null check makes a refused URI fail as an assertion here rather than as a
		// NullPointerException.
		try (Cursor c = cr.query(uri, null, col + "=?", new String[] { value }, null)) {
			assertNotNull(c);
			return c.getCount();
		}
	}
}
