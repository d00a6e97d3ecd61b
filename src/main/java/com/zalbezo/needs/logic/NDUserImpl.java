/*
 * Each user, account and live route gets one NDRequestManager.post call, which passes the route
 * name, answer type, block, context and key/value field pairs. Nothing is kept between calls, and
 * nothing here stores the token or user from a login answer; results reach the caller only through
 * its block.
 */
package com.zalbezo.needs.logic;

import java.util.ArrayList;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zalbezo.needs.app.bean.LoginSuccesRsp;
import com.zalbezo.needs.base.NDRequestManager;
import com.zalbezo.needs.logic.Model.GetLessonNoteList;
import com.zalbezo.needs.logic.Model.GetLiveDetial;
import com.zalbezo.needs.logic.Model.LiveUserInfo;
import com.zalbezo.needs.logic.Model.MobileBindToken;
import com.zalbezo.needs.logic.Model.RegisterToken;
import com.zalbezo.needs.logic.Model.course;
import com.zalbezo.needs.logic.Model.serverConfig;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;

/**
 * User calls of the server; each posts its fields to the route of its own name and answers on
 * the main thread (see NDRequestManager).
 */
public class NDUserImpl {

	public void user_login_with_email(String email, String password, NDAnalyzeBackBlock<LoginSuccesRsp> block,
			Context context) {
		// The password is posted as given, like every other field; the email login, social login
		// and register calls all parse into LoginSuccesRsp.
		NDRequestManager.post("user_login_with_email", LoginSuccesRsp.class, block, context, "email", email,
				"password", password);
	}

	public void user_snslogin_callback(String sid, String nickname, String token, String platform, String picUrl,
			String gender, NDAnalyzeBackBlock<LoginSuccesRsp> block, Context context) {
		// The social login answer is parsed into the same LoginSuccesRsp as email login, so a
		// caller can handle both the same way.
		NDRequestManager.post("user_snslogin_callback", LoginSuccesRsp.class, block, context, "sid", sid, "nickname",
				nickname, "token", token, "platform", platform, "picUrl", picUrl, "gender", gender);
	}

	public void user_register(String email, String nickname, String password, NDAnalyzeBackBlock<LoginSuccesRsp> block,
			Context context) {
		NDRequestManager.post("user_register", LoginSuccesRsp.class, block, context, "email", email, "nickname",
				nickname, "password", password);
	}

	public void user_password_reset(String email, NDAnalyzeBackBlock<Object> block, Context context) {
		NDRequestManager.post("user_password_reset", Object.class, block, context, "email", email);
	}

	public void user_feedback(String content, NDAnalyzeBackBlock<Object> block, Context context) {
		NDRequestManager.post("user_feedback", Object.class, block, context, "content", content);
	}

	public void user_email_bind(String email, String password, NDAnalyzeBackBlock<Object> block, Context context) {
		NDRequestManager.post("user_email_bind", Object.class, block, context, "email", email, "password", password);
	}

	public void user_mobile_smscode_token(String mobile, NDAnalyzeBackBlock<RegisterToken> block, Context context) {
		// First step of binding a mobile: the server sends an SMS code to the number and answers
		// with a RegisterToken.
		NDRequestManager.post("user_mobile_smscode_token", RegisterToken.class, block, context, "mobile", mobile);
	}

	public void user_mobile_bind(String mtoken, String smscode, NDAnalyzeBackBlock<MobileBindToken> block,
			Context context) {
		// Second step: posts mtoken with the SMS code the user typed; BindAccountTest shows that a
		// wrong code is refused.
		NDRequestManager.post("user_mobile_bind", MobileBindToken.class, block, context, "mtoken", mtoken, "smscode",
				smscode);
	}

	public void user_course_join(String courseId, NDAnalyzeBackBlock<Object> block, Context context) {
		NDRequestManager.post("user_course_join", Object.class, block, context, "courseId", courseId);
	}

	public void user_im_info(String imUserId, String lessonId, NDAnalyzeBackBlock<LiveUserInfo> block,
			Context context) {
		NDRequestManager.post("user_im_info", LiveUserInfo.class, block, context, "imUserId", imUserId, "lessonId",
				lessonId);
	}

	public void user_praise(String courseId, String lessonId, Boolean praise, NDAnalyzeBackBlock<Object> block,
			Context context) {
		// String.valueOf renders the Boolean as "true" or "false", and a null Boolean as "null".
		NDRequestManager.post("user_praise", Object.class, block, context, "courseId", courseId, "lessonId", lessonId,
				"praise", String.valueOf(praise));
	}

	/** On success resultDesc holds {"data":"<Base64 of the videoProfile JSON>"}. */
	public void video_profile(NDAnalyzeBackBlock<Object> block, Context context) {
		// No fields are posted; BaseRulesTest logs in first and finds that the decoded profile's
		// ms_accessToken equals the stored token.
		NDRequestManager.post("video_profile", Object.class, block, context);
	}

	public void getServerConfig(NDAnalyzeBackBlock<serverConfig> block, Context context) {
		// No fields here either; the parsed serverConfig carries the anonymous value that
		// AppStartTest expects to turn tourist browsing on.
		NDRequestManager.post("getServerConfig", serverConfig.class, block, context);
	}

	public void getLiveCouseDetial(String courseId, String lessonId, NDAnalyzeBackBlock<GetLiveDetial> block,
			Context context) {
		NDRequestManager.post("getLiveCouseDetial", GetLiveDetial.class, block, context, "courseId", courseId,
				"lessonId", lessonId);
	}

	public void my_note_list(String page, NDAnalyzeBackBlock<GetLessonNoteList> block, Context context) {
		// page goes as a string, like every other field.
		NDRequestManager.post("my_note_list", GetLessonNoteList.class, block, context, "page", page);
	}

	public void my_course_list(String academyId, String categoryId, NDAnalyzeBackBlock<ArrayList<course>> block,
			Context context) {
		// TypeToken keeps the ArrayList<course> element type, which a class literal would lose.
		NDRequestManager.post("my_course_list", new TypeToken<ArrayList<course>>() {}.getType(), block, context,
				"academyId", academyId, "categoryId", categoryId);
	}
}
