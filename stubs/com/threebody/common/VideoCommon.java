/*
 * Stand-in for the live-class SDK's video (not rebuilt): there is no camera and no frames. The
 * teacher's camera is on from the start; opening and closing my camera answer through the
 * callback and set IS_CAMERA_OPEN (0 closed, 1 open). Renderers get nothing to draw.
 */
package com.threebody.common;

import com.threebody.domain.DeviceBean;
import com.threebody.domain.VideoBean;

import org.st.User;
import org.st.Video;
import org.webrtc.VideoRenderer;

public class VideoCommon {

	public static int IS_CAMERA_OPEN = 0;

	public interface VideoCallback {
		void onRequestOpenVideo(int nodeId, String deviceId);

		void onOpenVideo(DeviceBean deviceBean);

		void onCloseVideo(int result, int nodeId, String deviceId);

		void onVideoData(VideoBean videoBean);
	}

	private final RoomCommon room;
	private final VideoCallback callback;
	private String localDevice;

	public VideoCommon(RoomCommon room, VideoCallback callback) {
		this.room = room;
		this.callback = callback;
		room.videoCommon = this;
		IS_CAMERA_OPEN = 0;
		opened(room.getHost(), "camera");
	}

	private void opened(User user, String deviceId) {
		final DeviceBean device = new DeviceBean(user.getNodeId(), deviceId);
		device.setUser(user);
		STSystem.post(new Runnable() {
			@Override
			public void run() {
				callback.onOpenVideo(device);
			}
		});
	}

	public boolean openLocalVideo(Video.CameraType cameraType) {
		IS_CAMERA_OPEN = 1;
		localDevice = "camera_" + cameraType;
		opened(room.getMe(), localDevice);
		return true;
	}

	/** Opens the camera stream of a member. */
	public boolean openVideo(int nodeId) {
		User user = room.findUserById(nodeId);
		if (user == null) {
			return false;
		}
		opened(user, nodeId == room.getMe().getNodeId() ? localDevice : "camera");
		return true;
	}

	/** My camera can only be closed while it is open. */
	public boolean closeVideo(final int nodeId) {
		final boolean mine = nodeId == room.getMe().getNodeId();
		if (mine && IS_CAMERA_OPEN == 0) {
			return false;
		}
		if (mine) {
			IS_CAMERA_OPEN = 0;
		}
		final String device = mine ? localDevice : "camera";
		STSystem.post(new Runnable() {
			@Override
			public void run() {
				callback.onCloseVideo(0, nodeId, device);
			}
		});
		return true;
	}

	public void setVideoRender(int nodeId, VideoRenderer render) {
	}

	public void setVideoRender(int nodeId, String deviceId, VideoRenderer render) {
	}

	public void removeVideoRender(int nodeId, VideoRenderer render) {
	}
}
