/*
 * One callback for each stage of a node's download: before it starts, on progress, at the end, and
 * on error with a message.
 */
package com.zalbezo.needs.base.download;

/**
 * Told by a DownloadTask how its node's download goes. The calls come from the download queue's
 * thread.
 */
public interface DownloadListener {

	void preDownload(DownloadNode node);

	void updateProcess(DownloadNode node);

	void finishDownload(DownloadNode node);

	void errorDownload(DownloadNode node, String error);
}
