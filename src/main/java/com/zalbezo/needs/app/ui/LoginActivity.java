/*
 * Drives the login screen, which offers email-and-password sign-in, QQ sign-in, links to
 * registration and password recovery, and an optional tourist entry. Both sign-in paths show a
 * loading dialog and call NDUserImpl with an NDAnalyzeBackBlock callback, which dismisses the
 * dialog and sends a success result to processLoginSuccess. processLoginSuccess saves the token
 * and user, marks AppContext.login, broadcasts the login action, brings the main screen forward
 * and then finishes this activity. A failure result becomes a toast built by ErrorMessageUtils
 * from the result description.
 */
package com.zalbezo.needs.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbezo.needs.app.AppContext;
import com.zalbezo.needs.app.bean.LoginSuccesRsp;
import com.zalbezo.needs.app.bean.NeedsUser;
import com.zalbezo.needs.app.common.ErrorMessageUtils;
import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDJsonUtils;
import com.zalbezo.needs.base.NDLogin;
import com.zalbezo.needs.base.NDNetwork;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.NDUserDefaults;
import com.zalbezo.needs.logic.Model.GetCollegeList;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.needs.uikit.NDLoadDialog;
import com.zzzedu.app.R;

import java.util.HashMap;

/**
 * 登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private TextView tvTourist;
	/**
	 * Set to the newest LoginActivity in onCreate; nothing in this class clears it again.
	 */
	public static LoginActivity instance = null;
	public static Boolean needShowMain = true;
	private Dialog loading;
	NeedsUser user;
	EditText userName = null;
	EditText passWord = null;
	GetCollegeList new_items_list = null;
	ImageView ivClear = null;
	String loginUserName = "";
	String loginPassWord = "";
	/**
	 * Records which sign-in path was last started, "login" for email or "qq", and is overwritten
	 * on each attempt.
	 */
	String btn ="";
	NDUserImpl nui = new NDUserImpl();
	ImageView ivForget = null;
	TextView tvForget = null;
	/**
	 * Every message finishes the activity; processLoginSuccess posts one so that finish runs after
	 * its startActivity and transition calls have returned.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			finish();
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clearbtn:
			userName.setText("");
			break;
		case R.id.tourist:
			// Starts the main screen first only when none exists yet, so leaving as a tourist
			// always lands on it; otherwise finishing alone returns to the existing one.
			if(!NDMainActivity.isExist){
				startActivity(new Intent(this, NDMainActivity.class) );//进入主界面
				finish();
			}else{
				finish();
			}
			
			break;
		case R.id.frogettext:
		case R.id.frogeticon:
			Intent intent = new Intent(mContext,ForgetPwdActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nd_login_activity);
		mContext = this;
		instance = this;
		initControl();
	}

	private void initControl() {
		View back = findViewById(R.id.back_to_main);
		userName = (EditText) findViewById(R.id.user_name);
		userName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the clear button only while the user name field has text, for example
				// hidden again after the clear button empties it.
				if (userName.getText().toString().length() > 0) {
					ivClear.setVisibility(View.VISIBLE);
				}else{
					ivClear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		tvTourist = (TextView) findViewById(R.id.tourist);
		tvTourist.setOnClickListener(this);
		// The tourist link appears only when the tourist feature flag is on and no main screen is
		// running yet.
		if(Contants.isSupportTourist && !NDMainActivity.isExist){
			tvTourist.setVisibility(View.VISIBLE);
		}else{
			tvTourist.setVisibility(View.GONE);
		}
		ivClear = (ImageView) findViewById(R.id.clearbtn);
		ivClear.setOnClickListener(this);
		findViewById(R.id.frogeticon).setOnClickListener(this);
		findViewById(R.id.frogettext).setOnClickListener(this);
		passWord = (EditText) findViewById(R.id.pass_word);
		View loginBtn = findViewById(R.id.but_login);
		loginBtn.setOnClickListener(new loginToMain());
		TextView registerBtn = (TextView) findViewById(R.id.regist);
		registerBtn.setOnClickListener(new Register());
		findViewById(R.id.qq_login).setOnClickListener(new qqLogin());

		back.setOnClickListener(new backToMian());
	}

	//处理登录成功
	void processLoginSuccess(LoginSuccesRsp respdata) {
		
		if (respdata != null) {
			String token = respdata.getToken();
			// Token, user info and the login flag are stored before the broadcast, so receivers of
			// USER_LOGIN_ACTION see the new logged-in state.
			NDUserDefaults.getUserDefaults(mContext, Contants.USERINFO_FILE)
			.putString(Contants.TOKEN, token);
			NDSaveData.saveUserInfo(respdata.getUser(),mContext);//覆盖保存用户信息
			AppContext.login = true;
			UIHelper.ToastMessage(mContext, "登录成功！");
			//广播登录状态改变
			sendBroadcast(new Intent(Contants.USER_LOGIN_ACTION));
			// REORDER_TO_FRONT moves an already running main screen to the top instead of stacking
			// a second copy.
			startActivity(new Intent(this, NDMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Opens the registration screen with the same slide-in animation as password recovery.
	 */
	class Register implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this, RegisterUser.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	class loginToMain implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			btn = "login";
			loginUserName = userName.getText().toString();
			loginPassWord = passWord.getText().toString();
			// The empty-field check runs before the network check, and neither failure shows the
			// loading dialog.
			if (StringUtils.isEmpty(loginUserName)
					|| StringUtils.isEmpty(loginPassWord)) {
				Toast.makeText(getApplicationContext(), "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (!NDNetwork.checkedNetwork(getApplicationContext())) {
					Toast.makeText(getApplicationContext(), R.string.httpisNull,
							Toast.LENGTH_LONG).show();
				} else {
					// The dialog is kept in a field so the asynchronous callback can dismiss it;
					// each attempt replaces the previous reference.
					loading = NDLoadDialog.createLoginLoadingDialog(mContext);
					loading.show();
					NDUserImpl userapi = new NDUserImpl();//输入邮箱登陆
					userapi.user_login_with_email(loginUserName, loginPassWord,new NDAnalyzeBackBlock<LoginSuccesRsp>() {
						
						@Override
						public void OnAnalyzeBackBlock(NDCommonResult commonResult,
								LoginSuccesRsp data) {
							// Dismissing first closes the dialog for every result code, including
							// codes that are neither success nor failure, which then show nothing.
							loading.dismiss();
							if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {	
								// A success without response data only closes the dialog and keeps
								// the user on this screen.
								if (data != null) {
									processLoginSuccess(data);
								}
							}else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == commonResult.getResultCode()) {
								String JsonSting = commonResult.getResultDesc();
								String des = ErrorMessageUtils.GetErrorMsgDes(JsonSting);
								UIHelper.ToastMessage(mContext, des);
							}
						}
					}, mContext);
				}
			}
		}
	}

	/**
	 * Back simply finishes, with no login and no change to stored state.
	 */
	class backToMian implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	class qqLogin implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Unlike the email path, QQ sign-in shows the dialog without first checking the
			// network.
			btn = "qq";
			loading = NDLoadDialog.createLoginLoadingDialog(mContext);
			loading.show();
			NDLogin nd = NDLogin.loginInstance();
			nd.login(mContext,"QQ", new NDLoginCallBack());
		}
		
	}
	
	/**
	 * Receives the NDLogin result and forwards the QQ profile to the server; the stored token,
	 * platform name and sid are read back from the user_info store.
	 */
	class NDLoginCallBack implements NDLogin.NDLoginBackListener{

		@SuppressWarnings("unchecked")
		@Override
		public void OnLoginBack(NDCommonResult commresult) {
			String token = NDUserDefaults.getUserDefaults(mContext,
					"user_info").getString("token");
			String plattype = NDUserDefaults.getUserDefaults(mContext,
					"user_info").getString("platform_name");
			String sid = NDUserDefaults.getUserDefaults(mContext,
					"user_info").getString("sid");
			try {
				
				// The result data is parsed as a JSON object into a map of profile fields.
				String jsonstring = commresult.getResultData();
				HashMap<String,Object> hashmap = NDJsonUtils.fromJson(jsonstring);
				// Only the QQ platform type goes on to the server call; a null platform name
				// throws here and is caught below.
				if(plattype.equals(NDLogin.NDLoginType.ND_LOGIN_TYPE_QQ.getLoginType())){
					String nickname = (String)hashmap.get("nickname");
					String gender = (String)hashmap.get("gender");
					// Maps the profile gender to the server values: "男" becomes male, "女" becomes
					// female, and anything else, such as an empty string, becomes secret.
					if (gender.equals("男")) {
						gender = "male";
					}else if (gender.equals("女")) {
						gender = "female";
					}else{
						gender = "secret";
					}
					// The figureurl_qq_2 field is sent as the user's picture URL.
					String pic_urls = (String)hashmap.get("figureurl_qq_2");
					NDUserImpl userapi = new NDUserImpl();
					userapi.user_snslogin_callback(sid, nickname, token, plattype, 
							pic_urls, gender, new NDAnalyzeBackBlock<LoginSuccesRsp>() {
								
								@Override
								public void OnAnalyzeBackBlock(NDCommonResult commonResult,
										LoginSuccesRsp data) {
									loading.dismiss();
									
									if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {	
										if (data != null) {
											processLoginSuccess(data);
										}
									}else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == commonResult.getResultCode()) {
										String JsonSting = commonResult.getResultDesc();
										String des = ErrorMessageUtils.GetErrorMsgDes(JsonSting);
										
										UIHelper.ToastMessage(mContext, des);
									}
								}
							}, mContext);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
}
