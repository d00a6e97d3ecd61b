/*
 * Takes an email, rejects blank input, and calls user_password_reset. The answer is written into
 * the result view, and a failure is also toasted. The screen stays open afterwards, so the user
 * can submit again.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbezo.needs.app.common.ErrorMessageUtils;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.zzzedu.app.R;

/**
 * 找回密码: asks the server to reset the password of an email and shows the answer.
 */
public class ForgetPwdActivity extends Activity implements View.OnClickListener {

	private EditText email;
	private TextView resultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd_activity);
		email = (EditText) findViewById(R.id.forget_email);
		resultText = (TextView) findViewById(R.id.forget_result);
		findViewById(R.id.forget_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only emptiness after trimming is checked here; the address format is not examined.
		String address = email.getText().toString().trim();
		if (address.length() == 0) {
			UIHelper.ToastMessage(this, "请输入邮箱！");
			return;
		}
		new NDUserImpl().user_password_reset(address, new NDAnalyzeBackBlock<Object>() {
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult result, Object data) {
				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()) {
					// Success text replaces any earlier error shown in the same view.
					resultText.setText("新密码已发送到您的邮箱，请查收");
				} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == result.getResultCode()) {
					// Computed once and used for both the view and the toast.
					String des = ErrorMessageUtils.GetErrorMsgDes(result.getResultDesc());
					resultText.setText(des);
					UIHelper.ToastMessage(ForgetPwdActivity.this, des);
				}
			}
		}, this);
	}
}
