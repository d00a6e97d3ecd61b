/*
 * Shows the nickname, email and mobile number read through NDSaveData.getUserInfo. The email and
 * mobile rows open their bind screens with startActivityForResult. onActivityResult uses the
 * request code to choose which row to update from the returned extra. The mobile number is also
 * written back to the stored user info; the email is only displayed.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDSaveData;
import com.zzzedu.app.R;

/**
 * 个人信息: the stored user; the email and mobile rows open BindUserEmail / BindUserMobile.
 */
public class UserInfo extends Activity implements View.OnClickListener {

	/**
	 * Request codes; onActivityResult maps each one back to its row.
	 */
	private static final int BIND_EMAIL = 1;
	private static final int BIND_MOBILE = 2;
	private TextView email;
	private TextView mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		email = (TextView) findViewById(R.id.user_info_email);
		mobile = (TextView) findViewById(R.id.user_info_mobile);
		((TextView) findViewById(R.id.user_info_nickname)).setText(NDSaveData.getUserInfo(
				Contants.NICKNAME, this).toString());
		email.setText(NDSaveData.getUserInfo(Contants.EMAIL, this).toString());
		mobile.setText(NDSaveData.getUserInfo(Contants.MOBILE, this).toString());
		findViewById(R.id.user_info_email_row).setOnClickListener(this);
		findViewById(R.id.user_info_mobile_row).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_email_row:
			startActivityForResult(new Intent(this, BindUserEmail.class), BIND_EMAIL);
			break;
		case R.id.user_info_mobile_row:
			startActivityForResult(new Intent(this, BindUserMobile.class), BIND_MOBILE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled bind, or one returning no data, leaves both rows as they were.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == BIND_EMAIL) {
			// Only the text on screen changes here; this class does not edit the stored email.
			email.setText(data.getStringExtra("email"));
		} else if (requestCode == BIND_MOBILE) {
			// BindUserMobile returns the number without storing it.
			NDSaveData.EditUserInfo(Contants.MOBILE, data.getStringExtra("mobile"), this);
			mobile.setText(data.getStringExtra("mobile"));
		}
	}
}
