/*
 * Runs a two-step share SDK flow on one shared instance. login authorizes the platform, and the
 * authorize callback asks for the user's profile with showUser. The next callback stores the
 * sign-in values, then reports success with the profile map as JSON.
 */
package com.zalbezo.needs.base;

import android.content.Context;

import com.zalbezo.needs.app.bean.ShareConfig;

import org.json.JSONObject;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * Third-party sign-in through the share SDK. After a sign-in the "user_info" store holds "token",
 * "platform_name" and "sid" (the platform's user id), and the result's data is the platform's user
 * info as JSON (nickname, gender, figureurl_qq_2). Answers on the main thread.
 */
public class NDLogin {

	public interface NDLoginBackListener {
		void OnLoginBack(NDCommonResult result);
	}

	public enum NDLoginType {
		ND_LOGIN_TYPE_QQ("QQ");

		private final String loginType;

		NDLoginType(String loginType) {
			this.loginType = loginType;
		}

		public String getLoginType() {
			return loginType;
		}
	}

	private static final NDLogin instance = new NDLogin();

	public static NDLogin loginInstance() {
		return instance;
	}

	public void login(final Context context, final String platform, final NDLoginBackListener listener) {
		Platform p = ShareSDK.getPlatform(platform);
		p.setAppInfo(ShareConfig.APPID_QZONE, ShareConfig.APPKEY_QZONE);
		p.setListener(new Platform.Listener() {

			@Override
			public void onComplete(Platform p, int action, HashMap<String, Object> res) {
				// The first answer only confirms authorization; returning here waits for the
				// profile answer that showUser triggers.
				if (action == Platform.ACTION_AUTHORIZE) {
					p.showUser();
					return;
				}
				NDUserDefaults user = NDUserDefaults.getUserDefaults(context, Contants.USERINFO_FILE);
				user.putString("token", p.getToken());
				user.putString("platform_name", platform);
				user.putString("sid", p.getUserId());
				NDCommonResult result = new NDCommonResult(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS, "");
				// The res map becomes the JSON text the listener reads through getResultData.
				result.setResultData(new JSONObject(res).toString());
				listener.OnLoginBack(result);
			}
		});
		// Starts the flow. Nothing reaches the listener until the platform calls back, and only a
		// completed sign-in is reported.
		p.authorize();
	}
}
