/*
 * Inherits all of LessonNote's fields and adds postNum, which Gson fills by name.
 */
package com.zalbezo.needs.logic.Model;

/**
 * Discussion thread on a lesson (or one reply of it); postNum counts its replies.
 */
public class LessonDiscussion extends LessonNote {
	private static final long serialVersionUID = 1L;
	private String postNum;

	public String getPostNum() {
		return postNum;
	}
}
