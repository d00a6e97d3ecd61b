/*
 * Reuses AddNotePopWindow for discussions: only the edit hint and the post step differ, so
 * everything else about the popup is inherited.
 */
package com.zalbezo.needs.app.view;

import android.app.Activity;

import com.zalbezo.needs.app.ui.playvideo.DiscussionFragment;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;

/**
 * The note popup posting a discussion thread on the lesson; reloads the discussion list.
 */
public class AddTalkPopWindow extends AddNotePopWindow {

	public AddTalkPopWindow(String courseId, String lessonId, DiscussionFragment fragment, Activity activity) {
		super(courseId, lessonId, fragment, activity);
		edit.setHint("发起讨论");
	}

	/**
	 * Posts the text as a new thread of the lesson instead of a note; back receives the server's
	 * answer for the inherited handling.
	 */
	@Override
	protected void post(String content, NDAnalyzeBackBlock<Object> back) {
		new NDCourseImpl().course_lesson_thread_add(courseId, lessonId, content, back, activity);
	}
}
