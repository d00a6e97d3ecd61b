/*
 * Holds a display name and an avatar URL as two plain strings, set and read through accessors with
 * no checks, so unset values stay null.
 */
package com.zalbezo.needs.logic.Model;

public class LiveUserInfo {


	private  String im_userName;
	public String getIm_userName() {
		return im_userName;
	}
	public void setIm_userName(String im_userName) {
		this.im_userName = im_userName;
	}
	public String getIm_avatarUrl() {
		return im_avatarUrl;
	}
	public void setIm_avatarUrl(String im_avatarUrl) {
		this.im_avatarUrl = im_avatarUrl;
	}
	private  String im_avatarUrl ;	
	
	
	
	
}
