/*
 * Stand-in for the live-class SDK's room member (not rebuilt). The stand-in reports no status or
 * role changes, so Status and Role have no values.
 */
package org.st;

public class User {

	public enum Status {
	}

	public enum Role {
	}

	private final int nodeId;
	private final String userId;
	private final String userName;

	public User(int nodeId, String userId, String userName) {
		this.nodeId = nodeId;
		this.userId = userId;
		this.userName = userName;
	}

	public int getNodeId() {
		return nodeId;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
