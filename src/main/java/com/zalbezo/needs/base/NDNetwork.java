/*
 * Reports connectivity from ConnectivityManager's active network. It also keeps one static
 * NDNetworkConfig for request settings, which setNDNetworkConfig replaces as a whole.
 */
package com.zalbezo.needs.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the device and the request settings.
 */
public class NDNetwork {

	private static NDNetworkConfig config = new NDNetworkConfig();

	public static void setNDNetworkConfig(NDNetworkConfig networkConfig) {
		config = networkConfig;
	}

	public static NDNetworkConfig getNDNetworkConfig() {
		return config;
	}

	/** true when a network is connected */
	public static boolean checkedNetwork(Context context) {
		return currentNetwork(context) != NetworkDefine.NetworkStatus.NETWORK_STATUS_NONE;
	}

	public static NetworkDefine.NetworkStatus currentNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, counts as none.
		if (info == null || !info.isConnected()) {
			return NetworkDefine.NetworkStatus.NETWORK_STATUS_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetworkDefine.NetworkStatus.NETWORK_STATUS_WIFI;
		}
		// Any connected type other than Wi-Fi, such as mobile or Ethernet, is reported as WWAN.
		return NetworkDefine.NetworkStatus.NETWORK_STATUS_WWAN;
	}
}
