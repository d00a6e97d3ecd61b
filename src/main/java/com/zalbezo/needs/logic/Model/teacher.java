/*
 * One teacher of a course as the server sends it; it has getters only, so its fields are filled
 * when an answer is parsed.
 */
package com.zalbezo.needs.logic.Model;

/**
 * Teacher shown in a course introduction; about is HTML, avatar an image URL.
 */
public class teacher {
	private String truename;
	private String title;
	private String about;
	private String avatar;

	public String getTruename() {
		return truename;
	}

	public String getTitle() {
		return title;
	}

	public String getAbout() {
		return about;
	}

	public String getAvatar() {
		return avatar;
	}
}
