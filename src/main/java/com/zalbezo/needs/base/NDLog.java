/*
 * Forwards debug messages to Android's Log.d under the given tag.
 */
package com.zalbezo.needs.base;

import android.util.Log;

public class NDLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
