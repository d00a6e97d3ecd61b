/*
 * Stand-in for the video platform SDK (not rebuilt): progress of a PolyvDownloader.
 */
package com.easefun.polyvsdk;

public interface PolyvDownloadProgressListener {

	void onDownload(long current, long total);

	void onDownloadSuccess();

	void onDownloadFail(String reason);
}
