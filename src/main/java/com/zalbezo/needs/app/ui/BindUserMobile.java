/*
 * Binds a mobile number in two steps on one screen, with position tracking the step. In step 1 the
 * number is checked for format, confirmed in a dialog, and a request sends the SMS code and
 * returns mtoken. In step 2 the entered code and mtoken go to user_mobile_bind; when the result
 * carries data, the number is returned as the "mobile" extra with RESULT_OK. A Timer counts down
 * from 60 and posts each value to handler, which updates the resend text on the UI thread.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbezo.needs.app.common.ErrorMessageUtils;
import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.app.view.MoblieVerifyView;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.logic.Model.MobileBindToken;
import com.zalbezo.needs.logic.Model.RegisterToken;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.needs.uikit.NDDialog;
import com.zzzedu.app.R;

import java.util.Timer;
import java.util.TimerTask;

public class BindUserMobile extends Activity implements View.OnClickListener {

	private ImageView back;

	private EditText mobileNum;

	private ImageView next_1;

	private ImageView next_2;

	private Context mContext;

	private TextView topTitle;

	private TextView surePhone;

	private TextView btnText;

	/**
	 * 1 while the number is being entered, 2 while the SMS code is being entered; the back button
	 * uses it to decide whether to close or return to step 1.
	 */
	private int position = 1;

	private String phone;
	private String smsCode;
	/**
	 * Set true only when the countdown reaches 0; the resend branch runs only while it is true.
	 */
	private boolean countdownOver = false;
	private Timer timer;
	private int uid;

	private NDUserImpl userImp;

	/**
	 * Taken from the SMS code response and sent with the code in step 2; it is set only when that
	 * response carries data.
	 */
	private String mtoken;

	/**
	 * Created during activity construction, so its messages are handled on the UI thread and may
	 * touch views; msg.what holds the seconds left.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A value of 60 shows "60" plus the waiting text; at 0 the resend text is shown,
			// resending is allowed and the timer is cancelled.
			if (msg.what > 0) {
				btnText.setText(msg.what + "秒后重新获取");
			} else {
				countdownOver = true;
				btnText.setText("点击重新获取");
				timer.cancel();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_user_mobile);
		mContext = BindUserMobile.this;
		uid = Contants.DEFAULT_UID;
		// If the uid cannot be parsed, it stays DEFAULT_UID; the views are set up either way.
		try {
			uid = Integer.parseInt(NDSaveData.getUserInfo(Contants.UID,
					BindUserMobile.this).toString());
		} catch (Exception e) {
		}
		back = (ImageView) findViewById(R.id.back_to_user_info);
		btnText = (TextView) findViewById(R.id.btn_text);
		mobileNum = (EditText) findViewById(R.id.mobileNum);
		back.setOnClickListener(this);
		next_1 = (ImageView) findViewById(R.id.next_1);
		next_2 = (ImageView) findViewById(R.id.next_2);
		topTitle = (TextView) findViewById(R.id.top_title);
		surePhone = (TextView) findViewById(R.id.sure_phone);
		next_1.setOnClickListener(this);
		next_2.setOnClickListener(this);
		userImp = new NDUserImpl();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_to_user_info:
			// From step 2, back returns to step 1 and clears the number instead of closing the
			// screen.
			if (1 == position) {
				finish();
			} else if (2 == position) {
				position = 1;
				topTitle.setText("请填写要绑定的手机");
				findViewById(R.id.step_1).setVisibility(View.VISIBLE);
				findViewById(R.id.step_2).setVisibility(View.GONE);
				mobileNum.setText("");
			}
			break;
		case R.id.next_1:
			phone = mobileNum.getText().toString();
			if (StringUtils.isEmpty(phone)) {
				UIHelper.ToastMessage(mContext, "请您输入手机号码！");
				return;
			}
			if (!StringUtils.isMobile(phone)) {
				UIHelper.ToastMessage(mContext, "请您输入正确手机格式！");
				return;
			}
			// No request is sent here; the SMS request runs only when the user confirms the number
			// in this dialog.
			MoblieVerifyView view = new MoblieVerifyView(mContext);
			final Dialog dialog = NDDialog.show(view,
					R.style.NetworkDialogStyle, mContext);
			dialog.setCanceledOnTouchOutside(true);
			view.setVerfiyMoibleNum(phone);
			view.setConfirmListener(new MoblieVerifyView.IConfimListener() {
				@Override
				public void confim() {
					if (!StringUtils.isEmpty(phone)) {
						userImp.user_mobile_smscode_token(phone,
								new NDAnalyzeBackBlock<RegisterToken>() {
									@Override
									public void OnAnalyzeBackBlock(
											NDCommonResult commonResult,
											RegisterToken data) {
										// On success the screen switches to step 2, the code field
										// is cleared, the dialog closes and the countdown starts;
										// on the failure code the server's description is mapped
										// to a message, and any other code gives no feedback.
										if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
												.getResultCode()) {
											UIHelper.ToastMessage(mContext,
													"验证码发送成功!");
											if (null != data) {
												mtoken = data.getMtoken();
											}
											findViewById(R.id.step_1)
													.setVisibility(View.GONE);
											findViewById(R.id.step_2)
													.setVisibility(
															View.VISIBLE);
											position = 2;
											surePhone.setText("+86  " + phone);
											topTitle.setText("请输入短信验证码");
											((TextView) findViewById(R.id.sms_authcode))
													.setText("");
											dialog.dismiss();

											// Cancels an earlier countdown so two timers never
											// post to the handler at once.
											if (timer != null) timer.cancel();
											timer = new Timer();
											// The first tick comes after 200 ms and then one every
											// second; i starts at 60, so ticks post 60, 59, and so
											// on down to 0, about 60.2 seconds in all.
											timer.scheduleAtFixedRate(
													new TimerTask() {
														int i = 60;

														@Override
														public void run() {
															Message msg = new Message();
															msg.what = i--;
															handler.sendMessage(msg);
														}
													}, 200, 1000);

										} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == commonResult
												.getResultCode()) {
											UIHelper.ToastMessage(
													mContext,
													ErrorMessageUtils
															.GetErrorMsgDes(commonResult
																	.getResultDesc()));
										}
									}
								}, mContext);
					}
				}

				@Override
				public void cancel() {
					dialog.dismiss();
				}
			});
			break;
		// Restarts only the countdown once the previous one has ended; this branch sends no new
		// SMS request.
		case R.id.sms_captcha_btn:
			if (countdownOver == true) {
				countdownOver = false;
				timer.cancel();
				timer = new Timer();
				timer.scheduleAtFixedRate(new TimerTask() {
					int i = 60;

					@Override
					public void run() {
						Message msg = new Message();
						msg.what = i--;
						handler.sendMessage(msg);
					}
				}, 200, 1000);
			}
			break;
		case R.id.next_2:
			smsCode = ((TextView) findViewById(R.id.sms_authcode)).getText()
					.toString();
			if (StringUtils.isEmpty(smsCode)) {
				UIHelper.ToastMessage(mContext, "请填写短信验证码!");
				return;
			}
			// Uses mtoken from step 1; if that response had no data, mtoken is still null here.
			userImp.user_mobile_bind(mtoken, smsCode,
					new NDAnalyzeBackBlock<MobileBindToken>() {
						@Override
						public void OnAnalyzeBackBlock(
								NDCommonResult commonResult,
								MobileBindToken data) {
							if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
									.getResultCode()) {
								// With the success code and data, the screen closes with RESULT_OK
								// whatever getSuccess returns; the toast appears only when it is
								// "true".
								if (null != data) {
									if ("true".equals(data.getSuccess())) {
										UIHelper.ToastMessage(mContext,
												"手机校验码验证通过");
									}
									Intent intent = new Intent();
									intent.putExtra("mobile", phone);
									setResult(Activity.RESULT_OK, intent);
									BindUserMobile.this.finish();
								}else {
									UIHelper.ToastMessage(mContext,
											"手机校验码失败");
								}
							} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == commonResult
									.getResultCode()) {
								UIHelper.ToastMessage(
										mContext,
										ErrorMessageUtils
												.GetErrorMsgDes(commonResult
														.getResultDesc()));
							}
						}
					}, mContext);
			break;
		}
	}
}
