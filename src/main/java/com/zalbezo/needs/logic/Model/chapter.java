/*
 * id is a boxed Integer, so it stays null when the JSON has no id, while number defaults to 0.
 * lessons is null when absent.
 */
package com.zalbezo.needs.logic.Model;

import java.util.List;

/**
 * Chapter of a course with its lessons, as course_chapter_list answers it.
 */
public class chapter {
	private Integer id;
	private int number;
	private String title;
	private List<lesson> lessons;

	public Integer getId() {
		return id;
	}

	public int getNumber() {
		return number;
	}

	public String getTitle() {
		return title;
	}

	public List<lesson> getLessons() {
		return lessons;
	}
}
