/*
 * Subclasses do the fetching, cancelling and local bookkeeping. The base class keeps the URL, the
 * file name and the two byte counts that progress and completion are judged by. download runs on
 * the calling thread, so the caller chooses the thread.
 */
package com.zalbezo.needs.base.download;

/**
 * One file to download: where it comes from, its local name and how much of it is on disk.
 */
public abstract class DownloadNode {

	protected String filename;
	/** Full length of the file, 0 while unknown. */
	protected long fileSize;
	/** Bytes already on disk. */
	protected long downloadSize;
	protected String downloadUrl;

	public abstract void cancel();

	/** Removes the local file and the node's record. */
	public abstract void deleteFileFromLocal();

	public abstract void saveFileToLocal();

	/** Fetches the rest of the file on the caller's thread. */
	public abstract long download(DownloadTask task);

	public boolean isDownloadOver() {
		// An unknown size of 0 never counts as finished. For example, 500 of 500 bytes is over,
		// but 500 of 0 is not; >= also accepts a count past the size.
		return fileSize > 0 && downloadSize >= fileSize;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
