/*
 * Read-only record that Gson fills by field name. Being Serializable, it can be put into an Intent
 * or Bundle. The discussion and review types extend it with one field each and keep the same
 * serialVersionUID.
 */
package com.zalbezo.needs.logic.Model;

import java.io.Serializable;

/**
 * Note on a lesson; content is HTML, createdTime a timestamp.
 */
public class LessonNote implements Serializable {
	/**
	 * A fixed UID keeps serialized notes readable after the class changes, instead of failing with
	 * a version mismatch.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String content;
	private String nickname;
	private String avatar;
	private String createdTime;
	private String courseTitle;
	private String chapterNumber;
	private String lessonNumber;

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public String getChapterNumber() {
		return chapterNumber;
	}

	public String getLessonNumber() {
		return lessonNumber;
	}
}
