/*
 * Stand-in for the live-class SDK's video renderer (not rebuilt): no frames arrive, so it only
 * keeps the settings the app makes; it has no native renderer (0).
 */
package org.webrtc;

public class VideoRenderer {

	/** Where frames would be drawn (a VideoRendererView gives one). */
	public interface Callbacks {
	}

	private final Callbacks callbacks;
	private boolean autoRotation;
	private boolean mirror;

	public VideoRenderer(Callbacks callbacks) {
		this.callbacks = callbacks;
	}

	public void setAutoRotation(boolean autoRotation) {
		this.autoRotation = autoRotation;
	}

	public void setMirror(boolean mirror) {
		this.mirror = mirror;
	}

	public long getNativeVideoRenderer() {
		return 0;
	}
}
