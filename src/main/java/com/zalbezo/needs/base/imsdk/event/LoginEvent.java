/*
 * Outcome of an IM login attempt, carried as a code and a text.
 */
package com.zalbezo.needs.base.imsdk.event;

/** Code 0 with empty text on success, code 1 with the error text on failure. */
public class LoginEvent {
	public int code;
	public String text;

	public LoginEvent(int code, String text) {
		this.code = code;
		this.text = text;
	}
}
