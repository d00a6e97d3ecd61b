/*
 * A PopupWindow built in code: a vertical layout with a multi-line EditText and a cancel/submit
 * bar. Submit trims the text, refuses an empty one, and passes it with a shared result callback to
 * post, which subclasses override to send a different request. On success the callback closes the
 * popup and calls refresh, which reloads the given fragment by checking its type. The protected
 * fields let subclasses add views and build their own request.
 */
package com.zalbezo.needs.app.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalbezo.needs.app.common.ErrorMessageUtils;
import com.zalbezo.needs.app.ui.playvideo.DiscussionFragment;
import com.zalbezo.needs.app.ui.playvideo.EvaluationFragment;
import com.zalbezo.needs.app.ui.playvideo.NoteFragment;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;

/**
 * Bottom popup with a text box that posts a note on a lesson. After a successful post it closes
 * and reloads the fragment it was given (a note, evaluation or discussion list, or a web page);
 * the fragment may be null. AddEvaluationPopWindow and AddTalkPopWindow reuse it with another post.
 */
public class AddNotePopWindow extends PopupWindow {

	/**
	 * courseId and lessonId identify the lesson the text is posted to and are passed unchanged to
	 * the request.
	 */
	protected final String courseId;
	protected final String lessonId;
	protected final Activity activity;
	/**
	 * Root of the popup content; subclasses add their own views to it after super returns.
	 */
	protected final LinearLayout layout;
	protected final EditText edit;
	/**
	 * May be null or of an unlisted type, in which case refresh does nothing.
	 */
	private final Fragment fragment;

	public AddNotePopWindow(String courseId, String lessonId, Fragment fragment, Activity activity) {
		super(activity);
		this.courseId = courseId;
		this.lessonId = lessonId;
		this.fragment = fragment;
		this.activity = activity;
		// 10 dp converted to pixels for the inner padding.
		int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
		layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		edit = new EditText(activity);
		edit.setHint("写下你的笔记");
		edit.setMinLines(4);
		edit.setGravity(Gravity.TOP);
		layout.addView(edit, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout bar = new LinearLayout(activity);
		Button cancel = new Button(activity);
		cancel.setText("取消");
		Button submit = new Button(activity);
		submit.setText("提交");
		// Zero width with weight 1 splits the bar evenly between the two buttons.
		bar.addView(cancel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		bar.addView(submit, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		layout.addView(bar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		setContentView(layout);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Focusable so the EditText inside the popup can receive keyboard input.
		setFocusable(true);
		// ADJUST_RESIZE lets the window shrink when the keyboard opens, keeping the buttons
		// visible.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text is what gets posted; a box of only spaces counts as empty.
				String content = edit.getText().toString().trim();
				if (content.length() == 0) {
					UIHelper.ToastMessage(AddNotePopWindow.this.activity, "请输入内容");
					return;
				}
				// post is overridable, so the class chosen at construction decides the request,
				// while this callback is shared by all of them.
				post(content, new NDAnalyzeBackBlock<Object>() {
					@Override
					public void OnAnalyzeBackBlock(NDCommonResult result, Object data) {
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()) {
							UIHelper.ToastMessage(AddNotePopWindow.this.activity, "发表成功");
							// Closes before reloading; the text box is not cleared, so it keeps
							// its text if this popup is shown again.
							dismiss();
							refresh();
						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == result.getResultCode()) {
							UIHelper.ToastMessage(AddNotePopWindow.this.activity,
									ErrorMessageUtils.GetErrorMsgDes(result.getResultDesc()));
						} else {
							// Any result code other than success or failure is reported as a
							// network error.
							UIHelper.ToastMessage(AddNotePopWindow.this.activity, "网络连接失败，请稍后再试");
						}
					}
				});
			}
		});
	}

	/**
	 * Default request posts a note for courseId and lessonId; subclasses replace only this method.
	 */
	protected void post(String content, NDAnalyzeBackBlock<Object> back) {
		new NDCourseImpl().course_lesson_note_add(courseId, lessonId, content, back, activity);
	}

	private void refresh() {
		// Each fragment class has its own reload method, so another fragment type would need its
		// own branch here.
		if (fragment instanceof NoteFragment) {
			((NoteFragment) fragment).getNewData();
		} else if (fragment instanceof EvaluationFragment) {
			((EvaluationFragment) fragment).getNewData();
		} else if (fragment instanceof DiscussionFragment) {
			((DiscussionFragment) fragment).getNewData();
		} else if (fragment instanceof WebFragment) {
			((WebFragment) fragment).reFlash();
		}
	}
}
