/*
 * Keeps downloads in step with the storage card while the service runs. onCreate registers one
 * receiver for the mount and removal media broadcasts, and onDestroy removes it. onReceive resumes
 * or pauses all downloads through DownloadNetworkSevice.
 */
package com.zalbezo.needs.app.ui;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.zalbezo.needs.base.NDNetwork;
import com.zalbezo.needs.base.NetworkDefine;

/**
 * Watches the storage card: when it goes away the downloads pause; when it is back (on Wi-Fi) they
 * go on.
 */
public class SdcardStatusListenerSevice extends Service {

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a mount can resume; every other registered action (unmounted, removed, bad
			// removal, eject) pauses all downloads.
			if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
				// A mount while not on Wi-Fi leaves downloads paused.
				if (NDNetwork.currentNetwork(context) == NetworkDefine.NetworkStatus.NETWORK_STATUS_WIFI) {
					DownloadNetworkSevice.resumeAll(context);
				}
			} else {
				DownloadNetworkSevice.pauseAll();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file: URI as their data, so the filter needs this scheme to
		// match them.
		filter.addDataScheme("file");
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
