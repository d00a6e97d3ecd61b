/*
 * Fills the note detail screen from the LessonNote extra: course title, "chapter-lesson",
 * nickname, creation time and the HTML content rendered as styled text.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.zalbezo.needs.app.api.ChangeTime;
import com.zalbezo.needs.logic.Model.LessonNote;
import com.zzzedu.app.R;

/**
 * 笔记详情: shows the LessonNote passed as "NOTE_DETAIL".
 */
public class NoteDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_detail_activity);
		// The caller must put a LessonNote under "NOTE_DETAIL", and its created time must be a
		// numeric string for Long.parseLong below; otherwise the following lines throw.
		LessonNote note = (LessonNote) getIntent().getExtras().getSerializable("NOTE_DETAIL");
		((TextView) findViewById(R.id.note_course_title)).setText(note.getCourseTitle());
		((TextView) findViewById(R.id.note_chapter_lesson)).setText(note.getChapterNumber() + "-"
				+ note.getLessonNumber());
		((TextView) findViewById(R.id.note_nickname)).setText(note.getNickname());
		((TextView) findViewById(R.id.note_time)).setText(ChangeTime.getStandardTime(
				Long.parseLong(note.getCreatedTime()), "yyyy-MM-dd HH:mm"));
		((TextView) findViewById(R.id.note_content)).setText(Html.fromHtml(note.getContent()));
	}
}
