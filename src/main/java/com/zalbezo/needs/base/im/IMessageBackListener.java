/*
 * NDMessageManager picks the method: action "push" goes to the push callback, and every other
 * action goes to the message callback.
 */
package com.zalbezo.needs.base.im;

/**
 * Told of IM texts and push notices (a JSON body, e.g. {"num":"3"}), on the main thread.
 */
public interface IMessageBackListener {

	void onMessageBackListener(String imMsg);

	void onPushMessageBackListener(String pushMsg);
}
