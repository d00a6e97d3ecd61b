/*
 * Private fields with no accessors; Gson fills them by name, and reading them needs reflection.
 */
package com.zalbezo.needs.logic.Model;

/**
 * Teacher of a live lesson.
 */
public class liveTeacher {
	private String id;
	private String name;
	private String avatar;
}
