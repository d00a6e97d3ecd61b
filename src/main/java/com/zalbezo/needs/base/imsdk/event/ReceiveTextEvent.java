/*
 * Carries one direct text with the sender's custom user id and the server time of the action.
 */
package com.zalbezo.needs.base.imsdk.event;

public class ReceiveTextEvent {
	public String text;
	public String fromCustomUserID;
	public long serverActionTime;

	public ReceiveTextEvent(String text, String fromCustomUserID, long serverActionTime) {
		this.text = text;
		this.fromCustomUserID = fromCustomUserID;
		this.serverActionTime = serverActionTime;
	}
}
