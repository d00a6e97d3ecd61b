/*
 * Re-broadcasts each connectivity change inside the app as Contants.NETWORK_CHANGED_ACTION,
 * listening only between onCreate and onDestroy.
 */
package com.zalbezo.needs.app.ui;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.zalbezo.needs.base.Contants;

/**
 * Tells the app (Contants.NETWORK_CHANGED_ACTION) when the connectivity changes.
 */
public class NetworkListenerSevice extends Service {

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The state at registration time is not a change.
			if (!isInitialStickyBroadcast()) {
				sendBroadcast(new Intent(Contants.NETWORK_CHANGED_ACTION));
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// CONNECTIVITY_ACTION is sticky, so registering delivers the current state at once;
		// onReceive skips that first delivery.
		registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}
}
