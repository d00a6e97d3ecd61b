/*
 * Stand-in for the live-class SDK's native room (not rebuilt): only what org.st.Screen reads.
 * The stand-in reports no connection changes, so ConnectionStatus has no values.
 */
package org.st;

public class Room {

	public enum ConnectionStatus {
	}

	private final Video video = new Video();

	public Video getVideo() {
		return video;
	}
}
