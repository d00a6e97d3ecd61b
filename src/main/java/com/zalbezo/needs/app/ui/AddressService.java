/*
 * Seeds the address table once. On each start a worker thread asks AddressDBHandle for the stored
 * rows; only when that list is empty does it parse the bundled JSON array and bulk-insert it. The
 * service is unbound and stops itself whether the work succeeds or fails.
 */
package com.zalbezo.needs.app.ui;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.zalbezo.needs.logic.Model.NDAddressModel;
import com.zalbezo.needs.logic.db.AddressDBHandle;
import com.zalbezo.needs.logic.db.DBCommon.AddressColumns;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * Fills an empty address table from assets/address.json (provinces and cities), through the
 * content provider, then stops itself.
 */
public class AddressService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Asset reading and database work run off the main thread, where onStartCommand is called.
		new Thread(new Runnable() {
			public void run() {
				try {
					List<NDAddressModel> rows = new AddressDBHandle(AddressService.this)
							.isAddressData(AddressService.this);
					// A null result also skips the import; only an empty, non-null list triggers
					// it.
					if (rows != null && rows.isEmpty()) {
						Reader in = new InputStreamReader(getAssets().open("address.json"), "UTF-8");
						NDAddressModel[] data = new Gson().fromJson(in, NDAddressModel[].class);
						in.close();
						// One ContentValues per parsed model, with the eight columns copied field
						// by field.
						ContentValues[] values = new ContentValues[data.length];
						for (int i = 0; i < data.length; i++) {
							ContentValues v = new ContentValues();
							v.put(AddressColumns.ID, data[i].id);
							v.put(AddressColumns.NAME, data[i].name);
							v.put(AddressColumns.SUBNAME, data[i].subname);
							v.put(AddressColumns.PID, data[i].pid);
							v.put(AddressColumns.TYPE, data[i].type);
							v.put(AddressColumns.PINYIN, data[i].pinyin);
							v.put(AddressColumns.AREANO, data[i].areano);
							v.put(AddressColumns.OD, data[i].od);
							values[i] = v;
						}
						// A single bulkInsert hands all rows to the provider at once.
						getContentResolver().bulkInsert(AddressColumns.CONTENT_URI_ADDRESS, values);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after success and failure alike; passing startId keeps the service alive if
				// a newer start request has arrived.
				stopSelf(startId);
			}
		}).start();
		// If the process is killed, the service is not recreated until something starts it again.
		return START_NOT_STICKY;
	}
}
