/*
 * Filled by Gson from the key mtoken; a missing key leaves it null.
 */
package com.zalbezo.needs.logic.Model;

/**
 * Answer of user_mobile_smscode_token: the token the code is checked against.
 */
public class RegisterToken {
	private String mtoken;

	public String getMtoken() {
		return mtoken;
	}
}
