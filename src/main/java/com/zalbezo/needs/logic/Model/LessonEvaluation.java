/*
 * Inherits LessonNote's fields and adds the rating string, which Gson fills by name.
 */
package com.zalbezo.needs.logic.Model;

/**
 * Review of a course; rating is a number of stars as a string.
 */
public class LessonEvaluation extends LessonNote {
	private static final long serialVersionUID = 1L;
	private String rating;

	public String getRating() {
		return rating;
	}
}
