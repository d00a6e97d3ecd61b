/*
 * Stand-in for the live-class SDK's audio (not rebuilt): there is no microphone; opening and
 * closing answer success through the callback. IS_MIC_ON is the app's own state flag.
 */
package com.threebody.common;

public class AudioCommon {

	public static int IS_MIC_ON = 0;

	public interface AudioCallback {
		void onOpenMicrophone(int result, int nodeId);

		void onRequestOpenMicrophone(int nodeId);

		void onCloseMicrophone(int result, int nodeId);
	}

	private final AudioCallback callback;
	private boolean open;

	public AudioCommon(RoomCommon room, AudioCallback callback) {
		this.callback = callback;
		room.audioCommon = this;
		IS_MIC_ON = 0;
	}

	public boolean openMic(final int nodeId) {
		open = true;
		STSystem.post(new Runnable() {
			@Override
			public void run() {
				callback.onOpenMicrophone(0, nodeId);
			}
		});
		return true;
	}

	/** Only an open microphone can be closed. */
	public boolean closeMic(final int nodeId) {
		if (!open) {
			return false;
		}
		open = false;
		STSystem.post(new Runnable() {
			@Override
			public void run() {
				callback.onCloseMicrophone(0, nodeId);
			}
		});
		return true;
	}

	public boolean muteMic(int nodeId, boolean mute) {
		return open;
	}
}
