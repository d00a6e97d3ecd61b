/*
 * Read-only answer filled by Gson by field name; the quota strings must be parsed before any
 * arithmetic.
 */
package com.zalbezo.needs.logic.Model;

/**
 * Answer of my_course_lesson_position_update: success is "success", the quotas left are numeric strings.
 */
public class LessonQ {
	private String success;
	private String courseQ;
	private String lessonQ;

	public String getSuccess() {
		return success;
	}

	public String getCourseQ() {
		return courseQ;
	}

	public String getLessonQ() {
		return lessonQ;
	}
}
