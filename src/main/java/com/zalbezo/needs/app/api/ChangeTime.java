/*
 * Formats epoch timestamps in the CHINA locale, telling seconds from milliseconds by their
 * magnitude.
 */
package com.zalbezo.needs.app.api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChangeTime {

	/**
	 * A timestamp formatted with pattern (e.g. "yyyy-MM-dd", "HH:mm"). Values below 10^11 are
	 * taken as seconds, larger ones as milliseconds.
	 */
	public static String getStandardTime(long timestamp, String pattern) {
		if (timestamp < 100000000000L) {
			// Scaled to milliseconds, so 5 becomes 5000; a new formatter per call keeps concurrent
			// callers apart.
			timestamp *= 1000;
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timestamp));
	}
}
