/*
 * Single-field answer; success is text, not a boolean.
 */
package com.zalbezo.needs.logic.Model;

/**
 * Answer of user_mobile_bind: success is "true".
 */
public class MobileBindToken {
	private String success;

	public String getSuccess() {
		return success;
	}
}
