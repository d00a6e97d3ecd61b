/*
 * Lists the signed-in user's notes and opens one on tap. onCreate sets up an empty string adapter
 * and asks NDUserImpl.my_note_list for the notes. The callback keeps the LessonNote objects in
 * notes and adds one text row per note, in the same order. A tap uses the row position to pick the
 * matching LessonNote and hands it, serialized under "NOTE_DETAIL", to NoteDetailActivity.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalbezo.needs.app.common.ErrorMessageUtils;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.logic.Model.GetLessonNoteList;
import com.zalbezo.needs.logic.Model.LessonNote;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.zzzedu.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的笔记: the signed-in user's notes; a tap opens the note.
 */
public class NDMyNoteActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Replaced by the response list, so row i of the adapter and notes.get(i) are always the same
	 * note.
	 */
	private List<LessonNote> notes = new ArrayList<LessonNote>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nd_my_note_activity);
		final ListView list = (ListView) findViewById(R.id.my_note_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// Rows only appear once this callback runs; until then the list is empty.
		new NDUserImpl().my_note_list("0", new NDAnalyzeBackBlock<GetLessonNoteList>() {
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult result, GetLessonNoteList data) {
				// The empty view is attached only after the answer arrives, so the empty text does
				// not show while the request is still pending.
				list.setEmptyView(findViewById(R.id.my_note_empty));
				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()
						&& data != null) {
					notes = data;
					for (LessonNote note : data) {
						// Row text is "title chapter-lesson", a line break, then the content with
						// HTML tags removed; for example, title Java, chapter 2, lesson 3 gives
						// "Java 2-3" above the plain note text.
						adapter.add(note.getCourseTitle() + " " + note.getChapterNumber() + "-"
								+ note.getLessonNumber() + "\n" + Html.fromHtml(note.getContent()).toString());
					}
				} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == result.getResultCode()) {
					// Result codes other than success and failure show nothing and leave the list
					// empty.
					UIHelper.ToastMessage(NDMyNoteActivity.this,
							ErrorMessageUtils.GetErrorMsgDes(result.getResultDesc()));
				}
			}
		}, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, NoteDetailActivity.class);
		Bundle bundle = new Bundle();
		// The list has no header rows, so position indexes notes directly.
		bundle.putSerializable("NOTE_DETAIL", notes.get(position));
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
