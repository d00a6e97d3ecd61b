/*
 * Stand-in for the live-class SDK's global setup (not rebuilt): there is no native library or
 * camera to set up, so these calls only succeed.
 */
package org.st;

import android.content.Context;

public class RoomSystem {

	public static boolean initializeAndroidGlobals(Context context, boolean audio, boolean video) {
		return true;
	}

	public static void logEnable(boolean enable) {
	}

	public static void setVideoOptions(int maxWidth, int maxHeight, int maxFrameRate) {
	}
}
