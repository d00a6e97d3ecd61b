/*
 * Reuses the note popup for course reviews. The constructor adds a whole-star RatingBar and swaps
 * the hint. post sends the rating with the text through course_lesson_review_add. Submit checks,
 * result toasts and refresh come from AddNotePopWindow.
 */
package com.zalbezo.needs.app.view;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.ViewGroup.LayoutParams;
import android.widget.RatingBar;

import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;

/**
 * The note popup with a five-star rating above the text; posts a review of the course.
 */
public class AddEvaluationPopWindow extends AddNotePopWindow {

	private final RatingBar ratingBar;

	public AddEvaluationPopWindow(String courseId, String lessonId, Fragment fragment, Activity activity) {
		super(courseId, lessonId, fragment, activity);
		edit.setHint("写下你的评价");
		ratingBar = new RatingBar(activity);
		ratingBar.setNumStars(5);
		// A step of 1 and a starting value of 5 keep the rating a whole number from 0 to 5.
		ratingBar.setStepSize(1);
		ratingBar.setRating(5);
		// Index 0 places the stars above the text box the superclass already added.
		layout.addView(ratingBar, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void post(String content, NDAnalyzeBackBlock<Object> back) {
		// The float rating is cast to int and sent as text; for example, 4.0 becomes "4".
		new NDCourseImpl().course_lesson_review_add(courseId, lessonId,
				String.valueOf((int) ratingBar.getRating()), content, back, activity);
	}
}
