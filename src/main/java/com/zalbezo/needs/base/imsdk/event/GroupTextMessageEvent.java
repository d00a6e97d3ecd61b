/*
 * Carries one group text with its group id, the sender's custom user id and the server time of the
 * action.
 */
package com.zalbezo.needs.base.imsdk.event;

public class GroupTextMessageEvent {
	public String text;
	public String groupID;
	public String fromCustomUserID;
	public long actionServerTime;

	public GroupTextMessageEvent(String text, String groupID, String fromCustomUserID, long actionServerTime) {
		this.text = text;
		this.groupID = groupID;
		this.fromCustomUserID = fromCustomUserID;
		this.actionServerTime = actionServerTime;
	}
}
