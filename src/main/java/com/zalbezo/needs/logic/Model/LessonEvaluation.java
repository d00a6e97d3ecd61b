package com.zalbezo.needs.logic.Model;

/**
 * Review of a course; rating is a number of stars as a string.
 */
public class LessonEvaluation {
	private String content;
	private String nickname;
	private String avatar;
	private String createdTime;
	private String courseTitle;
	private String chapterNumber;
	private String lessonNumber;
	private String rating;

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

	public String getRating() {
		return rating;
	}
}
