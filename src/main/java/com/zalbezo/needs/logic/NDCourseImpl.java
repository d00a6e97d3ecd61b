/*
 * Each course route of the server gets one method, and each method makes a single
 * NDRequestManager.post call. The call passes the route name, the type the answer body is parsed
 * into, the caller's block and context, then key/value pairs for the posted fields. No method
 * keeps state or waits for the answer, so the calls may come in any order and the result arrives
 * later through the block. Ids, pages and ratings are taken as strings and are not checked here.
 */
package com.zalbezo.needs.logic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.zalbezo.needs.base.NDRequestManager;
import com.zalbezo.needs.logic.Model.GetChapterlist;
import com.zalbezo.needs.logic.Model.GetLessonDiscussionList;
import com.zalbezo.needs.logic.Model.GetLessonEvaluationList;
import com.zalbezo.needs.logic.Model.GetLessonNoteList;
import com.zalbezo.needs.logic.Model.LessonQ;
import com.zalbezo.needs.logic.Model.LogItem;
import com.zalbezo.needs.logic.Model.course;
import com.zalbezo.needs.logic.Model.coursesummary;
import com.zalbezo.needs.logic.Model.lesson;
import com.zalbezo.needs.logic.Model.logBack;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;

/**
 * Course calls of the server; each posts its fields to the route of its own name and answers on
 * the main thread (see NDRequestManager).
 */
public class NDCourseImpl {

	public void course_list(String academyId, String categoryId, String recommended,
			NDAnalyzeBackBlock<ArrayList<course>> block, Context context) {
		// A class literal cannot carry the element type, so an anonymous TypeToken subclass
		// captures ArrayList<course> for parsing the list answer.
		NDRequestManager.post("course_list", new TypeToken<ArrayList<course>>() {}.getType(), block, context,
				"academyId", academyId, "categoryId", categoryId, "recommended", recommended);
	}

	public void course_summary(String courseId, NDAnalyzeBackBlock<coursesummary> block, Context context) {
		NDRequestManager.post("course_summary", coursesummary.class, block, context, "courseId", courseId);
	}

	public void course_chapter_list(String courseId, NDAnalyzeBackBlock<GetChapterlist> block, Context context) {
		NDRequestManager.post("course_chapter_list", GetChapterlist.class, block, context, "courseId", courseId);
	}

	public void course_lesson_note_list(String page, String courseId, String lessonId,
			NDAnalyzeBackBlock<GetLessonNoteList> block, Context context) {
		// Fields go as key/value pairs in turn, so each key must be followed by its value; here
		// page, courseId and lessonId make six strings.
		NDRequestManager.post("course_lesson_note_list", GetLessonNoteList.class, block, context, "page", page,
				"courseId", courseId, "lessonId", lessonId);
	}

	public void course_lesson_review_list(String page, String courseId, NDAnalyzeBackBlock<GetLessonEvaluationList> block,
			Context context) {
		NDRequestManager.post("course_lesson_review_list", GetLessonEvaluationList.class, block, context, "page", page,
				"courseId", courseId);
	}

	public void course_lesson_thread_list(String page, String courseId, String lessonId,
			NDAnalyzeBackBlock<GetLessonDiscussionList> block, Context context) {
		NDRequestManager.post("course_lesson_thread_list", GetLessonDiscussionList.class, block, context, "page", page,
				"courseId", courseId, "lessonId", lessonId);
	}

	public void course_thread_post_list(String threadId, String page, NDAnalyzeBackBlock<GetLessonDiscussionList> block,
			Context context) {
		NDRequestManager.post("course_thread_post_list", GetLessonDiscussionList.class, block, context, "threadId",
				threadId, "page", page);
	}

	public void course_lesson_note_add(String courseId, String lessonId, String content,
			NDAnalyzeBackBlock<Object> block, Context context) {
		// Object.class as answer type: callers of the add routes get no typed model, only the
		// result and its raw body.
		NDRequestManager.post("course_lesson_note_add", Object.class, block, context, "courseId", courseId,
				"lessonId", lessonId, "content", content);
	}

	public void course_lesson_review_add(String courseId, String lessonId, String rating, String content,
			NDAnalyzeBackBlock<Object> block, Context context) {
		NDRequestManager.post("course_lesson_review_add", Object.class, block, context, "courseId", courseId,
				"lessonId", lessonId, "rating", rating, "content", content);
	}

	public void course_lesson_thread_add(String courseId, String lessonId, String content,
			NDAnalyzeBackBlock<Object> block, Context context) {
		NDRequestManager.post("course_lesson_thread_add", Object.class, block, context, "courseId", courseId,
				"lessonId", lessonId, "content", content);
	}

	public void course_thread_post_add(String threadId, String content, NDAnalyzeBackBlock<Object> block,
			Context context) {
		NDRequestManager.post("course_thread_post_add", Object.class, block, context, "threadId", threadId,
				"content", content);
	}

	public void course_student_study_apply(String courseId, String name, String email, String idcard, String mobile,
			NDAnalyzeBackBlock<Object> block, Context context) {
		// All five applicant fields are posted as given, even empty ones; none is checked here.
		NDRequestManager.post("course_student_study_apply", Object.class, block, context, "courseId", courseId,
				"name", name, "email", email, "idcard", idcard, "mobile", mobile);
	}

	public void my_course_lesson_position_last(String courseId, NDAnalyzeBackBlock<lesson> block, Context context) {
		NDRequestManager.post("my_course_lesson_position_last", lesson.class, block, context, "courseId", courseId);
	}

	/** The answer is a LessonQ whatever T the caller declares (callers with Object ignore it). */
	public <T> void my_course_lesson_position_update(String courseId, String lessonId, String position,
			String status, NDAnalyzeBackBlock<T> block, Context context) {
		NDRequestManager.post("my_course_lesson_position_update", LessonQ.class, block, context, "courseId",
				courseId, "lessonId", lessonId, "position", position, "status", status);
	}

	/** Sends every field of item that is set. */
	public void user_event_log_record(LogItem item, NDAnalyzeBackBlock<logBack> block, Context context) {
		// By default Gson leaves out fields that are null, which is why only set fields reach the
		// list.
		List<String> fields = new ArrayList<String>();
		for (Map.Entry<String, JsonElement> e : new Gson().toJsonTree(item).getAsJsonObject().entrySet()) {
			// The key goes in before its value, so the list alternates as post expects; a field x
			// set to 5 adds "x" then "5".
			fields.add(e.getKey());
			// Each set field must hold a string, number or boolean, since getAsString gives text
			// for those; 5 becomes "5" and true becomes "true".
			fields.add(e.getValue().getAsString());
		}
		// toArray turns the collected pairs, in the same order, into the varargs array that post
		// takes.
		NDRequestManager.post("user_event_log_record", logBack.class, block, context,
				fields.toArray(new String[fields.size()]));
	}
}
