/*
 * Null-or-empty and JSON-object checks, plus a time formatter for player labels.
 */
package com.zalbezo.needs.app.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Player time label of a position in milliseconds: "mm:ss", or "hh:mm:ss" from one hour. */
	public static String generateTime(long time) {
		// Milliseconds are truncated to whole seconds. For example, 3,725,999 ms is 3725 s, which
		// is 1 h 2 min 5 s and shows as "01:02:05".
		long totalSeconds = time / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		}
		// Under one hour, 65,000 ms shows as "01:05".
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	/** true when s is a JSON object */
	public static boolean isJson(String s) {
		if (isEmpty(s)) {
			return false;
		}
		try {
			// Only an object parses; a JSON array or a bare value returns false.
			new JSONObject(s);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
