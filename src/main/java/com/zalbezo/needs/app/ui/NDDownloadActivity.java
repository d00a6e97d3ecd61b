/*
 * Lists every stored lesson by pairing each row read from NDDownloadService with the DownloadTask
 * kept under its section id, and creates tasks for rows that have none. The activity registers
 * itself as each task's listener. Progress callbacks are merged into one adapter refresh on the UI
 * thread, and an error reloads the list. Row buttons pause or requeue the download and record the
 * user's choice in NDSaveData, which the Wi-Fi watcher respects. onDestroy detaches the listener
 * again.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easefun.polyvsdk.SDKUtil;
import com.zalbezo.needs.app.NDManger;
import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.download.DownloadListener;
import com.zalbezo.needs.base.download.DownloadNode;
import com.zalbezo.needs.base.download.DownloadQueue;
import com.zalbezo.needs.base.download.DownloadTask;
import com.zalbezo.needs.base.download.NDDonwloadVideoNode;
import com.zalbezo.needs.logic.NDDownloadService;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackListBlock;
import com.zzzedu.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * My downloads: every stored lesson with its progress; pause / go on / delete, and a finished one
 * plays from its file. Always answers RESULT_OK, so the caller refreshes the local quotas.
 */
public class NDDownloadActivity extends Activity implements DownloadListener {

