/*
 * Small working replacement for the IM SDK: an in-process IM that delivers texts between the users
 * signed in to it in this process (static registry). A user is the custom user id set last: the
 * receive listeners set while it is current are its own; login signs it in (the first login of an
 * id sets its password, a later one with another password fails with "Wrong Password"); a text to
 * a user who is not signed in fails with "Timeout". Answers and texts arrive on the main looper.
 */
package imsdk.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class IMMyself {

	public interface OnReceiveTextListener {
		void onReceiveText(String text, String fromCustomUserID, long serverActionTime);

		void onReceiveSystemText(String text, long serverActionTime);
	}

	public interface OnActionListener {
		void onSuccess();

		void onFailure(String error);
	}

	private static final Set<String> signedIn = new LinkedHashSet<String>();
	private static final Map<String, String> passwords = new HashMap<String, String>();
	private static final Map<String, OnReceiveTextListener> textListeners = new HashMap<String, OnReceiveTextListener>();
	private static String userId;
	private static String password;

	/** Nothing to set up: there is one in-process IM. */
	public static void init(Context context, String appKey, Object options) {
	}

	public static synchronized void setCustomUserID(String customUserID) {
		userId = customUserID;
	}

	public static synchronized void setPassword(String pwd) {
		password = pwd;
	}

	public static synchronized void setOnReceiveTextListener(OnReceiveTextListener listener) {
		textListeners.put(userId, listener);
	}

	public static synchronized void login(boolean autoLogin, long timeoutSeconds, OnActionListener listener) {
		String known = passwords.get(userId);
		if (known != null && !known.equals(password)) {
			answer(listener, "Wrong Password");
			return;
		}
		passwords.put(userId, password);
		signedIn.add(userId);
		answer(listener, null);
	}

	public static synchronized void logout() {
		signedIn.remove(userId);
	}

	public static synchronized void sendText(final String text, String toCustomUserID, long timeoutSeconds,
			OnActionListener listener) {
		final OnReceiveTextListener to = textListeners.get(toCustomUserID);
		if (!signedIn.contains(userId) || !signedIn.contains(toCustomUserID)) {
			answer(listener, "Timeout");
			return;
		}
		final String from = userId;
		final long time = System.currentTimeMillis() / 1000;
		if (to != null) {
			post(new Runnable() {
				@Override
				public void run() {
					to.onReceiveText(text, from, time);
				}
			});
		}
		answer(listener, null);
	}

	/** For imsdk.data.group of this replacement: the current user. */
	public static synchronized String getCustomUserID() {
		return userId;
	}

	/** For imsdk.data.group of this replacement: the users signed in, in order of login. */
	public static synchronized ArrayList<String> getSignedInUsers() {
		return new ArrayList<String>(signedIn);
	}

	private static void answer(final OnActionListener listener, final String error) {
		post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					listener.onSuccess();
				} else {
					listener.onFailure(error);
				}
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
