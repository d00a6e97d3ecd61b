/*
 * Registers a new account. onClick reads the four fields, stops with a toast when any is empty or
 * the two passwords differ, and then calls user_register. On success the callback stores the
 * returned token and user and closes the screen. A failure result shows the server's error text
 * and leaves the form as typed.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalbezo.needs.app.bean.LoginSuccesRsp;
import com.zalbezo.needs.app.common.ErrorMessageUtils;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.NDUserDefaults;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.zzzedu.app.R;

/**
 * 注册: email, nickname and password (typed twice). On success the token and user are stored as
 * LoginActivity stores them.
 */
public class RegisterUser extends Activity implements View.OnClickListener {

	private EditText email;
	private EditText nickname;
	private EditText password;
	private EditText repassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_user);
		email = (EditText) findViewById(R.id.register_email);
		nickname = (EditText) findViewById(R.id.register_nickname);
		password = (EditText) findViewById(R.id.register_password);
		repassword = (EditText) findViewById(R.id.register_repassword);
		findViewById(R.id.register_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String mail = email.getText().toString();
		String nick = nickname.getText().toString();
		String pwd = password.getText().toString();
		// Fields are not trimmed, so a field holding only spaces passes this check.
		if (mail.equals("") || nick.equals("") || pwd.equals("")
				|| repassword.getText().toString().equals("")) {
			UIHelper.ToastMessage(this, "请您输入完整！");
			return;
		}
		// Exact comparison: case and spaces must match.
		if (!pwd.equals(repassword.getText().toString())) {
			UIHelper.ToastMessage(this, "两次输入密码不一致");
			return;
		}
		// The repeated password is only compared locally and is never sent.
		new NDUserImpl().user_register(mail, nick, pwd, new NDAnalyzeBackBlock<LoginSuccesRsp>() {
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult result, LoginSuccesRsp data) {
				// A success that carries null data is ignored: nothing is stored and the screen
				// stays open.
				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()
						&& data != null) {
					// Token is written first, then the user object; both use this activity as the
					// context.
					NDUserDefaults.getUserDefaults(RegisterUser.this, Contants.USERINFO_FILE)
							.putString(Contants.TOKEN, data.getToken());
					NDSaveData.saveUserInfo(data.getUser(), RegisterUser.this);
					UIHelper.ToastMessage(RegisterUser.this, "注册成功！");
					// Closes without setting a result for the caller.
					finish();
				} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == result.getResultCode()) {
					UIHelper.ToastMessage(RegisterUser.this,
							ErrorMessageUtils.GetErrorMsgDes(result.getResultDesc()));
				}
			}
		}, this);
	}
}
