/*
 * Stand-in for the crash reporting SDK (not rebuilt): reports nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	/**
	 * The body is empty here, so the app id and debug flag are ignored and no crash handler is
	 * installed, whereas Bugly's initCrashReport starts crash capture and upload for that app id.
	 */
	public static void initCrashReport(Context context, String appId, boolean debug) {
	}
}
