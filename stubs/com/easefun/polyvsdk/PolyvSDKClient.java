/*
 * Stand-in for the video platform SDK (not rebuilt): keeps the account settings the app gives and
 * starts/stops the app's local video service. It reaches no platform.
 */
package com.easefun.polyvsdk;

import android.content.Context;
import android.content.Intent;

import java.io.File;

public class PolyvSDKClient {

	private static final PolyvSDKClient instance = new PolyvSDKClient();

	private String userId;
	private String downloadId;
	private String downloadSecretKey;
	private String readtoken;
	private String writetoken;
	private String privatekey;
	private int port;
	File downloadDir;
	private Class<?> service;

	public static PolyvSDKClient getInstance() {
		return instance;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(String downloadId) {
		this.downloadId = downloadId;
	}

	public String getDownloadSecretKey() {
		return downloadSecretKey;
	}

	public void setDownloadSecretKey(String downloadSecretKey) {
		this.downloadSecretKey = downloadSecretKey;
	}

	public void setReadtoken(String readtoken) {
		this.readtoken = readtoken;
	}

	public void setWritetoken(String writetoken) {
		this.writetoken = writetoken;
	}

	public void setPrivatekey(String privatekey) {
		this.privatekey = privatekey;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/** Folder that holds the videos downloaded by vid (see SDKUtil). */
	public void setDownloadDir(File downloadDir) {
		this.downloadDir = downloadDir;
	}

	public void startService(Context context, Class<?> service) {
		this.service = service;
		context.startService(new Intent(context, service));
	}

	public void stopService(Context context) {
		if (service != null) {
			context.stopService(new Intent(context, service));
		}
	}
}
