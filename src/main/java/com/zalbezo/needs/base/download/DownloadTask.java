/*
 * Wraps one DownloadNode and runs its download on the calling thread, reporting to an optional
 * DownloadListener and back to its DownloadQueue. Nodes with a vid go through a Polyv downloader
 * whose callbacks store progress and complete the task. Other nodes download through
 * DownloadNode.download. Any exception becomes an error report, a deleteTask and a place in the
 * failed queue.
 */
package com.zalbezo.needs.base.download;

import com.zalbezo.needs.app.NDManger;
import com.zalbezo.needs.app.common.StringUtils;
import com.easefun.polyvsdk.PolyvDownloadProgressListener;
import com.easefun.polyvsdk.PolyvDownloader;

/**
 * 下载任务。一条下载任务在任务队列中等待执行或正在执行。
 */
public class DownloadTask implements Runnable {

	/**
	 * Created on the first run of a vid node and kept, so a later run reuses it; cancel stops it.
	 */
	public PolyvDownloader polyvDownloader;
	/**
	 * Set by DownloadQueue.addTask; run calls it on the non-vid and failure paths, so the task
	 * must be added to a queue before it runs.
	 */
	private DownloadQueue queue;
	/**
	 * Set by cancel and not reset in this class; the HTTP copy loop checks it before each read.
	 */
	private boolean isCanceled = false;
	private DownloadListener listener;
	private DownloadNode node;

	public DownloadTask(DownloadNode node) {
		this(node, null);
	}

	public DownloadTask(DownloadNode node, DownloadListener listener) {
		this.listener = listener;
		this.node = node;
	}

	public void cancel() {
		isCanceled = true;

		if (polyvDownloader != null) {
			polyvDownloader.stop();
		}
	}


	/**
	 * Two tasks are equal when their nodes are equal, so lookups in DownloadQueue match by node,
	 * not by task object.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DownloadTask))
			return false;

		if (((DownloadTask) o).node.equals(node))
			return true;
		return super.equals(o);
	}

	/**
	 * Runs on the caller's thread; DownloadQueue's worker calls this, so the worker stays busy
	 * until run returns.
	 */
	public void execute() {
		run();
	}

	public DownloadListener getListener() {
		return listener;
	}

	public DownloadNode getNode() {
		return node;
	}

	public boolean isCancelled() {
		return isCanceled;
	}

	/**
	 * The progress value is not passed on; the listener reads progress from the node.
	 */
	public void onTaskProgressUpdate(Integer progress) {

		if (listener != null) {
			listener.updateProcess(node);
		}

	}

	@Override
	public void run() {
		/* 准备下载 */
		if (listener != null)
			listener.preDownload(node);
		try {
			Thread.yield();

			// A node that is not an NDDonwloadVideoNode throws ClassCastException here, which the
			// catch below treats as a failed download.
			final NDDonwloadVideoNode ndNode = (NDDonwloadVideoNode) node;
			if (!StringUtils.isEmpty(ndNode.getVid())) {

				if (polyvDownloader == null) {
					polyvDownloader = new PolyvDownloader(ndNode.getVid(), 2);
				}

				// 设置下载文件的大小与下载进度
				polyvDownloader
						.setPolyvDownloadProressListener(new PolyvDownloadProgressListener() {

							@Override
							public void onDownloadSuccess() {
								// listener is read at callback time, so a listener set later
								// through setListener still receives these events.
								if (DownloadTask.this.listener != null
										&& DownloadTask.this.node
												.isDownloadOver()) {
									DownloadTask.this.listener
											.finishDownload(ndNode);
								}
								// The slot is freed through the task registered for this section
								// in NDManger and the current singleton queue, not through the
								// queue field.
								DownloadTask task = NDManger.mDownloadTasks
										.get(ndNode.getSectionId());
								DownloadQueue.getInstance().completeTask(task);

							}

							@Override
							public void onDownload(long current, long total) {

								// Each progress event writes both sizes to the node and the
								// database before the listener is notified.
								ndNode.fileSize = total;
								ndNode.downloadSize = current;
								ndNode.updateVideoNodeInDB();
								ndNode.updateDownloadSizeInDB();
								if (DownloadTask.this.listener != null)
									DownloadTask.this.listener
											.updateProcess(ndNode);
							}

							@Override
							public void onDownloadFail(String reason) {
								// Same failure path as the catch below; otherwise the task keeps its slot.
								if (DownloadTask.this.listener != null)
									DownloadTask.this.listener.errorDownload(ndNode, reason);
								queue.deleteTask(DownloadTask.this);
								queue.addToFailedQueue(DownloadTask.this);
							}
						});

				// 开始下载
				polyvDownloader.start();
			} else {
				// -1 is a failed download: it is reported and enters the failed queue, and its part
				// stays on disk and in the database for a later resume.
				if (node.download(this) == -1) {
					if (listener != null)
						listener.errorDownload(node, "download failed");
					queue.addToFailedQueue(this);
				}
				if (this.listener != null && node.isDownloadOver()) {
					this.listener.finishDownload(node);
				}
				// Runs whether or not download() fetched any data, so the slot is freed.
				queue.completeTask(DownloadTask.this);
			}

		} catch (Exception e) {

			e.printStackTrace();
			String desc = e.getMessage();
			if (listener != null) {
				listener.errorDownload(node, desc);
			}

			queue.deleteTask(this);
			queue.addToFailedQueue(this);
		}
	}

	public void setDownloadQueue(DownloadQueue downloadQueue) {
		queue = downloadQueue;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void setNode(DownloadNode node) {
		this.node = node;
	}
}
