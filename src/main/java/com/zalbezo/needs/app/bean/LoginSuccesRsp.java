/*
 * Holds the result of a login: a token string and the NeedsUser it belongs to.
 */
package com.zalbezo.needs.app.bean;

public class LoginSuccesRsp {
	private String token;
	private NeedsUser user;
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public NeedsUser getUser() {
		return user;
	}
	public void setUser(NeedsUser user) {
		this.user = user;
	}
	
}
