/*
 * Body of the getServerConfig answer; it has a getter only and no setter.
 */
package com.zalbezo.needs.logic.Model;

/**
 * Server settings: anonymous is 1 when browsing without login is allowed.
 */
public class serverConfig {
	private int anonymous;

	public int getAnonymous() {
		return anonymous;
	}
}
