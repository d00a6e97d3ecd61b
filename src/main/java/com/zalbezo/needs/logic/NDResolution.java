/*
 * A process-wide singleton that stores the design width and height it is given and reads the
 * device height fresh from the context passed to each call.
 */
package com.zalbezo.needs.logic;

import android.content.Context;

/**
 * Screen size of the device next to the size the screens were designed for.
 */
public class NDResolution {

	private static NDResolution instance;
	private int designWidth;
	private int designHeight;

	/**
	 * synchronized so that two first calls still make a single instance; the context is not used
	 * here.
	 */
	public static synchronized NDResolution getInstance(Context context) {
		if (instance == null) {
			instance = new NDResolution();
		}
		return instance;
	}

	public void setDesignResolutionSize(int width, int height) {
		designWidth = width;
		designHeight = height;
	}

	/** Device height in pixels. */
	public int getDevHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
