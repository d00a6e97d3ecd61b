/*
 * Read-only introduction filled by Gson. teachers is null, not an empty list, when the answer
 * lacks it.
 */
package com.zalbezo.needs.logic.Model;

import java.util.List;

/**
 * Course introduction: HTML text, cover picture and teachers.
 */
public class coursesummary {
	private String about;
	private String largePicture;
	private List<teacher> teachers;

	public String getAbout() {
		return about;
	}

	public String getLargePicture() {
		return largePicture;
	}

	public List<teacher> getTeachers() {
		return teachers;
	}
}
