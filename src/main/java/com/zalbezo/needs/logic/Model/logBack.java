/*
 * Single-field answer; the id is a string as the server sends it.
 */
package com.zalbezo.needs.logic.Model;

/**
 * Answer of user_event_log_record: the id of the stored record.
 */
public class logBack {
	private String id;

	public String getId() {
		return id;
	}
}
