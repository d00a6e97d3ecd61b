/*
 * Read-only version bean; UpdateManager compares versionCode with the installed one and shows the
 * name, log and download link.
 */
package com.zalbezo.needs.app.bean;

/**
 * Newest app version as answered by app_version_check.
 */
public class Update {
	private int versionCode;
	private String versionName;
	private String downloadUrl;
	private String updateLog;

	public int getVersionCode() {
		return versionCode;
	}
	public String getVersionName() {
		return versionName;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public String getUpdateLog() {
		return updateLog;
	}
}
