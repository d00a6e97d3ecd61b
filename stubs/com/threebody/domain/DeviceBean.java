/*
 * Stand-in for the live-class SDK's device bean (not rebuilt): a camera or screen of a member.
 */
package com.threebody.domain;

import org.st.User;

public class DeviceBean {

	private final int nodeId;
	private final String deviceId;
	private User user;

	public DeviceBean(int nodeId, String deviceId) {
		this.nodeId = nodeId;
		this.deviceId = deviceId;
	}

	public int getNodeId() {
		return nodeId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
