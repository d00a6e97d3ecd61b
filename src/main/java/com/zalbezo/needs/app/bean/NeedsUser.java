/*
 * Has no setters and no constructor taking fields, so its private fields are filled only
 * reflectively, for example by a JSON parser.
 */
package com.zalbezo.needs.app.bean;

/**
 * The signed-in user as the server sends it.
 */
public class NeedsUser {
	private String id;
	private String nickname;
	private String email;
	private String mobile;
	private String avatar;

	public String getId() {
		return id;
	}
	public String getNickname() {
		return nickname;
	}
	public String getEmail() {
		return email;
	}
	public String getMobile() {
		return mobile;
	}
	public String getAvatar() {
		return avatar;
	}
}
