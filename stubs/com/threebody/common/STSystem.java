/*
 * Stand-in for the live-class SDK (not rebuilt): there is no conference server; init answers
 * success, and every SDK callback of the stand-in arrives on the main looper (post).
 */
package com.threebody.common;

import android.os.Handler;
import android.os.Looper;

public class STSystem {

	public interface ConferenceSystemCallback {
		void onInitResult(int result);
	}

	private static final STSystem instance = new STSystem();

	public static STSystem getInstance() {
		return instance;
	}

	public void init(final ConferenceSystemCallback callback, String serverUrl, String accessToken) {
		post(new Runnable() {
			@Override
			public void run() {
				callback.onInitResult(0);
			}
		});
	}

	public void unInit() {
	}

	/** The stand-in room lives in the RoomCommon itself. */
	public void createRoom(RoomCommon room) {
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
