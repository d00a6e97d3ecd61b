/*
 * Stand-in for the live-class SDK's video settings (not rebuilt).
 */
package org.st;

public class Video {

	public enum CameraType {
		Front, Back
	}

	public boolean isAutoRotation() {
		return false;
	}
}
