/*
 * Stand-in for the live-class SDK's screen sharing (not rebuilt): the teacher shares a screen
 * (device "screen") from the start; renderers get nothing to draw.
 */
package com.threebody.common;

import com.threebody.domain.DeviceBean;

import org.webrtc.VideoRenderer;

public class ScreenCommon {

	public interface ScreenCallback {
		void onShareScreen(DeviceBean deviceBean);

		void onCloseScreen(int result, int nodeId, String screenId);
	}

	public ScreenCommon(RoomCommon room, final ScreenCallback callback) {
		final DeviceBean screen = new DeviceBean(room.getHost().getNodeId(), "screen");
		screen.setUser(room.getHost());
		STSystem.post(new Runnable() {
			@Override
			public void run() {
				callback.onShareScreen(screen);
			}
		});
	}

	public boolean setScreenRender(int nodeId, String screenId, VideoRenderer render) {
		return true;
	}

	public boolean removeScreenRender(int nodeId, String screenId, VideoRenderer render) {
		return true;
	}
}
