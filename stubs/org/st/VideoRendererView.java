/*
 * Stand-in for the live-class SDK's renderer view (not rebuilt): wraps the app's GLSurfaceView;
 * no frames arrive, so it draws nothing on it.
 */
package org.st;

import android.opengl.GLSurfaceView;

import org.webrtc.VideoRenderer;

public class VideoRendererView {

	public enum ScalingType {
		Scale_Aspect_Fit
	}

	private final GLSurfaceView view;
	private ScalingType scalingType;
	private final VideoRenderer.Callbacks callbacks = new VideoRenderer.Callbacks() {
	};

	public VideoRendererView(GLSurfaceView view, boolean mirror) {
		this.view = view;
	}

	public VideoRenderer.Callbacks getRendererCallback() {
		return callbacks;
	}

	public void setScalingType(ScalingType scalingType) {
		this.scalingType = scalingType;
	}

	public void refresh() {
		view.invalidate();
	}

	public void onRsume() {
	}

	public void onStop() {
	}
}
