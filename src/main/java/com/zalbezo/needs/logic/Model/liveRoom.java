/*
 * Private fields with no accessors; Gson fills them by name, and reading them needs reflection.
 */
package com.zalbezo.needs.logic.Model;

/**
 * Room of a live lesson.
 */
public class liveRoom {
	private String id;
	private String name;
}
