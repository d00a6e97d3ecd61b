/*
 * Watches connectivity changes while the service runs and drives the shared download queue. A
 * switch to Wi-Fi requeues unfinished downloads whose saved paused flag is false; any other state
 * pauses every task. The static helpers work on NDManger.mDownloadTasks, keyed by section id, and
 * NDDownloadActivity also calls requeue.
 */
package com.zalbezo.needs.app.ui;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.zalbezo.needs.app.NDManger;
import com.zalbezo.needs.base.NDNetwork;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.NetworkDefine;
import com.zalbezo.needs.base.download.DownloadQueue;
import com.zalbezo.needs.base.download.DownloadTask;

import java.util.ArrayList;
import java.util.Map;

/**
 * Downloads run on Wi-Fi only: leaving Wi-Fi pauses the queued downloads, coming back queues again
 * the unfinished ones the user did not pause.
 */
public class DownloadNetworkSevice extends Service {

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The state at registration time is not a change.
			if (isInitialStickyBroadcast()) {
				return;
			}
			// Mobile data and no connection both take the pause branch.
			if (NDNetwork.currentNetwork(context) == NetworkDefine.NetworkStatus.NETWORK_STATUS_WIFI) {
				resumeAll(context);
			} else {
				pauseAll();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered here and removed in onDestroy, so the receiver lives exactly as long as the
		// service.
		registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Pauses every waiting or running download (the user's pause flags stay as they are). */
	static void pauseAll() {
		Map<Integer, DownloadTask> tasks = NDManger.mDownloadTasks;
		if (tasks == null) {
			return;
		}
		// Iterates a snapshot, so changes to the map during the loop do not disturb it.
		for (DownloadTask task : new ArrayList<DownloadTask>(tasks.values())) {
			DownloadQueue.getInstance().pauseTask(task);
		}
	}

	/** Queues again every unfinished download the user did not pause. */
	static void resumeAll(Context context) {
		Map<Integer, DownloadTask> tasks = NDManger.mDownloadTasks;
		if (tasks == null) {
			return;
		}
		// Snapshot of the keys, because requeue puts into the same map while this loop runs.
		for (Integer sectionId : new ArrayList<Integer>(tasks.keySet())) {
			// Skips sections the user paused and those whose node is complete.
			if (!NDSaveData.getDownloadPausedStatus(sectionId, context)
					&& !tasks.get(sectionId).getNode().isDownloadOver()) {
				requeue(sectionId);
			}
		}
	}

	/**
	 * Queues the section's download unless it is waiting or running already. A cancelled task
	 * stays cancelled, so a fresh task for the same node takes its place in NDManger.mDownloadTasks.
	 */
	static void requeue(int sectionId) {
		DownloadTask task = NDManger.mDownloadTasks.get(sectionId);
		if (task == null || DownloadQueue.getInstance().hasTask(task)) {
			return;
		}
		// Reuses the same node and listener, so the progress held in the node and the current
		// screen's callbacks carry over.
		DownloadTask fresh = new DownloadTask(task.getNode(), task.getListener());
		// Stored before queuing, so lookups by section id find the task that is actually in the
		// queue.
		NDManger.mDownloadTasks.put(sectionId, fresh);
		DownloadQueue.getInstance().addTask(fresh);
	}
}
