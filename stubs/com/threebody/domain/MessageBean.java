/*
 * Stand-in for the live-class SDK's chat message bean (not rebuilt).
 */
package com.threebody.domain;

public class MessageBean {

	private final String name;
	private final String message;
	private final String strTime;
	private final boolean me;
	private final boolean isPublic;

	public MessageBean(String name, String message, String strTime, boolean me, boolean isPublic) {
		this.name = name;
		this.message = message;
		this.strTime = strTime;
		this.me = me;
		this.isPublic = isPublic;
	}

	public String getName() {
		return name;
	}

	public String getMessage() {
		return message;
	}

	public String getStrTime() {
		return strTime;
	}

	public boolean isMe() {
		return me;
	}

	public boolean isPublic() {
		return isPublic;
	}
}
