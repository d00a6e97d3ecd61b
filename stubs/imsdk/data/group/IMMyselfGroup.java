/*
 * Small working replacement for the IM SDK's group texts (in-process, see imsdk.data.IMMyself):
 * every group is open to all signed-in users; a group text reaches every other signed-in user
 * through the group listener set while that user was current. Answers arrive on the main looper.
 */
package imsdk.data.group;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import imsdk.data.IMMyself;

import java.util.HashMap;
import java.util.Map;

public class IMMyselfGroup {

	public interface OnGroupMessageListener {
		void onReceiveText(String text, String groupID, String fromCustomUserID, long actionServerTime);

		void onReceiveCustomMessage(String customMessage, String groupID, String fromCustomUserID, long actionServerTime);

		void onReceiveBitmapProgress(double progress, String groupID, String fromCustomUserID, long actionServerTime);

		void onReceiveBitmapMessage(String message, String groupID, String fromCustomUserID, long actionServerTime);

		void onReceiveBitmap(Bitmap bitmap, String groupID, String fromCustomUserID, long actionServerTime);
	}

	private static final Map<String, OnGroupMessageListener> listeners = new HashMap<String, OnGroupMessageListener>();

	public static synchronized void setOnGroupMessageListener(OnGroupMessageListener listener) {
		listeners.put(IMMyself.getCustomUserID(), listener);
	}

	public static synchronized void sendText(final String text, final String groupID,
			final IMMyself.OnActionListener listener) {
		final String from = IMMyself.getCustomUserID();
		final long time = System.currentTimeMillis() / 1000;
		final boolean signedIn = IMMyself.getSignedInUsers().contains(from);
		Handler main = new Handler(Looper.getMainLooper());
		if (signedIn) {
			for (String user : IMMyself.getSignedInUsers()) {
				final OnGroupMessageListener to = listeners.get(user);
				if (!user.equals(from) && to != null) {
					main.post(new Runnable() {
						@Override
						public void run() {
							to.onReceiveText(text, groupID, from, time);
						}
					});
				}
			}
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (signedIn) {
					listener.onSuccess();
				} else {
					listener.onFailure("Not logged in");
				}
			}
		});
	}
}
