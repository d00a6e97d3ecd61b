/*
 * String checks that tolerate null: isEmpty counts null as empty, and isMobile rejects it.
 */
package com.zalbezo.needs.app.common;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** An 11-digit mainland mobile number starting with 1. */
	public static boolean isMobile(String s) {
		return s != null && s.matches("1\\d{10}");
	}
}