	/**
	 * Holds the tasks' own node objects, so progress written into them shows on the next refresh
	 * without a reload.
	 */
	private List<NDDonwloadVideoNode> mNodes = new ArrayList<NDDonwloadVideoNode>();
	private DownloadAdapter mAdapter = new DownloadAdapter();
	/**
	 * True while a refresh Runnable is queued, so a burst of progress callbacks posts only one.
	 */
	private volatile boolean mRefreshPosted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nd_download_activity);
		// Set up front, so every way of leaving, the back key included, returns RESULT_OK.
		setResult(RESULT_OK);
		findViewById(R.id.dl_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.dl_list);
		list.setEmptyView(findViewById(R.id.dl_empty));
		list.setAdapter(mAdapter);
		load();
	}

	@Override
	protected void onDestroy() {
		// Clears only listeners that still point at this activity, so running tasks stop calling
		// back into a closed screen.
		for (DownloadTask task : new ArrayList<DownloadTask>(NDManger.mDownloadTasks.values())) {
			if (task.getListener() == this) {
				task.setListener(null);
			}
		}
		super.onDestroy();
	}

	/** Reads the stored lessons, course by course; each shows the node of its download task. */
	private void load() {
		// Cleared first, so a reload after an error does not duplicate rows.
		mNodes.clear();
		final NDDownloadService service = new NDDownloadService();
		service.getAllDownloadCourse(new NDAnalyzeBackListBlock<NDDonwloadVideoNode>() {
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult result, List<NDDonwloadVideoNode> courses) {
				for (NDDonwloadVideoNode c : courses) {
					service.getAllDownloadSectionByCourseId(c.getCourseId(),
							new NDAnalyzeBackListBlock<NDDonwloadVideoNode>() {
								@Override
								public void OnAnalyzeBackBlock(NDCommonResult result,
										List<NDDonwloadVideoNode> rows) {
									for (NDDonwloadVideoNode row : rows) {
										// An existing task is reused so a running download keeps
										// its queue entry, and its node rather than the fresh row
										// is listed.
										DownloadTask task = NDManger.mDownloadTasks.get(row.getSectionId());
										if (task == null) {
											task = new DownloadTask(row);
											NDManger.mDownloadTasks.put(row.getSectionId(), task);
										}
										// Every loaded task now reports to this screen, replacing
										// any earlier listener.
										task.setListener(NDDownloadActivity.this);
										mNodes.add((NDDonwloadVideoNode) task.getNode());
									}
								}
							}, NDDownloadActivity.this);
				}
			}
		}, this);
		mAdapter.notifyDataSetChanged();
	}

	private void postRefresh() {
		// Only the first callback after a redraw posts one; the flag is cleared on the UI thread
		// just before redrawing, so later callbacks post again.
		if (!mRefreshPosted) {
			mRefreshPosted = true;
			runOnUiThread(new Runnable() {
				public void run() {
					mRefreshPosted = false;
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void preDownload(DownloadNode node) {
		postRefresh();
	}

	@Override
	public void updateProcess(DownloadNode node) {
		postRefresh();
	}

	@Override
	public void finishDownload(DownloadNode node) {
		postRefresh();
	}

	/** A failed task may have removed its file and row: the list is read again. */
	@Override
	public void errorDownload(DownloadNode node, String error) {
		// Posted to the UI thread because load rewrites mNodes and redraws the adapter.
		runOnUiThread(new Runnable() {
			public void run() {
				load();
			}
		});
	}

	private void onAction(NDDonwloadVideoNode node) {
		DownloadTask task = NDManger.mDownloadTasks.get(node.getSectionId());
		DownloadQueue queue = DownloadQueue.getInstance();
		// Decision order: a finished download plays, a waiting or running one pauses, and anything
		// else resumes.
		if (node.isDownloadOver()) {
			play(node);
		} else if (queue.hasTask(task)) {
			queue.pauseTask(task);
			// The saved flag stops DownloadNetworkSevice.resumeAll from restarting this download
			// when Wi-Fi returns.
			NDSaveData.setDownloadPausedStatus(node.getSectionId(), true, this);
		} else {
			NDSaveData.setDownloadPausedStatus(node.getSectionId(), false, this);
			// requeue may put a fresh task under this section id; it keeps this activity as
			// listener.
			DownloadNetworkSevice.requeue(node.getSectionId());
		}
		mAdapter.notifyDataSetChanged();
	}

	private void onDelete(NDDonwloadVideoNode node) {
		// The removed task goes to deleteTask, and the paused flag is reset so a later download of
		// the section starts unpaused.
		DownloadQueue.getInstance().deleteTask(NDManger.mDownloadTasks.remove(node.getSectionId()));
		NDSaveData.setDownloadPausedStatus(node.getSectionId(), false, this);
		mNodes.remove(node);
		mAdapter.notifyDataSetChanged();
	}

	private void play(NDDonwloadVideoNode node) {
		// A lesson with no vid is found under VIDEO_PATH by file name; otherwise SDKUtil locates
		// it from the vid.
		File file = StringUtils.isEmpty(node.getVid()) ? new File(Contants.VIDEO_PATH,
				node.getFilename()) : SDKUtil.getDownloadFileByVid(node.getVid());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "video/*");
		try {
			startActivity(intent);
		} catch (Exception e) {
			UIHelper.ToastMessage(this, "没有可以播放视频的应用");
		}
	}

	private class DownloadAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mNodes.size();
		}

		@Override
		public Object getItem(int position) {
			return mNodes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.nd_download_item, parent, false);
			}
			final NDDonwloadVideoNode node = mNodes.get(position);
			DownloadTask task = NDManger.mDownloadTasks.get(node.getSectionId());
			DownloadQueue queue = DownloadQueue.getInstance();
			// Multiplied before dividing, so 512 of 2048 gives 25 rather than 0; a size of 0 or
			// less shows 0.
			int percent = node.getFileSize() > 0 ? (int) (node.getDownloadSize() * 100 / node.getFileSize()) : 0;
			String status;
			String action;
			// Checked in the same order as onAction, so the label matches what the button will do.
			if (node.isDownloadOver()) {
				percent = 100;
				status = "已完成";
				action = "播放";
			} else if (queue.isTaskDownloading(task)) {
				status = "下载中 " + percent + "%";
				action = "暂停";
			} else if (queue.isTaskWaiting(task)) {
				status = "等待中 " + percent + "%";
				action = "暂停";
			} else {
				status = "已暂停 " + percent + "%";
				action = "继续";
			}
			((TextView) convertView.findViewById(R.id.dl_item_title)).setText(node.getCourseName()
					+ " " + node.getSectionName());
			((ProgressBar) convertView.findViewById(R.id.dl_item_progress)).setProgress(percent);
			((TextView) convertView.findViewById(R.id.dl_item_status)).setText(status);
			Button actionButton = (Button) convertView.findViewById(R.id.dl_item_action);
			actionButton.setText(action);
			// Rebound on every getView, because a recycled row may have shown another node.
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onAction(node);
				}
			});
			convertView.findViewById(R.id.dl_item_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDelete(node);
				}
			});
			return convertView;
		}
	}
}
