/*
 * Collects feedback text, rejects blank input with a toast, and sends it through user_feedback.
 * The callback either finishes with RESULT_OK or toasts the server's message and keeps the screen
 * open for another try.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalbezo.needs.app.common.ErrorMessageUtils;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.zzzedu.app.R;

/**
 * 意见反馈: posts the text to the server and returns RESULT_OK (the caller thanks the user).
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {

	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back_activity);
		content = (EditText) findViewById(R.id.feedback_content);
		findViewById(R.id.feedback_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Trimmed, so input that is only whitespace counts as empty.
		String text = content.getText().toString().trim();
		if (text.length() == 0) {
			UIHelper.ToastMessage(this, "请输入反馈内容！");
			return;
		}
		new NDUserImpl().user_feedback(text, new NDAnalyzeBackBlock<Object>() {
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult result, Object data) {
				// Result codes other than success and failure do nothing, leaving the screen as it
				// is.
				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()) {
					setResult(RESULT_OK);
					finish();
				} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == result.getResultCode()) {
					// The result description is parsed as a server error body; anything unparsable
					// shows the general failure text.
					UIHelper.ToastMessage(FeedBackActivity.this,
							ErrorMessageUtils.GetErrorMsgDes(result.getResultDesc()));
				}
			}
		}, this);
	}
}
