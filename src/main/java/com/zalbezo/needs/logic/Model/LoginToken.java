/*
 * Single-field answer filled by Gson; getToken hands the renewed token to the caller.
 */
package com.zalbezo.needs.logic.Model;

/**
 * Answer of login_with_token: a fresh token.
 */
public class LoginToken {
	private String token;

	public String getToken() {
		return token;
	}
}
