/*
 * Stand-in for the video platform SDK (not rebuilt): the platform's download server cannot be
 * reached, so start() writes the vid's file (SDKUtil.getDownloadFileByVid) locally in chunks,
 * resuming a partial file, and reports progress and success to its listener on the caller's
 * thread, as a finished download would. stop() ends it between chunks.
 */
package com.easefun.polyvsdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PolyvDownloader {

	private static final int CHUNK = 64 * 1024;
	private static final long TOTAL = 4 * CHUNK;

	private final String vid;
	private PolyvDownloadProgressListener listener;
	private volatile boolean stopped;

	public PolyvDownloader(String vid, int bitrate) {
		this.vid = vid;
	}

	public void setPolyvDownloadProressListener(PolyvDownloadProgressListener listener) {
		this.listener = listener;
	}

	public void start() {
		stopped = false;
		File file = SDKUtil.getDownloadFileByVid(vid);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file, true);
			try {
				long size = file.length();
				while (true) {
					if (listener != null) {
						listener.onDownload(size, TOTAL);
					}
					if (size >= TOTAL || stopped) {
						break;
					}
					out.write(new byte[(int) Math.min(CHUNK, TOTAL - size)]);
					size = file.length();
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			if (listener != null) {
				listener.onDownloadFail(e.getMessage());
			}
			return;
		}
		if (!stopped && listener != null) {
			listener.onDownloadSuccess();
		}
	}

	public void stop() {
		stopped = true;
	}

	public boolean deleteVideo(String vid, int bitrate) {
		return SDKUtil.getDownloadFileByVid(vid).delete();
	}
}
