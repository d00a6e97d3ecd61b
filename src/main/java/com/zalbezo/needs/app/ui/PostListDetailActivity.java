/*
 * Shows one discussion with its replies and lets the user add a reply. onCreate reads the
 * LessonDiscussion, fills the header views and calls loadReplies, which fetches the replies for
 * post.getId() and rebuilds the adapter. onClick sends the trimmed reply text. On success it sets
 * hasNew, clears the box and calls loadReplies again. finish hands hasNew back to the caller.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbezo.needs.app.api.ChangeTime;
import com.zalbezo.needs.app.common.ErrorMessageUtils;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.logic.Model.GetLessonDiscussionList;
import com.zalbezo.needs.logic.Model.LessonDiscussion;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.zzzedu.app.R;

/**
 * A discussion ("POST_FIRST") with its replies and a reply box. On leaving, the caller gets
 * RESULT_OK with "hasNew" = whether a reply was posted.
 */
public class PostListDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Set once in onCreate; its id keys both the reply list request and new replies.
	 */
	private LessonDiscussion post;
	private NDCourseImpl courseImpl = new NDCourseImpl();
	private ArrayAdapter<String> adapter;
	private EditText replyEdit;
	/**
	 * Becomes true after the first successful reply and stays true for the rest of this screen's
	 * life.
	 */
	private boolean hasNew = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_list_detail_activity);
		// The caller must supply "POST_FIRST", and its created time must be numeric for the
		// parseLong below.
		post = (LessonDiscussion) getIntent().getExtras().getSerializable("POST_FIRST");
		((TextView) findViewById(R.id.post_nickname)).setText(post.getNickname());
		((TextView) findViewById(R.id.post_time)).setText(ChangeTime.getStandardTime(
				Long.parseLong(post.getCreatedTime()), "yyyy-MM-dd HH:mm"));
		((TextView) findViewById(R.id.post_content)).setText(Html.fromHtml(post.getContent()));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.post_reply_list)).setAdapter(adapter);
		replyEdit = (EditText) findViewById(R.id.post_reply_edit);
		findViewById(R.id.post_reply_send).setOnClickListener(this);
		loadReplies();
	}

	private void loadReplies() {
		// Every call sends the same "0" argument and the callback clears all rows first, so each
		// reload shows the full reply list anew.
		courseImpl.course_thread_post_list(post.getId(), "0",
				new NDAnalyzeBackBlock<GetLessonDiscussionList>() {
					@Override
					public void OnAnalyzeBackBlock(NDCommonResult result, GetLessonDiscussionList data) {
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()
								&& data != null) {
							// Clearing before adding keeps a reload after posting from duplicating
							// the earlier rows.
							adapter.clear();
							for (LessonDiscussion reply : data) {
								// Row is the nickname, a full-width colon, then the reply with
								// HTML tags removed.
								adapter.add(reply.getNickname() + "："
										+ Html.fromHtml(reply.getContent()).toString());
							}
						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == result.getResultCode()) {
							UIHelper.ToastMessage(PostListDetailActivity.this,
									ErrorMessageUtils.GetErrorMsgDes(result.getResultDesc()));
						}
					}
				}, this);
	}

	@Override
	public void onClick(View v) {
		// Trimmed so a reply of only spaces counts as empty and is not sent.
		String content = replyEdit.getText().toString().trim();
		if (content.length() == 0) {
			UIHelper.ToastMessage(this, "请输入回复内容！");
			return;
		}
		courseImpl.course_thread_post_add(post.getId(), content, new NDAnalyzeBackBlock<Object>() {
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult result, Object data) {
				// Only success changes state; on failure the server's message is shown and the
				// typed text stays in the box.
				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()) {
					hasNew = true;
					replyEdit.setText("");
					// Reloads so the new reply shows up as part of the server's list.
					loadReplies();
				} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == result.getResultCode()) {
					UIHelper.ToastMessage(PostListDetailActivity.this,
							ErrorMessageUtils.GetErrorMsgDes(result.getResultDesc()));
				}
			}
		}, this);
	}

	@Override
	public void finish() {
		// Always RESULT_OK, even when nothing was posted, so the caller must read hasNew. Because
		// finish is overridden, the back key, which ends in finish, returns this result too.
		setResult(RESULT_OK, new Intent().putExtra("hasNew", hasNew));
		super.finish();
	}
}
