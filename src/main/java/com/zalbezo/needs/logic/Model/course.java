/*
 * Serializable carrier of one course, filled by Gson by field name. Only iJoined, approvalStatus
 * and the last chapter and lesson have setters, so only these can be changed on a course already
 * received. Every other field stays read-only.
 */
package com.zalbezo.needs.logic.Model;

import java.io.Serializable;

/**
 * Course as the server and the web page describe it; ids and flags are strings.
 */
public class course implements Serializable {
	/**
	 * A fixed UID keeps serialized courses readable across builds.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String middlePicture;
	/**
	 * Flags and ids stay strings as the server sends them, so they are compared as text, not as
	 * booleans or numbers.
	 */
	private String iJoined;
	private String price;
	private String approvalStatus;
	private String shareUrl;
	private String ilastChapter;
	private String ilastLesson;

	public String getApprovalStatus() {
		return approvalStatus;
	}

	public String getId() {
		return id;
	}

	public String getiJoined() {
		return iJoined;
	}

	public void setiJoined(String iJoined) {
		this.iJoined = iJoined;
	}

	public String getIlastChapter() {
		return ilastChapter;
	}

	public String getIlastLesson() {
		return ilastLesson;
	}

	public String getMiddlePicture() {
		return middlePicture;
	}

	public String getPrice() {
		return price;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setApprovalStatus(String approvalStatus) {
		this.approvalStatus = approvalStatus;
	}

	public void setIlastChapter(String ilastChapter) {
		this.ilastChapter = ilastChapter;
	}

	public void setIlastLesson(String ilastLesson) {
		this.ilastLesson = ilastLesson;
	}
}
