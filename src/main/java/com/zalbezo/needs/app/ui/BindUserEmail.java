/*
 * Lets a logged-in user bind an email address. The user enters the email and the password twice;
 * on confirm the fields are checked and user_email_bind is called. On success the email is saved
 * to the stored user info and returned to the caller as the "email" extra with RESULT_OK before
 * the screen closes; on any other result a failure toast is shown.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.zzzedu.app.R;

public class BindUserEmail extends Activity implements View.OnClickListener {

	private ImageView back;

	private EditText et_email;

	private EditText et_password;

	private EditText et_repassword;

	private TextView over;
	private Context mContext;

	private int uid;

	private NDUserImpl userImp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_user_email);
		mContext = BindUserEmail.this;
		userImp = new NDUserImpl();
		uid = Contants.DEFAULT_UID;
		// The view lookups and listeners share this try block, so if the stored uid cannot be
		// parsed they are skipped as well.
		try {
			uid = Integer.parseInt(NDSaveData.getUserInfo(Contants.UID,
					BindUserEmail.this).toString());
			back = (ImageView) findViewById(R.id.back_to_user_info);
			over = (TextView) findViewById(R.id.change_ok);
			et_email = (EditText) findViewById(R.id.email);
			et_password = (EditText) findViewById(R.id.password);
			et_repassword = (EditText) findViewById(R.id.repassword);
			back.setOnClickListener(this);
			over.setOnClickListener(this);
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_to_user_info:
			finish();
			break;

		case R.id.change_ok:
			String password = et_password.getText().toString();
			String passwordrepet = et_repassword.getText().toString();
			// The check is against the exact empty string, so input made only of spaces passes.
			if (et_email.getText().toString().equals("")
					|| password.equals("") || passwordrepet.equals("")) {
				UIHelper.ToastMessage(mContext, "请您输入完整！");
			} else {
				// Returns before any request when the two passwords differ.
				if (!password.equals(passwordrepet)) {
					UIHelper.ToastMessage(mContext, "两次输入密码不一致");
					return;
				}
				// Only the first password field is sent; the repeat field serves only for the
				// match check.
				userImp.user_email_bind(et_email.getText().toString(),
						et_password.getText().toString(),
						new NDAnalyzeBackBlock<Object>() {
							@Override
							public void OnAnalyzeBackBlock(
									NDCommonResult commonResult, Object data) {
								// The email is saved and returned only on the success code; every
								// other code shows the failure toast.
								if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
										.getResultCode()) {
									UIHelper.ToastMessage(mContext, "邮箱绑定成功");
									NDSaveData
											.EditUserInfo(Contants.EMAIL, et_email
													.getText().toString(),
													mContext);
									Intent intent = new Intent();
									String email = et_email.getText()
											.toString();
									intent.putExtra("email", email);
									setResult(Activity.RESULT_OK, intent);
									BindUserEmail.this.finish();

								} else {
									UIHelper.ToastMessage(mContext, "邮箱绑定失败");
								}
							}
						}, mContext);
			}
			break;

		}

	}
}
