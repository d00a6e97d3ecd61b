package com.zalbezo.needs.base;

/**
 * Settings of the app's HTTP requests.
 */
public class NDNetworkConfig {

	/** connect and read timeout in milliseconds */
	public int timeout = 15000;
}
