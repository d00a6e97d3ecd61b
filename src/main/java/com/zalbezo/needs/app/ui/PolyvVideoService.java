/*
 * An empty started service that binds nothing and does no work of its own.
 */
package com.zalbezo.needs.app.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The video service PolyvSDKClient.startService starts for the video SDK on its local port. The
 * SDK stand-in plays nothing through it, so it only runs until stopService.
 */
public class PolyvVideoService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
