/*
 * Carries a system text with the server time of its action.
 */
package com.zalbezo.needs.base.imsdk.event;

public class SystemTextEvent {
	public String text;
	public long serverActionTime;

	public SystemTextEvent(String text, long serverActionTime) {
		this.text = text;
		this.serverActionTime = serverActionTime;
	}
}
