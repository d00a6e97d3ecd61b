/*
 * The singleton is created, checked and cleared under the class lock. NDIM's callback reaches the
 * app listener only through the main handler. disconnect detaches this instance from NDIM before
 * closing it, so no further callbacks are posted.
 */
package com.zalbezo.needs.base.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDSaveData;

/**
 * One shared instance: connects NDIM for the stored user to the push gate at the host of
 * Contants.BASE_DOMAIN, port BASE_DOMAIN's + 1, and hands "push" bodies to the listener on the
 * main thread, any other action as an IM message. disconnect() ends it; the next newInstance
 * connects again, as it does when the stored user is no longer the one it connected for.
 */
public class NDMessageManager implements NDIM.IIMListener {

	private static NDMessageManager mManager;

	private final NDIM ndim;
	private final String uid;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private IMessageBackListener listener;

	public static synchronized NDMessageManager newInstance(Context context) {
		// When the stored uid differs from the one this instance connected for (after clearUser it
		// is ""), disconnect nulls mManager. The check below then builds a new instance for the
		// current uid.
		if (mManager != null && !mManager.uid.equals(NDSaveData.getUserInfo(Contants.UID, context).toString())) {
			mManager.disconnect(); // another user signed in since it connected
		}
		if (mManager == null) {
			mManager = new NDMessageManager(context);
		}
		return mManager;
	}

	private NDMessageManager(Context context) {
		String domain = Contants.BASE_DOMAIN;
		int colon = domain.lastIndexOf(':');
		String host = colon < 0 ? domain : domain.substring(0, colon);
		int port = colon < 0 ? 80 : Integer.parseInt(domain.substring(colon + 1));
		uid = NDSaveData.getUserInfo(Contants.UID, context).toString();
		ndim = NDIM.newInstance("ws://" + host + ":" + (port + 1), uid);
		ndim.setIIMListener(this);
	}

	public void setMessageBackListener(IMessageBackListener l) {
		listener = l;
	}

	@Override
	public void IMListener(final String action, final String obj) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read only when the runnable runs, so messages queued before
				// disconnect are dropped after it.
				if (listener == null) {
					return;
				}
				if ("push".equals(action)) {
					listener.onPushMessageBackListener(obj);
				} else {
					listener.onMessageBackListener(obj);
				}
			}
		});
	}

	public void disconnect() {
		// This locks the same class monitor that the static synchronized newInstance uses.
		synchronized (NDMessageManager.class) {
			mManager = null;
		}
		listener = null;
		ndim.setIIMListener(null);
		ndim.disconnect();
	}
}
