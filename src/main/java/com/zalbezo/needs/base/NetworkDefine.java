/*
 * Names the three connection states the app tells apart.
 */
package com.zalbezo.needs.base;

public class NetworkDefine {

	public enum NetworkStatus {
		NETWORK_STATUS_NONE,
		NETWORK_STATUS_WIFI,
		/** mobile data */
		NETWORK_STATUS_WWAN
	}
}
