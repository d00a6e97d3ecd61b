/*
 * Gson fills quotas from a JSON array. Each Quota ties a lessonId to the course and lesson quotas
 * left, the same pair that LessonQ and lesson carry. quotas is null when the key is missing.
 */
package com.zalbezo.needs.logic.Model;

import java.util.List;

/**
 * Answer of my_course_lesson_quotas_update: the quotas left for each lesson asked about.
 */
public class responeQuotasUpadte {
	private List<Quota> quotas;

	public List<Quota> getQuotas() {
		return quotas;
	}

	/**
	 * Static nesting lets Gson create each Quota without an outer instance.
	 */
	public static class Quota {
		private String lessonId;
		private String courseQ;
		private String lessonQ;

		public String getLessonId() {
			return lessonId;
		}

		public String getCourseQ() {
			return courseQ;
		}

		public String getLessonQ() {
			return lessonQ;
		}
	}
}
