/*
 * Stand-in for a share/sign-in platform (not rebuilt), an API of its own: no network. Every call
 * answers its Listener on the main looper:
 * authorize() signs in with a fixed test identity built from the platform name and app id
 * (getUserId, getToken); showUser() gives that identity's user info (nickname, gender "男",
 * figureurl_qq_2 ""); share(...) answers the shared fields as sent.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_AUTHORIZE = 1;
	public static final int ACTION_USER_INFO = 2;
	public static final int ACTION_SHARE = 3;

	public interface Listener {
		void onComplete(Platform platform, int action, HashMap<String, Object> result);
	}

	private final String name;
	private String appId = "";
	private Listener listener;
	private String userId;
	private String token;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The app's keys for this platform (ShareConfig). */
	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	public void authorize() {
		userId = name.toLowerCase() + "_" + Integer.toHexString((name + appId).hashCode());
		token = "token_" + userId;
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("userId", userId);
		res.put("token", token);
		answer(ACTION_AUTHORIZE, res);
	}

	/** Call after authorize(). */
	public void showUser() {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("nickname", name + "用户" + userId.substring(userId.length() - 4));
		res.put("gender", "男");
		res.put("figureurl_qq_2", "");
		answer(ACTION_USER_INFO, res);
	}

	public void share(String title, String text, String url, String imageUrl) {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("title", title);
		res.put("text", text);
		res.put("url", url);
		res.put("imageUrl", imageUrl);
		answer(ACTION_SHARE, res);
	}

	private void answer(final int action, final HashMap<String, Object> res) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, action, res);
				}
			}
		});
	}
}
